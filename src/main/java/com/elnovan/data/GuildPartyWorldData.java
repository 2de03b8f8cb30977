/*
 * Keeps guild parties, with their members and chat messages, in the overworld's saved data so they
 * survive server restarts. `get` either loads the stored copy through `load` or creates an empty
 * one. Callers read an immutable snapshot with `parties()` and write back a whole new set with
 * `replaceParties`, which marks the data dirty so the game later calls `save`. `load` and `save`
 * use the same tag layout, and `load` drops or repairs malformed entries.
 */
package com.elnovan.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The party list is only ever changed in bulk through replaceParties, so its order is exactly the
 * order of the last snapshot handed in.
 */
public class GuildPartyWorldData extends SavedData {
    private static final String DATA_NAME = "elnovan_parties";
    private final List<SavedParty> parties = new ArrayList<>();

    /**
     * The data is always taken from the overworld's storage, so every dimension shares one
     * instance under DATA_NAME.
     */
    public static GuildPartyWorldData get(MinecraftServer server) {
        ServerLevel level = server.overworld();
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuildPartyWorldData::new, GuildPartyWorldData::load, null),
                DATA_NAME
        );
    }

    private static GuildPartyWorldData load(CompoundTag tag, HolderLookup.Provider provider) {
        GuildPartyWorldData data = new GuildPartyWorldData();
        ListTag partyList = tag.getList("parties", Tag.TAG_COMPOUND);
        for (int i = 0; i < partyList.size(); i++) {
            CompoundTag partyTag = partyList.getCompound(i);
            // A party with no leader UUID can't be rebuilt, so it is skipped rather than loaded
            // with a made-up leader.
            if (!partyTag.hasUUID("leader_id")) {
                continue;
            }

            UUID leaderId = partyTag.getUUID("leader_id");
            String name = partyTag.getString("name");
            List<UUID> members = new ArrayList<>();
            ListTag memberList = partyTag.getList("members", Tag.TAG_COMPOUND);
            for (int memberIndex = 0; memberIndex < memberList.size(); memberIndex++) {
                CompoundTag memberTag = memberList.getCompound(memberIndex);
                if (memberTag.hasUUID("id")) {
                    members.add(memberTag.getUUID("id"));
                }
            }
            // The leader is put first in the member list if the stored list lacks it, so a loaded
            // party always counts its leader as a member.
            if (!members.contains(leaderId)) {
                members.add(0, leaderId);
            }

            List<GuildPartyState.Message> messages = new ArrayList<>();
            ListTag messageList = partyTag.getList("messages", Tag.TAG_COMPOUND);
            for (int messageIndex = 0; messageIndex < messageList.size(); messageIndex++) {
                CompoundTag messageTag = messageList.getCompound(messageIndex);
                // A message with no sender UUID is dropped, while missing text fields read as ""
                // and a missing timestamp reads as 0.
                if (messageTag.hasUUID("sender_id")) {
                    messages.add(new GuildPartyState.Message(
                            messageTag.getUUID("sender_id"),
                            messageTag.getString("sender_name"),
                            messageTag.getString("content"),
                            messageTag.getLong("sent_at_millis")
                    ));
                }
            }

            // A party whose stored name is missing or blank is discarded.
            if (!name.isBlank() && !members.isEmpty()) {
                data.parties.add(new SavedParty(leaderId, name, members, messages));
            }
        }
        return data;
    }

    /**
     * Writes the same keys that load reads, so a saved party reloads with the same leader, name,
     * member order and message order.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag partyList = new ListTag();
        for (SavedParty party : parties) {
            CompoundTag partyTag = new CompoundTag();
            partyTag.putUUID("leader_id", party.leaderId());
            partyTag.putString("name", party.name());

            ListTag memberList = new ListTag();
            for (UUID memberId : party.members()) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.putUUID("id", memberId);
                memberList.add(memberTag);
            }
            partyTag.put("members", memberList);

            ListTag messageList = new ListTag();
            for (GuildPartyState.Message message : party.messages()) {
                CompoundTag messageTag = new CompoundTag();
                messageTag.putUUID("sender_id", message.senderId());
                messageTag.putString("sender_name", message.senderName());
                messageTag.putString("content", message.content());
                messageTag.putLong("sent_at_millis", message.sentAtMillis());
                messageList.add(messageTag);
            }
            partyTag.put("messages", messageList);
            partyList.add(partyTag);
        }
        tag.put("parties", partyList);
        return tag;
    }

    /**
     * Returns an immutable copy, so callers can't change the stored list without going through
     * replaceParties.
     */
    public List<SavedParty> parties() {
        return List.copyOf(parties);
    }

    /**
     * Replaces everything rather than merging, and does no de-duplication, so the caller must pass
     * the full, final set of parties.
     */
    public void replaceParties(Collection<SavedParty> snapshots) {
        parties.clear();
        parties.addAll(snapshots);
        setDirty();
    }

    public record SavedParty(
            UUID leaderId,
            String name,
            List<UUID> members,
            List<GuildPartyState.Message> messages
    ) {
        /**
         * Null fields become an empty name or empty lists, and the lists are copied into immutable
         * ones, so later changes to the caller's lists don't reach the saved record.
         */
        public SavedParty {
            name = name == null ? "" : name;
            members = List.copyOf(members == null ? List.of() : members);
            messages = List.copyOf(messages == null ? List.of() : messages);
        }
    }
}
