/*
 * Runs a boss-style otherworlder mob that can start dormant in place, talks to one player at a
 * time under a server-side dialogue lock, and fights whoever attacks it. Each server AI step runs
 * in a fixed order: dormant clearing around the SmartBrain tick, then the dialogue lock, katana
 * swap, skill logic and boss bar, so the later steps see the targets the brain has just settled.
 * Three fields carry the shared state: spawnerDormant, dialoguePlayerUuid and bossBarPlayerUuid.
 * rememberAttacker is the main way into combat: it wakes the mob, cancels any dialogue, sets
 * targets and binds the boss bar to an attacking player. The bar binding is saved with the entity,
 * so a fight can resume when that player comes back into view. Skill instances and ability slots
 * are checked and reapplied every tick, not set once at spawn.
 */
package com.elnovan.entity;

import com.elnovan.GuildYuukiAggroEvents;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.dialogue.GuildDialogue;
import com.elnovan.dialogue.GuildDialogueManager;
import com.elnovan.network.OpenDialoguePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildEntityTypes;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.attack.InvalidateNeutralAttackTarget;
import io.github.manasmods.tensura.entity.ai.behaviour.misc.HumanoidConsumeItem;
import io.github.manasmods.tensura.entity.ai.behaviour.misc.WakeUp;
import io.github.manasmods.tensura.entity.ai.behaviour.movement.TeleportToEntity;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.ai.sensor.SleepSensor;
import io.github.manasmods.tensura.entity.human.OtherworlderEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ITeleportation;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.AnimatableMeleeAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.InteractWithDoor;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.MoveToWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetPlayerLookTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetRandomLookTarget;
import net.tslat.smartbrainlib.api.core.schedule.SmartBrainSchedule;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The mob implements SmartBrainOwner, so its brain is built from getSensors and the task-group
 * methods below instead of vanilla goals, and it also implements ITeleportation.
 */
public class YuukiKagurazakaEntity extends OtherworlderEntity implements SmartBrainOwner<YuukiKagurazakaEntity> , ITeleportation {

    /**
     * Opened from mobInteract. This id is both the key looked up in GuildDialogueManager and the
     * entry checked in the player's SEEN_DIALOGUES attachment, so a player who has seen it is not
     * offered it again.
     */
    public static final ResourceLocation INTRO_DIALOGUE = ResourceLocation.fromNamespaceAndPath("elnovan", "yuuki_intro");
    /**
     * Only the id sent with the payload. The lines themselves come from createGuildMenuDialogue,
     * not from the dialogue manager.
     */
    public static final ResourceLocation GUILD_MENU_DIALOGUE = ResourceLocation.fromNamespaceAndPath("elnovan", "yuuki_guild_menu");

    /**
     * Looked up every tick by tickCombatKatana. If nothing is registered under this id the lookup
     * returns AIR and the katana step does nothing.
     */
    private static final ResourceLocation COMBAT_KATANA_ID = ResourceLocation.fromNamespaceAndPath("tensura", "pure_magisteel_katana");
    /**
     * This is a squared distance, so it is compared against distanceToSqr: 16.0 means the dialogue
     * breaks once the player is more than 4 blocks away.
     */
    private static final double DIALOGUE_MAX_DISTANCE_SQR = 16.0D;
    /**
     * Slot indexes are inside ability preset 0, and the *_MODE values are the skill's mode
     * indexes. Both are passed together to setAbilitySlot, startHoldSkill, onPressed and
     * handleSkillRelease, so each pair must stay matched.
     */
    private static final int ANTI_SKILL_SLOT = 0;
    private static final int GREED_FLARE_SLOT = 1;
    private static final int GREED_DEATH_SLOT = 2;
    private static final int ANTI_SKILL_MODE = 0;
    private static final int GREED_FLARE_MODE = 1;
    private static final int GREED_DEATH_MODE = 2;
    /**
     * Measured in ticks against tickCount. Flare fires when tickCount % 160 == 40, for example at
     * tick 200. Death fires when tickCount % 400 == 0. A multiple of 400 leaves 0 or 80 modulo
     * 160, never 40, so the two never fall on the same tick.
     */
    private static final int GREED_FLARE_INTERVAL = 160;
    private static final int GREED_DEATH_INTERVAL = 400;
    /**
     * Length in ticks of the Anti-Skill effect added on a melee hit: 100 ticks, about 5 seconds at
     * 20 ticks per second.
     */
    private static final int ANTI_SKILL_HIT_DURATION = 100;
    /**
     * Stored squared to match distanceToSqr: Flare reaches 24 blocks (576.0), and Death needs the
     * target within 3 blocks (9.0).
     */
    private static final double GREED_FLARE_MAX_DISTANCE_SQR = 24.0D * 24.0D;
    private static final double GREED_DEATH_MAX_DISTANCE_SQR = 3.0D * 3.0D;
    /**
     * NBT keys. Each is written only when its value is set, and a missing key reads back as null
     * or false.
     */
    private static final String BOSS_BAR_PLAYER_TAG = "YuukiBossBarPlayer";
    private static final String SPAWNER_DORMANT_TAG = "SpawnerDormant";

