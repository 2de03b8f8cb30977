/*
 * Runs a humanoid boss mob whose AI is a SmartBrainLib brain with idle, fight and sleep
 * activities. Each server AI step ticks the brain, then swaps combat swords in or out, then drives
 * the boss skills, then updates the boss bar. Two pieces of state tie the parts together.
 * bossBarPlayerUuid binds the bar and the fight to one player, is saved with the entity and lets
 * the fight resume after a reload or rejoin. spawnerDormant keeps the mob still and target-free
 * until rememberAttacker wakes it, which happens through hurt or a projectile impact. Skills are
 * learned automatically at full mastery with no magicule cost, and each one fires when tickCount
 * modulo its interval hits a fixed offset.
 */
package com.elnovan.entity;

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
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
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
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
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

public class LaplaceEntity extends OtherworlderEntity implements SmartBrainOwner<LaplaceEntity>, ITeleportation {
    /**
     * Resolved from the item registry on every tick in tickCombatShortSwords. An unregistered id
     * resolves to air, and then sword swapping is skipped entirely.
     */
    private static final ResourceLocation COMBAT_SHORT_SWORD_ID = ResourceLocation.fromNamespaceAndPath("tensura", "mithril_short_sword");
    /**
     * Resolved in equipDefaultMask, which only fills an empty head slot and does nothing when the
     * id resolves to air.
     */
    private static final ResourceLocation DEFAULT_MASK_ID = ResourceLocation.fromNamespaceAndPath("tensura", "wonder_pierrot_mask");

    /**
     * Fixed ability bar slots and skill modes used by the boss skills.
     */
    private static final int FALSIFIER_CONCEALMENT_SLOT = 0;
    private static final int FALSIFIER_FAKE_DEATH_SLOT = 1;
    private static final int SEER_SLOT = 2;
    private static final int DIAMOND_PATH_SLOT = 3;
    private static final int MAGIC_BULLET_SLOT = 4;
    private static final int ROARING_LION_PUNCH_SLOT = 5;

    /**
     * Modes passed to the skill press and hold calls. Concealment (mode 0) and fake death (mode 2)
     * are two modes of the same falsifier skill, so each is bound to its own slot.
     */
    private static final int FALSIFIER_CONCEALMENT_MODE = 0;
    private static final int FALSIFIER_FAKE_DEATH_MODE = 2;
    private static final int SEER_MODE = 0;
    private static final int BATTLEWILL_MODE = 0;

    /**
     * Intervals in ticks. Each skill fires when tickCount % interval equals its own offset: 0 for
     * fake death, 40 for concealment, 80 for seer, 30 for the bullet and 10 for the punch. For
     * example, concealment tries at ticks 40, 220, 400 and so on.
     */
    private static final int FALSIFIER_CONCEALMENT_INTERVAL = 180;
    private static final int FALSIFIER_FAKE_DEATH_INTERVAL = 360;
    private static final int SEER_FUTURE_VISION_INTERVAL = 220;
    private static final int MAGIC_BULLET_INTERVAL = 120;
    /**
     * Serves both as the bullet's firing offset and as its hold length. A hold started at tick 150
     * (150 % 120 == 30) is released at tick 180.
     */
    private static final int MAGIC_BULLET_HOLD_TICKS = 30;
    private static final int ROARING_LION_PUNCH_INTERVAL = 90;

    /**
     * Compared against distanceToSqr, so the bounds are squared. The bullet fires only between 25
     * and 784 (5 to 28 blocks), and the punch only within 36 (6 blocks).
     */
    private static final double MAGIC_BULLET_MIN_DISTANCE_SQR = 5.0 * 5.0;
    private static final double MAGIC_BULLET_MAX_DISTANCE_SQR = 28.0 * 28.0;
    private static final double ROARING_LION_PUNCH_MAX_DISTANCE_SQR = 6.0 * 6.0;

    /**
     * Key on the magic bullet skill instance's tag holding the tickCount at which the hold began.
     * A missing key reads as 0, which forces an immediate release.
     */
    private static final String MAGIC_BULLET_STARTED_TAG = "LaplaceMagicBulletStarted";
    /**
     * NBT key for bossBarPlayerUuid; it is written only when a player is bound.
     */
    private static final String BOSS_BAR_PLAYER_TAG = "LaplaceBossBarPlayer";
    /**
     * NBT key for spawnerDormant; it is written only when true, so an absent key loads as not
     * dormant.
     */
    private static final String SPAWNER_DORMANT_TAG = "SpawnerDormant";

    /**
     * Shown only to the bound player. Its progress is current health over max health, clamped to
     * 0..1.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("bossbar.elnovan.laplace"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_20);
    /**
     * Built lazily on the first getSchedule call and reused after that.
     */
    private SmartBrainSchedule schedule;
    /**
     * The one player the boss bar and fight belong to. It is kept while that player is offline so
     * the fight can resume, and it is set to null only by hideLaplaceBossBar.
     */
    private UUID bossBarPlayerUuid;
    /**
     * While true, the AI step wipes targets, walk targets and horizontal motion both before and
     * after the brain ticks. The mob stays put until an attacker wakes it.
     */
    private boolean spawnerDormant;

