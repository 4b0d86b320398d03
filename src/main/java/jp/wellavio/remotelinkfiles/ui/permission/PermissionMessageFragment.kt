/*
 * First pager page, which explains why folder access is needed. The flag from PrefUtils switches
 * the text to the root-access version. The button moves the host's ViewPager2 forward one page.
 */
package jp.wellavio.remotelinkfiles.ui.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.utils.PrefUtils

/**
 * ファイルのアクセス権限利許可画面
 */
class PermissionMessageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_permission_message, container, false)
    }

    override fun onViewCreated(viewGuide: View, savedInstanceState: Bundle?) {
        val button = viewGuide.findViewById<Button>(R.id.nextButton)
        val message = viewGuide.findViewById<TextView>(R.id.message)

        // アプリのルートにアクセス権限をもらわないといけない場合はメッセージを変更
        if (PrefUtils.loadNotAccessDir(context)) {
            message.setText(R.string.permission_message_not_access)
        }

        button.setOnClickListener {
            // The pager is found by id in the host activity, so this only works inside a layout
            // with R.id.pager. From page 0 it moves to page 1, the guide.
            val viewPager = requireActivity().findViewById<ViewPager2>(R.id.pager)
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }
}
