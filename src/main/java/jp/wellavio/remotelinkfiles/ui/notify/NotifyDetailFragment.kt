/*
 * Shows one notification's detail. newInstance packs a UserSettingValue into the arguments,
 * onCreate unpacks it, and onCreateView inflates the data-bound layout. onActivityCreated then
 * binds a fragment-scoped NotifyDetailViewModel and hands the value to it.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.databinding.NotifyDetailFragmentBinding

class NotifyDetailFragment : Fragment() {

    companion object {
        private const val ARG_PARAM = "param"

        fun newInstance(param: UserSettingValue): NotifyDetailFragment {
            val fragment = NotifyDetailFragment()
            // The framework keeps the arguments and returns them after recreation, so param comes
            // back in onCreate without any extra saving.
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_PARAM, param)
            }
            return fragment
        }
    }

    private lateinit var binding: NotifyDetailFragmentBinding
    private var param: UserSettingValue? = null
    private lateinit var viewModel: NotifyDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Stays null when no arguments were set, and setData then posts null to every field.
            param = it.getSerializable(ARG_PARAM) as UserSettingValue?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater,
            R.layout.notify_detail_fragment, container, false)
        // Lets the layout observe the view model's LiveData fields while this fragment is alive.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(NotifyDetailViewModel::class.java)
        binding.viewModel = viewModel
        // Runs on every activity creation, so the fields are posted again after a configuration
        // change even though the view model is retained.
        viewModel.setData(param)
    }

}
