/*
 * Shows the saved login accounts as a list and passes each action on them to the hosting activity
 * through LoginFragmentListener. The list is rebuilt from PrefUtils on every resume. Tapping a row
 * logs in, and tapping its menu opens LoginListMenuBottomDialogFragment with flags for which
 * entries to show. The menu sheet and the delete confirmation dialog both answer through
 * onDialogClicked, told apart by request code, with the account and its list position carried in a
 * Bundle. Logout sends RapsObservable.logout off the main thread and, on success, drops the stored
 * session token.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.FragmentLoginBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.top.TopActivity;
import jp.wellavio.remotelinkfiles.ui.top.adapter.LoginRAdapter;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class LoginFragment extends BaseFragment
    implements LoginRAdapter.LoginAdapterListener, DialogListener {
  /**
   * Bundle keys shared by the delete dialog and the menu sheet, so onDialogClicked can read the
   * account and position back whichever dialog sent them.
   */
  private static final String KEY_BUNDLE_LOGIN_DATA = "login_data";
  private static final String KEY_BUNDLE_POSITION = "position";
  private static final String DIALOG_TAG_GENIC_SHARE_TIME_LIMIT = "GENIC_SHARE_TIME_LIMIT_DIALOG";
  /**
   * Request codes tell the delete confirmation apart from the menu sheet in onDialogClicked; the
   * menu code is the next value, 2002.
   */
  private static final int REQ_CODE_DELETE = 2001;
  private static final int REQ_CODE_MENU = REQ_CODE_DELETE + 1;
  private static final String TAG_MENU = "MENU";

  /**
   * アダプタ
   */
  private LoginRAdapter adapter;
  /**
   * 接続済みアカウントのリスト画面
   */
  private FragmentLoginBinding binding;
  /**
   * リスナ
   */
  private LoginFragmentListener listener;

  /**
   * コンテキスト
   */
  private Context context;

  /**
   * Holds the logout subscriptions so that onDestroy can dispose any still pending.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  /**
   * Fragmentを生成する
   *
   * @return LoginFragment
   */
  public static LoginFragment newInstance() {
    LoginFragment fragment = new LoginFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getActivity() must be non-null here; the application context is used for the PrefUtils reads
    // in setList and tapLoginMenu.
    this.context = getActivity().getApplicationContext();
    setHasOptionsMenu(true);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host must be TopActivity; any other host fails with a ClassCastException as soon as it
      // attaches.
      this.listener = (TopActivity) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement LibraryFragmentListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    binding = FragmentLoginBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // デバイス追加画面に遷移する
    binding.fabAdd.setOnClickListener(view1 -> listener.onRegisterAccount());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on each resume makes the list show whatever is persisted at that moment, including
    // changes made while the fragment was paused.
    setList();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing disposes pending logout calls, so their callbacks, which use getActivity(), do not
    // run after destruction.
    compositeDisposable.clear();
  }

  /**
   * アカウント一覧表示
   */
  private void setList() {
    // Any previous adapter is replaced outright by a fresh one built from the persisted list, and
    // a new LinearLayoutManager is set each time.
    if (adapter != null) {
      adapter = null;
    }
    ArrayList<LoginItemData> items = PrefUtils.loadLoginList(context);

    adapter = new LoginRAdapter(this,
        items);
    binding.devList.setLayoutManager(new LinearLayoutManager(getActivity()));
    binding.devList.setAdapter(adapter);
  }

  @Override
  public void tapLoginList(LoginItemData itemData, int position) {
    listener.onLogin(itemData);
  }

  @Override
  public void tapLoginMenu(LoginItemData item, View view, int position) {
    // Looks up the persisted entry with the same id, because the menu flags depend on that stored
    // copy; if several match the last wins, and if none does loginItem stays null.
    LoginItemData loginItem = null;
    for (LoginItemData it : PrefUtils.loadLoginList(context)) {
      if (it.getId().contentEquals(item.getId())) {
        loginItem = it;
      }
    }
    String jwt;
    try {
      // A missing token gives null, and so does a missing session list through the caught
      // exception; either way the logout entry is hidden.
      jwt = RLFApplication.getInstance().sessionList.get(item.getId());
    } catch (NullPointerException e) {
      jwt = null;
    }

    // Sharing is offered only when the pin code passes isNormalPinCode and the stored entry is not
    // the share type; e.g. a normal pin on a share-type entry gives false.
    boolean canShare = (!Rl3UtilPinCode.isNormalPinCode(item.getPincode()) || LoginItemData.isGenicShareType(loginItem))
            ? false : true;

    // RemoteUI and notifications both need a matching stored entry; without one both entries are
    // hidden. Notifications are looked up in RealmUtils by the entry's MAC address.
    boolean hasRemoteUI = loginItem != null && loginItem.hasRemoteUI() && !LoginItemData.isGenicShareType(loginItem);

    boolean hasNotify = loginItem != null && RealmUtils.hasNotifyList(loginItem.getMacAddr());

    boolean hasSession = jwt != null;
    LoginListMenuBottomDialogFragment menuBottomDialogFragment =
            LoginListMenuBottomDialogFragment.newInstance(item.getName(), canShare, hasSession, hasRemoteUI, hasNotify);

    // Account and position ride in the sheet's arguments, which the sheet hands back unchanged as
    // params in onDialogClicked.
    menuBottomDialogFragment.addArgumentParam(KEY_BUNDLE_LOGIN_DATA, item);
    menuBottomDialogFragment.addArgumentParam(KEY_BUNDLE_POSITION, position);
    // The target fragment is what the sheet picks as its DialogListener when it attaches, and the
    // request code is what it reports on click.
    menuBottomDialogFragment.setTargetFragment(this, REQ_CODE_MENU);
    menuBottomDialogFragment.show(getFragmentManager(), TAG_MENU);
  }

  @Override
  public void setEmptyScreen(boolean isDeviceListEmpty) {
    // With no devices the add button moves from the bottom-right corner to the centre and its
    // detail text is shown; with devices it returns to the corner and the detail is removed. Rules
    // are removed as well as added so that the centre and corner rules are never active together.
    RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) binding.fabAddLayout.getLayoutParams();
    if (isDeviceListEmpty) {
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      binding.fabAddDetail.setVisibility(View.VISIBLE);
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
      binding.fabAddDetail.setVisibility(View.GONE);
    }
    // Setting the params again makes the view apply the changed rules.
    binding.fabAddLayout.setLayoutParams(layoutParams);
  }

  /**
   * アカウントを削除する
   *
   * @param itemData アカウント情報
   * @param position リスト番号
   */
  public void deleteAccount(LoginItemData itemData, int position) {
    // 削除確認ダイアログを表示
    String title = itemData.getName();
    // The account and position go into the dialog params so the positive answer can remove the
    // right row without this fragment holding any state.
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_BUNDLE_LOGIN_DATA, itemData);
    bundle.putInt(KEY_BUNDLE_POSITION, position);
    new DialogFragment.Builder(this).message(R.string.dlg_msg_delete_account)
        .positive(R.string.btn_ok)
        .negative(R.string.btn_cancel)
        .title(title)
        .requestCode(REQ_CODE_DELETE)
        .params(bundle)
        .show();
  }

  /**
   * ダイアログボタンのクリック
   *
   * @param requestCode リクエスト
   * @param resultCode 返答
   * @param which クリックしたView
   * @param params パラメータ
   */
  @Override
  public void onDialogClicked(int requestCode, int resultCode, View which, Bundle params) {
    switch (requestCode) {
      case REQ_CODE_DELETE:
        // Only the positive button deletes: the row leaves the adapter first, then the host
        // deletes the stored account.
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
          int position = params.getInt(KEY_BUNDLE_POSITION);
          LoginItemData itemData =
              (LoginItemData) params.getSerializable(KEY_BUNDLE_LOGIN_DATA);
          adapter.remove(position);
          listener.onDeleteAccount(itemData);
        }
        break;
      case REQ_CODE_MENU: {
        LoginItemData item = (LoginItemData) params.getSerializable(KEY_BUNDLE_LOGIN_DATA);
        // The sheet always reports BUTTON_POSITIVE, so the clicked view's id alone says which
        // entry was chosen.
        switch (which.getId()) {
          case R.id.sheet_layout_edit:
            listener.onEditAccount(item);
            break;
          case R.id.sheet_layout_delete:
            deleteAccount(item, params.getInt(KEY_BUNDLE_POSITION));
            break;
          case R.id.sheet_layout_remoteui:
            listener.onRemoteUI(item);
            break;
          case R.id.sheet_layout_share:
            listener.onShareAccount(item);
            break;
          case R.id.sheet_layout_logout:
            if (item != null) {
              // The token is read again at click time; if it is gone since the menu opened, no
              // request is sent.
              String jwt = RLFApplication.getInstance().sessionList.get(item.getId());
              if (jwt != null) {
                // The request runs on an IO thread. On success, back on the main thread, the
                // socket is disconnected, the token removed so the next menu hides logout, and a
                // logged-out message shown. Errors are only logged, and the session stays in
                // place.
                Disposable disposable =
                        RapsObservable.logout(getRapsRequest(), jwt)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((logoutResponse) -> {
                                  // WebSocketDisconnect
                                  RLFApplication.getInstance().disconnect(item);

                                  RLFApplication.getInstance().sessionList.remove(item.getId());

                                  Utils.errorDlg(getActivity(), "", "ログアウトしました", "logout");
                                }, Timber::w);
                compositeDisposable.add(disposable);
              }
            }


            break;
          case R.id.sheet_layout_notification:
            listener.onNotify(item);

            break;
          default:
            break;
        }
      }
      default:
        break;
    }
  }

  @Override
  public void onDialogCanceled(int requestCode, Bundle params) {

  }

  /**
   * Builds the list first if that has not happened yet, then appends the one item.
   */
  public void insertData(LoginItemData itemData) {
    if (adapter == null) {
      setList();
    }
    adapter.addData(itemData);
  }

  /**
   * Builds a request to the currently connected device's endpoint, using the HTTP client for the
   * current pin code; logs and returns null if either lookup throws NullPointerException or
   * IllegalArgumentException.
   */
  private RapsRequest getRapsRequest() {
    try {
      return new RapsRequest(RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()),
          StateUtils.getConnectingLandiskData().getEndPoint());
    } catch (NullPointerException | IllegalArgumentException e) {
      Timber.w(e);
    }
    return null;
  }

  /**
   * Apart from logout and removing the deleted row, every account action is passed to the host
   * through these callbacks.
   */
  public interface LoginFragmentListener {
    /**
     * アカウントを編集する
     *
     * @param itemData アカウント情報
     */
    void onEditAccount(LoginItemData itemData);

    /**
     * アカウントを削除する
     *
     * @param itemData アカウント情報
     */
    void onDeleteAccount(LoginItemData itemData);

    /**
     * 新しいアカウントの登録
     */
    void onRegisterAccount();

    /**
     * ログインリストをタップ
     *
     * @param itemData アカウント情報
     */
    void onLogin(LoginItemData itemData);

    /**
     * RemoteUI
     */
    void onRemoteUI(LoginItemData itemData);

    /**
     * Called from the notification entry, which shows only when the account has notifications.
     */
    void onNotify(LoginItemData loginItem);

    /**
     * Called from the share entry, which shows only when canShare is true.
     */
    void onShareAccount(LoginItemData loginItem);

  }
}
