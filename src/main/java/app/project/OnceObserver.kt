/*
 * Wraps an observer so it runs only while the owner's key set lacks this source class name plus
 * key. The first delivery adds that key, and KeyedLiveData.setValue clears it.
 */
package app.project

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class OnceObserver<T>(
    private val owner: KeyedLiveData<T>,
    private val source: LifecycleOwner,
    private val key: String,
    private val observer: Observer<T>
) : Observer<T> {
    override fun onChanged(value: T) {
        val fullKey = "${source.javaClass.name}#$key"
        if (owner.keys.contains(fullKey))
            return
        owner.keys.add(fullKey)
        observer.onChanged(value)
    }
}
