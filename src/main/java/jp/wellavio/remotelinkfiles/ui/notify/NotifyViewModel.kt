/*
 * Loads the notification entries for one login on the Realm handler and publishes them as LiveData
 * for the view, together with the NAS name and a loading flag. Construction starts the first load,
 * and later loads come from onRefresh. Their subscriptions are disposed when the ViewModel is
 * cleared.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData

import timber.log.Timber

/**
 * ViewModel that loads the notification list for the logged-in NAS.
 */
class NotifyViewModel(private val loginData: LoginItemData?) : ViewModel(), LifecycleObserver {

    /**
     * Lets ViewModelProvider build the ViewModel with the login data, which a no-argument
     * constructor could not supply.
     */
    class Factory(private val data: LoginItemData?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NotifyViewModel(data) as T
        }
    }

    val notifylList = MutableLiveData<List<UserSettingValue>>()
    var nasName = MutableLiveData<String>()
    private val compositeDisposable = CompositeDisposable()
    var isRoading = MutableLiveData<Boolean>()

    init {
        onRefresh()
    }

    fun onRefresh() {
        // postValue is used because it may be called from any thread.
        isRoading.postValue(true)
        RealmUtils.getRealmHandler().post {
            // getNotifyList runs right here on the handler's thread, before the Observable exists;
            // only delivery of the result moves to the main thread.
            val obs = Observable.just(RealmUtils.getNotifyList(loginData))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // The loading flag is cleared after either success or error.
                    isRoading.postValue(false)
                }
            val disposable = obs.subscribe({
                Timber.i("itemCount:${it.size}")
                notifylList.postValue(it)
                nasName.postValue(loginData?.name)
            }, {
                // onError
                Timber.e(it)
            }, {
                // onComplete
                Timber.i("complete!")
            })
            compositeDisposable.add(disposable)
        }
    }

    override fun onCleared() {
        // Disposes any pending delivery so that no LiveData is posted after the ViewModel is
        // cleared.
        compositeDisposable.clear()
        super.onCleared()
    }

}
