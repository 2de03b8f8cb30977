/*
 * Declares the player data attachments under the "elnovan" namespace, each registered lazily so
 * its type is built only when the register resolves. Each builder supplies a default factory, a
 * codec for saving, and, for most entries, a stream codec with a predicate choosing which clients
 * receive updates. "holder == player" sends the value only to the player who owns it, while "true"
 * sends it to every observer. Entries marked copyOnDeath carry over to the respawned player;
 * DWARF_TASK_OFFER has no such call, so it returns to its default after death.
 * REPUTATION_SHOP_PURCHASES and SEEN_DIALOGUES have no sync call, so only the server holds them.
 */
package com.elnovan.registry;

import com.mojang.serialization.Codec;
import com.elnovan.data.DwarfTaskData;
import com.elnovan.data.DwarfTaskOfferData;
import com.elnovan.data.DwarfTaskProgressData;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberPublicData;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTitleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers all player attachments for Tensura Guild.
 */
public class GuildAttachments {

    /**
     * Entries only resolve once ATTACHMENTS is registered on the mod event bus. When serialize
     * takes a second argument, such as GuildSignatureData::hasSignature, that predicate decides
     * whether the value is written at all; when it is false nothing is saved, and the default
     * comes back on load. SEEN_DIALOGUES is saved as a list and rebuilt into a HashSet, so
     * duplicate IDs in saved data collapse into one entry. The purchase map is copied into a
     * HashMap on decode, so the loaded value has the same type as the HashMap default.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "elnovan");

    /** Stores the IDs of dialogues the player has already seen (persisted on death). */
    public static final Supplier<AttachmentType<Set<ResourceLocation>>> SEEN_DIALOGUES =
            ATTACHMENTS.register("seen_dialogues", () ->
                    AttachmentType.<Set<ResourceLocation>>builder(HashSet::new)
                            .serialize(ResourceLocation.CODEC.listOf().xmap(HashSet::new, ArrayList::new))
                            .copyOnDeath()
                            .build());

    /** Guild signature state. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<GuildSignatureData>> GUILD_SIGNATURE =
            ATTACHMENTS.register("guild_signature", () ->
                    AttachmentType.builder(() -> GuildSignatureData.EMPTY)
                            .serialize(GuildSignatureData.CODEC, GuildSignatureData::hasSignature)
                            .sync((holder, player) -> holder == player, GuildSignatureData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /** Guild level data. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<GuildLevelData>> GUILD_LEVEL =
            ATTACHMENTS.register("guild_level", () ->
                    AttachmentType.builder(() -> GuildLevelData.DEFAULT)
                            .serialize(GuildLevelData.CODEC)
                            .sync((holder, player) -> holder == player, GuildLevelData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Guild membership state.
     * Persisted on death. Synced to owner only.
     */
    public static final Supplier<AttachmentType<GuildMemberData>> GUILD_MEMBER =
            ATTACHMENTS.register("guild_member", () ->
                    AttachmentType.builder(() -> GuildMemberData.EMPTY)
                            .serialize(GuildMemberData.CODEC)
                            .sync((holder, player) -> holder == player, GuildMemberData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Publicly visible portion of a player's membership.
     * Synced to ALL observers. Persisted on death.
     */
    public static final Supplier<AttachmentType<GuildMemberPublicData>> GUILD_MEMBER_PUBLIC =
            ATTACHMENTS.register("guild_member_public", () ->
                    AttachmentType.builder(() -> GuildMemberPublicData.EMPTY)
                            .serialize(GuildMemberPublicData.CODEC)
                            .sync((holder, observer) -> true, GuildMemberPublicData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /** Guild-granted titles. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<GuildTitleData>> GUILD_TITLES =
            ATTACHMENTS.register("guild_titles", () ->
                    AttachmentType.builder(() -> GuildTitleData.EMPTY)
                            .serialize(GuildTitleData.CODEC)
                            .sync((holder, player) -> holder == player, GuildTitleData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /** Reputation coins. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<Integer>> REPUTATION_COINS =
            ATTACHMENTS.register("reputation_coins", () ->
                    AttachmentType.<Integer>builder(() -> 0)
                            .serialize(Codec.INT)
                            .sync((holder, player) -> holder == player, ByteBufCodecs.VAR_INT)
                            .copyOnDeath()
                            .build());

    /** Reputation shop purchase counts per key. Persisted on death. Not synced. */
    public static final Supplier<AttachmentType<Map<String, Integer>>> REPUTATION_SHOP_PURCHASES =
            ATTACHMENTS.register("reputation_shop_purchases", () ->
                    AttachmentType.<Map<String, Integer>>builder(HashMap::new)
                            .serialize(Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(HashMap::new, HashMap::new))
                            .copyOnDeath()
                            .build());

    /** Guild task board. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<GuildTaskBoardData>> GUILD_TASK_BOARD =
            ATTACHMENTS.register("guild_task_board", () ->
                    AttachmentType.builder(() -> GuildTaskBoardData.EMPTY)
                            .serialize(GuildTaskBoardData.CODEC)
                            .sync((holder, player) -> holder == player, GuildTaskBoardData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /** Active dwarf task. Persisted on death. Synced to owner only. */
    public static final Supplier<AttachmentType<DwarfTaskData>> DWARF_TASK =
            ATTACHMENTS.register("dwarf_task", () ->
                    AttachmentType.builder(() -> DwarfTaskData.EMPTY)
                            .serialize(DwarfTaskData.CODEC, DwarfTaskData::hasActiveTask)
                            .sync((holder, player) -> holder == player, DwarfTaskData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Dwarf task offer state. Synced to all observers; not copied on death.
     */
    public static final Supplier<AttachmentType<DwarfTaskOfferData>> DWARF_TASK_OFFER =
            ATTACHMENTS.register("dwarf_task_offer", () ->
                    AttachmentType.builder(() -> DwarfTaskOfferData.EMPTY)
                            .serialize(DwarfTaskOfferData.CODEC, DwarfTaskOfferData::hasState)
                            .sync((holder, observer) -> true, DwarfTaskOfferData.STREAM_CODEC)
                            .build());

    /** Dwarf task progress. Persisted on death. Self-sync only. */
    public static final Supplier<AttachmentType<DwarfTaskProgressData>> DWARF_TASK_PROGRESS =
            ATTACHMENTS.register("dwarf_task_progress", () ->
                    AttachmentType.builder(() -> DwarfTaskProgressData.EMPTY)
                            .serialize(DwarfTaskProgressData.CODEC, DwarfTaskProgressData::hasState)
                            .sync((holder, player) -> holder == player, DwarfTaskProgressData.STREAM_CODEC)
                            .copyOnDeath()
                            .build());

}
