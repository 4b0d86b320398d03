/*
 * Hosts the registration screens in one container and moves among them as its fragments call back
 * through the four listener interfaces. Every move goes through startFragment, which swaps the
 * fragment and sets the toolbar title through setMenu. The current screen's tag is kept in
 * RegisterViewModel, so after a recreation the title is set from it without rebuilding fragments.
 * The scan itself runs in a separate activity started for result. Its reply becomes a
 * LoginItemData that opens the form prefilled, and onRegComplete ends the flow with that data.
 */
package jp.wellavio.remotelinkfiles.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.ActivityBasicAppthemeBinding;
import jp.wellavio.remotelinkfiles.ui.ToolbarBaseActivity;
import jp.wellavio.remotelinkfiles.ui.register.fragment.QRReadFragment;
import jp.wellavio.remotelinkfiles.ui.register.fragment.RegisteredManualFragment;
import jp.wellavio.remotelinkfiles.ui.register.fragment.RegisteredSelectFragment;
import jp.wellavio.remotelinkfiles.ui.register.fragment.RegisteredTopFragment;
import jp.wellavio.remotelinkfiles.ui.register.oldqrcapture.QRCodeCaptureActivity;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

import timber.log.Timber;

/**
 * Registers a NAS: entry screen, QR or manual choice, QR scan, then the account form. The extra
 * FRAGMENT names the first screen ("reg_select" from the login list; "reg_top" when absent). The
 * new account goes back as RESULT_OK with the LoginItemData under LOGIN_ITEM_DATA.
 */
