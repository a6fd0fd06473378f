package app.project

import androidx.lifecycle.LiveData

open class KeyedLiveData<T> : LiveData<T>() {
    /**
     * OnceObserver adds keys here and skips any key already present.
     */
    val keys: MutableSet<String> = mutableSetOf()
}
