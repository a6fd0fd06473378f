/*
 * Holds the message being built and can replace it with a copy. The constructor asks the default
 * instance for a fresh one with id 4, so building never writes into the registered default.
 */
package app.config.flags;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ProtoMessageBuilder<M extends ProtoMessage<M, B>, B extends ProtoMessageBuilder<M, B>> {
    protected M instance;
    // Set once build() has handed out the instance: the next change works on a copy.
    protected boolean needsCopy;

    @SuppressWarnings("unchecked")
    protected ProtoMessageBuilder(M defaultInstance) {
        this.instance = (M) defaultInstance.dynamicMethod(4, null, null);
        this.needsCopy = false;
    }

    @SuppressWarnings("unchecked")
    protected final void copyOnWrite() {
        // The copy takes, through reflection, every non-static field declared by the concrete
        // class. Each ProtoList field becomes a new modifiable list whose capacity equals its
        // size, so the copy never shares EMPTY or the old instance's lists. Other fields are
        // assigned as they are.
        M copy = (M) instance.dynamicMethod(4, null, null);
        try {
            for (Field field : instance.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(instance);
                if (value instanceof ProtoList) {
                    ProtoList<?> list = (ProtoList<?>) value;
                    value = list.mutableCopyWithCapacity(list.size());
                }
                field.set(copy, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        instance = copy;
    }

    /**
     * Returns the live instance itself, not a copy.
     */
    public final M build() {
        needsCopy = true;
        return instance;
    }
}
