// Stand-in for ManasCore's RaceAPI (not served by any registry): looks up the race storage of an entity.
package io.github.manasmods.manascore.race.api;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private static final Map<LivingEntity, RaceStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private RaceAPI() { }

    public static RaceStorage getRaceFrom(LivingEntity entity) { return STORAGES.computeIfAbsent(entity, e -> new RaceStorage()); }
}
