package jp.wellavio.remotelinkfiles.common.widget;

import androidx.fragment.app.Fragment;

/**
 * 画面Fragmentの基底クラス
 */
public class BaseFragment extends Fragment {
}