public class RegisterActivity extends ToolbarBaseActivity implements
        RegisteredTopFragment.RegisteredTopFragmentListener,
        RegisteredSelectFragment.RegisteredSelectFragmentListener,
        QRReadFragment.QRReadFragmentListener,
        RegisteredManualFragment.RegisteredManualFragmentListener {

    public static final String TAG = "RegisterActivity";

    /**
     * The first screen's tag comes in under KEY_FRAGMENT; the registered account goes out under
     * KEY_LOGIN_ITEM_DATA.
     */
    public static final String KEY_FRAGMENT = "FRAGMENT";
    public static final String KEY_LOGIN_ITEM_DATA = "LOGIN_ITEM_DATA";

    /**
     * These tags serve as fragment tags, back-stack names and the values stored in
     * RegisterViewModel, and setMenu and onActivityResult compare against them, so they must stay
     * distinct.
     */
    public static final String FRAGMENT_TAG_REG_TOP = "reg_top";
    public static final String FRAGMENT_TAG_REG_SELECT = "reg_select";
    public static final String FRAGMENT_TAG_QR_READ = "qr_read";
    public static final String FRAGMENT_TAG_REG_MANUAL = "reg_manual";

    /**
     * Only this request code is handled in onActivityResult; results for any other code stop after
     * super.
     */
    private static final int ACTIVITY_REQ_CODE_QR_CAPTURE = 1;

    private ActivityBasicAppthemeBinding binding;
    private RegisterViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBasicAppthemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(RegisterViewModel.class);

        Toolbar toolbar = binding.toolbar;
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> navigationOnClickListener());

        // A fresh start builds the first screen; an unknown tag in the extra falls to the default
        // branch below and shows the top screen.
        if (savedInstanceState == null) {
            String tag = getIntent().getStringExtra(KEY_FRAGMENT);
            startFragment(tag == null ? FRAGMENT_TAG_REG_TOP : tag, null, false);
        } else {
            // The fragments come back with the activity; only the toolbar title is set again.
            setMenu(viewModel.getFragmentTag());
        }
    }

    /**
     * The first screen is the root and stays off the back stack, so Back from it finishes the
     * activity; every later screen slides in over it.
     */
    private void startFragment(String fragmentTag, LoginItemData data, boolean isQR) {
        FragmentManager fm = getSupportFragmentManager();
        // The container is empty only on the first call, so isRoot is true just for the first
        // screen. RegisteredSelectFragment gets !isRoot: false when it is opened straight from the
        // login list, true when reached from the top screen.
        boolean isRoot = fm.findFragmentById(R.id.container) == null;
        Fragment fragment;
        switch (fragmentTag) {
            case FRAGMENT_TAG_REG_SELECT:
                fragment = RegisteredSelectFragment.newInstance(!isRoot);
                break;
            case FRAGMENT_TAG_QR_READ:
                fragment = QRReadFragment.newInstance();
                break;
            case FRAGMENT_TAG_REG_MANUAL:
                fragment = RegisteredManualFragment.newInstance(data, isQR, false);
                break;
            default:
                // The tag is rewritten so the transaction, back stack and title all use the top
                // screen's tag; an extra of "x" is stored as "reg_top".
                fragmentTag = FRAGMENT_TAG_REG_TOP;
                fragment = RegisteredTopFragment.newInstance();
                break;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.container, fragment, fragmentTag);
        // The back-stack entry is named by the tag, which lets onActivityResult pop the QR screen
        // by name.
        if (!isRoot) {
            ft.addToBackStack(fragmentTag);
        }
        ft.commit();
        // The tag goes to the view model here as well, so a recreation restores the title of the
        // screen just opened.
        setMenu(fragmentTag);
    }

    private void setMenu(String fragmentTag) {
        viewModel.setFragmentTag(fragmentTag);
        // QR and manual screens have their own titles; every other tag, top and select included,
        // gets the register title.
        if (FRAGMENT_TAG_QR_READ.equals(fragmentTag)) {
            binding.toolbar.setTitle(R.string.btn_reg_select_qr);
        } else if (FRAGMENT_TAG_REG_MANUAL.equals(fragmentTag)) {
            binding.toolbar.setTitle(R.string.btn_reg_select_manual);
        } else {
            binding.toolbar.setTitle(R.string.title_register);
        }
    }

    @Override
    protected void navigationOnClickListener() {
        backFragment();
    }

    @Override
    protected void onBackFragment() {
        // After a return, the title follows whichever fragment is now in the container, read from
        // its tag.
        Fragment front = getSupportFragmentManager().findFragmentById(R.id.container);
        if (front != null) {
            setMenu(front.getTag());
        }
    }

    @Override
    public void onStartRegistered() {
        startFragment(FRAGMENT_TAG_REG_SELECT, null, false);
    }

    @Override
    public void onStartNetworkChecker() {
        onNetworkChk();
    }

    @Override
    public void onSelectedQRReg() {
        startFragment(FRAGMENT_TAG_QR_READ, null, false);
    }

    @Override
    public void onSelectedManualReg() {
        startFragment(FRAGMENT_TAG_REG_MANUAL, null, false);
    }

    @Override
    public void onQRReadStart() {
        Intent intent = new Intent(this, QRCodeCaptureActivity.class);
        startActivityForResult(intent, ACTIVITY_REQ_CODE_QR_CAPTURE);
    }

    @Override
    public void onRegComplete(LoginItemData data) {
        Timber.d("onRegComplete " + data.getName());
        Intent intent = new Intent();
        intent.putExtra(KEY_LOGIN_ITEM_DATA, data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACTIVITY_REQ_CODE_QR_CAPTURE) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A successful result without an intent carries no data, so nothing changes and
                // the QR screen stays.
                if (data == null) {
                    return;
                }
                // The four extras are read by name; any that is missing arrives as null.
                LoginItemData item = new LoginItemData(this,
                        data.getStringExtra("PINCODE"), data.getStringExtra("NAME"),
                        data.getStringExtra("USER"), data.getStringExtra("PASSWORD"));
                // The scan step is done: the QR screen leaves without its slide and the form,
                // filled from the code, takes its place.
                Fragment qrRead = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_QR_READ);
                if (qrRead instanceof QRReadFragment) {
                    ((QRReadFragment) qrRead).bAnimation = false;
                    // POP_BACK_STACK_INCLUSIVE removes the QR entry itself too, so Back from the
                    // form returns to the screen before it. If the QR fragment is not found, the
                    // form is simply pushed over whatever is shown.
                    getSupportFragmentManager().popBackStack(FRAGMENT_TAG_QR_READ,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // isQR true marks the form as filled from a scanned code rather than typed in.
                startFragment(FRAGMENT_TAG_REG_MANUAL, item, true);
                break;
            // Both error results only show a message dialog; the QR screen stays in place.
            case QRCodeCaptureActivity.RESULT_ERR:
                new DialogFragment.Builder(this).tag(TAG)
                        .message(R.string.msg_qr_read_error).negative("").show();
                break;
            case QRCodeCaptureActivity.RESULT_ERR_OPPOSITE_QR:
                new DialogFragment.Builder(this).tag(TAG)
                        .message(R.string.msg_qr_read_app_download).negative("").show();
                break;
            // Any other result code changes nothing.
            default:
                break;
        }
    }
}
