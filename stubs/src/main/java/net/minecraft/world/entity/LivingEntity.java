// Stand-in for Minecraft's LivingEntity (not served by any registry): health, attributes, damage/death events, effects, equipment, brain.
package net.minecraft.world.entity;

import com.mojang.serialization.Dynamic;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    protected boolean dead;
    protected boolean jumping;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable private InteractionHand usingHand;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    @Nullable private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build());
        this.health = getMaxHealth();
        this.brain = makeBrain(new Dynamic<>(NbtOps.INSTANCE, new CompoundTag()));
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY);
    }

    protected Brain.Provider<?> brainProvider() { return new Brain.Provider<>(); }
    protected Brain<?> makeBrain(Dynamic<?> dynamic) { return brainProvider().makeBrain(dynamic); }
    public Brain<?> getBrain() { return brain; }

    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    /**
     * This falls back to the attribute's default value when the map lacks it. Minecraft's
     * AttributeMap throws IllegalArgumentException for an attribute the entity does not have.
     */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : attribute.value().getDefaultValue();
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public boolean isBaby() { return false; }
    public boolean isPickable() { return !isRemoved(); }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean isAffectedByPotions() { return true; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }

    public boolean hurt(DamageSource source, float amount) {
        boolean kill = source.is(DamageTypes.GENERIC_KILL);
        if (!kill && isInvulnerableTo(source)) return false;
        if (level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        amount = event.getAmount();
        if (isSleeping()) stopSleeping();
        if (amount < 0.0F) amount = 0.0F;
        if (!kill && invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // Unlike Minecraft, this applies no knockback from the attacker and no shield blocking.
        // Only the last-attacker bookkeeping is kept.
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            if (attacker instanceof Player player) { lastHurtByPlayer = player; lastHurtByPlayerTime = 100; }
        }
        markHurt();
        lastDamageSource = source;
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void markHurt() { hurtMarked = true; }

    /**
     * Only armour reduces damage here. Minecraft also subtracts resistance, enchantment protection
     * and absorption, and NeoForge posts a damage event before health changes.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) && !source.is(DamageTypes.GENERIC_KILL)) return;
        float damage = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD) ? amount : getDamageAfterArmorAbsorb(amount);
        if (damage != 0.0F) setHealth(getHealth() - damage);
    }

    protected float getDamageAfterArmorAbsorb(float damage) {
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float reduction = Math.max(armor - damage / (2.0F + toughness / 4.0F), armor * 0.2F);
        return damage * (1.0F - Math.max(0.0F, Math.min(20.0F, reduction)) / 25.0F);
    }

    /**
     * Unlike Minecraft, no loot or experience is dropped. Death here only sets the flag, credits
     * the killer and switches the pose.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) living.setLastHurtMob(this);
        if (isSleeping()) stopSleeping();
        setPose(Pose.DYING);
    }

    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /**
     * NeoForge's knockback event is not posted here, so listeners cannot change or cancel the
     * strength.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        double vx = x / len * strength, vz = z / len * strength;
        var motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - vx, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - vz);
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) { lastHurtByMob = entity; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtMob(Entity entity) { lastHurtMob = entity instanceof LivingEntity living ? living : null; lastHurtMobTimestamp = tickCount; }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return getEffect(effect) != null; }

    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        for (Map.Entry<Holder<MobEffect>, MobEffectInstance> e : activeEffects.entrySet()) if (e.getValue().is(effect)) return e.getValue();
        return null;
    }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /**
     * Unlike Minecraft, no effect attribute modifiers are applied and no NeoForge applicable or
     * added events fire. In this stub, expired effects in tickEffects are also dropped with no
     * removal callback.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance old = getEffect(instance.getEffect());
        if (old == null) {
            activeEffects.put(instance.getEffect(), instance);
            instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        return old.update(instance);
    }

    public boolean canBeAffected(MobEffectInstance instance) { return isAffectedByPotions(); }
    public boolean removeEffect(Holder<MobEffect> effect) { return removeEffectNoUpdate(effect) != null; }

    @Nullable public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        while (it.hasNext()) { MobEffectInstance i = it.next().getValue(); if (i.is(effect)) { it.remove(); return i; } }
        return null;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) if (!it.next().tick(this, () -> { })) it.remove();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    public void swing(InteractionHand hand) { swing(hand, false); }

    /**
     * updateSelf is ignored and no swing animation is sent to watchers. The fixed 3-tick and
     * 6-tick thresholds ignore Haste and Mining Fatigue, which Minecraft's swing duration uses.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) { swingTime = -1; swinging = true; swingingArm = hand; }
    }

    protected void updateSwingTime() {
        if (swinging) { swingTime++; if (swingTime >= 6) { swingTime = 0; swinging = false; } } else swingTime = 0;
    }

    public boolean isUsingItem() { return usingHand != null; }
    public InteractionHand getUsedItemHand() { return usingHand == null ? InteractionHand.MAIN_HAND : usingHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    /**
     * Unlike NeoForge, no use-start event is posted, so the use duration comes straight from the
     * stack.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack; useItemRemaining = stack.getUseDuration(this); usingHand = hand;
    }

    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; usingHand = null; }

    public void releaseUsingItem() {
        if (!useItem.isEmpty() && !NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, getUseItemRemainingTicks())).isCanceled())
            useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(getUsedItemHand()), useItem)) { stopUsingItem(); return; }
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            InteractionHand hand = getUsedItemHand();
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(hand, result);
            stopUsingItem();
        }
    }

    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
    public void clearSleepingPos() { sleepingPos = null; }
    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(0.0, 0.0, 0.0);
    }

    /**
     * The entity is set 0.6 above the bed position. This stub does not search for a free stand-up
     * spot or clear the bed's occupied state, as Minecraft does.
     */
    public void stopSleeping() {
        getSleepingPos().ifPresent(pos -> setPos(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5));
        setPose(Pose.STANDING);
        clearSleepingPos();
    }

    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
        updateSwingTime();
        if (isDeadOrDying() && level() != null) tickDeath();
        hurtMarked = false;
    }

    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--; else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (!level().isClientSide()) tickEffects();
    }

    /**
     * Unlike Minecraft's aiStep, this does no movement, jumping or travel, and nothing here reads
     * the jumping flag.
     */
    public void aiStep() {
        if (isEffectiveAi() && !isDeadOrDying()) serverAiStep();
    }

    protected boolean isEffectiveAi() { return !level().isClientSide(); }
    protected void serverAiStep() { }

    /**
     * Unlike Minecraft, attributes, active effects, absorption and brain memories are not saved,
     * so they are lost on reload.
     */
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
        getSleepingPos().ifPresent(pos -> { tag.putInt("SleepingX", pos.getX()); tag.putInt("SleepingY", pos.getY()); tag.putInt("SleepingZ", pos.getZ()); });
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
        if (tag.contains("SleepingX", 99)) setSleepingPos(new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ")));
    }
}
