// Stand-in for Minecraft's AttributeMap (not served by any registry): an entity's live attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        if (instance == null) {
            // The dirty callback does nothing here, whereas Minecraft's map passes one that
            // records changed attributes so they can be sent to clients.
            instance = supplier.createInstance(i -> { }, attribute);
            if (instance != null) attributes.put(attribute.value(), instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute.value()) || supplier.hasAttribute(attribute); }
    public double getValue(Holder<Attribute> attribute) { AttributeInstance i = attributes.get(attribute.value()); return i != null ? i.getValue() : supplier.getValue(attribute); }
    public double getBaseValue(Holder<Attribute> attribute) { AttributeInstance i = attributes.get(attribute.value()); return i != null ? i.getBaseValue() : supplier.getBaseValue(attribute); }
}
