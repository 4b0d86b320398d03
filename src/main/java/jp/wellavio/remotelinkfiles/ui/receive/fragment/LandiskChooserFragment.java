/*
 * Lists the saved accounts from preferences. On a tap it connects on an IO thread and handles the
 * result on the main thread. Taps are ignored while a connection runs; doFinally resets the
 * connecting flag and the progress bar, and onDestroyView disposes any running connection. On
 * success the host gets the no-argument onLogin() when pair.first is true and the tapped account
 * is the app's current one. Otherwise it gets onLogin with the account, its connection data and
 * the new session. Failures become an error dialog whose text depends on the error.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.remotelink3.RemoteLink3;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.CommunicateCommand;
import jp.wellavio.remotelinkfiles.databinding.FragmentDirectoryChooserBinding;
import jp.wellavio.remotelinkfiles.ui.receive.adapter.LoginListAdapter;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * First page of the receive screen: the registered NAS accounts. Choosing one connects and logs in
 * (reusing a live session) and hands the connection to the host through OnMoveDirectoryListener.
 */
public class LandiskChooserFragment extends BaseChooserFragment {

    public static final String TAG = "LandiskChooserFragment";

    private FragmentDirectoryChooserBinding binding;
    /**
     * Holds the running connection, so onDestroyView() can dispose of it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from a tap until the connection ends or the view is destroyed, and blocks any second
     * tap in between.
     */
    private boolean connecting = false;
    /** The host is told once: onViewCreated and the host's onStart both refresh. */
    private boolean emptyReported = false;

    public static LandiskChooserFragment newInstance() {
        return new LandiskChooserFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentDirectoryChooserBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty, and refresh() fills it from the saved list.
        binding.list.setAdapter(new LoginListAdapter(null, this::onSelect));
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));
        refresh();
    }

    @Override
    public void onDestroyView() {
        // clear() disposes the running connection but leaves the container usable, so a recreated
        // view can add new ones.
        disposables.clear();
        connecting = false;
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // The host may call this at any time; without a view or a context it does nothing.
        if (binding == null || getContext() == null) {
            return;
        }
        List<LoginItemData> accounts = PrefUtils.loadLoginList(getContext());
        binding.progress.setVisibility(View.GONE);
        ((LoginListAdapter) binding.list.getAdapter()).updateLoginList(accounts);
        if (accounts.isEmpty()) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            // After the first report, later empty refreshes only show the empty layout.
            if (mMoveDirectoryListener != null && !emptyReported) {
                emptyReported = true;
                mMoveDirectoryListener.onEmpty();
            }
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
        }
    }

    private void onSelect(LoginItemData item) {
        // Null items, taps while a connection runs and a detached fragment are all ignored.
        if (item == null || connecting || getContext() == null) {
            return;
        }
        // An account whose password must be entered again (older saved data) is edited on the
        // account list first, as TopActivity asks.
        if (item.isUseConceal()) {
            Utils.errorDlg(getContext(), item.getName(), getString(R.string.receive_msg_reenter_password), TAG);
            return;
        }
        connecting = true;
        binding.progress.setVisibility(View.VISIBLE);
        disposables.add(new CommunicateCommand(getContext().getApplicationContext())
                .connectWithChkAlready(item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    connecting = false;
                    if (binding != null) {
                        binding.progress.setVisibility(View.GONE);
                    }
                })
                .subscribe(pair -> {
                    // A non-zero result shows the authentication error and skips the host.
                    if (pair.second.result != 0) {
                        Utils.errorDlg(getContext(), item.getName(), getString(R.string.receive_err_auth), TAG);
                        return;
                    }
                    if (mMoveDirectoryListener == null) {
                        return;
                    }
                    ConnectingLandiskData current = RLFApplication.getInstance().getConnectingLandiskData();
                    // Matched by account id against the app's current connection data.
                    boolean isCurrent = current != null && current.getLoginItemData() != null
                            && item.getId().equals(current.getLoginItemData().getId());
                    if (pair.first && isCurrent) {
                        // The NAS the app already holds, session still valid.
                        mMoveDirectoryListener.onLogin();
                    } else {
                        mMoveDirectoryListener.onLogin(item,
                                isCurrent ? current : connectedLandisk(item), pair.second.session);
                    }
                }, throwable -> {
                    Timber.w(throwable);
                    String msg = getString(R.string.receive_err_connect, item.getName());
                    // A RapsException with code 10 shows the authentication message instead of the
                    // connect message.
                    if (throwable instanceof RapsException && ((RapsException) throwable).getErrorCode() == 10) {
                        msg = getString(R.string.receive_err_auth);
                    } else {
                        String id = RemoteLink3.Companion.getErrorId(throwable.getMessage());
                        // An id is appended only if it is a positive decimal without a leading
                        // zero, for example "(42)" on a new line; any other id is dropped.
                        if (id != null && id.matches("[1-9][0-9]*")) {
                            msg += "\n(" + id + ")";
                        }
                    }
                    Utils.errorDlg(getContext(), item.getName(), msg, TAG);
                }));
    }

    /**
     * The tunnel of an account that was logged in before but is not the app's current NAS: its
     * endpoints from the tunnel's open ports (0 http, 1 https).
     */
    private ConnectingLandiskData connectedLandisk(LoginItemData item) {
        ConnectingLandiskData data = new ConnectingLandiskData();
        data.setLoginItemData(item);
        try {
            ArrayList<?> ports = RLFApplication.getInstance().rl3.getConnectData(item.getPincode()).getPortNoList();
            data.setHttpEndPoint("http://localhost:" + ports.get(0) + "/");
            data.setHttpsEndPoint("https://localhost:" + ports.get(1) + "/");
        } catch (NullPointerException e) {
            Timber.w(e);
        }
        return data;
    }
}
