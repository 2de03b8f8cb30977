/*
 * Holds a dialogue as an ordered list of speaker/text lines, and defines how it is read from JSON
 * and how it is sent over the network. On the JSON path, a private four-field form is mapped to a
 * Line and then validated. In that form, each of speaker and text is given either as literal text
 * or as a translation key. The network codec skips that form and writes the two strings and both
 * flags directly.
 */
package com.elnovan.dialogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GuildDialogue(List<Line> lines) {
    public static final Codec<GuildDialogue> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Line.CODEC.listOf().fieldOf("lines").forGetter(GuildDialogue::lines)
    ).apply(instance, GuildDialogue::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, GuildDialogue> STREAM_CODEC = Line.STREAM_CODEC
            .apply(ByteBufCodecs.list())
            .map(GuildDialogue::new, GuildDialogue::lines);

    /**
     * When a flag is true, the matching string is a translation key rather than display text.
     */
    public record Line(String speaker, String text, boolean speakerTranslatable, boolean textTranslatable) {
        public Line(String speaker, String text) {
            this(speaker, text, false, false);
        }

        /**
         * Validation runs after mapping, so a line whose JSON gives neither speaker nor
         * speaker_key arrives here as an empty string and is rejected.
         */
        public static final Codec<Line> CODEC = SerializedLine.CODEC
                .xmap(SerializedLine::toLine, Line::toSerialized)
                .validate(Line::validate);

        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Line::speaker,
                ByteBufCodecs.STRING_UTF8, Line::text,
                ByteBufCodecs.BOOL, Line::speakerTranslatable,
                ByteBufCodecs.BOOL, Line::textTranslatable,
                Line::new
        );

        /**
         * Only emptiness is checked, so an explicitly empty literal or key fails the same way as a
         * missing one.
         */
        private static DataResult<Line> validate(Line line) {
            if (line.speaker().isEmpty()) {
                return DataResult.error(() -> "Guild dialogue line needs speaker or speaker_key");
            }
            if (line.text().isEmpty()) {
                return DataResult.error(() -> "Guild dialogue line needs text or text_key");
            }
            return DataResult.success(line);
        }

        /**
         * Reverses toLine for encoding: each string goes into exactly one of its two fields,
         * chosen by its flag.
         */
        private SerializedLine toSerialized() {
            return new SerializedLine(
                    this.speakerTranslatable ? Optional.empty() : Optional.of(this.speaker),
                    this.speakerTranslatable ? Optional.of(this.speaker) : Optional.empty(),
                    this.textTranslatable ? Optional.empty() : Optional.of(this.text),
                    this.textTranslatable ? Optional.of(this.text) : Optional.empty()
            );
        }

        private record SerializedLine(
                Optional<String> speaker,
                Optional<String> speakerKey,
                Optional<String> text,
                Optional<String> textKey
        ) {
            private static final Codec<SerializedLine> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf("speaker").forGetter(SerializedLine::speaker),
                    Codec.STRING.optionalFieldOf("speaker_key").forGetter(SerializedLine::speakerKey),
                    Codec.STRING.optionalFieldOf("text").forGetter(SerializedLine::text),
                    Codec.STRING.optionalFieldOf("text_key").forGetter(SerializedLine::textKey)
            ).apply(instance, SerializedLine::new));

            /**
             * A key wins over literal text when both are present. For example, speaker "Guard"
             * with speaker_key "npc.guard" yields speaker "npc.guard" flagged translatable. A
             * missing pair yields an empty string, which validate rejects.
             */
            private Line toLine() {
                return new Line(
                        this.speakerKey.orElseGet(() -> this.speaker.orElse("")),
                        this.textKey.orElseGet(() -> this.text.orElse("")),
                        this.speakerKey.isPresent(),
                        this.textKey.isPresent()
                );
            }
        }
    }
}
