// Stand-in for Tensura's existence storage (not served by any registry): the name a player chose in Tensura.
package io.github.manasmods.tensura.storage.existence;

import javax.annotation.Nullable;

public interface IExistence {
    @Nullable String getName();
    void setName(@Nullable String name);
}