    /**
     * Exists on the server only. Only the bound player is ever added to it; showYuukiBossBar
     * removes everyone else before rebinding.
     */
    private final ServerBossEvent bossEvent;
    /**
     * Built lazily on the first getSchedule call and then reused.
     */
    private SmartBrainSchedule schedule;
    /**
     * UUID of the single player holding the dialogue lock, or null when no dialogue is running.
     * Another player's startDialogue is refused while it is set.
     */
    private UUID dialoguePlayerUuid;
    // 绑定 BossBar 的玩家；死亡或不可显示时重置，保留绑定是为了重新进视野时续上。
    private UUID bossBarPlayerUuid;
    // dormant：被攻击唤醒前停止导航，并在每 tick 清掉脑内状态。
    private boolean spawnerDormant;

    public YuukiKagurazakaEntity(EntityType<? extends YuukiKagurazakaEntity> entityType, Level level) {
        super(entityType, level);
        ((GroundPathNavigation) this.getNavigation()).setCanOpenDoors(true);
        this.disableItemPickup();
        // Each entity has its own bar: blue, with 20 notches, and a translatable title.
        this.bossEvent = new ServerBossEvent(Component.translatable("bossbar.elnovan.yuuki_kagurazaka"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_20);
    }

    /**
     * Starts from the tamable base set and overrides the combat values. MAX_HEALTH 600 is the
     * denominator in updateYuukiBossBarProgress, so 300 health shows a half bar.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.ARMOR, 15.0)
                .add(Attributes.ATTACK_DAMAGE, 30.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0)
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 2.5)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 10.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 4.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 4.0);
    }

    public boolean isSpawnerDormant() {
        return this.spawnerDormant;
    }

    /**
     * 始终清除 NoAi；进入 dormant 时清空脑内状态。
     */
    public void setSpawnerDormant(boolean spawnerDormant) {
        // Clearing the brain right away, instead of waiting for the next AI step, stops the mob in
        // the same call. Passing false leaves memories untouched, so rememberAttacker can set
        // targets straight after waking.
        this.spawnerDormant = spawnerDormant;
        this.setNoAi(false);
        if (spawnerDormant) {
            this.clearSpawnerDormantBrainState();
        }
    }

    public ResourceLocation getTextureLocation() {
        return ResourceLocation.fromNamespaceAndPath("elnovan", "textures/entity/otherworlder/yuuki_kagurazaka.png");
    }

    /**
     * The skill list includes CREATOR. tickBossSkills separately makes sure that ANTI_SKILL and
     * GREED are learned and slotted.
     */
    public List<ManasSkill> getUniqueSkills() {
        return List.of(UniqueSkills.CREATOR.get(), UniqueSkills.ANTI_SKILL.get(), UniqueSkills.GREED.get());
    }

    /**
     * Returns null when the entity type cannot create an instance. A child of an owned mob gets
     * the same owner UUID and is marked tame.
     */
    public YuukiKagurazakaEntity getBreedOffspring(ServerLevel serverLevel, AgeableMob ageableMob) {
        YuukiKagurazakaEntity offspring = GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(serverLevel);
        if (offspring == null) {
            return null;
        } else {
            UUID owner = this.getOwnerUUID();
            if (owner != null) {
                offspring.setOwnerUUID(owner);
                offspring.setTame(true, true);
            }

            return offspring;
        }
    }

    @NotNull
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor levelAccessor, DifficultyInstance difficultyInstance, MobSpawnType mobSpawnType, SpawnGroupData spawnGroupData) {
        // Home is the block where the mob spawns. Persistence keeps it from despawning naturally.
        TensuraBehaviourHelper.setHome(this, levelAccessor.getLevel(), this.blockPosition());
        this.setPersistenceRequired();
        SpawnGroupData spawnData = super.finalizeSpawn(levelAccessor, difficultyInstance, mobSpawnType, spawnGroupData);
        // Applied again after the parent's spawn logic, so loot pickup stays off whatever that
        // logic set.
        this.disableItemPickup();
        return spawnData;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @NotNull
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only main-hand clicks handled on the server do anything. Other cases still fall through
        // to the same InteractionResult.
        if (hand == InteractionHand.MAIN_HAND && !this.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // 已签名的玩家打开公会菜单；未看过开场对话的玩家播放开场对话。
            if (serverPlayer.getData(GuildAttachments.GUILD_SIGNATURE).hasSignature()) {
                // startDialogue returns false while another player holds the lock. In that case no
                // payload is sent and this player gets no response.
                if (this.startDialogue(serverPlayer)) {
                    // A signed player gets the menu every time, whether or not they have seen the
                    // intro.
                    PacketDistributor.sendToPlayer(serverPlayer, new OpenDialoguePayload(GUILD_MENU_DIALOGUE, this.getId(), createGuildMenuDialogue()));
                }
            } else if (!serverPlayer.getData(GuildAttachments.SEEN_DIALOGUES).contains(INTRO_DIALOGUE)) {
                // An unsigned player who has already seen the intro falls through both branches
                // and gets no dialogue.
                if (this.startDialogue(serverPlayer)) {
                    GuildDialogue dialogue = GuildDialogueManager.get(INTRO_DIALOGUE);
                    if (dialogue != null) {
                        PacketDistributor.sendToPlayer(serverPlayer, new OpenDialoguePayload(INTRO_DIALOGUE, this.getId(), dialogue));
                    } else {
                        // When the intro cannot be found, the lock taken just above is released,
                        // so the mob does not stand frozen facing the player with nothing open.
                        this.stopDialogue(serverPlayer);
                    }
                }
            }
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the interaction
        // is consumed even when no dialogue was opened.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    /**
     * 受到伤害时记住攻击者并请求支援。
     */
    public boolean hurt(DamageSource source, float amount) {
        // Runs before super.hurt, so the mob takes aggro even when the parent then rejects the
        // damage. A null or non-living source entity is filtered out inside rememberAttacker.
        this.rememberAttacker(source.getEntity());
        return super.hurt(source, amount);
    }

    /**
     * 弹射物命中时记住其发射者。
     */
    public void onProjectileImpact(EntityHitResult hit, Projectile projectile, Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> result) {
        // getOwner can be null or a non-living entity. rememberAttacker ignores both cases.
        this.rememberAttacker(projectile.getOwner());
    }

    /**
     * 命中时施加 Anti-Skill；击杀绑定玩家后清理 Boss Bar。
     */
    public boolean doHurtTarget(Entity entity) {
        // Anti-Skill is only applied when the parent reports a successful hit.
        boolean didHit = super.doHurtTarget(entity);
        if (didHit && entity instanceof LivingEntity livingEntity) {
            this.applyAntiSkillOnHit(livingEntity);
            // Checks whether this hit killed the bound boss-bar player. If so, the bar is removed
            // and all combat memories are cleared in the same tick.
            if (livingEntity instanceof ServerPlayer serverPlayer && !serverPlayer.isAlive() && serverPlayer.getUUID().equals(this.bossBarPlayerUuid)) {
                this.resetBossCombatState();
            }
        }

        return didHit;
    }

    public void onRemovedFromLevel() {
        // Stops the bar from staying on any player's screen after the entity leaves the level.
        this.bossEvent.removeAllPlayers();
        super.onRemovedFromLevel();
    }

    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (this.bossBarPlayerUuid != null) {
            compound.putUUID(BOSS_BAR_PLAYER_TAG, this.bossBarPlayerUuid);
        }

        if (this.spawnerDormant) {
            compound.putBoolean(SPAWNER_DORMANT_TAG, true);
        }

    }

    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Read directly without a setter. The setSpawnerDormant call below is made only when
        // dormant, to clear NoAi and any loaded brain state.
        this.bossBarPlayerUuid = compound.hasUUID(BOSS_BAR_PLAYER_TAG) ? compound.getUUID(BOSS_BAR_PLAYER_TAG) : null;
        this.spawnerDormant = compound.getBoolean(SPAWNER_DORMANT_TAG);
        if (this.spawnerDormant) {
            this.setSpawnerDormant(true);
        }

        // Reapplied after the parent's loading, so saved loot-pickup data cannot turn pickup back
        // on.
        this.disableItemPickup();
    }

    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    public void startSeenByPlayer(ServerPlayer serverPlayer) {
        super.startSeenByPlayer(serverPlayer);
        // A bound player who comes back into view while alive and not in creative or spectator
        // mode gets the fight target and the bar restored together.
        if (this.isBoundBossBarPlayer(serverPlayer) && this.canShowYuukiBossBar(serverPlayer)) {
            this.restoreBossCombatTarget(serverPlayer);
            this.showYuukiBossBar(serverPlayer);
        }

    }