    /**
     * The cast to GroundPathNavigation is what allows door opening to be switched on. Item pickup
     * is disabled here and again after finalizeSpawn and after loading.
     */
    public LaplaceEntity(EntityType<? extends LaplaceEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        ((GroundPathNavigation) this.getNavigation()).setCanOpenDoors(true);
        disableItemPickup();
    }

    /**
     * Builds on the base tamable attributes. The 360 max health is the denominator of the boss bar
     * progress.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.ARMOR, 9.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.4)
                .add(Attributes.MAX_HEALTH, 360.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 2.5)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 6.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 2.4)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 2.4);
    }

    public boolean isSpawnerDormant() {
        return this.spawnerDormant;
    }

    public void setSpawnerDormant(boolean dormant) {
        // Setting the flag without other effects is what the save/load path relies on before it
        // calls this again.
        this.spawnerDormant = dormant;
        // AI is always re-enabled here. Dormancy is enforced by clearing brain state each step,
        // not by turning AI off.
        this.setNoAi(false);
        // Only entering dormancy clears targets and motion immediately. Leaving it changes nothing
        // else.
        if (dormant) {
            this.clearSpawnerDormantBrainState();
        }
    }

    public ResourceLocation getTextureLocation() {
        return ResourceLocation.fromNamespaceAndPath("elnovan", "textures/entity/otherworlder/laplace.png");
    }

    public List<ManasSkill> getUniqueSkills() {
        return List.of(UniqueSkills.FALSIFIER.get(), UniqueSkills.SEER.get());
    }

    /**
     * Returns null when the entity type cannot create an instance. The offspring inherits the
     * owner and is marked tamed only if this mob has an owner.
     */
    public LaplaceEntity getBreedOffspring(ServerLevel pLevel, AgeableMob pOtherParent) {
        LaplaceEntity entity = GuildEntityTypes.LAPLACE.get().create(pLevel);
        if (entity == null) return null;
        UUID uuid = this.getOwnerUUID();
        if (uuid != null) {
            entity.setOwnerUUID(uuid);
            entity.setTame(true, true);
        }
        return entity;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) {
        // Both the config-driven spawn chance roll and the inherited spawn rules must pass.
        return TensuraEntityTypes.rollSpawn(TensuraEntityTypes.CONFIG.SpawnChance.otherworlder, level, spawnReason) && super.checkSpawnRules(level, spawnReason);
    }

    @Override
    public @NotNull SpawnGroupData finalizeSpawn(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, MobSpawnType pReason, SpawnGroupData pSpawnData) {
        // Home is set to the spawn position, and persistence keeps the boss from despawning
        // naturally.
        TensuraBehaviourHelper.setHome(this, pLevel.getLevel(), this.blockPosition());
        this.setPersistenceRequired();
        // The mask is put on before super runs. equipDefaultMask leaves a filled head slot
        // untouched.
        this.equipDefaultMask();
        SpawnGroupData data = super.finalizeSpawn(pLevel, pDifficulty, pReason, pSpawnData);
        // Loot pickup is turned off again after the super call has run.
        this.disableItemPickup();
        return data;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Keeps the boss in the world when the difficulty is peaceful.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The attacker is recorded before super decides the damage. A hit that super rejects still
        // wakes the boss and targets the attacker.
        this.rememberAttacker(source.getEntity());
        return super.hurt(source, amount);
    }

    @Override
    public void onProjectileImpact(EntityHitResult hitResult, Projectile projectile, Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> projectileHitResult) {
        // Only the projectile's owner is recorded. The deflection and hit-result holders are left
        // unchanged.
        this.rememberAttacker(projectile.getOwner());
    }

