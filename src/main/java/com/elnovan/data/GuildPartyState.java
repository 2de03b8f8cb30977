/*
 * An immutable snapshot of one player's party as sent to the client: membership flag, leader,
 * name, members and recent chat. The compact constructors of this record and its nested Member and
 * Message records replace null ids and clip strings to the same limits the wire format reads with.
 * encode and decode must handle fields in the same order: flag, leader UUID, name, member count
 * and members, then message count and messages.
 */
package com.elnovan.data;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record GuildPartyState(
        boolean inParty,
        UUID leaderId,
        String partyName,
        List<GuildPartyState.Member> members,
        List<GuildPartyState.Message> messages) {

    public static final int MAX_MEMBERS = 4;
    public static final int MAX_PARTY_NAME_LENGTH = 64;
    public static final int MAX_MEMBER_NAME_LENGTH = 32;
    public static final int MAX_MESSAGE_SENDER_LENGTH = 32;
    public static final int MAX_MESSAGE_CONTENT_LENGTH = 160;
    public static final int MAX_MESSAGES = 50;

    public static final GuildPartyState EMPTY = new GuildPartyState(
            false, new UUID(0L, 0L), "", List.of(), List.of());

    public GuildPartyState {
        // A null leader is replaced by an all-zero UUID, so writeUUID always has a value.
        leaderId = leaderId == null ? new UUID(0L, 0L) : leaderId;
        partyName = limitUtf(partyName, MAX_PARTY_NAME_LENGTH);
        // Null lists become empty and both lists are copied, so the state cannot change after
        // construction.
        members = List.copyOf(members == null ? List.of() : members);
        messages = List.copyOf(messages == null ? List.of() : messages);
    }

    public static GuildPartyState decode(ByteBuf buffer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
        boolean inParty = buf.readBoolean();
        UUID leaderId = buf.readUUID();
        String partyName = buf.readUtf(MAX_PARTY_NAME_LENGTH);

        // Counts are capped at the limits, in line with encode, which writes at most MAX_MEMBERS
        // members and MAX_MESSAGES messages.
        int memberCount = Math.min(MAX_MEMBERS, buf.readVarInt());
        List<Member> members = new ArrayList<>(memberCount);
        for (int i = 0; i < memberCount; i++) {
            members.add(Member.decode(buf));
        }

        int messageCount = Math.min(MAX_MESSAGES, buf.readVarInt());
        List<Message> messages = new ArrayList<>(messageCount);
        for (int i = 0; i < messageCount; i++) {
            messages.add(Message.decode(buf));
        }

        return new GuildPartyState(inParty, leaderId, partyName, members, messages);
    }

    public void encode(ByteBuf buffer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
        buf.writeBoolean(inParty);
        buf.writeUUID(leaderId);
        buf.writeUtf(limitUtf(partyName, MAX_PARTY_NAME_LENGTH), MAX_PARTY_NAME_LENGTH);

        // Only the first entries are sent when a list is longer; for example, six members send the
        // first four.
        int memberCount = Math.min(MAX_MEMBERS, members.size());
        buf.writeVarInt(memberCount);
        for (int i = 0; i < memberCount; i++) {
            members.get(i).encode(buf);
        }

        int messageCount = Math.min(MAX_MESSAGES, messages.size());
        buf.writeVarInt(messageCount);
        for (int i = 0; i < messageCount; i++) {
            messages.get(i).encode(buf);
        }
    }

    public record Member(UUID id, String name, boolean leader) {

        public Member {
            id = id == null ? new UUID(0L, 0L) : id;
            name = limitUtf(name, MAX_MEMBER_NAME_LENGTH);
        }

        private static Member decode(FriendlyByteBuf buf) {
            // The read order here must match the write order in encode below.
            return new Member(buf.readUUID(), buf.readUtf(MAX_MEMBER_NAME_LENGTH), buf.readBoolean());
        }

        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(id);
            buf.writeUtf(limitUtf(name, MAX_MEMBER_NAME_LENGTH), MAX_MEMBER_NAME_LENGTH);
            buf.writeBoolean(leader);
        }
    }

    public record Message(UUID senderId, String senderName, String content, long sentAtMillis) {

        public Message {
            senderId = senderId == null ? new UUID(0L, 0L) : senderId;
            senderName = limitUtf(senderName, MAX_MESSAGE_SENDER_LENGTH);
            content = limitUtf(content, MAX_MESSAGE_CONTENT_LENGTH);
            // Negative timestamps are clamped to 0.
            sentAtMillis = Math.max(0L, sentAtMillis);
        }

        private static Message decode(FriendlyByteBuf buf) {
            return new Message(
                    buf.readUUID(),
                    buf.readUtf(MAX_MESSAGE_SENDER_LENGTH),
                    buf.readUtf(MAX_MESSAGE_CONTENT_LENGTH),
                    buf.readLong());
        }

        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(senderId);
            buf.writeUtf(limitUtf(senderName, MAX_MESSAGE_SENDER_LENGTH), MAX_MESSAGE_SENDER_LENGTH);
            buf.writeUtf(limitUtf(content, MAX_MESSAGE_CONTENT_LENGTH), MAX_MESSAGE_CONTENT_LENGTH);
            buf.writeLong(sentAtMillis);
        }
    }

    /**
     * Truncates by char count and treats null as empty, so a 70-character party name keeps its
     * first 64 characters and writeUtf never receives a string over its limit.
     */
    private static String limitUtf(String value, int maxLength) {
        String safeValue = value == null ? "" : value;
        if (safeValue.length() <= maxLength) {
            return safeValue;
        }
        return safeValue.substring(0, maxLength);
    }
}
