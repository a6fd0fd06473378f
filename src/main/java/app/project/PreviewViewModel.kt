/*
 * Holds a View in a KeyedLiveData, so each observer key receives a given value once.
 */
package app.project

import android.view.View
import androidx.lifecycle.ViewModel

class PreviewViewModel : ViewModel() {
    val views: KeyedLiveData<View> = KeyedLiveData()
}
