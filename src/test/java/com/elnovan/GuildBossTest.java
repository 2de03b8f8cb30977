/*
 * Tests the two guild bosses, Yuuki and Laplace, on a GuildTestHost. It covers spawning by egg,
 * spawner block and direct spawn, how a hit starts a fight with a target and a boss bar, and when
 * the fight ends, pauses or resumes. It also covers the skills each boss uses on set ticks, which
 * nearby mobs attack them, and whether a player kill counts toward a guild kill task. The boss bar
 * is read from a private field through reflection.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.client.screen.YuukiDialogueScreen;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.entity.LaplaceEntity;
import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildBlocks;
import com.elnovan.registry.GuildEntityTypes;
import com.elnovan.registry.GuildItems;
import com.google.gson.JsonParser;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.entity.monster.TensuraMonsterEntity;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class GuildBossTest {
    /**
     * Id of the kill task the last test loads from JSON.
     */
    private static final ResourceLocation KILL_YUUKI = ResourceLocation.fromNamespaceAndPath("elnovan", "kill_yuuki");

    private final GuildTestHost host = new GuildTestHost();
    /**
     * Overworld of this test's server, where spawn and useEgg place their mobs.
     */
    private final ServerLevel level = host.server.overworld();

    // ---- one test per job ----

    @Test
    void yuukiSpawnEggSpawnsTheBossAndAHitStartsTheFight() {
        YuukiKagurazakaEntity yuuki = useEgg(GuildItems.YUUKI_KAGURAZAKA_SPAWN_EGG.get().asItem(), YuukiKagurazakaEntity.class);
        assertSame(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), yuuki.getType());
        // Used on the top face of the stone at 0,64,0, the egg puts her centred above it at
        // 0.5,65,0.5.
        assertEquals(new Vec3(0.5, 65, 0.5), yuuki.position());
        assertEquals(600.0, yuuki.getMaxHealth());
        assertEquals(30.0, yuuki.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertTrue(yuuki.isPersistenceRequired());

        // After one hit she targets the player, whose only boss bar viewer is that player, with
        // the bar below full. She holds a pure magisteel katana, has Anti Skill toggled on and has
        // Greed.
        host.player.attack(yuuki);
        host.tick(1);
        assertSame(host.player, yuuki.getTarget());
        assertEquals(List.of(host.player), bossBarViewers(yuuki));
        assertTrue(bossBar(yuuki).getProgress() < 1.0F);
        assertEquals(item("pure_magisteel_katana"), yuuki.getMainHandItem().getItem());
        assertTrue(SkillAPI.getSkillsFrom(yuuki).getSkill(UniqueSkills.ANTI_SKILL.get()).orElseThrow().isToggled());
        assertTrue(SkillAPI.getSkillsFrom(yuuki).getSkill(UniqueSkills.GREED.get()).isPresent());
    }

    @Test
    void laplaceSpawnEggSpawnsTheMaskedBossAndAHitStartsTheFight() {
        LaplaceEntity laplace = useEgg(GuildItems.LAPLACE_SPAWN_EGG.get().asItem(), LaplaceEntity.class);
        // Laplace has 360 max health and wears the wonder pierrot mask before any hit.
        assertEquals(360.0, laplace.getMaxHealth());
        assertTrue(laplace.isPersistenceRequired());
        assertEquals(item("wonder_pierrot_mask"), laplace.getItemBySlot(EquipmentSlot.HEAD).getItem());

        host.player.attack(laplace);
        host.tick(1);
        assertSame(host.player, laplace.getTarget());
        assertEquals(List.of(host.player), bossBarViewers(laplace));
        // After the hit she holds a mithril short sword in each hand, with Seer, Magic Resistance
        // and Diamond Path toggled on.
        assertEquals(item("mithril_short_sword"), laplace.getMainHandItem().getItem());
        assertEquals(item("mithril_short_sword"), laplace.getOffhandItem().getItem());
        for (ManasSkill toggled : List.of(UniqueSkills.SEER.get(), ResistanceSkills.MAGIC_RESISTANCE.get(), UtilityArts.DIAMOND_PATH.get())) {
            assertTrue(SkillAPI.getSkillsFrom(laplace).getSkill(toggled).orElseThrow().isToggled(), toggled.toString());
        }
    }

    @Test
    void spawnerBlockSpawnsOneDormantYuukiWhoWakesWhenHit() {
        BlockPos pos = new BlockPos(3, 64, 3);
        // Flag 3 updates the block and notifies clients. Three ticks give the block entity time to
        // spawn, and a count of one shows it spawned only once.
        level.setBlock(pos, GuildBlocks.YUUKI_KAGURAZAKA_SPAWNER.get().defaultBlockState(), 3);
        host.tick(3);
        List<YuukiKagurazakaEntity> spawned = level.getEntitiesOfClass(YuukiKagurazakaEntity.class, host.player.getBoundingBox().inflate(64));
        assertEquals(1, spawned.size());
        YuukiKagurazakaEntity yuuki = spawned.get(0);
        assertEquals(new Vec3(3.5, 64, 3.5), yuuki.position());
        // Dormant, she has no target until the hit wakes her.
        assertTrue(yuuki.isSpawnerDormant());
        assertNull(yuuki.getTarget());

        host.player.attack(yuuki);
        host.tick(1);
        assertFalse(yuuki.isSpawnerDormant());
        assertSame(host.player, yuuki.getTarget());
    }

    // ---- branches ----

    @Test
    void hittingYuukiEndsHerDialogueAndCallsFreeLaplacesInRange() {
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 2, 0);
        // Interacting opens her dialogue screen on the client and puts her in dialogue.
        host.player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(YuukiDialogueScreen.class, host.client.screen);
        assertTrue(yuuki.isInDialogue());

        // The Laplaces at 20 and -20 blocks are within call range and the one at 60 is not. The
        // busy one keeps its target, while the dormant near one wakes and takes the attacker.
        LaplaceEntity near = spawn(GuildEntityTypes.LAPLACE.get(), 20, 0);
        near.setSpawnerDormant(true);
        LaplaceEntity busy = spawn(GuildEntityTypes.LAPLACE.get(), -20, 0);
        busy.setTarget(host.player);
        LaplaceEntity far = spawn(GuildEntityTypes.LAPLACE.get(), 60, 0);
        ServerPlayer attacker = host.login("Attacker", false);
        attacker.moveTo(1, 64, 1, 0, 0);
        // The hit comes from a second player, not the one in dialogue, and ends the dialogue at
        // once, with no tick in between.
        attacker.attack(yuuki);

        assertFalse(yuuki.isInDialogue());
        assertSame(attacker, yuuki.getTarget());
        assertEquals(List.of(attacker), bossBarViewers(yuuki));
        assertFalse(near.isSpawnerDormant());
        assertSame(attacker, near.getTarget());
        assertSame(host.player, busy.getTarget());
        assertNull(far.getTarget());
    }

    @Test
    void fightResetsWhenTheTargetDiesOrLeavesSurvivalAndIgnoresCreativeHits() {
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 2, 0);
        LaplaceEntity laplace = spawn(GuildEntityTypes.LAPLACE.get(), -2, 0);
        ServerPlayer victim = host.login("Victim", false);
        host.player.attack(yuuki);
        victim.attack(laplace);
        host.tick(1);

        // Creative mode for the host and death for the victim each end a fight: after a tick both
        // targets are cleared and both boss bars are empty.
        host.player.setGameMode(GameType.CREATIVE);
        victim.kill();
        host.tick(1);
        assertNull(yuuki.getTarget());
        assertNull(laplace.getTarget());
        assertTrue(bossBarViewers(yuuki).isEmpty());
        assertTrue(bossBarViewers(laplace).isEmpty());

        // Hits from a creative player start no fight.
        host.player.attack(yuuki);
        host.player.attack(laplace);
        assertNull(yuuki.getTarget());
        assertNull(laplace.getTarget());

        host.player.setGameMode(GameType.SURVIVAL);
        host.player.attack(yuuki);
        // Switching to spectator right after a survival hit ends the fight on the next tick.
        host.player.setGameMode(GameType.SPECTATOR);
        host.tick(1);
        assertNull(yuuki.getTarget());
        assertTrue(bossBarViewers(yuuki).isEmpty());
    }

    @Test
    void fightPausesWhileTheTargetIsLoggedOutAndResumesOnReturn() {
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 2, 0);
        LaplaceEntity laplace = spawn(GuildEntityTypes.LAPLACE.get(), -2, 0);
        ServerPlayer attacker = host.login("Attacker", false);
        attacker.attack(yuuki);
        attacker.attack(laplace);
        host.tick(1);

        // Removing the attacker from the player list clears the targets and bar viewers.
        host.server.getPlayerList().remove(attacker);
        host.tick(1);
        assertNull(yuuki.getTarget());
        assertNull(laplace.getTarget());
        assertTrue(bossBarViewers(yuuki).isEmpty());
        assertTrue(bossBarViewers(laplace).isEmpty());

        // Logging in again under the same name gives a new player object, which both bosses take
        // back as target and bar viewer after one tick.
        ServerPlayer back = host.login("Attacker", false);
        host.tick(1);
        assertSame(back, yuuki.getTarget());
        assertSame(back, laplace.getTarget());
        assertEquals(List.of(back), bossBarViewers(yuuki));
        assertEquals(List.of(back), bossBarViewers(laplace));

        // While the bound player is away again, Yuuki turns on a mob that hits her.
        host.server.getPlayerList().remove(back);
        Zombie zombie = spawn(EntityType.ZOMBIE, 4, 0);
        yuuki.hurt(level.damageSources().mobAttack(zombie), 1.0F);
        host.tick(2);
        assertSame(zombie, yuuki.getTarget());
    }

    @Test
    void yuukiHoldsDeathGreedUpCloseAndMarksHerMeleeVictimsWithAntiSkill() {
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 1, 0);
        ManasSkill greed = UniqueSkills.GREED.get();
        // The player stands about a block from Yuuki at 1.5. With tickCount set to 399, the next
        // tick is her 400th, on which Greed is ticking.
        host.player.moveTo(0.5, 64, 0.5, 0, 0);
        host.player.attack(yuuki);
        yuuki.tickCount = 399;
        host.tick(1);
        assertTrue(TickingSkill.isTickingSkill(yuuki, greed, 2));

        // Ten blocks away, Greed stops ticking on the next tick.
        host.player.moveTo(10.5, 64, 0.5, 0, 0);
        host.tick(1);
        assertFalse(TickingSkill.isTickingSkill(yuuki, greed, 2));

        // At 1 health her melee hit kills the player and applies the Anti Skill effect. The kill
        // clears her target and boss bar without a tick.
        host.player.setHealth(1.0F);
        yuuki.doHurtTarget(host.player);
        assertTrue(host.player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertFalse(host.player.isAlive());
        assertNull(yuuki.getTarget());
        assertTrue(bossBarViewers(yuuki).isEmpty());
    }

    @Test
    void laplaceUsesHerSkillsOnTheirTicksAndWindsThemDownWithoutATarget() {
        LaplaceEntity laplace = spawn(GuildEntityTypes.LAPLACE.get(), 10, 0);
        host.player.moveTo(0.5, 64, 0.5, 0, 0);
        host.player.attack(laplace);
        ManasSkill bullet = ProjectileArts.MAGIC_BULLET.get();
        ManasSkill falsifier = UniqueSkills.FALSIFIER.get();

        // Setting tickCount one below 30, 220, 300 and 360 makes each single tick land on a skill
        // step. Magic Bullet ticks at 30 and stops 30 ticks later; the Falsifier effect comes at
        // 220, Future Vision at 300, and Falsifier ticking at 360.
        laplace.tickCount = 29;
        host.tick(1);
        assertTrue(TickingSkill.isTickingSkill(laplace, bullet, 0));
        host.tick(30);
        assertFalse(TickingSkill.isTickingSkill(laplace, bullet, 0));

        laplace.tickCount = 219;
        host.tick(1);
        assertTrue(laplace.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FALSIFIER)));
        laplace.tickCount = 299;
        host.tick(1);
        assertTrue(laplace.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FUTURE_VISION)));
        laplace.tickCount = 359;
        host.tick(1);
        assertTrue(TickingSkill.isTickingSkill(laplace, falsifier, 2));

        // Switching the player to creative ends the fight within two ticks: the target is cleared,
        // Falsifier stops, Diamond Path is toggled off and her main hand is emptied.
        host.player.setGameMode(GameType.CREATIVE);
        host.tick(2);
        assertNull(laplace.getTarget());
        assertFalse(TickingSkill.isTickingSkill(laplace, falsifier, 2));
        assertFalse(SkillAPI.getSkillsFrom(laplace).getSkill(UtilityArts.DIAMOND_PATH.get()).orElseThrow().isToggled());
        assertTrue(laplace.getMainHandItem().isEmpty());
    }

    @Test
    void nearbyMobsTurnOnTheBossesUndeadForYuukiMonstersForLaplace() {
        // Yuuki at 0 and Laplace at 200 are far apart, so each mob is near one boss. The zombie
        // turns on Yuuki while the hound beside her does not. The free hound turns on Laplace,
        // while the tamed hound and the hound already chasing the zombie keep their state.
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 0, 0);
        LaplaceEntity laplace = spawn(GuildEntityTypes.LAPLACE.get(), 200, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE, 5, 0);
        TensuraMonsterEntity houndNearYuuki = spawn(TensuraEntityTypes.HOUND_DOG.get(), -5, 0);
        TensuraMonsterEntity hound = spawn(TensuraEntityTypes.HOUND_DOG.get(), 205, 0);
        TensuraMonsterEntity tamedHound = spawn(TensuraEntityTypes.HOUND_DOG.get(), 195, 0);
        tamedHound.tame(host.player);
        TensuraMonsterEntity busyHound = spawn(TensuraEntityTypes.HOUND_DOG.get(), 200, 5);
        busyHound.setTarget(zombie);
        host.tick(20);

        assertSame(yuuki, zombie.getTarget());
        assertNull(houndNearYuuki.getTarget());
        assertSame(laplace, hound.getTarget());
        assertNull(tamedHound.getTarget());
        assertSame(zombie, busyHound.getTarget());
    }

    @Test
    void aBossKilledByAPlayerCountsForTheirKillTask() {
        // An anonymous subclass loads a task to kill one Yuuki from JSON; the command adds it to
        // the board and the payload accepts it.
        new GuildTaskDefinitions() {
            {
                apply(Map.of(KILL_YUUKI, JsonParser.parseString("{\"title\":\"t\",\"description\":\"d\",\"target\":\"elnovan:yuuki_kagurazaka\","
                        + "\"amount\":1,\"reward_item\":\"tensura:bronze_coin\",\"reward_count\":1}")), null, null);
            }
        };
        host.command(host.player, "/tensuraguild task add elnovan:kill_yuuki");
        PacketDistributor.sendToServerAs(host.player, new AcceptGuildTaskPayload(KILL_YUUKI));
        host.tick(1);
        YuukiKagurazakaEntity yuuki = spawn(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), 2, 0);
        // 10000 damage from the player's attack kills her in one hit, and the kill counts with no
        // tick in between.
        yuuki.hurt(host.player.damageSources().playerAttack(host.player), 10000.0F);

        assertFalse(yuuki.isAlive());
        assertEquals(1, host.player.getData(GuildAttachments.GUILD_TASK_BOARD).taskProgress(KILL_YUUKI));
        assertTrue(host.player.getData(GuildAttachments.GUILD_TASK_BOARD).isTaskComplete(KILL_YUUKI));
    }

    // ---- helpers ----

    private <T extends Mob> T useEgg(net.minecraft.world.item.Item egg, Class<T> type) {
        // Puts stone at 0,64,0 and uses the egg from the main hand on its top face. The empty hand
        // shows the egg was consumed, and exactly one mob of the type must be within 16 blocks.
        BlockPos ground = new BlockPos(0, 64, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        egg.useOn(new UseOnContext(host.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        assertTrue(host.player.getMainHandItem().isEmpty());
        List<T> found = level.getEntitiesOfClass(type, host.player.getBoundingBox().inflate(16));
        assertEquals(1, found.size());
        return found.get(0);
    }

    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        // Centres the mob on block x,z at y 64 and finalises it as a command spawn before adding
        // it, so bosses get their spawn setup.
        mob.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(mob);
        return mob;
    }

    private static net.minecraft.world.item.Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    private static List<ServerPlayer> bossBarViewers(LivingEntity boss) {
        // Copies the viewers so later bar changes don't alter the returned list, which List.equals
        // then compares in order.
        return List.copyOf((Collection<ServerPlayer>) bossBar(boss).getPlayers());
    }

    private static ServerBossEvent bossBar(LivingEntity boss) {
        try {
            // getDeclaredField searches only the boss's concrete class, so bossEvent must be
            // declared there; a missing field fails the test as an AssertionError.
            Field field = boss.getClass().getDeclaredField("bossEvent");
            field.setAccessible(true);
            return (ServerBossEvent) field.get(boss);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
