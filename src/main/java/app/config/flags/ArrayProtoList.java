/*
 * ArrayList-backed ProtoList whose modifiable flag is fixed at construction. The shared EMPTY
 * instance is read-only: get and size work on it, while add, set and remove throw
 * UnsupportedOperationException. Callers therefore first take mutableCopyWithCapacity, which
 * always yields a modifiable list. Because the constructor is private, EMPTY and such copies are
 * the only instances.
 */
package app.config.flags;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

public final class ArrayProtoList<E> extends AbstractList<E> implements ProtoList<E>, RandomAccess {
    public static final ArrayProtoList<Object> EMPTY = new ArrayProtoList<>(new ArrayList<>(0), false);

    private final ArrayList<E> list;
    private final boolean modifiable;

    private ArrayProtoList(ArrayList<E> list, boolean modifiable) {
        this.list = list;
        this.modifiable = modifiable;
    }

    @Override
    public final boolean isModifiable() {
        return this.modifiable;
    }

    @Override
    public final ArrayProtoList<E> mutableCopyWithCapacity(int capacity) {
        // The capacity is at least the current size, so a request of 0 or a negative one still
        // leaves room for every element; for example, size 3 with capacity 0 gives capacity 3. The
        // copy holds the same element references.
        ArrayList<E> copy = new ArrayList<>(Math.max(capacity, this.list.size()));
        copy.addAll(this.list);
        return new ArrayProtoList<>(copy, true);
    }

    private void ensureModifiable() {
        if (!this.modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final E get(int index) {
        return this.list.get(index);
    }

    @Override
    public final int size() {
        return this.list.size();
    }

    @Override
    public final void add(int index, E element) {
        ensureModifiable();
        this.list.add(index, element);
        // add and remove bump modCount, which AbstractList's iterators check, so an iterator used
        // across a structural change fails fast. set leaves modCount alone because the size does
        // not change. AbstractList's add(E) routes through this add, so it also hits
        // ensureModifiable.
        this.modCount++;
    }

    @Override
    public final E set(int index, E element) {
        ensureModifiable();
        return this.list.set(index, element);
    }

    @Override
    public final E remove(int index) {
        ensureModifiable();
        this.modCount++;
        return this.list.remove(index);
    }
}