    public void stopSeenByPlayer(ServerPlayer serverPlayer) {
        super.stopSeenByPlayer(serverPlayer);
        // Only hides the bar for that player. bossBarPlayerUuid is kept, so startSeenByPlayer can
        // restore it later.
        this.bossEvent.removePlayer(serverPlayer);
    }

    protected Brain.@NotNull Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    /**
     * dormant 时在 SmartBrain tick 前后都清掉脑内状态，使其保持原地不动。
     */
    protected void customServerAiStep() {
        // Clearing before and after tickBrain means a dormant mob has no target or walk target
        // when its behaviours run, and none is left behind by anything those behaviours set.
        super.customServerAiStep();
        if (this.spawnerDormant) {
                this.clearSpawnerDormantBrainState();
        }

        this.tickBrain(this);
        if (this.spawnerDormant) {
                this.clearSpawnerDormantBrainState();
        }

        // These steps run after the brain tick, so each one reads the targets and memories the
        // brain has just settled.
        this.tickDialogueLock();
        this.tickCombatKatana();
        this.tickBossSkills();
        this.tickYuukiBossBar();
    }

    public List<ExtendedSensor<YuukiKagurazakaEntity>> getSensors() {
        // Nearby living entities, the last attacker and sleep state are the only things the brain
        // senses.
        return ObjectArrayList.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>(), new SleepSensor<>());
    }

    public BrainActivityGroup<YuukiKagurazakaEntity> getCoreTasks() {
        // Every tick while asleep, this checks TensuraBehaviourHelper.canContinueToSleep and wakes
        // the mob as soon as sleeping is no longer allowed.
        return BrainActivityGroup.coreTasks(new WakeUp<YuukiKagurazakaEntity>()
                .stopIf((entity) -> {
                    if (!TensuraBehaviourHelper.canContinueToSleep(entity)) {
                        entity.stopSleeping();
                        return true;
                    } else {
                        return false;
                    }
                }), new LookAtTarget<>(), new FloatToSurfaceOfFluid<>(), getDormantAwareMoveToWalkTarget());
    }

    public BrainActivityGroup<YuukiKagurazakaEntity> getIdleTasks() {
        // Tries the behaviours in order and uses the first that can start. The prey predicate
        // always returns false, so prey targeting never selects anything.
        ExtendedBehaviour<YuukiKagurazakaEntity> normalIdle = new FirstApplicableBehaviour<YuukiKagurazakaEntity>(TensuraBehaviourHelper.getMoveToWanderPos(), TensuraBehaviourHelper.getPreyTargeting(this, (entity) -> false), new SubordinateFollowOwner(), new SetPlayerLookTarget<>(), new SetRandomLookTarget<>()).startCondition((entity) -> !entity.isSpawnerDormant());
        // While dormant, the mob only looks at players or random spots, or idles for 30 to 59
        // ticks, since nextInt excludes its upper bound.
        ExtendedBehaviour<YuukiKagurazakaEntity> dormantIdle = new FirstApplicableBehaviour<YuukiKagurazakaEntity>(
                new SetPlayerLookTarget<>(),
                new SetRandomLookTarget<>(),
                new Idle<YuukiKagurazakaEntity>().runFor((entity) -> entity.getRandom().nextInt(30, 60))
        ).startCondition(YuukiKagurazakaEntity::isSpawnerDormant);
        // Picks either a random walk target or an idle spell. It is skipped while sitting or
        // dormant, so a dormant mob never gets a wander target from here.
        ExtendedBehaviour<YuukiKagurazakaEntity> randomWalkOrIdle = new OneRandomBehaviour<YuukiKagurazakaEntity>(new SetRandomWalkTarget<>(), new Idle<YuukiKagurazakaEntity>().runFor((entity) -> entity.getRandom().nextInt(30, 60))).startCondition((entity) -> !entity.isOrderedToSit() && !entity.isSpawnerDormant());
        // Consuming items starts only when shouldHeal is true and stops as soon as it turns false.
        return BrainActivityGroup.idleTasks(normalIdle, dormantIdle, new InteractWithDoor<YuukiKagurazakaEntity>().startCondition((entity) -> !entity.isSpawnerDormant()), new HumanoidConsumeItem<YuukiKagurazakaEntity>().startCondition((entity) -> entity.shouldHeal()).stopIf((entity) -> !entity.shouldHeal()), randomWalkOrIdle);
    }

    /**
     * Stay close to the target, instant teleport when the target goes far.
     */
    public BrainActivityGroup<YuukiKagurazakaEntity> getFightTasks() {
        // Neutral targets are dropped when shouldStopTarget says so. The teleport threshold falls
        // from 24.0 to 10.0 on ticks that are multiples of 80, such as tick 160. Melee attacks run
        // every 10 ticks, swing the main hand when they start, and are skipped while a ranged
        // weapon is in use.
        return BrainActivityGroup.fightTasks(new InvalidateNeutralAttackTarget<YuukiKagurazakaEntity>().invalidateIf((entity, target) -> this.shouldStopTarget(entity, target)), new TeleportToEntity<YuukiKagurazakaEntity>().following(Mob::getTarget)
                .teleportRadius((entity, target) -> 4)
                .teleportToTargetAfter((entity, target) -> entity.tickCount % 80 == 0 ? 10.0 : 24.0)
                .onSuccessTeleport((entity, target) -> TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.SWEEP_ATTACK, 1.0)), new SetWalkTargetToAttackTarget<YuukiKagurazakaEntity>().speedMod((owner, target) -> 2.0F), new AnimatableMeleeAttack<YuukiKagurazakaEntity>(1).attackInterval((entity) -> 10).whenStarting((entity) -> entity.swing(InteractionHand.MAIN_HAND, true)).startCondition((entity) -> !entity.usingRangedWeapon()));
    }

    public Map<Activity, BrainActivityGroup<? extends YuukiKagurazakaEntity>> getAdditionalTasks() {
        Map<Activity, BrainActivityGroup<? extends YuukiKagurazakaEntity>> tasks = new Object2ObjectOpenHashMap<>();
        // REST is the only extra activity. getSchedule switches to it, and it uses the shared
        // humanoid sleep group.
        tasks.put(Activity.REST, TensuraBehaviourHelper.getHumanoidSleepActivityGroup(this));
        return tasks;
    }

    public SmartBrainSchedule getSchedule() {
        if (this.schedule == null) {
            // Activity times are day ticks: IDLE from tick 10, REST from tick 13000.
            this.schedule = new SmartBrainSchedule().activityAt(10, Activity.IDLE).activityAt(13000, Activity.REST);
        }

        return this.schedule;
    }

    public void startSleeping(BlockPos blockPos) {
        super.startSleeping(blockPos);
        // Records when sleep started and clears walk and look memories, so the mob does not keep
        // pathing or turning while in bed.
        BrainUtils.setMemory(this, MemoryModuleType.LAST_SLEPT, this.level().getGameTime());
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.LOOK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    public void stopSleeping() {
        super.stopSleeping();
        // LAST_WOKEN is stored next to LAST_SLEPT for the sleep behaviours to compare.
        BrainUtils.setMemory(this, MemoryModuleType.LAST_WOKEN, this.level().getGameTime());
    }

    private static ExtendedBehaviour<YuukiKagurazakaEntity> getDormantAwareMoveToWalkTarget() {
        // A cooldown of 0 lets movement restart on the very next tick. Sleeping blocks the start
        // but is not a stop condition, while sitting and dormancy both stop a walk already in
        // progress.
        return new MoveToWalkTarget<YuukiKagurazakaEntity>().cooldownFor((entity) -> 0).startCondition((entity) -> {
            return !entity.isOrderedToSit() && !entity.isSleeping() && !entity.isSpawnerDormant();
        }).stopIf((entity) -> {
            return entity.isOrderedToSit() || entity.isSpawnerDormant();
        });
    }

    private void disableItemPickup() {
        // Called from the constructor, finalizeSpawn and readAdditionalSaveData, so pickup stays
        // off across spawning and loading.
        this.setCanPickUpLoot(false);
    }

    public boolean startDialogue(ServerPlayer player) {
        // Calling this again for the player who already holds the lock succeeds and reapplies the
        // lock. Any other player is refused.
        if (dialoguePlayerUuid != null && !dialoguePlayerUuid.equals(player.getUUID())) {
            return false;
        }

        dialoguePlayerUuid = player.getUUID();
        applyDialogueLock(player);
        return true;
    }

    public void stopDialogue(Player player) {
        // Only the player who holds the lock can end it. A null player or a mismatched UUID leaves
        // the dialogue running.
        if (player == null || dialoguePlayerUuid == null || !dialoguePlayerUuid.equals(player.getUUID())) {
            return;
        }

        dialoguePlayerUuid = null;
        clearDialogueLock();
    }

    public boolean isInDialogue() {
        return dialoguePlayerUuid != null;
    }

    private void rememberAttacker(Entity source) {
        // 创造/旁观玩家和 Yuuki 自己的投射物都不应触发仇恨。
        if (this.level().isClientSide() || !(source instanceof LivingEntity attacker) || attacker == this || !attacker.isAlive() || this.isAlliedTo(attacker)) {
            return;
        }

        if (attacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // 只有被攻击才离开休眠并开始战斗。
        this.wakeFromSpawnerDormancy();
        this.cancelDialogue();
        this.setLastHurtByMob(attacker);
        this.setTarget(attacker);
        this.setAggressive(true);
        // The target is set both on the Mob and in the ATTACK_TARGET memory, so vanilla checks and
        // SmartBrain fight tasks agree.
        BrainUtils.setMemory(this, MemoryModuleType.ATTACK_TARGET, attacker);
        GuildYuukiAggroEvents.requestLaplaceAssist(this, attacker);
        // Only player attackers bind the boss bar. A mob attacker becomes the target without
        // changing the binding.
        if (attacker instanceof ServerPlayer serverPlayer) {
            this.showYuukiBossBar(serverPlayer);
        }

    }

    private void wakeFromSpawnerDormancy() {
        if (!this.spawnerDormant) {
            return;
        }

        // This path also clears NoAi, but because the flag is false it leaves memories alone for
        // the caller to fill.
        this.setSpawnerDormant(false);
    }

    private void clearSpawnerDormantBrainState() {
        this.setLastHurtByMob(null);
        this.setTarget(null);
        this.setAggressive(false);
        BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.getNavigation().stop();
        Vec3 movement = this.getDeltaMovement();
        // Only horizontal velocity is cancelled, so a dormant mob placed in the air still falls.
        // The write is skipped when there is nothing to clear.
        if (movement.x != 0.0D || movement.z != 0.0D) {
            this.setDeltaMovement(0.0D, movement.y, 0.0D);
        }

    }

    /**
     * 进入战斗时强制结束当前对话并解除对话锁。
     */
    private void cancelDialogue() {
        // Unlike stopDialogue, this ends the dialogue whichever player holds it.
        if (dialoguePlayerUuid == null) {
            return;
        }

        dialoguePlayerUuid = null;
        clearDialogueLock();
    }

    /**
     * 每 tick 维持（看向玩家）对话锁，能处理距离、死亡和模块被其他逻辑清理等情况。
     */
    private void tickDialogueLock() {
        if (!(this.level() instanceof ServerLevel serverLevel) || dialoguePlayerUuid == null) {
            return;
        }

        // getPlayerByUUID returns null for a player who is offline or in another level, and that
        // ends the dialogue here.
        Player player = serverLevel.getPlayerByUUID(dialoguePlayerUuid);
        if (player == null || !player.isAlive() || this.distanceToSqr(player) > DIALOGUE_MAX_DISTANCE_SQR) {
            dialoguePlayerUuid = null;
            clearDialogueLock();
            return;
        }

        // Any sign of combat ends the dialogue: a recent hurt, a Mob target or an ATTACK_TARGET
        // memory. stopDialogue is used because the player is known to match the lock.
        if (this.hurtMarked || this.hurtTime > 0 || this.getTarget() != null || BrainUtils.hasMemory(this, MemoryModuleType.ATTACK_TARGET)) {
            this.stopDialogue(player);
            return;
        }

        // The lock is reapplied every tick, because brain behaviours can overwrite LOOK_TARGET or
        // set a walk target between ticks.
        this.applyDialogueLock(player);
    }

    /**
     * 对话中保持 Yuuki 面向玩家并停止移动；LOOK_TARGET 覆盖脑里的随机看向也保持 SmartBrainLib 状态
     */
    private void applyDialogueLock(Player player) {
        this.getNavigation().stop();
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        BrainUtils.setMemory(this, MemoryModuleType.LOOK_TARGET, new EntityTracker(player, true));
        this.getLookControl().setLookAt(player, 30.0F, 30.0F);
        this.lookAt(player, 30.0F, 30.0F);
        // The body yaw and its previous-tick value are both snapped to the head yaw, so the whole
        // model faces the player and no body turn is interpolated.
        this.setYRot(this.yHeadRot);
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.yBodyRot;
    }

    /**
     * 解除对话锁：清掉固定的看向和行走目标，交还给 AI。
     */
    private void clearDialogueLock() {
        // Clears the same walk memories that applyDialogueLock clears, plus the pinned
        // LOOK_TARGET, and stops the navigation.
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.LOOK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.getNavigation().stop();
    }

    /**
     * 战斗中佩刀，非战斗时收刀。通过真实装备槽持久保存和渲染武器
     */
    private void tickCombatKatana() {
        // Combat counts as either the Mob target or the ATTACK_TARGET memory, the same test
        // tickDialogueLock uses.
        boolean inCombat = this.getTarget() != null || BrainUtils.hasMemory(this, MemoryModuleType.ATTACK_TARGET);
        Item combatKatana = BuiltInRegistries.ITEM.get(COMBAT_KATANA_ID);
        // 刀未注册时注册表返回 AIR，此时不处理
        if (combatKatana == Items.AIR) {
            return;
        }
        ItemStack mainHand = this.getItemBySlot(EquipmentSlot.MAINHAND);

        if (inCombat) {
            // Whatever the main hand held is replaced when combat starts. The same stack goes to
            // both the equipment slot and the matching inventory slot so the two stay in step.
            if (!mainHand.is(combatKatana)) {
                ItemStack katana = combatKatana.getDefaultInstance();
                this.setItemSlot(EquipmentSlot.MAINHAND, katana);
                this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), katana);
            }
        } else if (mainHand.is(combatKatana)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), ItemStack.EMPTY);
        }
    }

    /**
     * Boss Bar 只显示给一个绑定玩家；换成另一个玩家时先移除旧的显示
     */
    private void showYuukiBossBar(ServerPlayer player) {
        // Rebinding to a new player clears the bar for everyone first. Re-adding the same player
        // only refreshes the progress.
        if (!player.getUUID().equals(this.bossBarPlayerUuid)) {
            this.bossEvent.removeAllPlayers();
            this.bossBarPlayerUuid = player.getUUID();
        }

        this.bossEvent.addPlayer(player);
        this.updateYuukiBossBarProgress();
    }

    /**
     * Boss Bar 状态维护：绑定玩家在线、存活且是当前目标时显示；目标换人时隐藏；玩家死亡或不可显示时重置战斗；玩家离线时暂停战斗但保留绑定
     */
    private void tickYuukiBossBar() {
        // Nothing to keep up while no player is bound.
        if (this.bossBarPlayerUuid == null) {
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.hideYuukiBossBar();
            return;
        }

        Player player = serverLevel.getPlayerByUUID(this.bossBarPlayerUuid);
        LivingEntity target = this.getTarget();
        if (player instanceof ServerPlayer serverPlayer) {
            // The bound player died or switched to creative or spectator: the binding and all
            // combat memory are dropped.
            if (!this.canShowYuukiBossBar(serverPlayer)) {
                this.resetBossCombatState();
                return;
            }

            // A bound player with no current target is treated as the target again. For example,
            // after an offline pause the fight resumes once that player is found again.
            if (target == null) {
                this.restoreBossCombatTarget(serverPlayer);
                target = serverPlayer;
            }

            // The bound player is the target but is dead or rejected by shouldStopTarget, so the
            // fight is fully reset.
            if (target == serverPlayer && (!target.isAlive() || this.shouldStopTarget(this, target))) {
                this.resetBossCombatState();
                return;
            }

            // Someone else is the target, so the bar is hidden and the binding cleared. The fight
            // itself goes on with the new target.
            if (target != serverPlayer) {
                this.hideYuukiBossBar();
                return;
            }

            this.bossEvent.addPlayer(serverPlayer);
            this.updateYuukiBossBarProgress();
        } else if (target != null && target.getUUID().equals(this.bossBarPlayerUuid)) {
            // The offline player is absent from getPlayerByUUID, but bossBarPlayerUuid stays set.
            // startSeenByPlayer restores the fight when they come back into view. The fight pauses
            // once; a mob that attacks meanwhile stays the target.
            this.pauseBossCombatForOfflinePlayer();
        }
    }

    private boolean isBoundBossBarPlayer(ServerPlayer player) {
        // False whenever no player is bound, even before the UUID comparison.
        return this.bossBarPlayerUuid != null && player.getUUID().equals(this.bossBarPlayerUuid);
    }

    /**
     * The same conditions decide whether the bar is shown and whether the fight against the bound
     * player may go on.
     */
    private boolean canShowYuukiBossBar(ServerPlayer player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    private void restoreBossCombatTarget(ServerPlayer player) {
        // Mirrors rememberAttacker without waking or calling the aggro hook. It also clears
        // CANT_REACH_WALK_TARGET_SINCE so stale pathing failures do not affect the resumed chase.
        this.cancelDialogue();
        this.setLastHurtByMob(player);
        this.setTarget(player);
        this.setAggressive(true);
        BrainUtils.setMemory(this, MemoryModuleType.ATTACK_TARGET, player);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    private void updateYuukiBossBarProgress() {
        // The max-health guard avoids dividing by zero. For example, 450 of 600 health gives 0.75,
        // and the clamp keeps values above max health at 1.0.
        float progress = this.getMaxHealth() <= 0.0F ? 0.0F : this.getHealth() / this.getMaxHealth();
        this.bossEvent.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
    }

    private void hideYuukiBossBar() {
        this.bossEvent.removeAllPlayers();
        // Clearing the UUID also stops tickYuukiBossBar and startSeenByPlayer from reviving this
        // fight.
        this.bossBarPlayerUuid = null;
    }

    private void resetBossCombatState() {
        this.hideYuukiBossBar();
        // Unlike pauseBossCombatForOfflinePlayer, this forgets the bound player.
        this.clearBossCombatTarget();
    }

    private void pauseBossCombatForOfflinePlayer() {
        // Keeps bossBarPlayerUuid, so the same player can bring the bar back.
        this.bossEvent.removeAllPlayers();
        this.clearBossCombatTarget();
    }

    private void clearBossCombatTarget() {
        // Clears every target and movement memory that rememberAttacker or restoreBossCombatTarget
        // sets, including LOOK_TARGET.
        this.setLastHurtByMob(null);
        this.setTarget(null);
        this.setAggressive(false);
        BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.LOOK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.getNavigation().stop();
    }

    /**
     * Yuuki 技能逻辑：保证 Anti-Skill 常开，并在战斗目标合适时使用贪欲两段攻击
     */
    private void tickBossSkills() {
        if (this.level().isClientSide()) {
            return;
        }

        // Skills are learned before slots are assigned, so ensureBossAbilitySlots always refers to
        // skills this mob already has.
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(this);
        ManasSkill antiSkill = UniqueSkills.ANTI_SKILL.get();
        ManasSkill greed = UniqueSkills.GREED.get();
        Optional<ManasSkillInstance> antiSkillInstance = this.ensureBossSkill(skillStorage, antiSkill);
        Optional<ManasSkillInstance> greedInstance = this.ensureBossSkill(skillStorage, greed);
        this.ensureBossAbilitySlots(antiSkill, greed);

        // Anti-Skill is kept toggled on whether or not a fight is going on.
        antiSkillInstance.ifPresent(this::activateBossAntiSkill);

        LivingEntity target = this.getTarget();
        // With no valid target, a running Greed death hold is released and its saved target and
        // hold time are reset.
        if (target == null || !target.isAlive() || this.shouldStopTarget(this, target)) {
            greedInstance.ifPresent(instance -> this.stopGreedDeath(skillStorage, instance));
            return;
        }

        // Faced once here and again by the Greed branches, so any skill fired this tick aims at
        // the current target.
        this.faceCombatTarget(target);
        greedInstance.ifPresent(instance -> this.tickGreedSkill(skillStorage, instance, target));
    }

    // 固定技能实例：无魔素消耗、熟练度满
    private Optional<ManasSkillInstance> ensureBossSkill(SkillStorage skillStorage, ManasSkill skill) {
        // A new instance is learned with the cost-free tag and full mastery, then read back from
        // storage so the stored instance is the one returned.
        Optional<ManasSkillInstance> instance = skillStorage.getSkill(skill);
        if (instance.isEmpty()) {
            TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
            newInstance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            newInstance.setMastery(newInstance.getMaxMastery());
            SkillHelper.learnSkill(this, newInstance);
            instance = skillStorage.getSkill(skill);
        }

        // Applied to existing instances too. The storage is marked dirty only when the tag or
        // mastery actually changed, so unchanged ticks send nothing.
        instance.ifPresent(skillInstance -> {
            boolean dirty = false;
            CompoundTag tag = skillInstance.getOrCreateTag();
            if (!tag.getBoolean("NoMagiculeCost")) {
                tag.putBoolean("NoMagiculeCost", true);
                dirty = true;
            }

            if (skillInstance.getMastery() < skillInstance.getMaxMastery()) {
                skillInstance.setMastery(skillInstance.getMaxMastery());
                dirty = true;
            }

            if (dirty) {
                skillInstance.markDirty();
                skillStorage.checkAndMarkDirty(skillInstance);
            }
        });
        return instance;
    }

    // 固定预设 0：槽位 0 放 Anti-Skill，槽位 1/2 放贪欲的闪光/死亡模式
    private void ensureBossAbilitySlots(ManasSkill antiSkill, ManasSkill greed) {
        IAbility ability = TensuraStorages.getAbilityFrom(this);
        boolean dirty = false;
        // Forces preset 0, then checks all three slots in it. One markDirty at the end covers
        // every change.
        if (ability.getActivePreset() != 0) {
            ability.setActivePreset(0);
            dirty = true;
        }

        if (!ability.isAbilityInActivePreset(ANTI_SKILL_SLOT, antiSkill, ANTI_SKILL_MODE)) {
            ability.setAbilitySlot(ANTI_SKILL_SLOT, antiSkill, ANTI_SKILL_MODE);
            dirty = true;
        }

        if (!ability.isAbilityInActivePreset(GREED_FLARE_SLOT, greed, GREED_FLARE_MODE)) {
            ability.setAbilitySlot(GREED_FLARE_SLOT, greed, GREED_FLARE_MODE);
            dirty = true;
        }

        if (!ability.isAbilityInActivePreset(GREED_DEATH_SLOT, greed, GREED_DEATH_MODE)) {
            ability.setAbilitySlot(GREED_DEATH_SLOT, greed, GREED_DEATH_MODE);
            dirty = true;
        }

        if (dirty) {
            ability.markDirty();
        }

    }

    private void activateBossAntiSkill(ManasSkillInstance instance) {
        // Toggled on only when it is off and the skill allows toggling and interaction. A refused
        // toggle is simply tried again next tick.
        if (!instance.isToggled() && instance.canBeToggled(this) && instance.canInteractSkill(this)) {
            instance.setToggled(true);
            instance.onToggleOn(this);
        }
    }

    // 闪光按周期远距离释放；死亡贪欲按周期在近身时按住释放，目标离开范围即中断
    private void tickGreedSkill(SkillStorage skillStorage, ManasSkillInstance instance, LivingEntity target) {
        // While a Death hold is running, no new Greed cast starts. The hold is released once the
        // target moves past 3 blocks; otherwise the mob keeps facing the target.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), GREED_DEATH_MODE)) {
            if (this.distanceToSqr(target) > GREED_DEATH_MAX_DISTANCE_SQR) {
                this.stopGreedDeath(skillStorage, instance);
            } else {
                this.faceCombatTarget(target);
            }

            return;
        }

        // Death is tried only on ticks that are multiples of 400 and only within 3 blocks. The
        // swing happens only if startHoldSkill accepts the hold.
        if (this.tickCount % GREED_DEATH_INTERVAL == 0 && this.distanceToSqr(target) <= GREED_DEATH_MAX_DISTANCE_SQR && skillStorage.startHoldSkill(instance, GREED_DEATH_SLOT, GREED_DEATH_MODE)) {
            this.swing(InteractionHand.MAIN_HAND, true);
        } else if (this.tickCount % GREED_FLARE_INTERVAL == GREED_FLARE_INTERVAL / 4 && this.distanceToSqr(target) <= GREED_FLARE_MAX_DISTANCE_SQR) {
            this.useGreedFlare(skillStorage, instance, target);
        }

    }

    private void useGreedFlare(SkillStorage skillStorage, ManasSkillInstance instance, LivingEntity target) {
        // Needs interaction allowed, a mode index within the skill's mode count, and either no
        // cooldown on that mode or permission to ignore it. Otherwise the cast is skipped until
        // the next cycle.
        if (instance.canInteractSkill(this) && GREED_FLARE_MODE < instance.getModes() && (!instance.onCoolDown(GREED_FLARE_MODE) || instance.canIgnoreCoolDown(this, GREED_FLARE_MODE))) {
            this.faceCombatTarget(target);
            instance.onPressed(this, GREED_FLARE_SLOT, GREED_FLARE_MODE);
            this.swing(InteractionHand.MAIN_HAND, true);
            skillStorage.checkAndMarkDirty(instance);
        }
    }

    private void stopGreedDeath(SkillStorage skillStorage, ManasSkillInstance instance) {
        // The release goes through storage only while the hold is still ticking. The tag reset
        // below runs either way.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), GREED_DEATH_MODE)) {
            skillStorage.handleSkillRelease(instance, GREED_DEATH_SLOT, GREED_DEATH_MODE, true);
        }

        // Removes the stored target and zeroes heldSeconds, so a later hold starts from scratch.
        instance.getOrCreateTag().remove("target");
        instance.getOrCreateTag().putInt("heldSeconds", 0);
        instance.markDirty();
        skillStorage.checkAndMarkDirty(instance);
    }

    // 近战命中时施加短时 Anti-Skill 效果，并移除受其影响的效果
    private void applyAntiSkillOnHit(LivingEntity target) {
        // Allies and the mob itself never receive the effect.
        if (this.level().isClientSide() || target == this || target.isAlliedTo(this)) {
            return;
        }

        ManasSkill antiSkill = UniqueSkills.ANTI_SKILL.get();
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(this).getSkill(antiSkill);
        // The effect applies if Anti-Skill is learned and either toggled on or placed in the
        // active preset.
        if (instance.isEmpty() || !instance.get().isToggled() && !TensuraStorages.getAbilityFrom(this).isAbilityInActivePreset(antiSkill)) {
            return;
        }

        // Level 0 for 100 ticks, with ambient, particles and icon all off. The source entity is
        // passed as well.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), ANTI_SKILL_HIT_DURATION, 0, false, false, false), this);
        // Removes the target's current effects that carry the AFFECTED_BY_ANTI_SKILL tag.
        TensuraMobEffect.removePredicateEffect(target, effectInstance -> effectInstance.is(TensuraTags.MobEffects.AFFECTED_BY_ANTI_SKILL));
        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.ENCHANTED_HIT, 1.0);
    }

    // 技能需要面向目标；同时写入 LOOK_TARGET，让 SmartBrainLib 的看向保持一致
    private void faceCombatTarget(LivingEntity target) {
        // Uses the same head-then-body snap as applyDialogueLock, but pointed at the combat
        // target.
        BrainUtils.setMemory(this, MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.lookAt(target, 30.0F, 30.0F);
        this.setYRot(this.yHeadRot);
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.yBodyRot;
    }

    private static GuildDialogue createGuildMenuDialogue() {
        // A single line spoken by Yuuki. The two true flags are passed to the Line constructor as
        // they are.
        return new GuildDialogue(List.of(
                new GuildDialogue.Line("dialogue.elnovan.speaker.yuuki", "dialogue.elnovan.yuuki_guild_menu.1", true, true)
        ));
    }
}
