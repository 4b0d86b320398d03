/*
 * Shows the registration start screen with two buttons: one asks the host to start registration,
 * the other to start the network check, both through RegisteredTopFragmentListener. onAttach casts
 * the host to that interface and fails with a ClassCastException if it doesn't implement it, so
 * the button handlers call the listener with no null check. The screen fades when it is opened or
 * closed and slides left when another screen covers or uncovers it.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.databinding.FragmentRegTopBinding;

public class RegisteredTopFragment extends BaseFragment {

    public interface RegisteredTopFragmentListener {
        void onStartRegistered();

        void onStartNetworkChecker();
    }

    /**
     * Set in onAttach, which runs before onCreateView wires the buttons.
     */
    private RegisteredTopFragmentListener listener;
    private FragmentRegTopBinding binding;
    private Context context;

    public static RegisteredTopFragment newInstance() {
        RegisteredTopFragment fragment = new RegisteredTopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context taken in onCreate, after onAttach has set the activity.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (RegisteredTopFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LibraryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRegTopBinding.inflate(inflater, container, false);
        // The button bound as buttonQRSetting starts the registration flow through
        // onStartRegistered.
        binding.buttonQRSetting.setOnClickListener(v -> {
            listener.onStartRegistered();
        });
        binding.buttonNetworkChk.setOnClickListener(v -> {
            listener.onStartNetworkChecker();
        });
        super.onCreateView(inflater, container, savedInstanceState);
        return binding.getRoot();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Example: opened, this screen fades in; when a new screen opens on top it slides out
        // left; when that screen closes it slides back in from the left; closed itself, it fades
        // out.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

}
