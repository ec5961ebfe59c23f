// Stand-in for Minecraft's max-health AttributeInstance: a base value, permanent ADD_MULTIPLIED_TOTAL modifiers and the 1-1024 bounds.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    public final Map<Identifier, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        permanentModifiers.put(modifier.id(), modifier);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : permanentModifiers.values()) {
            // Every modifier multiplies here whatever its operation; Minecraft applies add-value
            // and multiply-base ones differently.
            value *= 1.0D + modifier.amount();
        }
        return Math.max(1.0D, Math.min(1024.0D, value));
    }
}
