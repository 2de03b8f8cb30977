// Stand-in for Tensura's ITeleportation (not served by any registry): marks a mob able to teleport.
package io.github.manasmods.tensura.entity.template.subclass;

public interface ITeleportation {
}
