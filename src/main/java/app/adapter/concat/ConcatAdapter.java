/*
 * Joins several child adapters into one list, where each child owns a contiguous range of
 * positions in the order it was added. findAdapter maps an outer position to a child and a
 * position inside it, and view types are renamed per child so that children never collide. Each
 * child's data changes are re-announced shifted by that child's start position.
 */
package app.adapter.concat;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConcatAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {
    /**
     * The order defines the position ranges; each entry wraps one child and is also registered as
     * that child's data observer.
     */
    public ArrayList<ChildObserver> children = new ArrayList();
    /**
     * The last outer view type handed out; the pre-increment makes the first one 1.
     */
    public int nextViewType = 0;

    /**
     * Adds the child's start position to its events, so an insert at 2 in a child that starts at 5
     * becomes an insert at 7.
     */
    public class ChildObserver extends RecyclerView.AdapterDataObserver {
        public final RecyclerView.Adapter adapter;
        // position inside the child adapter, set by findAdapter
        public int offset = 0;
        // outer view type -> view type of the child adapter
        public Map<Integer, Integer> typeMap = new HashMap();

        public ChildObserver(T adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            ConcatAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getAdapterOffset(this), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            ConcatAdapter.this.notifyItemRangeInserted(positionStart + getAdapterOffset(this), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getAdapterOffset(this), itemCount);
        }
    }

    public void addAdapter(T adapter) {
        ChildObserver childObserver = new ChildObserver(adapter);
        // Adding before computing the offset is required, because getAdapterOffset returns -1 for
        // an observer that is not yet in the list.
        children.add(childObserver);
        adapter.registerAdapterDataObserver(childObserver);
        int offset = getAdapterOffset(childObserver);
        int itemCount = adapter.getItemCount();
        // With existing children holding 3 and 2 items, a new child of 4 items is announced as
        // inserted at 5, count 4.
        notifyItemRangeInserted(offset, itemCount);
    }

    /**
     * Sums the item counts of the children before the given one; returns -1 if that child is not
     * in the list.
     */
    public final int getAdapterOffset(ChildObserver adapterObserver) {
        ArrayList<ChildObserver> observers = children;
        int count = observers.size();
        int offset = 0;

        for(int i = 0; i < count; i++) {
            ChildObserver observer = observers.get(i);
            int currentOffset = observer.adapter.getItemCount() + offset;
            if (observer == adapterObserver) {
                return offset;
            }

            offset = currentOffset;
        }

        return -1;
    }

    public ConcatAdapter(Context context) {
    }

    // finds the child adapter holding position i and stores the position inside it
    public ConcatAdapter<T>.ChildObserver findAdapter(int i) {
        // The offset is written into the shared observer, so it must be read before findAdapter
        // runs again for that child. With children of 3 and 2 items, i = 4 passes the first child
        // (end 3) and stops in the second with offset 1; i of 5 or more returns null.
        ArrayList<ConcatAdapter<T>.ChildObserver> observers = children;
        int count = observers.size();
        int offset = 0;

        int currentI;
        for(int index = 0; index < count; index++) {
            ConcatAdapter<T>.ChildObserver observer = observers.get(index);
            currentI = observer.adapter.getItemCount() + offset;
            if (i < currentI) {
                observer.offset = i - offset;
                return observer;
            }
            offset = currentI;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        Iterator i_ = children.iterator();

        int i;
        for(i = 0; i_.hasNext(); i += ((ChildObserver)i_.next()).adapter.getItemCount()) {
        }

        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // The position must lie inside the list, because findAdapter returns null otherwise and
        // the next line dereferences it.
        ChildObserver findAdapter = findAdapter(i);
        int adapterType = findAdapter.adapter.getItemViewType(findAdapter.offset);
        // Reuses the outer type already mapped to this child's type, found by reverse lookup in
        // typeMap.
        if (findAdapter.typeMap.containsValue(adapterType)) {
            java.util.Iterator i_ = findAdapter.typeMap.entrySet().iterator();

            while(i_.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)i_.next();
                if ((int) ((Integer)entry.getValue()) == adapterType) {
                    return (int)((Integer)entry.getKey());
                }
            }
        }
        // The first type ever mapped becomes 1; if a second child then reports the same type 0, it
        // gets 2, since each child keeps its own typeMap.
        findAdapter.typeMap.put(++nextViewType, adapterType);

        return nextViewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Iterator i_ = children.iterator();

        while(i_.hasNext()) {
            ((ChildObserver)i_.next()).adapter.onAttachedToRecyclerView(recyclerView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ChildObserver observer = findAdapter(i);
        observer.adapter.onBindViewHolder(holder, observer.offset);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List list) {
        ChildObserver observer = findAdapter(i);
        observer.adapter.onBindViewHolder(holder, observer.offset, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Relies on getItemViewType having recorded the outer type; the child whose typeMap holds
        // it creates the holder with its own type, and null is returned if none does.
        Iterator i_ = children.iterator();

        ChildObserver adapter;
        do {
            if (!i_.hasNext()) {
                return null;
            }

            adapter = (ChildObserver)i_.next();
        } while(!adapter.typeMap.containsKey(i));

        return adapter.adapter.onCreateViewHolder(viewGroup, adapter.typeMap.get(i));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Iterator i_ = children.iterator();

        while(i_.hasNext()) {
            ((ChildObserver)i_.next()).adapter.onDetachedFromRecyclerView(recyclerView);
        }

    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Holder callbacks use the holder's position in this adapter to pick the child; when no
        // child covers it, failed recycling reports false and the other callbacks do nothing.
        ChildObserver adapter = findAdapter(holder.getBindingAdapterPosition());
        return adapter != null && adapter.adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ChildObserver adapter = findAdapter(holder.getBindingAdapterPosition());
        if (adapter != null) {
            adapter.adapter.onViewAttachedToWindow(holder);
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ChildObserver adapter = findAdapter(holder.getBindingAdapterPosition());
        if (adapter != null) {
            adapter.adapter.onViewDetachedFromWindow(holder);
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ChildObserver adapter = findAdapter(holder.getBindingAdapterPosition());
        if (adapter != null) {
            adapter.adapter.onViewRecycled(holder);
        }

    }
}
