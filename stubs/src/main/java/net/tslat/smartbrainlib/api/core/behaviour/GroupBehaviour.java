// Stand-in for SmartBrainLib's GroupBehaviour (not served by any registry): a behaviour made of child behaviours.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;

/**
 * Children are only stored here, unlike SmartBrainLib, whose groups start and tick the chosen
 * child.
 */
public abstract class GroupBehaviour<E extends LivingEntity> extends ExtendedBehaviour<E> {
    protected final List<ExtendedBehaviour<? super E>> behaviours;

    @SafeVarargs
    public GroupBehaviour(ExtendedBehaviour<? super E>... behaviours) { this.behaviours = List.of(behaviours); }

    public List<ExtendedBehaviour<? super E>> getBehaviours() { return behaviours; }
}
