/*
 * Shows a screen with one button that asks the hosting activity to start QR reading through
 * QRReadFragmentListener. onAttach casts the host to that interface before onCreateView wires the
 * button, so a host that doesn't implement it fails at attach with a ClassCastException rather
 * than at tap time. Custom slide animations are used only when this screen enters on an open
 * transition and when it leaves on a close transition.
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
import jp.wellavio.remotelinkfiles.databinding.FragmentQrReadBinding;

public class QRReadFragment extends BaseFragment {

    /**
     * When false, leaving on a close transition skips the slide-out and falls through to the
     * superclass animation; it is public so the host can switch it off before the fragment is
     * removed.
     */
    public boolean bAnimation = true;

    public interface QRReadFragmentListener {
        void onQRReadStart();
    }

    private QRReadFragmentListener listener;
    private FragmentQrReadBinding binding;
    private Context context;

    public static QRReadFragment newInstance() {
        QRReadFragment fragment = new QRReadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the application context, which outlives the activity; onCreate runs after
        // onAttach, so getActivity is set here.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The click handler relies on this cast succeeding, since it calls the listener
            // without a null check.
            listener = (QRReadFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LibraryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentQrReadBinding.inflate(inflater, container, false);
        binding.btnQRStart.setOnClickListener(v -> {
            listener.onQRReadStart();
        });
        super.onCreateView(inflater, container, savedInstanceState);
        return binding.getRoot();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only entering on open and leaving on close get a custom animation; every other
        // combination, including being covered by another fragment, uses the superclass result.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (!enter && bAnimation) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
