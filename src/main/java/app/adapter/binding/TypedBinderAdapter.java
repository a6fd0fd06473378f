/*
 * Adds no members; it only fixes a self type A, a holder type VH and T.
 */
package app.adapter.binding;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TypedBinderAdapter<A extends TypedBinderAdapter<A, VH, T>, VH extends RecyclerView.ViewHolder, T>
        extends BinderAdapter {

}
