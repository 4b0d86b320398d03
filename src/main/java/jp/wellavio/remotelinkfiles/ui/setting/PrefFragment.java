/*
 * Shows the settings screen and sends each preference tap to a handler, most of them about where
 * downloads are saved. The download target is kept through PrefUtils as a device code, a path and,
 * for codes 1 and 2, a document tree URI. The codes are 0 for internal storage, 1 for SD card and
 * 2 for a user-chosen folder. updateDownloadSummary reads these values back to label the download
 * preference. Picking an SD card or a folder runs through setSDCard or the system tree picker, and
 * onActivityResult keeps the granted URI permission before saving the new target.
 */
package jp.wellavio.remotelinkfiles.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.io.File;

import jp.wellavio.appinformation.TermsInformationOptInOut;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.setting.operation.DownloadFolderSelectDialogFragment;
import jp.wellavio.remotelinkfiles.ui.setting.operation.SDAccessRequiredAlertDialog;
import jp.wellavio.remotelinkfiles.ui.setting.operation.SDCardListener;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class PrefFragment extends PreferenceFragmentCompat implements DialogListener, SDCardListener {

	/**
	 * Passed as the tag to the Utils dialog and cache helpers.
	 */
	public final static String TAG = "PrefFragment";

	private static final String DIALOG_TAG_DOWNLOAD = "DOWNLOAD_PATH";
	/**
	 * Fragment result key under which the folder dialog returns its choice, with the radio index
	 * in "KEY_RADIO".
	 */
	public static final String REQCODE_SELECT_DOWNLOAD_PATH = "REQCODE_SELECT_DOWNLOAD_PATH";

	/**
	 * These keys must match the keys in R.xml.preferences, because onPreferenceTreeClick compares
	 * against them.
	 */
	public static final String KEY_DOWNLOAD_PATH_RADIO = "KEY_DOWNLOAD_PATH_RADIO";
	private static final String KEY_CLIENT_ID = "KEY_PREF_CLIENT_ID";
	public static final String KEY_PREF_TERM = "KEY_PREF_TERM";
	public static final String KEY_LICENSE = "KEY_LICENSE";
	public static final String KEY_PREF_PRIVACY_POLICY = "KEY_PREF_PRIVACY_POLICY";
	public static final String KEY_APP_INFO = "KEY_APP_INFO";
	public static final String KEY_PREF_SCANSNAP_MANUAL = "KEY_PREF_SCANSNAP_MANUAL";

	public static final String KEY_CLEAR_CACHE = "KEY_CLEAR_CACHE";

	/**
	 * Set in onAttach; the Activity overload stores the application context instead of the
	 * activity.
	 */
	private Context context;

	/**
	 * Request code for the SD root tree picker started by startOverLollipopSelectDownloadDir.
	 */
	private static final int REQUEST_GET_PERMISSION = 200;

	/**
	 * Request code for the free folder picker started by onDownloadFolderChooser.
	 */
	private static final int REQCODE_SELECT_DOWNLOAD_PATH_2 = 1002;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences are inflated here, before onCreateView, because onCreateView looks them
		// up with findPreference and would otherwise get null.
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {

	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The summaries are filled in before the list view is built. They depend on the hierarchy
		// already loaded in onCreate.
		updateDownloadSummary();

		setClientIdSummary();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		String key = preference.getKey();

		// Each clicked preference needs a non-null key, because a switch on a null String throws
		// NullPointerException.
		switch(key) {
			case KEY_DOWNLOAD_PATH_RADIO:
				onDownloadFolderSelect();
				break;
			case KEY_CLEAR_CACHE:
				onCacheClear();
				break;
			case KEY_APP_INFO:
				onAppInfo();
				break;
			case KEY_PREF_TERM:
				onTerm();
				break;
			case KEY_PREF_PRIVACY_POLICY:
				onPrivacyPolicy();
				break;
			case KEY_LICENSE:
				onLicense();
				break;
			case KEY_PREF_SCANSNAP_MANUAL:
				onScanSnapManual();
				break;
			default:
				break;

		}
		// The super result is still returned, so the default handling of the preference runs after
		// the handler.
		return super.onPreferenceTreeClick(preference);
	}

	private void setClientIdSummary() {
		Preference currentPref = findPreference(KEY_CLIENT_ID);
		currentPref.setSummary(PrefUtils.getClientId(context));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQUEST_GET_PERMISSION answers the SD root picker, and REQCODE_SELECT_DOWNLOAD_PATH_2
		// answers the folder chooser.
		switch (requestCode) {
			case REQUEST_GET_PERMISSION:
				if (data == null) {
					return;
				}
				Uri Url = data.getData();
				if (Url !=null) {
					try {
					// Taking a persistable read/write grant lets the tree URI keep working after
					// the app restarts.
					context.getContentResolver().takePersistableUriPermission(Url, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// Below API 30, the picked tree goes through setSDCard with isRootSelect true.
					// On API 30 and up, it is saved directly as device 1 with a path derived from
					// the URI.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						DocumentFile documentFile =
								DocumentFile.fromTreeUri(getActivity(), Url);
						Uri uri = documentFile.getUri();
						final String COPY_SD_CARD = uri.toString();

						if (setSDCard(COPY_SD_CARD, true)) {
							Timber.d("sd set success");
						}
						PrefUtils.saveIsAccessSDRLF(context);
						updateDownloadSummary();
					}else{
						DocumentFile documentFile = DocumentFile.fromTreeUri(context, Url);

						Uri uri = documentFile.getUri();
						String downloadPath = SDCardUtils.getSDPathFromUri(context, uri);
						// SD選択の場合
						PrefUtils.saveDownloadDevice(context, 1);
						PrefUtils.saveDownloadFileAsDocumentFile(context, Url.toString());
						PrefUtils.saveDownloadPath(RLFApplication.getInstance().
								getApplicationContext(), downloadPath);
						PrefUtils.saveIsAccessSDRLF(context);
						updateDownloadSummary();
						PrefUtils.saveFilePermission(context,true);
					}
					return;
					} catch (ExistFolderException e) {
						String message = getString(R.string.not_folder_error);
						Utils.errorDlg(getActivity(), "", message, PrefFragment.TAG);
						return;
					}
				}
			case REQCODE_SELECT_DOWNLOAD_PATH_2:
				if (data == null) {
					return;
				}
				int result = resultCode;
				// Only RESULT_OK saves anything, so a cancelled picker leaves the earlier setting
				// unchanged.
				if (result == Activity.RESULT_OK) {
					Uri uri = data.getData();

					context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
					Uri uri2 = documentFile.getUri();
					String downloadPath = SDCardUtils.getSDPathFromUri(context, uri2);
					// フォルダ選択の場合
					PrefUtils.saveDownloadDevice(context, 2);
					PrefUtils.saveDownloadFileAsDocumentFile(context, uri.toString());
					PrefUtils.saveDownloadPath(RLFApplication.getInstance().
							getApplicationContext(), downloadPath);
					updateDownloadSummary();
					PrefUtils.saveFilePermission(context,true);

				}
		}
	}

	/**
	 * Builds the picker's start location from the last segment of the SD root. For a root of
	 * /storage/ABCD-1234 this gives OPEN_START_SD_ROOT + "ABCD-1234:". fromTreeUri then turns that
	 * into a tree document URI for EXTRA_INITIAL_URI.
	 */
	private void startOverLollipopSelectDownloadDir() {
		String sdPath = SDCardUtils.getSDRootDir();
		Uri uri = Uri.parse(sdPath);
		String path = uri.getLastPathSegment();
		String startFolder = Consts.OPEN_START_SD_ROOT + path + ":";
		Uri startUri = Uri.parse(startFolder);
		startUri = DocumentFile.fromTreeUri(context, startUri).getUri();
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startUri);
		startActivityForResult(intent, REQUEST_GET_PERMISSION);

	}

	@Override
	public void onSDWriteRequireOverLollipop() {
		startOverLollipopSelectDownloadDir();
	}

	/**
	 * Checks SD write access and saves the target. A null downloadDirUri falls back to the stored
	 * writeable URI. Only the enable case returns true.
	 */
	private boolean setSDCard(String downloadDirUri, boolean isRootSelect) {
		boolean result = false;
		String uri = null;
		if (downloadDirUri == null) {
			uri = PrefUtils.loadWriteableDownloadUri(context);
		} else {
			uri = downloadDirUri;
		}

		final String DOWNLOAD_FOLDER_SEP = "/";
		// Downloads go into a subfolder named after the app. With an SD path of /storage/ABCD-1234
		// and an app name of X, the saved path becomes /storage/ABCD-1234/X/.
		final String now_download_folder = DOWNLOAD_FOLDER_SEP +
				Utils.getString(R.string.app_name) + DOWNLOAD_FOLDER_SEP;

		SDCardUtils.SD_WRITE_CHECK write_check = SDCardUtils.checkSDOverLollipop(downloadDirUri);

		switch (write_check) {
			// Writable SD: the URI, the derived path and device 1 are all saved.
			case enable:
				PrefUtils.saveWriteableDownloadFile(context, uri);
				PrefUtils.saveDownloadPath(context,
						SDCardUtils.getSDPathFromUri(context, Uri.parse(uri))
								+ now_download_folder);
				PrefUtils.saveDownloadDevice(context, 1);
				result = true;
				break;

			// The inner storage counts as the SD card here. Device 1 is saved with a path under
			// primary external storage, but result stays false.
			case inner_is_sd:
				File primary = Environment.getExternalStorageDirectory();
				Timber.d("primary " + primary.getPath() + now_download_folder);
				PrefUtils.saveDownloadDevice(context, 1);
				PrefUtils.saveDownloadPath(context,
						primary.getPath() + now_download_folder);
				break;

			// Access must be requested first. After a root pick (isRootSelect), an error asks the
			// user to choose the root again. Otherwise API 30 and up opens the picker at once,
			// while older versions show an explanation dialog that gets this fragment as its
			// SDCardListener.
			case allow_request:
				if (isRootSelect) {
					String message = "SDカードのルートを選択してください";
					Utils.errorDlg(getActivity(), message, TAG);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						onSDWriteRequireOverLollipop();
					} else {
						new SDAccessRequiredAlertDialog(this).show(
								getActivity(), "",
								R.string.dlg_sd_write_permission_title,
								R.string.dlg_sd_write_permission_msg_default,
								R.string.btn_ok,
								R.drawable.step_all, true);
					}
				}
				break;

			case disable:
				// The error dialog is shown only while the fragment is attached to an activity.
				if (getActivity() != null) {
					String message = "SDカードが見つかりませんでした";
					Utils.errorDlg(getActivity(), message, TAG);
				}
				break;
		}

		return result;
	}

	/**
	 * With device 0, or when isNotNewPermission is true, the stored path string is shown as the
	 * summary. Otherwise the path is derived from the stored tree URI. An ExistFolderException
	 * replaces the summary with the new-folder prompt.
	 */
	private void updateDownloadSummary() {
		Preference preference = findPreference(KEY_DOWNLOAD_PATH_RADIO);
		try {
			String path = PrefUtils.loadDownloadPath(context);
			if (PrefUtils.loadDownloadDevice(context) == 0 ||
			PrefUtils.isNotNewPermission(context)) {
				preference.setSummary(path);
			} else {
				DocumentFile documentFile = PrefUtils.loadDownloadFileAsDocumentFile(context);
				Uri uri = documentFile.getUri();
				String downloadPath = SDCardUtils.getSDPathFromUri(context, uri);
				preference.setSummary(downloadPath);
			}
		} catch (ExistFolderException e) {
			preference.setSummary(getString(R.string.new_folder_select));
		}
	}

	/**
	 * Internal storage always uses the public Downloads directory.
	 */
	private void saveDownloadPathInnerDevice() {
		File downloadFileDir =
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);

		PrefUtils.saveDownloadPath(context, downloadFileDir.getPath());
	}

	private void onCacheClear() {

		Activity activity = getActivity();

		// The activity can be null once the fragment is detached. The OK callback checks again
		// because the dialog can outlive the fragment.
		if (activity == null) {
			return;
		}

		new AlertDialog.Builder(getActivity())
				.setMessage("キャッシュをクリアします")
				.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
					Activity context = getActivity();
					if (context != null) {
						Utils.clearCache(true, getActivity(), TAG);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
	}

	private void onDownloadFolderSelect() {
		// The dialog opens with the currently saved device preselected.
		DownloadFolderSelectDialogFragment dialog = DownloadFolderSelectDialogFragment.newInstance
				("ダウンロード先", PrefUtils.loadDownloadDevice(context));
		dialog.show(getParentFragmentManager(), DIALOG_TAG_DOWNLOAD);
		// The listener is tied to this fragment's lifecycle, so results arrive only while the
		// fragment is at least started.
		getParentFragmentManager().setFragmentResultListener(REQCODE_SELECT_DOWNLOAD_PATH,
				this, ((requestKey, result) -> {
			int value = result.getInt("KEY_RADIO");
			switch (value) {
				// 内部ストレージ
				case 0:
					PrefUtils.saveDownloadDevice(context, value);
					saveDownloadPathInnerDevice();
					break;
				// SDカード
				case 1:
					String downloadDirUri = PrefUtils.loadWriteableDownloadUri(context);

					// Below API 30, device 1 is saved only when setSDCard succeeds. On API 30 and
					// up, the result is ignored because onActivityResult finishes the job after
					// the picker returns.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						if (setSDCard(downloadDirUri, false)) {
							PrefUtils.saveDownloadDevice(context, value);
						}
					} else {
						setSDCard(downloadDirUri, false);
					}

					break;

				// フォルダ選択
				case 2:
					onDownloadFolderChooser();
					break;

			}
			// The summary is refreshed after every choice. For the picker paths the real change
			// comes later, and onActivityResult refreshes the summary again then.
			updateDownloadSummary();
		}));

	}

	private void onAppInfo() {
		// Utils.errorDlg serves here as a plain titled message dialog that shows the version
		// string.
		Utils.errorDlg(getActivity(), Utils.getString(R.string.app_name),
				"Version : 2.7.2.01141007", TAG);
	}

	@Override
	public void onDialogClicked(int pos, int intentCode, View v, Bundle args) {

	}

	@Override
	public void onDialogCanceled(int reason, Bundle args) {

	}

	private void onTerm() {
		TermsInformationOptInOut termsInformation =
				new TermsInformationOptInOut(context);
		// A null URL from the terms lookup shows an error toast instead of opening the web view.
		termsInformation.isExistNewInformationNoUpdate((isNew, url) -> {
			if (url != null) {
				Intent intent = new Intent(context, CommonWebViewActivity.class);
				Timber.d(url);
				intent.putExtra("KEY_URL", url);
				String title = Utils.getString(R.string.preference_item_term);
				intent.putExtra("KEY_TITLE", title);
				startActivity(intent);
			} else {
				Utils.showLongToast(context, R.string.webview_error);
			}
		});
	}

	private void onLicense() {
		// The licence screen takes its title from a static setter, so the title must be set before
		// the activity starts.
		OssLicensesMenuActivity.setActivityTitle
				(getString(R.string.preference_item_license));
		Intent licenses = new Intent(context, OssLicensesMenuActivity.class);
		startActivity(licenses);
	}

	private void onPrivacyPolicy() {
		Uri uri = Uri.parse("http://updates.vendor.example/privacy.html");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void onDownloadFolderChooser() {
		// The chooser opens at Consts.OPEN_START_USER_SETTING_ROOT. Its result is handled under
		// REQCODE_SELECT_DOWNLOAD_PATH_2.
		Uri uri = Uri.parse(Consts.OPEN_START_USER_SETTING_ROOT);
		DocumentFile documentFolder  = DocumentFile.fromTreeUri(context, uri);

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentFolder.getUri());
		startActivityForResult(intent, REQCODE_SELECT_DOWNLOAD_PATH_2);
	}

	public void onScanSnapManual() {
		// The manual page opens in the app's web view, and only while an activity is attached.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
			intent.putExtra("KEY_URL", "http://www.vendor.example/manual/index.html#p6_3");
			String title = Utils.getString(R.string.preference_item_scansnap_manual);
			intent.putExtra("KEY_TITLE", title);
			startActivity(intent);
		}
	}

}
