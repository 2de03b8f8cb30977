// Stand-in for NeoForge's PlayerEvent (not served by any registry): base of player events and its login/name subclasses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import org.jetbrains.annotations.Nullable;

public abstract class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * No getter exposes this, unlike NeoForge's isEndConquered.
         */
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

    }

    public static class Clone extends PlayerEvent {
        /**
         * Unlike NeoForge, which offers getOriginal and isWasDeath, this stub gives no getter for
         * either field.
         */
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

    }

    public static class NameFormat extends PlayerEvent {
        /**
         * There is no getUsername here; NeoForge's event keeps the original name apart.
         */
        private Component displayname;

        public NameFormat(Player player, Component username) {
            super(player);
            this.displayname = username;
        }

        public Component getDisplayname() { return displayname; }

        public void setDisplayname(Component displayname) { this.displayname = displayname; }
    }

    public static class TabListNameFormat extends PlayerEvent {
        private @Nullable Component displayName;

        public TabListNameFormat(Player player) { super(player); }

        public @Nullable Component getDisplayName() { return displayName; }

        public void setDisplayName(@Nullable Component displayName) { this.displayName = displayName; }
    }
}