    /**
     * Ends the boss fight once the bound bossbar player is killed by this entity.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
         // The check runs after the hit, so a player who is no longer alive was killed by this
         // attack.
         if (hurt && target instanceof LivingEntity livingTarget) {
             if (livingTarget instanceof ServerPlayer serverPlayer) {
                 // Only the bound player's death ends the fight. Resetting clears the UUID, so the
                 // fight does not resume on respawn.
                 if (!serverPlayer.isAlive() && serverPlayer.getUUID().equals(this.bossBarPlayerUuid)) {
                     this.resetBossCombatState();
                 }
             }
         }

         return hurt;
    }

    @Override
    public void onRemovedFromLevel() {
        // Clears every viewer so no client keeps the bar once the boss leaves the level.
        this.bossEvent.removeAllPlayers();
        super.onRemovedFromLevel();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Missing values are not written, so readAdditionalSaveData gets null and false for them.
        if (this.bossBarPlayerUuid != null) {
            compound.putUUID(BOSS_BAR_PLAYER_TAG, this.bossBarPlayerUuid);
        }
        if (this.spawnerDormant) {
            compound.putBoolean(SPAWNER_DORMANT_TAG, true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Restores the binding that tickLaplaceBossBar and startSeenByPlayer use to re-target the
        // player after a reload.
        this.bossBarPlayerUuid = compound.hasUUID(BOSS_BAR_PLAYER_TAG) ? compound.getUUID(BOSS_BAR_PLAYER_TAG) : null;
        this.spawnerDormant = compound.getBoolean(SPAWNER_DORMANT_TAG);
        // Routed through setSpawnerDormant so the loaded mob also has its targets and motion
        // cleared.
        if (this.spawnerDormant) {
            this.setSpawnerDormant(true);
        }
        // Re-equips the mask if the saved head slot is empty.
        this.equipDefaultMask();
        this.disableItemPickup();
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only the bound player, alive and not in creative or spectator mode, gets the target and
        // bar back on coming into tracking range. This covers rejoining after a reload.
        if (this.isBoundBossBarPlayer(player) && this.canShowLaplaceBossBar(player)) {
            this.restoreBossCombatTarget(player);
            this.showLaplaceBossBar(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Only the bar viewer is dropped. The bound UUID stays so startSeenByPlayer can restore
        // the fight later.
        this.bossEvent.removePlayer(player);
    }

    @Override
    protected Brain.@NotNull Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clearing before the brain tick means behaviours start with no target or walk target.
        if (this.spawnerDormant) {
            this.clearSpawnerDormantBrainState();
        }
        this.tickBrain(this);
        // Clearing again after the tick wipes anything the brain set this step, so a dormant mob
        // never keeps a target across steps.
        if (this.spawnerDormant) {
            this.clearSpawnerDormantBrainState();
        }
        // Runs after the brain so the sword check sees this step's target, and before the skills
        // so they fire with swords in hand.
        this.tickCombatShortSwords();
        this.tickBossSkills();
        this.tickLaplaceBossBar();
    }

    @Override
    public List<ExtendedSensor<LaplaceEntity>> getSensors() {
        // Supplies nearby entities, hurt-by data and sleep state to the behaviours below.
        return ObjectArrayList.of(
                new NearbyLivingEntitySensor<>(),
                new HurtBySensor<>(),
                new SleepSensor<>()
        );
    }

    @Override
    public BrainActivityGroup<LaplaceEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new WakeUp<LaplaceEntity>().stopIf(entity -> {
                    if (!TensuraBehaviourHelper.canContinueToSleep(entity)) {
                        entity.stopSleeping();
                        return true;
                    }
                    return false;
                }),
                new LookAtTarget<>(),
                new FloatToSurfaceOfFluid<>(),
                getDormantAwareMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<LaplaceEntity> getIdleTasks() {
        // Tries wandering, prey targeting, owner following and look targets in order and runs the
        // first that applies, only while not dormant. The prey targeting is given a predicate that
        // rejects every entity.
        ExtendedBehaviour<LaplaceEntity> normalIdle = new FirstApplicableBehaviour<LaplaceEntity>(
                TensuraBehaviourHelper.getMoveToWanderPos(),
                TensuraBehaviourHelper.getPreyTargeting(this, target -> false),
                new SubordinateFollowOwner(),
                new SetPlayerLookTarget<>(),
                new SetRandomLookTarget<>())
                .startCondition(entity -> !entity.isSpawnerDormant());

        // While dormant the mob only looks around or idles. nextInt(30, 60) gives 30 to 59 ticks.
        ExtendedBehaviour<LaplaceEntity> dormantIdle = new FirstApplicableBehaviour<LaplaceEntity>(
                new SetPlayerLookTarget<>(),
                new SetRandomLookTarget<>(),
                new Idle<LaplaceEntity>().runFor(entity -> entity.getRandom().nextInt(30, 60)))
                .startCondition(LaplaceEntity::isSpawnerDormant);

        // Randomly either picks a walk target or idles, and is skipped while sitting or dormant.
        ExtendedBehaviour<LaplaceEntity> randomWalkOrIdle = new OneRandomBehaviour<LaplaceEntity>(
                new SetRandomWalkTarget<>(),
                new Idle<LaplaceEntity>().runFor(entity -> entity.getRandom().nextInt(30, 60)))
                .startCondition(entity -> !entity.isOrderedToSit() && !entity.isSpawnerDormant());

        return BrainActivityGroup.idleTasks(
                normalIdle,
                dormantIdle,
                new InteractWithDoor<LaplaceEntity>().startCondition(entity -> !entity.isSpawnerDormant()),
                new HumanoidConsumeItem<LaplaceEntity>().startCondition(entity -> entity.shouldHeal()).stopIf(entity -> !entity.shouldHeal()),
                randomWalkOrIdle);
    }

    @Override
    public BrainActivityGroup<LaplaceEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(
                new InvalidateNeutralAttackTarget<LaplaceEntity>().invalidateIf((entity, target) -> this.shouldStopTarget(entity, target)),
                new TeleportToEntity<LaplaceEntity>()
                        .following(Mob::getTarget)
                        .teleportRadius((laplace, target) -> 4)
                        .teleportToTargetAfter((laplace, target) -> (laplace.tickCount % 80 == 0) ? 10.0 : 24.0)
                        .onSuccessTeleport((laplace, target) -> TensuraParticleHelper.addServerParticlesAroundSelf(laplace, ParticleTypes.SWEEP_ATTACK, 1.0)),
                new SetWalkTargetToAttackTarget<LaplaceEntity>().speedMod((owner, target) -> 2.0f),
                new AnimatableMeleeAttack<LaplaceEntity>(1)
                        .attackInterval((laplace) -> 10)
                        .whenStarting(entity -> entity.swing(InteractionHand.MAIN_HAND, true))
                        .startCondition(entity -> !entity.usingRangedWeapon()));
    }

    @Override
    public Map<Activity, BrainActivityGroup<? extends LaplaceEntity>> getAdditionalTasks() {
        Map<Activity, BrainActivityGroup<? extends LaplaceEntity>> tasks = new Object2ObjectOpenHashMap<>();
        // Adds a REST activity so the schedule's night entry has sleep behaviours to run.
        tasks.put(Activity.REST, TensuraBehaviourHelper.getHumanoidSleepActivityGroup(this));
        return tasks;
    }

    @Override
    public SmartBrainSchedule getSchedule() {
        if (this.schedule == null) {
            // Switches to IDLE at schedule tick 10 and to REST at tick 13000.
            this.schedule = new SmartBrainSchedule()
                    .activityAt(10, Activity.IDLE)
                    .activityAt(13000, Activity.REST);
        }

        return this.schedule;
    }

    @Override
    public void startSleeping(BlockPos blockPos) {
        super.startSleeping(blockPos);
        // Records when sleep began and clears movement and look memories so the sleeping mob stops
        // walking and turning.
        BrainUtils.setMemory(this, MemoryModuleType.LAST_SLEPT, this.level().getGameTime());
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.LOOK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    @Override
    public void stopSleeping() {
        super.stopSleeping();
        // The wake time is stored for the sleep behaviours to read.
        BrainUtils.setMemory(this, MemoryModuleType.LAST_WOKEN, this.level().getGameTime());
    }

    private static ExtendedBehaviour<LaplaceEntity> getDormantAwareMoveToWalkTarget() {
        // A zero cooldown lets movement restart on the very next tick. It will not start while
        // sitting, sleeping or dormant, and it stops as soon as the mob sits or becomes dormant.
        return new MoveToWalkTarget<LaplaceEntity>()
                .cooldownFor(entity -> 0)
                .startCondition(entity -> !entity.isOrderedToSit() && !entity.isSleeping() && !entity.isSpawnerDormant())
                .stopIf(entity -> entity.isOrderedToSit() || entity.isSpawnerDormant());
    }

    private void disableItemPickup() {
        this.setCanPickUpLoot(false);
    }

    private void rememberAttacker(Entity source) {
        // Server only. Non-living sources, the mob itself, dead or allied attackers, and creative
        // or spectator players are ignored.
        if (this.level().isClientSide()) return;
        if (!(source instanceof LivingEntity attacker)) return;
        if (attacker == this || !attacker.isAlive() || this.isAlliedTo(attacker)) return;
        if (attacker instanceof Player player && (player.isCreative() || player.isSpectator())) return;

        // Waking comes first. Otherwise the next AI step's dormancy clear would wipe the target
        // set below.
        this.wakeFromSpawnerDormancy();
        this.setLastHurtByMob(attacker);
        this.setTarget(attacker);
        this.setAggressive(true);
        // The target is written both to the mob and to the brain's ATTACK_TARGET memory, so the
        // fight tasks pick it up.
        BrainUtils.setMemory(this, MemoryModuleType.ATTACK_TARGET, attacker);

        // Only a server player binds the bar. A different player landing a hit takes over the
        // binding from the previous one.
        if (attacker instanceof ServerPlayer serverPlayer) {
            this.showLaplaceBossBar(serverPlayer);
        }
    }

    private void wakeFromSpawnerDormancy() {
        // Only a dormant mob needs waking; otherwise there is nothing to undo.
        if (!this.spawnerDormant) return;
        this.setSpawnerDormant(false);
    }

    private void clearSpawnerDormantBrainState() {
        // Called every AI step while dormant. It clears targets, walk memories and pathing so
        // nothing carries over.
        this.setLastHurtByMob(null);
        this.setTarget(null);
        this.setAggressive(false);
        BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.getNavigation().stop();

        // Horizontal velocity is zeroed but vertical velocity is kept, so the mob can still fall.
        // The write is skipped when it is already still.
        Vec3 movement = this.getDeltaMovement();
        if (movement.x != 0.0 || movement.z != 0.0) {
            this.setDeltaMovement(0.0, movement.y, 0.0);
        }
    }

    /**
     * Holds short swords in both hands while fighting and puts them away otherwise.
     */
    private void tickCombatShortSwords() {
        // Fighting counts when either the mob target or the brain's attack memory is set.
        boolean fighting = this.getTarget() != null || BrainUtils.hasMemory(this, MemoryModuleType.ATTACK_TARGET);
        Item shortSword = BuiltInRegistries.ITEM.get(COMBAT_SHORT_SWORD_ID);
        if (shortSword == Items.AIR) return;

        if (fighting) {
            this.equipCombatShortSword(shortSword, EquipmentSlot.MAINHAND);
            this.equipCombatShortSword(shortSword, EquipmentSlot.OFFHAND);
        } else {
            this.clearCombatShortSword(shortSword, EquipmentSlot.MAINHAND);
            this.clearCombatShortSword(shortSword, EquipmentSlot.OFFHAND);
        }
    }

