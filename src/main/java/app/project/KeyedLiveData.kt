package app.project

import androidx.lifecycle.LiveData

open class KeyedLiveData<T> : LiveData<T>() {
    /**
     * OnceObserver adds keys here and skips any key already present.
     */
    val keys: MutableSet<String> = mutableSetOf()

    /**
     * A new value clears the keys, so each observer gets each value once; an observer that
     * attaches later with the same source and key does not get the old value again.
     */
    public override fun setValue(value: T) {
        keys.clear()
        super.setValue(value)
    }
}
