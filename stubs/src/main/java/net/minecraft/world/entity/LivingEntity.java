// Stand-in for Minecraft's LivingEntity: max health, health, effects, equipment with drop chances, baby, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

public class LivingEntity extends Entity {
    public final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
    public List<ItemStack> drops = List.of();
    public int droppedExperience;
    protected int xpReward;
    protected final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final AttributeInstance maxHealth;
    private float health;
    private boolean baby;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        maxHealth = new AttributeInstance(type.maxHealth);
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(String attribute) {
        // Any attribute other than max health gives null here, as if the entity lacked it;
        // Minecraft's living entities carry many attributes.
        return Attributes.MAX_HEALTH.equals(attribute) ? maxHealth : null;
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public MobEffectInstance getEffect(String effect) {
        return effects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        effects.put(instance.effect, instance);
        // In this stub the call always returns true and the new instance replaces the old
        // outright, while Minecraft may refuse an effect or merge it with the one already present.
        return true;
    }

    public void removeEffect(String effect) {
        effects.remove(effect);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        setHealth(health - level.bus.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage());
        if (health <= 0.0F) {
            drops = new ArrayList<>();
            if (!level.bus.post(new LivingDropsEvent(this)).isCanceled()) {
                equipment.forEach((slot, stack) -> {
                    if (!stack.isEmpty() && level.getRandom().nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                        drops.add(stack);
                    }
                });
            }
            // Experience is the whole xpReward whenever the event is not cancelled, while
            // Minecraft drops it only after recent damage from a player.
            droppedExperience = level.bus.post(new LivingExperienceDropEvent(this)).isCanceled() ? 0 : xpReward;
            // Death discards the entity at once here, where Minecraft keeps it for its death
            // animation first.
            discard();
        }
        return true;
    }

    @Override
    public Map<String, Object> save() {
        Map<String, Object> tag = super.save();
        tag.put("Health", health);
        tag.put("MaxHealthBase", maxHealth.getBaseValue());
        Map<String, Double> modifiers = new LinkedHashMap<>();
        maxHealth.permanentModifiers.values().forEach(m -> modifiers.put(m.id().toString(), m.amount()));
        tag.put("MaxHealthModifiers", modifiers);
        tag.put("IsBaby", baby);
        Map<String, List<Object>> items = new LinkedHashMap<>();
        equipment.forEach((slot, stack) -> items.put(slot.name(), List.of(stack.toString(), dropChances.getOrDefault(slot, 0.085F))));
        tag.put("Equipment", items);
        return tag;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load(Map<String, Object> tag) {
        super.load(tag);
        maxHealth.setBaseValue(((Number) tag.get("MaxHealthBase")).doubleValue());
        ((Map<String, Number>) tag.get("MaxHealthModifiers")).forEach((id, amount) -> maxHealth.addOrReplacePermanentModifier(
                new AttributeModifier(Identifier.parse(id), amount.doubleValue(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)));
        setHealth(((Number) tag.get("Health")).floatValue());
        baby = (Boolean) tag.get("IsBaby");
        ((Map<String, List<Object>>) tag.get("Equipment")).forEach((slot, item) -> {
            String id = (String) item.get(0);
            setItemSlot(EquipmentSlot.valueOf(slot), id.equals("minecraft:air") ? ItemStack.EMPTY : new ItemStack(new Item(id)));
            dropChances.put(EquipmentSlot.valueOf(slot), ((Number) item.get(1)).floatValue());
        });
    }
}