    private void equipCombatShortSword(Item shortSword, EquipmentSlot slot) {
        // Already holding the sword means nothing to do. Otherwise the sword replaces whatever is
        // in that slot, in both the equipment slot and the matching inventory slot.
        ItemStack current = this.getItemBySlot(slot);
        if (current.is(shortSword)) return;

        ItemStack weapon = shortSword.getDefaultInstance();
        this.setItemSlot(slot, weapon);
        this.inventory.setItem(this.getSlotId(slot), weapon);
    }

    private void clearCombatShortSword(Item shortSword, EquipmentSlot slot) {
        // Only the combat sword is removed. Any other item in the hand stays.
        if (!this.getItemBySlot(slot).is(shortSword)) return;

        this.setItemSlot(slot, ItemStack.EMPTY);
        this.inventory.setItem(this.getSlotId(slot), ItemStack.EMPTY);
    }

    private void equipDefaultMask() {
        // A filled head slot is never overwritten.
        if (!this.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return;

        Item mask = BuiltInRegistries.ITEM.get(DEFAULT_MASK_ID);
        if (mask == Items.AIR) return;

        ItemStack stack = mask.getDefaultInstance();
        this.setItemSlot(EquipmentSlot.HEAD, stack);
        this.inventory.setItem(this.getSlotId(EquipmentSlot.HEAD), stack);
    }

    /**
     * Binds the bossbar to a single player; switching players clears it for everyone else.
     */
    private void showLaplaceBossBar(ServerPlayer player) {
        // A null binding never equals the player's UUID. The first binding, or a switch to a new
        // player, removes all current viewers first.
        if (!player.getUUID().equals(this.bossBarPlayerUuid)) {
            this.bossEvent.removeAllPlayers();
            this.bossBarPlayerUuid = player.getUUID();
        }
        this.bossEvent.addPlayer(player);
        // Progress is refreshed on every show so the new viewer sees the current health.
        this.updateLaplaceBossBarProgress();
    }

    private void tickLaplaceBossBar() {
        // No bound player means no bar to manage.
        if (this.bossBarPlayerUuid == null) return;

        if (this.level() instanceof ServerLevel serverLevel) {
            // getPlayerByUUID only finds players in this level. An offline player, or one in
            // another level, falls to the else-if branch.
            Player player = serverLevel.getPlayerByUUID(this.bossBarPlayerUuid);
            LivingEntity target = this.getTarget();
            if (player instanceof ServerPlayer serverPlayer) {
                if (!this.canShowLaplaceBossBar(serverPlayer)) {
                    // A boss fight should reset after the target is gone, including temporary player states.
                    this.resetBossCombatState();
                    return;
                }

                // Server reload clears runtime brain/combat memory, so the boss needs to recover it from saved bossbar player.
                if (target == null) {
                    this.restoreBossCombatTarget(serverPlayer);
                    target = serverPlayer;
                }

                // The bound target being dead or rejected by shouldStopTarget ends the fight and
                // forgets the player.
                if (target == serverPlayer && (!target.isAlive() || this.shouldStopTarget(this, target))) {
                    this.resetBossCombatState();
                } else if (target != serverPlayer) {
                    // The bossbar is dropped once the target shifts away from the bound player.
                    this.hideLaplaceBossBar();
                } else {
                    // Re-adding the player each tick keeps them as a viewer and refreshes the
                    // health fraction.
                    this.bossEvent.addPlayer(serverPlayer);
                    this.updateLaplaceBossBarProgress();
                }
            } else if (target != null && target.getUUID().equals(this.bossBarPlayerUuid)) {
                // An offline bound player keeps the saved UUID so the fight can resume on rejoin;
                // only the bar viewers and combat target are cleared, once, so a mob that attacks
                // meanwhile stays the target.
                this.pauseBossCombatForOfflinePlayer();
            }
        } else {
            // Outside a server level, the bar and the binding are dropped.
            this.hideLaplaceBossBar();
        }
    }

    private boolean isBoundBossBarPlayer(ServerPlayer player) {
        // Null-safe check used before restoring a fight when a player starts being tracked.
        return this.bossBarPlayerUuid != null && player.getUUID().equals(this.bossBarPlayerUuid);
    }

    private boolean canShowLaplaceBossBar(ServerPlayer player) {
        // Dead, creative and spectator players never see the bar; tickLaplaceBossBar resets the
        // fight for them.
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    private void restoreBossCombatTarget(ServerPlayer player) {
        this.setLastHurtByMob(player);
        this.setTarget(player);
        this.setAggressive(true);
        BrainUtils.setMemory(this, MemoryModuleType.ATTACK_TARGET, player);
        // A stale unreachable timestamp is cleared so the brain does not give up on the restored
        // target right away.
        BrainUtils.clearMemory(this, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    private void updateLaplaceBossBarProgress() {
        // Guards against division by zero. For example, 180 / 360 gives 0.5, and the clamp keeps
        // the value within 0..1.
        float progress = this.getMaxHealth() <= 0.0F ? 0.0F : this.getHealth() / this.getMaxHealth();
        this.bossEvent.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
    }

    private void hideLaplaceBossBar() {
        // Dropping the UUID means the fight will not resume. pauseBossCombatForOfflinePlayer keeps
        // it instead.
        this.bossEvent.removeAllPlayers();
        this.bossBarPlayerUuid = null;
    }

    private void resetBossCombatState() {
        this.hideLaplaceBossBar();
        this.clearBossCombatTarget();
    }

    private void pauseBossCombatForOfflinePlayer() {
        // Keeps bossBarPlayerUuid so tickLaplaceBossBar or startSeenByPlayer can restore the fight
        // on return.
        this.bossEvent.removeAllPlayers();
        this.clearBossCombatTarget();
    }

    private void clearBossCombatTarget() {
        // Shared by reset and pause. It clears the mob's target, the brain memories and the
        // current path.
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
     * Keeps the boss skills learned and slotted, then uses them against a valid target or winds them down.
     */
    private void tickBossSkills() {
        // Skill state is server side only.
        if (this.level().isClientSide()) return;

        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        ManasSkill falsifier = UniqueSkills.FALSIFIER.get();
        ManasSkill seer = UniqueSkills.SEER.get();
        ManasSkill magicResistance = ResistanceSkills.MAGIC_RESISTANCE.get();
        ManasSkill diamondPath = UtilityArts.DIAMOND_PATH.get();
        ManasSkill magicBullet = ProjectileArts.MAGIC_BULLET.get();
        ManasSkill roaringLionPunch = MeleeArts.ROARING_LION_PUNCH.get();
        // Run every tick. A missing skill is learned, and a learned one is forced back to max
        // mastery with no magicule cost.
        Optional<ManasSkillInstance> falsifierInstance = this.ensureBossSkill(storage, falsifier);
        Optional<ManasSkillInstance> seerInstance = this.ensureBossSkill(storage, seer);
        Optional<ManasSkillInstance> magicResistanceInstance = this.ensureBossSkill(storage, magicResistance);
        Optional<ManasSkillInstance> diamondPathInstance = this.ensureBossSkill(storage, diamondPath);
        Optional<ManasSkillInstance> magicBulletInstance = this.ensureBossSkill(storage, magicBullet);
        Optional<ManasSkillInstance> roaringLionPunchInstance = this.ensureBossSkill(storage, roaringLionPunch);
        // Runs every tick, so changed slots are reset on the next tick.
        this.ensureBossAbilitySlots(falsifier, seer);

        // Seer and magic resistance stay toggled on whether or not a target exists.
        seerInstance.ifPresent(this::activateBossToggleSkill);
        magicResistanceInstance.ifPresent(this::activateBossToggleSkill);

        LivingEntity target = this.getTarget();
        // With no usable target, held fake death and magic bullet are released and diamond path is
        // switched off. The punch and concealment need no cleanup.
        if (target == null || !target.isAlive() || this.shouldStopTarget(this, target)) {
            falsifierInstance.ifPresent(skill -> this.stopFalsifierFakeDeath(storage, skill));
            magicBulletInstance.ifPresent(skill -> this.stopMagicBullet(storage, skill));
            diamondPathInstance.ifPresent(this::deactivateBossToggleSkill);
            return;
        }

        // Diamond path is switched on only while a valid target exists.
        this.faceCombatTarget(target);
        diamondPathInstance.ifPresent(this::activateBossToggleSkill);

        falsifierInstance.ifPresent(skill -> this.tickFalsifierSkill(storage, skill, target));
        seerInstance.ifPresent(skill -> this.tickSeerSkill(storage, skill));
        magicBulletInstance.ifPresent(skill -> this.tickMagicBulletSkill(storage, skill, target));
        roaringLionPunchInstance.ifPresent(skill -> this.tickRoaringLionPunchSkill(storage, skill, target));
    }

    private Optional<ManasSkillInstance> ensureBossSkill(SkillStorage storage, ManasSkill skill) {
        // Learning goes through SkillHelper, and the storage is read again afterwards. If learning
        // fails, the Optional stays empty and every ifPresent caller skips this skill.
        Optional<ManasSkillInstance> instance = storage.getSkill(skill);
        if (instance.isEmpty()) {
            TensuraSkillInstance skillInstance = new TensuraSkillInstance(skill);
            skillInstance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            skillInstance.setMastery(skillInstance.getMaxMastery());
            SkillHelper.learnSkill(this, skillInstance);
            instance = storage.getSkill(skill);
        }

        instance.ifPresent(skillInstance -> {
            CompoundTag tag = skillInstance.getOrCreateTag();
            boolean changed = false;
            if (!tag.getBoolean("NoMagiculeCost")) {
                tag.putBoolean("NoMagiculeCost", true);
                changed = true;
            }
            if (skillInstance.getMastery() < skillInstance.getMaxMastery()) {
                skillInstance.setMastery(skillInstance.getMaxMastery());
                changed = true;
            }
            // Dirty flags are raised only on a real change, so the per-tick call does not mark the
            // skill dirty every time.
            if (changed) {
                skillInstance.markDirty();
                storage.checkAndMarkDirty(skillInstance);
            }
        });

        return instance;
    }

    private void ensureBossAbilitySlots(ManasSkill falsifier, ManasSkill seer) {
        IAbility ability = TensuraStorages.getAbilityFrom(this);
        boolean changed = false;
        // Forces preset 0. Only slots 0 to 2 are checked here: falsifier in modes 0 and 2, and
        // seer in mode 0.
        if (ability.getActivePreset() != 0) {
            ability.setActivePreset(0);
            changed = true;
        }
        if (!ability.isAbilityInActivePreset(FALSIFIER_CONCEALMENT_SLOT, falsifier, FALSIFIER_CONCEALMENT_MODE)) {
            ability.setAbilitySlot(FALSIFIER_CONCEALMENT_SLOT, falsifier, FALSIFIER_CONCEALMENT_MODE);
            changed = true;
        }
        if (!ability.isAbilityInActivePreset(FALSIFIER_FAKE_DEATH_SLOT, falsifier, FALSIFIER_FAKE_DEATH_MODE)) {
            ability.setAbilitySlot(FALSIFIER_FAKE_DEATH_SLOT, falsifier, FALSIFIER_FAKE_DEATH_MODE);
            changed = true;
        }
        if (!ability.isAbilityInActivePreset(SEER_SLOT, seer, SEER_MODE)) {
            ability.setAbilitySlot(SEER_SLOT, seer, SEER_MODE);
            changed = true;
        }
        // The ability storage is marked dirty only when something was rewritten.
        if (changed) {
            ability.markDirty();
        }
    }

    private void activateBossToggleSkill(ManasSkillInstance instance) {
        // Skips skills that are already on, cannot be toggled or cannot be used right now. The
        // flag is set before onToggleOn runs.
        if (instance.isToggled() || !instance.canBeToggled(this) || !instance.canInteractSkill(this)) return;
        instance.setToggled(true);
        instance.onToggleOn(this);
    }

    private void deactivateBossToggleSkill(ManasSkillInstance instance) {
        // canInteractSkill is not checked, so a skill can be switched off even while interaction
        // is blocked.
        if (!instance.isToggled() || !instance.canBeToggled(this)) return;
        instance.setToggled(false);
        instance.onToggleOff(this);
    }

    private void tickFalsifierSkill(SkillStorage storage, ManasSkillInstance instance, LivingEntity target) {
        // While fake death is being held, the only action is keeping the boss turned toward the
        // target.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), FALSIFIER_FAKE_DEATH_MODE)) {
            this.faceCombatTarget(target);
            return;
        }

        // Fake death starts at ticks 0, 360, 720 and so on. The swing happens only if the hold
        // actually started; otherwise control falls through to the concealment check.
        if (this.tickCount % FALSIFIER_FAKE_DEATH_INTERVAL == 0 && storage.startHoldSkill(instance, FALSIFIER_FAKE_DEATH_SLOT, FALSIFIER_FAKE_DEATH_MODE)) {
            this.swing(InteractionHand.MAIN_HAND, true);
            return;
        }

        // Concealment tries at ticks 40, 220, 400 and so on, and only while the falsifier effect
        // is absent.
        if (this.tickCount % FALSIFIER_CONCEALMENT_INTERVAL == 40 && !this.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FALSIFIER))) {
            this.useFalsifierConcealment(storage, instance, target);
        }
    }

    private void useFalsifierConcealment(SkillStorage storage, ManasSkillInstance instance, LivingEntity target) {
        // The && binds tighter than ||, so a skill on cooldown is skipped only when the cooldown
        // cannot be ignored. The mode must also exist on the skill.
        if (!instance.canInteractSkill(this) || FALSIFIER_CONCEALMENT_MODE >= instance.getModes() || instance.onCoolDown(FALSIFIER_CONCEALMENT_MODE) && !instance.canIgnoreCoolDown(this, FALSIFIER_CONCEALMENT_MODE)) return;

        this.faceCombatTarget(target);
        // The boss is turned to face the target before the press, and the changed instance is
        // marked dirty afterwards.
        instance.onPressed(this, FALSIFIER_CONCEALMENT_SLOT, FALSIFIER_CONCEALMENT_MODE);
        this.swing(InteractionHand.MAIN_HAND, true);
        storage.checkAndMarkDirty(instance);
    }

    private void tickSeerSkill(SkillStorage storage, ManasSkillInstance instance) {
        // Future vision tries at ticks 80, 300, 520 and so on, and only while its effect is
        // absent.
        if (this.tickCount % SEER_FUTURE_VISION_INTERVAL != 80 || this.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FUTURE_VISION))) return;
        if (!instance.canInteractSkill(this) || SEER_MODE >= instance.getModes() || instance.onCoolDown(SEER_MODE) && !instance.canIgnoreCoolDown(this, SEER_MODE)) return;

        instance.onPressed(this, SEER_SLOT, SEER_MODE);
        storage.checkAndMarkDirty(instance);
    }

