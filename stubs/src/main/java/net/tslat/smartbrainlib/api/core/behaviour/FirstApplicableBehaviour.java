// Stand-in for SmartBrainLib's FirstApplicableBehaviour (not served by any registry): a group behaviour that runs the first child whose conditions pass.
package net.tslat.smartbrainlib.api.core.behaviour;

import net.minecraft.world.entity.LivingEntity;

public class FirstApplicableBehaviour<E extends LivingEntity> extends GroupBehaviour<E> {
    @SafeVarargs
    public FirstApplicableBehaviour(ExtendedBehaviour<? super E>... behaviours) { super(behaviours); }
}
