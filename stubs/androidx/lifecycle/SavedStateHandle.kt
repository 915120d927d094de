// Stand-in for AndroidX Lifecycle's SavedStateHandle (lifecycle-viewmodel-savedstate, an AAR):
// values by key, and a LiveData per key that set() updates.
package androidx.lifecycle

/**
 * Setting getLiveData's LiveData leaves values unchanged here; in AndroidX it writes into the
 * handle.
 */
class SavedStateHandle {
    private val values = HashMap<String, Any?>()
    private val liveDatas = HashMap<String, MutableLiveData<Any?>>()

    operator fun <T> set(key: String, value: T?) {
        values[key] = value
        liveDatas[key]?.value = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getLiveData(key: String): MutableLiveData<T> = liveDatas.getOrPut(key) {
        MutableLiveData<Any?>().also { if (key in values) it.value = values[key] }
    } as MutableLiveData<T>
}
