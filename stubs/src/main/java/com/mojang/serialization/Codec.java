// Stand-in for DataFixerUpper's Codec: a value encodes to a plain Java value that Gson writes.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(b -> b, o -> (Boolean) o);
    Codec<Integer> INT = of(i -> i, o -> ((Number) o).intValue());
    Codec<Long> LONG = of(l -> l, o -> ((Number) o).longValue());

    Object encode(A value);

    A decode(Object value);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) {
                return encoder.apply(value);
            }

            public A decode(Object value) {
                return decoder.apply(value);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        // A missing field decodes to null here, whereas DataFixerUpper's fieldOf makes a missing
        // field a decode error.
        return optionalFieldOf(name, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>() {
            public void encode(A value, Map<String, Object> map) {
                // Writes the field even when it equals the default, which DataFixerUpper's
                // optionalFieldOf leaves out.
                map.put(name, Codec.this.encode(value));
            }

            public A decode(Map<String, Object> map) {
                return map.containsKey(name) ? Codec.this.decode(map.get(name)) : defaultValue;
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>() {
            public void encode(Optional<A> value, Map<String, Object> map) {
                value.ifPresent(v -> map.put(name, Codec.this.encode(v)));
            }

            public Optional<A> decode(Map<String, Object> map) {
                return Optional.ofNullable(map.get(name)).map(Codec.this::decode);
            }
        };
    }
}
