/*
 * Once a second, each live guild boss pulls eligible mobs within a box around itself onto itself,
 * setting both the vanilla target and the brain attack memory. Yuuki draws only undead-like mobs,
 * while Laplace also draws monsters, including Tensura monster and multipart classes. Other guild
 * bosses, tamed subordinates, allies and mobs already fighting another live target are left alone.
 * requestLaplaceAssist is called with an attacker of Yuuki and turns idle Laplaces within range
 * onto that attacker.
 */
package com.elnovan;

import com.elnovan.entity.LaplaceEntity;
import com.elnovan.entity.YuukiKagurazakaEntity;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.util.BrainUtils;

/**
 * Makes nearby hostile mobs target guild bosses and lets Laplace assist Yuuki.
 */
public final class GuildYuukiAggroEvents {
    /**
     * inflate adds this distance on every side of the boss's bounding box, so the search area is a
     * box, not a sphere.
     */
    private static final double GUILD_BOSS_AGGRO_RANGE = 32.0D;
    private static final double YUUKI_ASSIST_RANGE = 48.0D;
    private static final String TENSURA_NAMESPACE = "tensura";
    /**
     * Matched as substrings of the mob's class name, with surrounding dots so only whole package
     * segments match.
     */
    private static final String TENSURA_MONSTER_PACKAGE = ".entity.monster.";
    private static final String TENSURA_MULTIPART_PACKAGE = ".entity.multipart.";

    private GuildYuukiAggroEvents() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity guildBoss)) return;
        if (guildBoss.level().isClientSide() || !isGuildBoss(guildBoss) || !guildBoss.isAlive()) return;
        // Uses the boss's own tick count, so each boss scans on its own once-a-second schedule.
        if (guildBoss.tickCount % 20 != 0) return;

        AABB area = guildBoss.getBoundingBox().inflate(GUILD_BOSS_AGGRO_RANGE);
        for (Mob mob : guildBoss.level().getEntitiesOfClass(Mob.class, area,
                candidate -> shouldBecomeHostileToGuildBoss(candidate, guildBoss))) {
            mob.setTarget(guildBoss);
            // For brain-driven mobs, the attack memory is also set and the cannot-reach timer is
            // cleared so the brain pursues the new target.
            if (mob instanceof SmartBrainOwner) {
                BrainUtils.setMemory(mob, MemoryModuleType.ATTACK_TARGET, guildBoss);
                BrainUtils.clearMemory(mob, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            }
        }
    }

    public static void requestLaplaceAssist(YuukiKagurazakaEntity yuuki, LivingEntity attacker) {
        if (yuuki == null || attacker == null || yuuki.level().isClientSide()) return;
        // Attackers allied to Yuuki never trigger assistance.
        if (!yuuki.isAlive() || !attacker.isAlive() || yuuki.isAlliedTo(attacker)) return;

        AABB area = yuuki.getBoundingBox().inflate(YUUKI_ASSIST_RANGE);
        for (LaplaceEntity laplace : yuuki.level().getEntitiesOfClass(LaplaceEntity.class, area,
                candidate -> shouldLaplaceAssistYuuki(candidate, yuuki, attacker))) {
            // The dormant flag is cleared before targeting so the Laplace becomes active when it
            // is called to assist.
            laplace.setSpawnerDormant(false);
            laplace.setLastHurtByMob(attacker);
            laplace.setTarget(attacker);
            laplace.setAggressive(true);
            BrainUtils.setMemory(laplace, MemoryModuleType.ATTACK_TARGET, attacker);
            BrainUtils.clearMemory(laplace, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        }
    }

    private static boolean shouldLaplaceAssistYuuki(LaplaceEntity laplace, YuukiKagurazakaEntity yuuki, LivingEntity attacker) {
        if (laplace == null || laplace.is(yuuki) || !laplace.isAlive()) return false;
        if (laplace.isAlliedTo(attacker) || !laplace.canAttack(attacker)) return false;

        LivingEntity target = laplace.getTarget();
        // Only a Laplace that is idle, has a dead target or is already on this attacker is
        // redirected; one fighting something else keeps its target.
        return target == null || !target.isAlive() || target.is(attacker);
    }

    private static boolean shouldBecomeHostileToGuildBoss(Mob mob, LivingEntity guildBoss) {
        // Excluding other guild bosses keeps Yuuki and Laplace from pulling each other.
        if (mob == null || mob.is(guildBoss) || isGuildBoss(mob) || !mob.isAlive()) return false;
        if (!shouldAutoTargetGuildBoss(mob, guildBoss)) return false;
        if (isTamedSubordinate(mob)) return false;

        LivingEntity target = mob.getTarget();
        // A mob already fighting a different live target keeps it; a mob with no target, a dead
        // target or this boss as target may be pulled.
        if (target != null && target.isAlive() && !target.is(guildBoss)) return false;

        return mob.canAttack(guildBoss) && !mob.isAlliedTo(guildBoss);
    }

    private static boolean isGuildBoss(LivingEntity entity) {
        return entity instanceof YuukiKagurazakaEntity || entity instanceof LaplaceEntity;
    }

    private static boolean shouldAutoTargetGuildBoss(Mob mob, LivingEntity guildBoss) {
        // Yuuki only draws undead-like mobs; any other boss (Laplace) draws monsters as well.
        if (guildBoss instanceof YuukiKagurazakaEntity) {
            return isUndeadLike(mob);
        }
        return isMonsterOrUndeadLike(mob);
    }

    private static boolean isMonsterOrUndeadLike(Mob mob) {
        if (mob.getType().getCategory() == MobCategory.MONSTER || isUndeadLike(mob)) return true;

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        String className = mob.getClass().getName();
        // Fallback for Tensura mobs whose category is not MONSTER. A tensura-namespace mob whose
        // class sits under an entity.monster or entity.multipart package still counts.
        return TENSURA_NAMESPACE.equals(id.getNamespace())
                && (className.contains(TENSURA_MONSTER_PACKAGE) || className.contains(TENSURA_MULTIPART_PACKAGE));
    }

    private static boolean isUndeadLike(Mob mob) {
        // Matches either the undead entity tag or a class name containing an undead package
        // segment.
        return mob.getType().is(EntityTypeTags.UNDEAD) || mob.getClass().getName().contains(".undead.");
    }

    private static boolean isTamedSubordinate(Mob mob) {
        // Only tame subordinates are excluded; untamed ones stay eligible to attack the boss.
        return mob instanceof ISubordinate subordinate && subordinate.isTame();
    }
}
