// Stand-in for Minecraft's Holder: a registry value that can be asked about its tags.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean is(TagKey<T> tag);
}
