// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's codec from the codecs of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> codec, Function<O, F> getter) {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encodeField(O value, Map<String, Object> map) {
        codec.encode(getter.apply(value), map);
    }

    @SafeVarargs
    private static <O> MapCodec<O> of(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            public void encode(O value, Map<String, Object> map) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    field.encodeField(value, map);
                }
            }

            public O decode(Map<String, Object> map) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    values[i] = fields[i].codec.decode(map);
                }
                return constructor.apply(values);
            }
        };
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function6<A, B, C, D, E, G, R> {
        R apply(A a, B b, C c, D d, E e, G g);
    }

    public interface Group<O, F> {
        MapCodec<O> apply(Instance<O> instance, F function);
    }

    @SuppressWarnings("unchecked")
    public static class Instance<O> {
        /**
         * Only four- and six-field groups exist here, and the Instance passed to a Group is never
         * used; DataFixerUpper offers group overloads for one to sixteen fields.
         */
        public <A, B, C, D> Group<O, Function4<A, B, C, D, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return (instance, f) -> of(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
        }

        public <A, B, C, D, E, G> Group<O, Function6<A, B, C, D, E, G, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return (instance, f) -> of(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]),
                    a, b, c, d, e, g);
        }
    }
}
