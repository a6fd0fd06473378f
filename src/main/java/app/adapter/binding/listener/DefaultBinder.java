/*
 * Implements the common Android widget listener interfaces in one object, so a single instance can
 * be attached to clicks, checks, seek bars, spinners and editor actions; every method does
 * nothing.
 */
package app.adapter.binding.listener;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultBinder<A extends RecyclerView.Adapter<? extends VH>, VH extends RecyclerView.ViewHolder>
        implements Binder<A, VH>,
        View.OnClickListener, View.OnLongClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener {

    /**
     * Assigned by BinderAdapter.getBinding, either to the RecyclerView's callback or to the
     * adapter's defaultBinder.
     */
    public Callback<A, VH> listener;

    @Override
    public void onClick(View v) {}

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so other long-press handling may still
        // run.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // False reports the editor action as unhandled, letting the system apply its default
        // behaviour for that action.
        return false;
    }

}
