/*
 * Declares no methods; both it and its nested Callback only carry the adapter and holder type
 * parameters.
 */
package app.adapter.binding.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface Binder<A extends RecyclerView.Adapter<? extends VH>, VH extends RecyclerView.ViewHolder>  {

    public static interface Callback<A extends RecyclerView.Adapter<? extends VH>, VH extends RecyclerView.ViewHolder> {

    }

}
