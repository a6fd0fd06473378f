/*
 * Caches one listener object per view, tied to a callback registered for each RecyclerView the
 * adapter is attached to. getBinding builds a DefaultBinder the first time a view is asked for and
 * returns that same instance on later calls.
 */
package app.adapter.binding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.binding.listener.Binder;
import app.adapter.binding.listener.DefaultBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class BinderAdapter extends RecyclerView.Adapter {

    /**
     * Keyed by the attached RecyclerView; an entry lives from attach until detach.
     */
    public Map recyclerBinders = new HashMap<>();
    public Binder.Callback defaultBinder = new Binder.Callback() {};

    public Map viewBinders = new HashMap();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerBinders.put(recyclerView, new Binder.Callback() {});
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerBinders.remove(recyclerView);
        viewBinders.remove(recyclerView);
    }

    public Binder getBinding(View view) {
        Binder binder = (Binder) viewBinders.get(view);
        if (binder == null) {
            DefaultBinder created = new DefaultBinder<>();
            binder = created;
            // The callback is found only when the view passed is itself an attached RecyclerView;
            // any other view gets defaultBinder.
            Binder.Callback callback = (Binder.Callback) recyclerBinders.get(view);
            created.listener = callback == null ? defaultBinder : callback;
            viewBinders.put(view, binder);
        }
        return binder;
    }

}
