// Stand-in for Minecraft's UUIDUtil codecs: a UUID is saved as its string.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class UUIDUtil {
    /**
     * Minecraft's UUIDUtil.CODEC saves four ints, not a string.
     */
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, o -> UUID.fromString((String) o));
    public static final Codec<Set<UUID>> CODEC_SET = Codec.of(
            set -> set.stream().map(UUID::toString).toList(),
            o -> ((List<?>) o).stream().map(s -> UUID.fromString((String) s)).collect(Collectors.toSet()));
}
