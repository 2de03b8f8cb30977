/*
 * Callback deciding whether a dwarf gets a task marker.
 */
package com.elnovan.client;

import io.github.manasmods.tensura.entity.human.DwarfEntity;

@FunctionalInterface
public interface DwarfTaskMarkerPredicate {
    boolean shouldShowTaskMarker(DwarfEntity dwarf);
}