    private void tickMagicBulletSkill(SkillStorage storage, ManasSkillInstance instance, LivingEntity target) {
        // While the bullet is held, the boss keeps facing the target and releases after 30 ticks.
        // A hold started at tick 270 is released at tick 300, and a missing start tag releases at
        // once.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), BATTLEWILL_MODE)) {
            this.faceCombatTarget(target);
            CompoundTag tag = instance.getOrCreateTag();
            int startedAt = tag.getInt(MAGIC_BULLET_STARTED_TAG);
            if (startedAt <= 0 || this.tickCount - startedAt >= MAGIC_BULLET_HOLD_TICKS) {
                this.stopMagicBullet(storage, instance);
            }
            return;
        }

        double distanceSq = this.distanceToSqr(target);
        // The bullet starts only on ticks where tickCount % 120 == 30, at 5 to 28 blocks, with the
        // skill usable.
        if (this.tickCount % MAGIC_BULLET_INTERVAL != MAGIC_BULLET_HOLD_TICKS) return;
        if (distanceSq < MAGIC_BULLET_MIN_DISTANCE_SQR || distanceSq > MAGIC_BULLET_MAX_DISTANCE_SQR) return;
        if (!this.canUsePressedSkill(instance, BATTLEWILL_MODE)) return;

        this.faceCombatTarget(target);
        // The start tick is recorded only when the hold actually began.
        if (storage.startHoldSkill(instance, MAGIC_BULLET_SLOT, BATTLEWILL_MODE)) {
            instance.getOrCreateTag().putInt(MAGIC_BULLET_STARTED_TAG, this.tickCount);
            storage.checkAndMarkDirty(instance);
        }
    }

    private void stopMagicBullet(SkillStorage storage, ManasSkillInstance instance) {
        // Release runs only while the hold is active. The start tag is removed on every call,
        // including each targetless tick.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), BATTLEWILL_MODE)) {
            storage.handleSkillRelease(instance, MAGIC_BULLET_SLOT, BATTLEWILL_MODE, false);
        }
        instance.getOrCreateTag().remove(MAGIC_BULLET_STARTED_TAG);
        instance.markDirty();
        storage.checkAndMarkDirty(instance);
    }

    private void tickRoaringLionPunchSkill(SkillStorage storage, ManasSkillInstance instance, LivingEntity target) {
        // The punch tries at ticks 10, 100, 190 and so on, only within 6 blocks and with the skill
        // usable.
        if (this.tickCount % ROARING_LION_PUNCH_INTERVAL != 10) return;
        if (this.distanceToSqr(target) > ROARING_LION_PUNCH_MAX_DISTANCE_SQR) return;
        if (!this.canUsePressedSkill(instance, BATTLEWILL_MODE)) return;

        this.faceCombatTarget(target);
        this.useRoaringLionPunch(storage, instance);
    }

    private void useRoaringLionPunch(SkillStorage storage, ManasSkillInstance instance) {
        // Copies of both the equipment stack and the inventory stack are taken. The press runs
        // with an empty main hand, and both stacks are restored afterwards.
        ItemStack currentMainHand = this.getItemBySlot(EquipmentSlot.MAINHAND).copy();
        ItemStack inventoryMainHand = this.inventory.getItem(this.getSlotId(EquipmentSlot.MAINHAND)).copy();

        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), ItemStack.EMPTY);
        instance.onPressed(this, ROARING_LION_PUNCH_SLOT, BATTLEWILL_MODE);

        this.setItemSlot(EquipmentSlot.MAINHAND, currentMainHand);
        this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), inventoryMainHand);
        storage.checkAndMarkDirty(instance);
    }

    private boolean canUsePressedSkill(ManasSkillInstance instance, int mode) {
        // Usable when interaction is allowed, the mode exists, and the skill is off cooldown or
        // may ignore it.
        return instance.canInteractSkill(this) && mode < instance.getModes() && (!instance.onCoolDown(mode) || instance.canIgnoreCoolDown(this, mode));
    }

    private void stopFalsifierFakeDeath(SkillStorage storage, ManasSkillInstance instance) {
        // Releases a held fake death with a true flag, unlike the bullet's release, and marks the
        // instance dirty on every call.
        if (TickingSkill.isTickingSkill(this, instance.getSkill(), FALSIFIER_FAKE_DEATH_MODE)) {
            storage.handleSkillRelease(instance, FALSIFIER_FAKE_DEATH_SLOT, FALSIFIER_FAKE_DEATH_MODE, true);
        }
        instance.markDirty();
        storage.checkAndMarkDirty(instance);
    }

    private void faceCombatTarget(LivingEntity target) {
        // Sets the brain look target, the look control and an immediate turn of up to 30 degrees.
        // The body yaw and the previous body yaw are then snapped to the head yaw so the body
        // turns without interpolation.
        BrainUtils.setMemory(this, MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.lookAt(target, 30.0F, 30.0F);
        this.setYRot(this.yHeadRot);
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.yBodyRot;
    }
}
