// Stand-in for ManasCore's race storage (not served by any registry): the race held by one entity.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;
import javax.annotation.Nullable;

public class RaceStorage {
    /**
     * Nothing sets this in this stub, so getRace is always empty; ManasCore can set a race.
     */
    @Nullable private ManasRaceInstance race;

    public Optional<ManasRaceInstance> getRace() { return Optional.ofNullable(race); }
}
