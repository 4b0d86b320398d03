/*
 * Shows the two-row registration choice list and turns a tapped row into a call on the host: row
 * REG_ON_QR goes to onSelectedQRReg and row REG_ON_MANUAL to onSelectedManualReg. onAttach casts
 * the host to RegisteredSelectFragmentListener, so a host without it fails there rather than on a
 * tap. The first flag given to newInstance decides whether this screen slides or fades when it
 * enters on open and when it leaves on close.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.ui.register.adapter.RegisterSelectAdapter;

public class RegisteredSelectFragment extends BaseFragment {

    public interface RegisteredSelectFragmentListener {
        void onSelectedManualReg();
        void onSelectedQRReg();
    }

    /**
     * Application context taken in onCreate.
     */
    private Context context;
    private RegisteredSelectFragmentListener listener;

    /**
     * Argument key for the first flag; onCreateAnimation reads the arguments without a null check,
     * so this fragment must be built through newInstance.
     */
    private final static String KEY_FIRST_FLAG = "FIRST";

    public static RegisteredSelectFragment newInstance(boolean first) {
        RegisteredSelectFragment fragment = new RegisteredSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FIRST_FLAG, first);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (RegisteredSelectFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LibraryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_select2, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        // The adapter reports row positions; 0 and 1 match REG_ON_QR and REG_ON_MANUAL, and any
        // other value is ignored.
        RegisterSelectAdapter adapter = new RegisterSelectAdapter(position -> {
            switch(position) {
                case RegisterSelectAdapter.REG_ON_QR:
                    listener.onSelectedQRReg();
                    break;
                case RegisterSelectAdapter.REG_ON_MANUAL:
                    listener.onSelectedManualReg();
                    break;
                default:
                    break;
            }
        });
        // A LinearLayoutManager with its defaults lays the two rows out in a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Example: newInstance(true) slides in from the right on open and out to the right on
        // close, while newInstance(false) fades in and out instead. Being covered or uncovered
        // slides left in both cases.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                if (getArguments().getBoolean(KEY_FIRST_FLAG)) {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                } else {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                }
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            } else {
                if (getArguments().getBoolean(KEY_FIRST_FLAG)) {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                }else {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                }
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

}
