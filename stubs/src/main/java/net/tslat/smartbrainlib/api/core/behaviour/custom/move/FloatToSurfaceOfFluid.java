// Stand-in for SmartBrainLib's FloatToSurfaceOfFluid (not served by any registry): swims up in fluids (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class FloatToSurfaceOfFluid<E extends Mob> extends ExtendedBehaviour<E> {
}
