/*
 * Keeps a spinner enabled only while its checkbox is checked, mirroring each checked-state change
 * onto the spinner.
 */
package app.shape.edit

import android.widget.CompoundButton
import android.widget.Spinner

class SpinnerToggleListener(
    val spinner: Spinner
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        spinner.isEnabled = isChecked
    }
}
