// Stand-in for Minecraft's EntitySelector (not served by any registry): a parsed player name, UUID or plain @-selector, resolved against the server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final int maxResults;
    private final boolean includesEntities;
    private final char selector;
    @Nullable private final String playerName;
    @Nullable private final UUID entityUUID;

    public EntitySelector(int maxResults, boolean includesEntities, char selector, @Nullable String playerName, @Nullable UUID entityUUID) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.selector = selector;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return selector == 's'; }

    /**
     * This method does no permission check before resolving. Minecraft's EntitySelector first
     * checks that a source below permission level 2 is not using an @-selector, and throws if it
     * is.
     */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> result = new ArrayList<>();
        if (playerName != null) {
            for (ServerPlayer player : online) {
                if (player.getGameProfile().getName().toLowerCase(Locale.ROOT).equals(playerName.toLowerCase(Locale.ROOT))) {
                    result.add(player);
                    break;
                }
            }
            return result;
        }
        if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            if (player != null) result.add(player);
            return result;
        }
        // Only the selector letter decides the result, because no filter arguments such as
        // distance, type or sort are stored. Any letter other than s, p or r returns every online
        // player, up to maxResults.
        switch (selector) {
            case 's' -> { if (source.getEntity() instanceof ServerPlayer self) result.add(self); }
            case 'p' -> {
                Vec3 origin = source.getPosition();
                online.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(origin))).ifPresent(result::add);
            }
            case 'r' -> {
                List<ServerPlayer> shuffled = new ArrayList<>(online);
                Collections.shuffle(shuffled);
                if (!shuffled.isEmpty()) result.add(shuffled.get(0));
            }
            default -> result.addAll(online);
        }
        return result.size() > maxResults ? new ArrayList<>(result.subList(0, maxResults)) : result;
    }
}
