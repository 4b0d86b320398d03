/*
 * Exposes a notification's date, title and message as LiveData for the detail layout to observe.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotifyDetailViewModel : ViewModel() {

    var date: MutableLiveData<String> = MutableLiveData()
    var title: MutableLiveData<String> = MutableLiveData()
    var msg: MutableLiveData<String> = MutableLiveData()

    fun setData(param: UserSettingValue?) {
        // postValue delivers each value on the main thread afterwards, so callers need not be on
        // it. With a null param, all three fields receive null.
        date.postValue(param?.getDate())
        title.postValue(param?.getTitle())
        msg.postValue(param?.getMsg())

    }

}
