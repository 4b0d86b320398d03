/*
 * Shows the notification list. newInstance stores a possibly null LoginItemData under the
 * activity's key. onActivityCreated reads it back, builds NotifyViewModel through its Factory,
 * binds it, registers it as a lifecycle observer and sets up the RecyclerView. onCreateView only
 * inflates the layout, because the view model is created later.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.databinding.NotifyFragmentBinding
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData
import timber.log.Timber

/**
 * 通知ページのFragment
 */
class NotifyFragment : Fragment() {

    companion object {
        fun newInstance(data: LoginItemData?) : NotifyFragment = NotifyFragment().apply {
            arguments = Bundle().apply {
                // Uses NotifyActivity's key so both classes look for the data in the same place. A
                // null value is stored as it is.
                putSerializable(NotifyActivity.KEY_LOGIN_ITEM_DATA, data)
            }
        }
    }

    private lateinit var viewModel: NotifyViewModel

    private lateinit var binding : NotifyFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i("onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.notify_fragment, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("onActivityCreated")
        setHasOptionsMenu(true)
        // Without arguments nothing below runs, which leaves viewModel uninitialised and the list
        // with no layout manager or adapter.
        this.arguments?.let {
            val loginItemData = it.getSerializable(NotifyActivity.KEY_LOGIN_ITEM_DATA) as LoginItemData?
            viewModel = ViewModelProvider(this, NotifyViewModel.Factory(loginItemData)).get(NotifyViewModel::class.java)
            binding.viewModel = viewModel
            binding.lifecycleOwner = this
            // Registering lets the view model receive this fragment's lifecycle events.
            lifecycle.addObserver(viewModel)

            // 初回設定
            val layoutManager = LinearLayoutManager(context)
            val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            layoutManager.orientation = RecyclerView.VERTICAL

            binding.list.addItemDecoration(itemDecoration)
            binding.list.layoutManager = layoutManager
            binding.list.adapter = NotifyListAdapter()
        }
    }

}
