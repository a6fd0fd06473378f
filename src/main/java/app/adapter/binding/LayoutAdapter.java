/*
 * Shows a single item inflated from one layout resource, or nothing when disabled, and wires the
 * item's click and long-click events to the binder cached for the parent view.
 */
package app.adapter.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutAdapter extends TypedBinderAdapter<LayoutAdapter, LayoutAdapter.ItemHolder, Object> {

    public Context context;
    public int layoutId;
    public boolean enabled = true;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view, int layoutId) {
            super(view);
        }
    }

    public LayoutAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return enabled ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ItemHolder holder = new ItemHolder(v, layoutId);
        // Both casts hold because getBinding returns a DefaultBinder, and the cache returns the
        // same instance for the same parent, so one object receives both events.
        v.setOnClickListener((View.OnClickListener) getBinding(parent));
        v.setOnLongClickListener((View.OnLongClickListener) getBinding(parent));
        return holder;
    }

}
