// Stand-in for SmartBrainLib's SmartBrainProvider (not served by any registry): builds a SmartBrain from its owner.
package net.tslat.smartbrainlib.api.core;

import com.mojang.serialization.Dynamic;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.tslat.smartbrainlib.api.SmartBrainOwner;

public class SmartBrainProvider<E extends LivingEntity & SmartBrainOwner<E>> extends Brain.Provider<E> {
    private final E owner;
    private final boolean saveMemories;

    public SmartBrainProvider(E owner, boolean saveMemories) {
        this.owner = owner;
        this.saveMemories = saveMemories;
    }

    public SmartBrainProvider(E owner) { this(owner, false); }

    /**
     * Ignores the Dynamic argument, whereas vanilla Brain.Provider.makeBrain decodes saved
     * memories from it.
     */
    @Override
    public Brain<E> makeBrain(Dynamic<?> dynamic) { return new SmartBrain<>(owner, saveMemories); }
}
