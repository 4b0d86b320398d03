/*
 * Hosts a two-page ViewPager2 that takes the user from an explanation page to a folder-picker
 * page, then opens TopActivity. The adapter builds the message fragment for page 0 and the guide
 * fragment for every other position. The guide fragment reports a completed folder choice back
 * through PermissionGetListener, which this activity implements by starting TopActivity.
 */
package jp.wellavio.remotelinkfiles.ui.permission

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.ui.top.TopActivity

/**
 * ファイルのアクセス権限利用許可画面
 */
class PermissionActivity : AppCompatActivity(), PermissionGetListener {

    companion object {
        /**
         * Page count returned by the adapter, so the valid positions are 0 and 1.
         */
        private const val NUM_PAGES = 2
    }

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private lateinit var pagerAdapter: FragmentStateAdapter

    /**
     * ViewPager
     */
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_permission)

        viewPager = findViewById(R.id.pager)
        val tabLayout = findViewById<TabLayout>(R.id.tab)

        pagerAdapter = ScreenSlidePagerAdapter(this)
        viewPager.adapter = pagerAdapter

        // タブにはタイトルを設定しない
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->
        }.attach()
    }

    /**
     * フォルダの選択が完了したら呼ばれる
     */
    override fun onFolderSelected() {
        val intent = Intent(this, TopActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back from TopActivity does not
        // return to the permission pages.
        finish()
    }

    private class ScreenSlidePagerAdapter(fa: FragmentActivity) :
        FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = NUM_PAGES

        override fun createFragment(position: Int): Fragment =
            when (position) {
                // Position 0 is the explanation page, and any other position falls through to the
                // picker guide.
                0 -> PermissionMessageFragment()
                else -> PermissionGuideFragment()
            }
    }

}
