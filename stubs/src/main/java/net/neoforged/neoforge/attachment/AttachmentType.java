// Stand-in for NeoForge's AttachmentType: a default value and, if serialized, the codec it is saved with.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;

public class AttachmentType<T> {
    public final Supplier<T> defaultValue;
    public MapCodec<T> codec;

    private AttachmentType(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> AttachmentType<T> builder(Supplier<T> defaultValue) {
        return new AttachmentType<>(defaultValue);
    }

    public AttachmentType<T> serialize(MapCodec<T> codec) {
        this.codec = codec;
        return this;
    }

    public AttachmentType<T> build() {
        return this;
    }
}
