/*
 * Fragment that keeps an Rl3Broadcast registered with itself as listener between onStart and
 * onStop. No broadcast is created when no context is attached. The result callbacks do nothing.
 */
package jp.wellavio.remotelink3.service

import androidx.fragment.app.Fragment

import jp.wellavio.remotelink3.data.RL3ParamData

class RL3BaseFragment : Fragment(), Rl3ReceiverListener {
    private var broadcast: Rl3Broadcast? = null

    override fun onStart() {
        super.onStart()
        context?.let {
            broadcast = Rl3Broadcast(it, this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (broadcast != null) {
            broadcast!!.unregister()
            broadcast = null
        }
    }

    override fun onConnectSuccess(rl3ParamData: RL3ParamData?) {}

    override fun onConnectFail(pincode: String, errMsg: String?) {}

    override fun onConnectTry(pincode: String) {}
}
