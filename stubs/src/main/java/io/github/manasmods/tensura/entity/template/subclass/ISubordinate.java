// Stand-in for Tensura's ISubordinate (not served by any registry): a Tensura mob that can serve an owner.
package io.github.manasmods.tensura.entity.template.subclass;

public interface ISubordinate {
    boolean isTame();
}
