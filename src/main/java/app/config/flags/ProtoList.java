/*
 * List that reports whether it may be changed and can produce a modifiable copy sized for further
 * growth.
 */
package app.config.flags;

import java.util.List;

public interface ProtoList<E> extends List<E> {
    boolean isModifiable();

    ProtoList<E> mutableCopyWithCapacity(int capacity);
}
