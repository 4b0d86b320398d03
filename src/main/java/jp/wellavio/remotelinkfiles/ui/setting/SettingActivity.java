package jp.wellavio.remotelinkfiles.ui.setting;

import android.os.Bundle;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.databinding.ActivityBasicAppthemeBinding;
import jp.wellavio.remotelinkfiles.ui.ToolbarBaseActivity;

/**
 * Settings screen: PrefFragment under a toolbar whose arrow (like Back) closes the screen. The
 * fragment's own picker results (onActivityResult) and its dialog's fragment result reach it
 * through the support fragment manager.
 */
public class SettingActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBasicAppthemeBinding binding = ActivityBasicAppthemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setTitle(R.string.title_setting);
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        binding.toolbar.setNavigationOnClickListener(v -> navigationOnClickListener());

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PrefFragment(), PrefFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void navigationOnClickListener() {
        backFragment();
    }

    @Override
    protected void onBackFragment() {
    }
}
