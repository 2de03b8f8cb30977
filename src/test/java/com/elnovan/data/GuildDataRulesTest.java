/*
 * Checks the guild data rules directly on values and codecs, with no host server. The covered
 * rules are dialogue JSON decoding, the mapping from experience to level and rank, title trimming
 * and capping, signature point cleanup, colour code formatting, and byte-stream round trips of the
 * member record and the party state.
 */
package com.elnovan.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.dialogue.GuildDialogue;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

import org.junit.jupiter.api.Test;

class GuildDataRulesTest {

    @Test
    void dialogueLinesTakeKeysOverTextAndRefuseEmptyFields() {
        // When a line gives both a speaker and a speaker_key, the key wins, and the literal "Bob"
        // is dropped.
        GuildDialogue dialogue = GuildDialogue.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"lines\":[{\"speaker\":\"Bob\",\"speaker_key\":\"npc.bob\",\"text\":\"Hi\"}]}")).getOrThrow();
        assertEquals(new GuildDialogue.Line("npc.bob", "Hi", true, false), dialogue.lines().getFirst());

        // An empty text string is an error rather than an empty line.
        assertTrue(GuildDialogue.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"lines\":[{\"speaker\":\"Bob\",\"text\":\"\"}]}")).error().isPresent());
        // A line with a text key but no speaker field at all is refused as well.
        assertTrue(GuildDialogue.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"lines\":[{\"text_key\":\"a.b\"}]}")).error().isPresent());
    }

    @Test
    void levelAndRankFollowTotalExperience() {
        // 100 is still rank F. At 101 the player is in E, with 0 experience into the level and 199
        // still to go.
        assertEquals("F", GuildLevelData.fromTotalExperience(100).rank());
        GuildLevelData e = GuildLevelData.fromTotalExperience(101);
        assertEquals("E", e.rank());
        assertEquals(0, e.currentLevelExperience());
        assertEquals(199, e.experienceToNextLevel());
        assertEquals("S", GuildLevelData.fromTotalExperience(2001).rank());
        assertTrue(GuildLevelData.fromTotalExperience(5000).isMaxRank());
        assertEquals(1.0F, GuildLevelData.fromTotalExperience(5000).progress());
        // A stored level above what the experience implies reads as legacy level experience.
        assertEquals(3050, new GuildLevelData(4, 50).totalExperience());
        // Adding 10 just below the integer limit stops at Integer.MAX_VALUE instead of wrapping to
        // a negative total.
        assertEquals(Integer.MAX_VALUE, GuildLevelData.fromTotalExperience(Integer.MAX_VALUE - 1).addExperience(10).totalExperience());
        // An unknown rank, even one padded with spaces, falls back to F.
        assertEquals("F", GuildLevelData.normalizeRank(" x "));
        assertEquals(List.of("F", "E", "D"), GuildLevelData.ranksUpToLevel(3));
    }

    @Test
    void titlesAreTrimmedCappedAndDeduplicated() {
        assertEquals(Optional.empty(), GuildTitleData.normalizeTitle("   "));
        // An 80-character title is cut to 64 characters.
        assertEquals(64, GuildTitleData.normalizeTitle("x".repeat(80)).orElseThrow().length());
        // " Hero " is trimmed before it is stored, so the second "Hero" is a duplicate. contains
        // trims its argument the same way.
        GuildTitleData titles = GuildTitleData.EMPTY.withTitle(" Hero ").withTitle("Hero");
        assertEquals(List.of("Hero"), titles.titles());
        assertTrue(titles.contains("Hero  "));
    }

    @Test
    void signaturesKeepWholeInRangePairsAndNeedTwoPoints() {
        // Points are read in pairs. The leading (-1,-1) is dropped, (1,2) is kept and (300,4) is
        // out of range and dropped. The two (-1,-1) pairs collapse to one separator, (5,6) is
        // kept, the trailing (-1,-1) is dropped, and the lone 9 is an incomplete pair. That leaves
        // 1,2,-1,-1,5,6.
        GuildSignatureData signature = new GuildSignatureData(List.of(-1, -1, 1, 2, 300, 4, -1, -1, -1, -1, 5, 6, -1, -1, 9));
        assertEquals(List.of(1, 2, -1, -1, 5, 6), signature.points());
        assertTrue(signature.hasSignature());
        // A single point is not enough for a signature.
        assertFalse(new GuildSignatureData(List.of(3, 3)).hasSignature());
    }

    @Test
    void titleColourCodesBecomeStyles() {
        // "&c" turns on red and "&l" adds bold while keeping red. The unknown "&z" and the
        // trailing "&" stay in the text as written.
        Component title = GuildTitleFormatter.format("&cRed&lBold&zX&");
        assertEquals("RedBold&zX&", title.getString());
        List<Component> parts = title.getSiblings();
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), parts.get(0).getStyle().getColor());
        assertTrue(parts.get(1).getStyle().isBold());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), parts.get(1).getStyle().getColor());
    }

    @Test
    void memberRecordAndPartyStateSurviveTheStream() {
        // The member record and the party state must each decode to a value equal to the one
        // encoded.
        GuildMemberData member = GuildMemberData.EMPTY.withMemberNumber(7).withTitle("Hero").withOrigin("minecraft:plains", 1, 64, -3);
        ByteBuf buffer = Unpooled.buffer();
        GuildMemberData.STREAM_CODEC.encode(buffer, member);
        assertEquals(member, GuildMemberData.STREAM_CODEC.decode(buffer));

        UUID leader = UUID.randomUUID();
        GuildPartyState party = new GuildPartyState(true, leader, "Crew",
                List.of(new GuildPartyState.Member(leader, "Alex", true)),
                List.of(new GuildPartyState.Message(leader, "Alex", "hello", 42L)));
        ByteBuf partyBuffer = Unpooled.buffer();
        party.encode(partyBuffer);
        assertEquals(party, GuildPartyState.decode(partyBuffer));
    }
}
