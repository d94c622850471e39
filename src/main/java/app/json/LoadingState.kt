package app.json

import androidx.lifecycle.MutableLiveData

/**
 * LiveData that tells its observers to re-read a loaded state: each [refresh] delivers true again,
 * after the current main-thread work, so values set in the same pass are seen.
 */
class LoadingState : MutableLiveData<Boolean>() {

    fun refresh() {
        postValue(true)
    }
}
