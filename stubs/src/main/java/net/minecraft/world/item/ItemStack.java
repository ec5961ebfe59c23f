// Stand-in for Minecraft's ItemStack: one item, or none.
package net.minecraft.world.item;

public class ItemStack {
    /**
     * EMPTY holds no item in this stub, where Minecraft's holds air.
     */
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean is(Item item) {
        return item.equals(this.item);
    }

    public boolean isEmpty() {
        return item == null;
    }

    public ItemStack copy() {
        return new ItemStack(item);
    }

    @Override
    public String toString() {
        return isEmpty() ? "minecraft:air" : item.id();
    }
}
