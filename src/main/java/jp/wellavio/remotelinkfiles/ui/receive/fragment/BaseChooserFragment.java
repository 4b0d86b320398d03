/*
 * Base class for the chooser screens. On attach it picks up the host context's
 * directory-navigation and connection interfaces, if the host implements them, and drops both on
 * detach. Subclasses must therefore null-check them and use them only while attached. It gives
 * fragment open and close transitions horizontal slide animations, and requires each subclass to
 * reload its listing in refresh.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.ui.receive.listener.ConnectionHolder;
import jp.wellavio.remotelinkfiles.ui.receive.listener.OnMoveDirectoryListener;

public abstract class BaseChooserFragment extends BaseFragment {

    /**
     * Package-private so subclasses in this package can call it. It stays null when the host does
     * not implement the interface, and again after detach.
     */
    OnMoveDirectoryListener mMoveDirectoryListener;

    ConnectionHolder mConnectionHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast is made only when the context implements that interface, so a host may provide
        // either one, both or neither.
        if (context instanceof OnMoveDirectoryListener) {
            mMoveDirectoryListener = (OnMoveDirectoryListener) context;
        }
        if (context instanceof ConnectionHolder) {
            mConnectionHolder = (ConnectionHolder) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no reference to the host activity outlives the
        // attachment.
        mMoveDirectoryListener = null;
        mConnectionHolder = null;
        super.onDetach();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        switch (transit) {
            // On open, the new screen slides in from the right while the old one leaves to the
            // left. Close uses the mirror pair.
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                } else {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter) {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
                } else {
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                }
                break;
            default:
                // Any other transit value falls back to the default behaviour of the parent class.
                anim = super.onCreateAnimation(transit, enter, nextAnim);
                break;
        }
        return anim;
    }

    /**
     * Subclasses implement this to show progress again and reload the current listing.
     */
    public abstract void refresh();
}
