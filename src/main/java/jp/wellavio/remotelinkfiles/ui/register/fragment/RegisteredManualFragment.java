/*
 * Presents a form for a login entry's name, PIN code, user and password plus an auto-login check
 * box, filled from a LoginItemData passed in or, without one, given a unique default name.
 * Pressing complete runs field checks, hides the keyboard, and hands the result of getSaveData to
 * the host through onRegComplete. The PIN code kind decides which fields are shown and checked:
 * time-limited codes and share-type entries hide the credential fields and skip every check, while
 * device-limited codes hide and skip only the PIN code. Arguments also say whether the data came
 * from a QR read, which prompts for a missing user or password, and whether this is an edit, which
 * changes the closing animation.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.FragmentRegManualBinding;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.getunique;

import timber.log.Timber;

public class RegisteredManualFragment extends BaseFragment {

    private Context context;
    /**
     * Entry being edited, read from the arguments in onCreate; null for a brand-new entry until
     * getSaveData creates it. The same object is mutated and handed back.
     */
    private LoginItemData data;
    private FragmentRegManualBinding binding;
    /**
     * Set just before the result goes to the host; lets onCreateAnimation fade the form out after
     * a new registration instead of sliding it away.
     */
    private boolean isComplete = false;

    public interface RegisteredManualFragmentListener {
        void onRegComplete(LoginItemData data);
    }

    private static final String KEY_LOGIN_ITEM_DATA = "LOGIN_ITEM_DATA";
    private static final String KEY_IS_EDIT = "IS_EDIT";
    private static final String KEY_IS_QR_READ = "IS_QR_READ";

    private RegisteredManualFragmentListener listener;

    /**
     * Arguments are attached only when data is non-null, so for a new entry isQR and isEdit are
     * dropped and every later read goes through the getArguments() == null checks as false.
     */
    public static RegisteredManualFragment newInstance(LoginItemData data, boolean isQR, boolean isEdit) {
        RegisteredManualFragment fragment = new RegisteredManualFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putSerializable(KEY_LOGIN_ITEM_DATA, data);
            args.putBoolean(KEY_IS_EDIT, isEdit);
            args.putBoolean(KEY_IS_QR_READ, isQR);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        if (getArguments() != null) {
            data = (LoginItemData) getArguments().getSerializable(KEY_LOGIN_ITEM_DATA);
        }

        // The missing-credential prompt is raised only on first creation, not when the fragment is
        // recreated from saved state.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                if (getArguments().getBoolean(KEY_IS_QR_READ, false)) {
                    DialogFragment.Builder builder = new DialogFragment.Builder(this);
                    // data is non-null here, because the QR flag is only written into arguments
                    // built with non-null data.
                    String user = data.getUser();
                    String pass = data.getPassword(context);
                    // && binds tighter than ||, so this reads as user present or password present.
                    // Example: user "abc" with an empty password shows msg_input_password; empty
                    // user with any password shows msg_input_user; both empty shows both messages
                    // on two lines; both present returns without a dialog.
                    if (user != null && !user.contentEquals("") || pass != null && !pass.contentEquals("")) {
                        if (user != null && !user.contentEquals("")) {
                            if (pass == null || pass.contentEquals("")) {
                                builder.message(R.string.msg_input_password);
                            } else {
                                return;
                            }
                        } else {
                            builder.message(R.string.msg_input_user);
                        }
                    } else {
                        builder.message(getString(R.string.msg_input_user) + "\n" + getString(R.string.msg_input_password));
                    }
                    builder.negative("").show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only a host implementing the interface becomes the listener; any other host leaves
            // listener null.
            if (context instanceof RegisteredManualFragmentListener) {
                listener = (RegisteredManualFragmentListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LibraryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRegManualBinding.inflate(inflater, container, false);
        // Existing entry: each field is filled only when its value is non-null, leaving the
        // layout's default text otherwise.
        if (data != null) {
            if (data.getName() != null) {
                binding.editLoginName.setText(data.getName());
            }
            if (data.getPincode() != null) {
                // Time-limited PIN codes and share-type entries hide the password, PIN code, user
                // and auto-login rows; a device-limited code hides only the PIN code row, whose
                // stored value getSaveData keeps unchanged.
                if (Rl3UtilPinCode.isLimitTimePinCode(data.getPincode()) || LoginItemData.isGenicShareType(data)) {
                    binding.inputLayoutPassword.setVisibility(View.GONE);
                    binding.inputLayoutPincode.setVisibility(View.GONE);
                    binding.inputLayoutUser.setVisibility(View.GONE);
                    binding.layoutAutoLogin.setVisibility(View.GONE);
                } else if (Rl3UtilPinCode.isLimitDevicePinCode(data.getPincode())) {
                    binding.inputLayoutPincode.setVisibility(View.GONE);
                }
            }
            if (data.getPassword(context) != null) {
                binding.editPassword.setText(data.getPassword(context));
            }
            if (data.getPincode() != null) {
                binding.editPincode.setText(data.getPincode());
            }
            if (data.getUser() != null) {
                binding.editUser.setText(data.getUser());
            }
            Timber.d("autoLogin " + data.isAutoLogin());
            binding.checkAutoLogin.setChecked(data.isAutoLogin());
        } else {
            // New entry: the name field starts with a unique name derived from the display-name
            // string.
            String name = getunique.getUniqueName(getString(R.string.account_edit_display_name), getContext());
            binding.editLoginName.setText(name);
        }

        // Tapping the label toggles the check box, so the whole row acts as one control.
        binding.textAutoLogin.setOnClickListener(v -> {
            binding.checkAutoLogin.toggle();
        });

        binding.btnComplete.setOnClickListener(v -> {

            // A concealed entry is switched to unconcealed, and a null PIN code becomes empty so
            // the Rl3UtilPinCode checks below receive a string.
            if (data != null) {
                if (data.isUseConceal()) {
                    data.setUseConceal(false);
                }
                if (data.getPincode() == null) {
                    data.setPincode("");
                }
            }
            // 時限リンクの場合は入力チェックなし
            if (data == null || !Rl3UtilPinCode.isLimitTimePinCode(data.getPincode())) {
                // Normal entries check name, PIN code, user and password; the else branch for
                // device-limited codes drops the PIN check because that field is hidden and not
                // saved back.
                if (data == null || !Rl3UtilPinCode.isLimitDevicePinCode(data.getPincode())) {
                    // Each validator returns true on failure and || stops at the first one, so a
                    // single tap marks only the first failing field; for example a blank name
                    // leaves the PIN code's error state as it was.
                    if (validateName() || validatePincode(false) || validateUser() || validatePassword()) {
                        return;
                    }
                } else {
                    // 限定デバイスの場合
                    if (validateName() || validateUser() || validatePassword()) {
                        return;
                    }
                }
            }
            // The keyboard is hidden from the pressed button's window before the result goes to
            // the host.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Set before the callback so that any close transition the host starts in response
            // already sees it.
            isComplete = true;
            listener.onRegComplete(getSaveData());
        });

        // These watchers re-run the check of their own field on every edit; the name field has
        // none and is checked only on complete.
        binding.editPincode.addTextChangedListener(new LoginDataTextWatcher(binding.editPincode));
        binding.editUser.addTextChangedListener(new LoginDataTextWatcher(binding.editUser));
        binding.editPassword.addTextChangedListener(new LoginDataTextWatcher(binding.editPassword));
        super.onCreateView(inflater, container, savedInstanceState);
        return binding.getRoot();
    }

    /**
     * Creates a new LoginItemData from the four fields when none exists; otherwise overwrites
     * name, password, user and, unless the stored PIN code is device-limited, the PIN code on the
     * existing object. Auto-login comes from the check box in both cases, and the result stays in
     * data.
     */
    private LoginItemData getSaveData() {
        if (data == null) {
            data = new LoginItemData(context,
                    binding.editPincode.getText().toString(),
                    binding.editLoginName.getText().toString()
                    , binding.editUser.getText().toString()
                    , binding.editPassword.getText().toString());
        } else {
            data.setName(binding.editLoginName.getText().toString());
            if (!Rl3UtilPinCode.isLimitDevicePinCode(data.getPincode())) {
                data.setPincode(binding.editPincode.getText().toString());
            }
            data.setPassword(binding.editPassword.getText().toString());
            data.setUser(binding.editUser.getText().toString());
            Timber.d("getSaveData: " + data.getPincode());
        }
        data.setAutoLogin(binding.checkAutoLogin.isChecked());
        Timber.d("check " + binding.checkAutoLogin.isChecked());
        return data;
    }

    /**
     * On open the form slides in from the right and slides out left when covered; on close it
     * slides back in from the left or leaves to the right. Example: after complete on a new entry
     * (isComplete true, no edit flag) the leaving form fades out, while after an edit or on back
     * it slides out right.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            } else {
                // A null argument bundle means a new entry, which counts as not an edit.
                if (isComplete && (getArguments() == null || !getArguments().getBoolean(KEY_IS_EDIT, false))) {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                }
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Returns true when the name is null or blank, setting the shared empty-field error on its
     * layout; otherwise clears the error and returns false.
     */
    private boolean validateName() {
        if (StringUtils.nullOrBlank(binding.editLoginName.getText().toString())) {
            binding.inputLayoutLoginName.setErrorEnabled(true);
            binding.inputLayoutLoginName.setError(getString(R.string.err_msg_login_edit_no_string));
            return true;
        } else {
            binding.inputLayoutLoginName.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Returns true and shows the empty-field error when the PIN code is blank; the displayError
     * argument is not read, so both calls behave the same.
     */
    private boolean validatePincode(boolean displayError) {
        if (StringUtils.nullOrBlank(binding.editPincode.getText().toString())) {
            binding.inputLayoutPincode.setErrorEnabled(true);
            binding.inputLayoutPincode.setError(getString(R.string.err_msg_login_edit_no_string));
            return true;
        } else {
            binding.inputLayoutPincode.setErrorEnabled(false);
        }

        return false;
    }

    /**
     * Runs the PIN code through Rl3UtilPinCode.update and reports whether its strPinCode ends up
     * non-blank.
     */
    public static boolean checkPincode(String pinCode) {
        Rl3UtilPinCode obFltr = new Rl3UtilPinCode();
        obFltr.update(pinCode);
        return !StringUtils.nullOrBlank(obFltr.strPinCode);
    }

    /**
     * Returns false in every case and only clears the password layout's error, so a blank password
     * never stops completion.
     */
    private boolean validatePassword() {
        binding.editPassword.getText().toString();
        binding.inputLayoutPassword.setErrorEnabled(false);

        return false;
    }

    /**
     * Returns true for a null or blank user, showing the empty-field error on its layout;
     * otherwise clears it.
     */
    private boolean validateUser() {
        if (StringUtils.nullOrBlank(binding.editUser.getText().toString())) {
            binding.inputLayoutUser.setErrorEnabled(true);
            binding.inputLayoutUser.setError(getString(R.string.err_msg_login_edit_no_string));
            Timber.d("user is blank");
            return true;
        } else {
            binding.inputLayoutUser.setErrorEnabled(false);
            Timber.d("user is not error");
        }

        return false;
    }

    /**
     * Dispatches on the watched view's id in afterTextChanged, so one class serves the PIN code,
     * user and password fields.
     */
    private class LoginDataTextWatcher implements TextWatcher {
        private View view;

        private LoginDataTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edit_pincode:
                    validatePincode(true);
                    break;
                case R.id.edit_user:
                    // Error display is switched on first; validateUser then sets the error or
                    // switches it off again.
                    binding.inputLayoutUser.setErrorEnabled(true);
                    validateUser();
                    break;
                case R.id.edit_password:
                    validatePassword();
                    break;
            }
        }
    }
}
