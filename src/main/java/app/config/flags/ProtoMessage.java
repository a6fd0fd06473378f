/*
 * Base of the message classes. Each subclass answers numbered requests in dynamicMethod and
 * registers its default instance here, and builders come from createBuilder.
 */
package app.config.flags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Method ids of dynamicMethod: 1 is-initialized, 3 schema, 4 new instance, 5 new builder, 6 default instance.
public abstract class ProtoMessage<M extends ProtoMessage<M, B>, B extends ProtoMessageBuilder<M, B>> {
    /**
     * Keyed by concrete class, so a second registration for the same class replaces the first. As
     * a ConcurrentHashMap, it accepts no null key or value.
     */
    private static final Map<Class<?>, ProtoMessage<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    public static <T extends ProtoMessage<?, ?>> void registerDefaultInstance(Class<T> type, T defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    /**
     * The capacity is twice the size, or 10 for an empty list: size 0 gives 10 and size 7 gives
     * 14. If doubling overflows to a negative number, ArrayProtoList still keeps at least the
     * size.
     */
    public static <E> ProtoList<E> mutableCopy(ProtoList<E> list) {
        int size = list.size();
        return list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
    }

    public abstract Object dynamicMethod(int i, Object obj, Object obj2);

    @SuppressWarnings("unchecked")
    public final B createBuilder() {
        // Id 5 makes a new builder. The cast is unchecked, so a wrong type surfaces only where the
        // result is used.
        return (B) dynamicMethod(5, null, null);
    }
}
