/*
 * Runs a scanner screen: it finds scanners through the device library, lets the user pick and
 * connect one, choose JPEG or PDF and a save folder, then drives a scan and hands the result files
 * back to the launching app. Library notifications arrive through an SSBroadcastReceiver that
 * calls the ui* callback methods here, which update the list adapter, the buttons and the dialogs.
 * Each dialog is keyed by one MSG_NO_* id, and that same id comes back through doPositiveClick or
 * doNegativeClick to choose the next step. A local SQLite database keeps the save-folder choice,
 * one serialized record per scanner and the last connected scanner's name. Two Handler timers end
 * the search wait and the connect wait.
 */
package jp.wellavio.rlfscansnap;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the UI callback for the broadcast receiver and as the Cancel handler of the scanning
 * wait dialog. The message and password dialog fragments take this activity as their listener, so
 * their button results come back here.
 */
public class MainActivity extends AppCompatActivity
		implements SSUICallback, WaitDialogTerminateCallback, DialogListener
{
	// ダイアログ(MyAlertDialogFragment)に渡すMSGタイプ
	final private static int MSG_NO_SCAN_COMPLETE		= 1;	// スキャン完了
	/**
	 * Plain dialog ids with no device code behind them; any id shown in showMsgDialog comes back
	 * unchanged to doPositiveClick and doNegativeClick, so all MSG_NO_* values must stay distinct
	 * across every group.
	 */
	final private static int MSG_NO_SCAN_SET_TO_NEXT	= 2;	// 継続スキャンの確認
	final private static int MSG_NO_SCAN_CANCEL			= 3;	// スキャンキャンセルの確認
	final private static int MSG_NO_SCAN_DISCONTINUED	= 4;	// スキャン中断の確認
	final private static int MSG_NO_SCAN_DELETE_FILES	= 5;	// スキャンデータ削除確認
	final private static int MSG_NO_SCAN_DELETE_FILES_COMPLETE	= 6;	// スキャンデータ削除完了
	/**
	 * Connection-error dialog ids; rcvPFUDeviceFailToConnect maps library codes 1, 4 and 5 onto
	 * three of them, and m_progressConnectTask also compares a scanner status against two of these
	 * values.
	 */
	final private static int MSG_NO_CONNECT_ERROR_DEVICE_USED		    = 0x01001;
	final private static int MSG_NO_CONNECT_ERROR_WRONG_PASSWORD		= 0x01002;
	final private static int MSG_NO_CONNECT_ERROR_INVALID_PASSWORD		= 0x01003;
	final private static int MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION= 0x01004;
	final private static int MSG_NO_CONNECT_ERROR_UNEXPECTED_SW_ERROR	= 0x01005;
	// スキャンエラー
	final private static int MSG_NO_SCAN_ERROR_ERR_PAPER_JAM			= 0x01101;
	/**
	 * Scan-error dialog ids, chosen from library error codes in rcvSSDeviceDidErrorDuringScan; the
	 * paper jam, cover open and feeder empty prompts offer Continue, and Continue resumes the
	 * scan.
	 */
	final private static int MSG_NO_SCAN_ERROR_ERR_TOP_COVER_OPEN		= 0x01102;
	final private static int MSG_NO_SCAN_ERROR_ERR_DOCUMENT_FEEDER_EMPTY= 0x01103;
	final private static int MSG_NO_SCAN_ERROR_ERR_INVALID_SAVE_FOLDER	= 0x01104;
	final private static int MSG_NO_SCAN_ERROR_ERR_NOT_ENOUGH_MEMORY	= 0x01105;
	final private static int MSG_NO_SCAN_ERROR_ERR_NO_DISK_SPACE		= 0x01106;
	final private static int MSG_NO_SCAN_ERROR_ERR_FILE_SIZE_LIMIT		= 0x01107;
	final private static int MSG_NO_SCAN_ERROR_ERR_BAD_NETWORK_CONNECTION= 0x01108;
	final private static int MSG_NO_SCAN_ERROR_ERR_A3_CARRIER_SHEET_DETECTED= 0x01109;
	final private static int MSG_NO_SCAN_ERROR_ERR_SAVE_IMAGE			= 0x0110A;
	final private static int MSG_NO_SCAN_ERROR_ERR_ALL_BLANK_PAPER		= 0x0110B;
	final private static int MSG_NO_SCAN_ERROR_ERR_EMERGENCY_STOP		= 0x0110C;
	final private static int MSG_NO_SCAN_ERROR_ERR_BATTERY_TEMPERATURE	= 0x0110D;
	final private static int MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_SW_ERROR	= 0x0110E;
	final private static int MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_HW_ERROR	= 0x0110F;
	// スキャナのステータス
	final private static int MSG_NO_STATUS_DISCONNECTED		        = 0x02001;
	/**
	 * Scanner-status dialog ids set by rcvPFUDeviceStatusError; PAUSED_FOR_WAITINGSCAN has no case
	 * of its own in showMsgDialog, so it falls to the generic unknown-error text with its id
	 * appended.
	 */
	final private static int MSG_NO_STATUS_DISCONNECTING	        = 0x02002;
	final private static int MSG_NO_STATUS_CONNECTED		        = 0x02003;
	final private static int MSG_NO_STATUS_ATTEMPTING_CONNECTION	= 0x02004;
	final private static int MSG_NO_STATUS_SCANNING					= 0x02005;
	final private static int MSG_NO_STATUS_PAUSED_FOR_MULTIFEED		= 0x02006;
	final private static int MSG_NO_STATUS_PAUSED_FOR_ERROR			= 0x02007;
	final private static int MSG_NO_STATUS_PAUSED_FOR_WAITINGSCAN	= 0x02008;
	// SSDeviceのエラー
	final private static int MSG_NO_SSDEVICEERR_OTHERDEVICECONNECTED= 0x03001;
	/**
	 * Library API error ids set by rcvPFUDeviceAPIError; none has its own case in showMsgDialog,
	 * so each shows the generic unknown-error text followed by " :" and the id.
	 */
	final private static int MSG_NO_SSDEVICEERR_PARAMERR			= 0x03002;
	final private static int MSG_NO_SSDEVICEERR_DEVICE_NOT_CONNECTED= 0x03003;
	final private static int MSG_NO_SSDEVICEERR_SEQUENCE_ERR		= 0x03004;
	final private static int MSG_NO_SSDEVICEERR_SCANNING_ERR		= 0x03005;
	final private static int MSG_NO_SSDEVICEERR_INVALID_SAVE_FOLDER	= 0x03006;
	final private static int MSG_NO_SSDEVICEERR_SAVE_PDF_FILE_ERR	= 0x03007;
	final private static int MSG_NO_SSDEVICEERR_INVALID_PASSWORD	= 0x03008;
	final private static int MSG_NO_SSDEVICEERR_SEARCH_DEVICE_FAIL	= 0x03009;
	// その他
	final private static int MSG_NO_OTHER_ERROR = 0x04001;

	// log
	final private static String LOG_TAG = "RemoteLinkFile-ScanSnap";
	/**
	 * Delay before m_progressTask runs searchWaitTerminate after a search starts; a swipe refresh
	 * starts a new search, and eraseProgressBar removes any pending run first, so the wait
	 * restarts from zero.
	 */
	final private static int SEARCH_TIME_OUT = 3000;	// 3000msec

	// スキャナ選択参照用
	private ProgressBar m_progressBarSearch  = null;
	/**
	 * The list shows the rows of m_adpDevices; the adapter items hold the select, connect and
	 * connecting flags that the UI methods below read and change.
	 */
	private ListView    m_lvDevices			 = null;
	private SwipeRefreshLayout m_SwipeRefreshWidget = null;
	private RadioGroup  m_rgFileType		 = null;
	private RadioButton m_rbPDF          	 = null;
	private RadioButton m_rbJPEG         	 = null;
	private LinearLayout m_layoutSaveFolder  = null;
	private TextView    m_txtSaveFolder      = null;
	private Button      m_scanButton		 = null;

	// ダイアログ
	private WaitDialogTask m_myWaitDialog = null;

	// DB
	private SQLiteDatabase m_DB;

	// progress bar erase
	private Handler  m_handler = null;
	/**
	 * Runs searchWaitTerminate when the search wait ends; posted and removed only through
	 * eraseProgressBar.
	 */
	private Runnable m_progressTask = null;
	// connect progress bar erase
	private Handler  m_handlerConnect = null;
	/**
	 * Runs when the connect wait ends; posted and removed only through eraseConnectProgressBar,
	 * which waitDialogConnect calls.
	 */
	private Runnable m_progressConnectTask = null;

	// dialog
	private MyAlertDialogFragment m_newFragment = null;

	/**
	 * Holds the scanner session and the scan counters, cancel flag and interrupt flag; the
	 * broadcast receiver is given the same instance, so it has to exist before
	 * initLocalBroadcastManager runs.
	 */
	private SSControl m_ssControl = null;
	private LocalBroadcastManager mLocalBroadcastManager = null;
	/**
	 * Kept so onDestroy can unregister the same receiver that was registered.
	 */
	private BroadcastReceiver mReceiver = null;

	/**
	 * Built over m_DB, so the adapter can read stored scanner data such as the last device name.
	 */
	private ScannerAdapter m_adpDevices = null;

	/**
	 * Path of the serialized device file used by saveLastConnectDevice and getLastConnectDevice.
	 */
	private String  m_strFilePath   = null;	// 最後に接続したデバイスの保存ファイルのパス
	/**
	 * Base folder handed to SSControl; it is set from the launching app's folder or a fixed
	 * subfolder of external storage, and is replaced by the folder picker result.
	 */
	private String  m_strFolderPath = null;	// 保存先フォルダ
	/**
	 * Folder actually reported after a scan: the path createSaveFolder returned when m_choice is
	 * 0, otherwise m_strFolderPath.
	 */
	private String  m_strSavePath   = null;	// 実際の保存先パス
	/**
	 * Folder mode from the picker; 0 means automatic, and any other value means the user's chosen
	 * folder. It is passed to renameScanData and shapes the completion message.
	 */
	private int     m_choice		= 0;

	// from RemoteLinkFile
	private boolean m_rlfUpload	= false;	// RemoteLinkFileへ結果を返すか true/false
	/**
	 * Folder sent by the launching app, or null when it sent no extras or no such key; when set,
	 * it replaces the default save folder.
	 */
	private String  m_rlfFolder = null;

	/**
	 * Matches the folder picker's result in onActivityResult.
	 */
	private final static int REQUEST_CODE_CHOICE = 1;

	/**
	 * Same value as the platform's extra-large screen size class; onCreate compares the masked
	 * screen layout with it.
	 */
	private static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	/**
	 * Subscribes to the device library's notifications with a local (in-process) broadcast
	 * manager. The receiver takes this activity as both context and UI callback, plus m_ssControl,
	 * so onCreate calls this only after m_ssControl is built. onDestroy unregisters it.
	 */
	private void initLocalBroadcastManager()
	{
		// ブロードキャストマネージャー初期
		IntentFilter intentFilter = new IntentFilter();
		// Each action string must match what the library posts exactly; a notification whose
		// action is not listed here never reaches the receiver.
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidReceive.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressStopButton.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressEndScanButton.msg");
		intentFilter.addAction("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressCancelButton.msg");
		// One receiver handles every action above and turns each into calls on the SSUICallback
		// methods of this activity.
		mReceiver = new SSBroadcastReceiver(this, this, m_ssControl);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	///////////////////////////////////////////////////////////////////////////
	private class FolderType{
		/**
		 * Holds the folder mode as stored in the save_folder table's folderType column; 0 is the
		 * automatic mode.
		 */
		public int    choice;
		public String folderPath;

		/**
		 * A plain pair of the folder mode and the folder path.
		 */
		public FolderType( int ch, String pth ){
			choice 		= ch;
			folderPath 	= pth;
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// 保存先フォルダタイプ情報をDBから取得
	// ScanSnap専用DBから取得(save_folder)
	///////////////////////////////////////////////////////////////////////////
	private FolderType initChoiceFolderTypeFromDB()
	{
		// Defaults returned when the table is empty or the query gives no cursor: mode 0 and an
		// empty path.
		int    folderType = 0;
		String folderName = "";

		Cursor cursor;
		// Only the first row is read; onActivityResult keeps save_folder at one row by updating
		// every row whenever any row exists.
		cursor = m_DB.query("save_folder", new String[]{"_id", "folderType", "folderName"}, null, null, null, null, null);
		if( cursor != null ){
			PdLog.i(LOG_TAG, "save_folder data count=" + cursor.getCount());
			if( cursor.getCount() > 0 ){
				cursor.moveToFirst();
				folderType = cursor.getInt( cursor.getColumnIndex("folderType"));
				folderName = cursor.getString( cursor.getColumnIndex("folderName"));
				cursor.close();
			}
		}
		// For example, a stored row (2, "/storage/x/Docs") gives FolderType(2, "/storage/x/Docs");
		// an empty table gives (0, "").
		return new FolderType( folderType, folderName );
	}
	///////////////////////////////////////////////////////////////////////////
	// onCreate()
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: views are found before handlers and listeners use them, and
		// m_ssControl and m_DB exist before the broadcast receiver and the adapter are built.
		super.onCreate(savedInstanceState);

		// 画面の向きを制御
		if( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) != SCREENLAYOUT_SIZE_XLARGE ){
			// Every size class except extra-large, including an undefined one whose masked value
			// is 0, is locked to portrait; extra-large screens are locked to landscape.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		else{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}

		// Must come before findViewById, or every view field below would be null.
		setContentView(R.layout.activity_ss_main);

		ActionBar ab = getSupportActionBar();
		// Turns on the home display option; when the launching app passes extras, the up arrow is
		// enabled as well and onOptionsItemSelected closes the screen.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_sd));

		// All widgets are looked up once here; later methods use these fields with no null check,
		// apart from uiScanButton.
		m_progressBarSearch	  = findViewById( R.id.progressBarSearch );
		m_lvDevices			  = findViewById( R.id.list_scanner );
		m_SwipeRefreshWidget  = findViewById(R.id.swipe_refresh_widget);
		m_rgFileType		  = findViewById( R.id.rg_fileType );
		m_rbPDF				  = findViewById( R.id.rb_pdf );
		m_rbJPEG			  = findViewById( R.id.rb_jpg );
		m_layoutSaveFolder    = findViewById( R.id.linearLayout_saveFolder );
		m_txtSaveFolder       = findViewById( R.id.txtSaveFolder );
		m_scanButton		  = findViewById( R.id.scan_button  );

		// progress bar preparation
		m_handler = new Handler();
		// Ends the search wait; runs on the main thread through m_handler, so it may touch views
		// directly.
		m_progressTask = new Runnable() {
			public void run() {
				PdLog.i(LOG_TAG,"execute m_progressTask");
				searchWaitTerminate();
			}
		};

		// connect progress bar preparation
		m_handlerConnect = new Handler();
		// Runs when the connect wait ends with no uiConnect call in between. It reads the selected
		// scanner's live status to decide whether the connection actually succeeded.
		m_progressConnectTask = new Runnable() {
			public void run() {
				PdLog.i(LOG_TAG,"execute m_progressConnectTask");
				PFUSSDevice sd = getUISelectScannerDevice();
				if( sd != null )
				{
					// getUISelectScannerDevice falls back to row 0 when no row is selected, so sd
					// is null only when the list is empty.
					SSDeviceScanStatus scanStatus = sd.getScanStatus();
					// The status is compared below with the values of two connection-error dialog
					// constants: 0x01004 (4100) and 0x01003 (4099).
					PdLog.i(LOG_TAG, "sts=" + scanStatus.getStatus());
					// ステータス4100の場合は何もしない
					if( scanStatus.getStatus() != MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION ){
						// A status of 4100 leaves the connecting mark on, 4099 is handled as a
						// completed connection through uiConnect, and any other status just clears
						// the connecting mark.
						if( scanStatus.getStatus() == MSG_NO_CONNECT_ERROR_INVALID_PASSWORD )
						{
							// 接続完了として処理
							uiConnect();
						}
						else
							waitDialogConnect( false );
					}
				}
				else
					waitDialogConnect( false );
			}
		};

		// SSControlのインスタンス生成
		m_ssControl = new SSControl(this);

		// DB準備
		ScanSnapManageHelper helper = new ScanSnapManageHelper( this, "scanner.db", null, 1 );
		// The same database object is used by the adapter and by every save, update and delete
		// method below; onDestroy closes it.
		m_DB = helper.getWritableDatabase();

		// Placed after m_ssControl is created because the receiver keeps that reference.
		initLocalBroadcastManager();

		// intent情報の取得
		Intent intent = getIntent();
		// Extras exist only when another app launched this screen for a result. Bundle.getBoolean
		// returns false for a missing key, so m_rlfUpload stays false unless the caller asks for
		// results.
		if( intent != null )
		{
			Bundle extras = intent.getExtras();
			if( extras != null ){
				// This flag decides whether uiCompleteScanning and the completion dialog call
				// setScannerResult.
				m_rlfUpload = extras.getBoolean( getString( R.string.RLF_upload ) );
				// Null when the key is missing; the folder code below then falls back to external
				// storage.
				m_rlfFolder = extras.getString( getString( R.string.RLF_folder ) );

				// サポートバーにバック X ボタンを作成
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		// 最後に接続したデバイスの保存ファイルのパス
		String strExtPath = Environment.getExternalStorageDirectory().getPath();
		// Root of external storage; both the last-device file path and the default save folder are
		// built on it.
		PdLog.i( LOG_TAG, "saveRootFolder=" + strExtPath );
		// The serialized last connected device lives at a fixed name under the storage root.
		m_strFilePath = strExtPath + "/lastConnectDevice.obj";
		// 保存先PATHの取得
		if( m_rlfFolder != null )
		{
			// RemoteLinkFileのフォルダ
			if( m_rlfFolder.endsWith( "/" ) == true ){
				// Only one trailing slash is removed: "/a/b/" becomes "/a/b", while "/a/b//"
				// becomes "/a/b/".
				m_strFolderPath = m_rlfFolder.substring( 0, m_rlfFolder.length() - 1 );
			}
			else{
				m_strFolderPath = m_rlfFolder;
			}
		}
		else
			m_strFolderPath = strExtPath + "/ScanSnap";

		// 保存先フォルダ表示
		m_txtSaveFolder.setText( getString( R.string.rb_auto ) );

		// Sets the colours of the swipe refresh spinner.
		m_SwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		// A pull-to-refresh disconnects, empties the list and searches again through
		// refreshListView.
		m_SwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// スキャナの再検索
				MainActivity.this.refreshListView();
			}
		});

		// リスト
		m_adpDevices = new ScannerAdapter( this, R.layout.scanner_list, m_DB);
		// The adapter owns the item flags the rest of the class reads; single choice mode keeps at
		// most one row checked in the ListView.
		m_lvDevices.setAdapter(m_adpDevices);
		m_lvDevices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Tapping a row switches the connection to that scanner unless it is already the connected
		// one.
		m_lvDevices.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 検索中のProgressBarは非表示
				waitDialogSearch(false);
				eraseProgressBar( 0 );

				// 既に接続されているデバイスは対象外とする
				// 接続済みデバイスの位置を取得
				int nConnectedIdx = -1;
				// Scans every row for the connected flag; if more than one row were marked, the
				// last one found wins, and -1 means none is connected.
				for( int cntLoop = 0; cntLoop < m_adpDevices.getCount(); cntLoop++ )
				{
					if( m_adpDevices.getItem(cntLoop).isConnect() == true )
						nConnectedIdx = cntLoop;
				}

				// Tapping the row that is already connected does nothing, so a live session is not
				// dropped and reopened.
				if( position != nConnectedIdx )
				{
					PdLog.i( LOG_TAG, "position=" + position + " id=" + id + " listCnt=" + m_adpDevices.getCount() );

					// 選択・接続状態をクリア
					for( int cntLoop = 0; cntLoop < m_adpDevices.getCount(); cntLoop++ )
					{
						// Every row's select, connect and checked state is cleared first, so only
						// the tapped row stays selected for getUISelectScannerDevice and
						// uiConnect.
						m_adpDevices.getItem(cntLoop).setSelect(false);
						m_adpDevices.getItem(cntLoop).setConnect(false);
						m_lvDevices.setItemChecked( cntLoop, false );
					}
					// The chosen row is marked selected before connecting, because the connect
					// callbacks find the device again through that flag.
					m_adpDevices.getItem(position).setSelect(true );
					m_lvDevices.setItemChecked( position, true );
					// 選択したスキャナへ接続し直す
					disconnectToConnectScanDevice( m_adpDevices.getItem(position).getPFUSSDevice() );
				}
			}
		});

		// 保存先フォルダ処理
		m_layoutSaveFolder.setClickable(true);
		// Opens the folder picker only when the list has rows, and hides the search and connect
		// indicators first. The picker gets the current folder and mode, and its answer comes back
		// through onActivityResult.
		m_layoutSaveFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( m_lvDevices.getCount() > 0 )
				{
					// wait
					waitDialogSearch(false);
					waitDialogConnect( false );
					// Intent Bundle生成
					Bundle bundle = new Bundle();
					bundle.putString(	getString(R.string.intent_folder), m_strFolderPath);
					bundle.putInt(		getString(R.string.intent_choice), m_choice);
					// Intent 生成
					Intent intent = new Intent( MainActivity.this, ChoiceSaveFolderType.class);
					// intentにbundle情報をセット
					intent.putExtras(bundle);
					// 保存先フォルダ選択画面を表示
					startActivityForResult(intent, REQUEST_CODE_CHOICE);
				}
			}
		});

		// 読み取るボタン
		m_scanButton.setEnabled(false);
		// The scan button starts disabled; uiConnect enables it, and disconnect, power-off and
		// list updates disable it again.
		m_scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a click arriving after the list has been emptied.
				if( m_adpDevices.getScannerCount() > 0 )
					execScannerButton();
			}
		});

		// スキャナ検索
		searchDevice();
	}
	///////////////////////////////////////////////////////////////////////////
	// 保存先フォルダ選択画面からの結果
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only the folder picker's result; a cancelled picker changes nothing.
		super.onActivityResult(requestCode, resultCode, data);

		if( requestCode == REQUEST_CODE_CHOICE )
		{
			// On RESULT_OK the chosen mode and folder are saved first and then applied to the
			// in-memory fields and the label.
			if (resultCode == RESULT_OK) {
				// The picker is expected to return both keys; a missing mode key reads as 0, the
				// automatic mode.
				Bundle extras = data.getExtras();
				String folderpath = extras.getString( getString(R.string.intent_folder) );
				int choice = extras.getInt( getString(R.string.intent_choice) );
				m_choice = choice;
				PdLog.i( LOG_TAG, "Result OK :" + choice );

				// The count check and the insert or update run in one transaction, so save_folder
				// ends with exactly one row.
				m_DB.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("folderType", choice);
				cv.put("folderName", folderpath);
				// An empty table gets its first row; otherwise every row is overwritten, which
				// keeps the table at one row.
				if( DatabaseUtils.queryNumEntries(m_DB, "save_folder", null, null) == 0 )
				{
					PdLog.i( LOG_TAG, "Insert SaveFolder:" + choice );
					m_DB.insert("save_folder", null, cv);
				}
				else
				{
					PdLog.i( LOG_TAG, "Update SaveFolder:" + choice );
					m_DB.update("save_folder", cv, null, null);
				}
				PdLog.i( LOG_TAG, "Folder:" + folderpath );
				m_DB.setTransactionSuccessful();
				m_DB.endTransaction();

				// Mode 0 ignores the returned path and rebuilds the automatic folder: the
				// launching app's folder if one was given, otherwise a fixed subfolder of external
				// storage.
				if( choice == 0 ) {
					// RemoteLinkFileのフォルダ
					if (m_rlfFolder != null)
						m_strFolderPath = m_rlfFolder;
					else {
						// 自動の場合は ExternalStorage/ScanSnap
						m_strFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + "ScanSnap";
					}
					// 保存先フォルダ表示
					m_txtSaveFolder.setText( getString( R.string.rb_auto ) );
				}
				else {
					// Any other mode uses the returned path directly, and the label shows only its
					// last folder name through Utils.getFolderNameForFullPath.
					m_strFolderPath = folderpath;
					// 保存先フォルダ表示
					m_txtSaveFolder.setText( Utils.getFolderNameForFullPath( folderpath ) );
				}
			} else if (resultCode == RESULT_CANCELED) {
				PdLog.i( LOG_TAG, "Result canceled" );
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onUserLeaveHint()
	{
		// Sets the interrupt flag as the user leaves; while it is set, searchWaitTerminate, the
		// error handlers and the dialog methods skip their UI work.
		super.onUserLeaveHint();
		// アプリがbackgroundへ移動直前に呼ばれる
		m_ssControl.setInterrupt( true );
		PdLog.i( LOG_TAG, "onUserLeaveHint()" );
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		PdLog.i( LOG_TAG, "onSaveInstanceState()" );
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		PdLog.i( LOG_TAG, "onRestoreInstanceState()" );
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStop(){
		// The scanner session is closed every time the screen stops; onRestart tries to reconnect
		// when the user comes back.
		super.onStop();
		PdLog.i( LOG_TAG, "onStop()" );
		// disconnect
		m_ssControl.disconnect();
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStart(){
		super.onStart();
		PdLog.i( LOG_TAG, "onStart()" );
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onRestart(){
		super.onRestart();
		PdLog.i( LOG_TAG, "onRestart()" );
		// No reconnect happens while the cancel flag is set or when the list is empty.
		if( !m_ssControl.isScanCancel() )
		{
			if( m_adpDevices.getScannerCount() > 0 )
			{
				// The adapter reads the last connected name; a null name means nothing to
				// reconnect to.
				String str = m_adpDevices.getLastDeviceName();
				if( str != null ){
					for( int i=0; i<m_adpDevices.getScannerCount(); i++ ){
						if( str.equals( m_adpDevices.getItem(i).getName()) ){
							PdLog.i( LOG_TAG, "i=" + i + " LastDevice=" + str );
							// Selects each row whose name matches the stored name; if none match,
							// every row is deselected and connectScanDevice falls back to row 0.
							m_adpDevices.getItem(i).setSelect(true);
						}
						else
							m_adpDevices.getItem(i).setSelect(false);
					}
					// 最後に接続したスキャナへ再接続
					waitDialogConnect( true );
					// waitDialogConnect(true) starts the connect wait before the request, so
					// m_progressConnectTask acts if no connect callback arrives in time.
					connectScanDevice();
				}
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPause(){
		// Hides the search spinner; the search timer itself is left pending.
		super.onPause();
		PdLog.i( LOG_TAG, "onPause()" );
		// progressbarが残るのでここで削除
		waitDialogSearch(false);
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PdLog.i( LOG_TAG, "onDestroy().............");
		// The receiver is removed first so no library callback runs on this activity after it is
		// gone.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		// Both pending timers are removed, so neither runnable touches views or the closed
		// database after this point.
		eraseProgressBar( 0 );
		eraseConnectProgressBar( 0 );
		// Closed last, after the receiver and timers that could use it are gone.
		m_DB.close();
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		// Back closes the screen; no result is set here, so the launching app gets whatever
		// setResult call was made before, if any.
		PdLog.i( LOG_TAG, "onBackPressed().............");
		// アプリ画面での戻るは終了ボタンと同じ
		this.finish();
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_scansnap_main, menu);
		return true;
	}
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home or up arrow closes the screen like Back; other items go to the default
		// handling.
		int id = item.getItemId();
		if( id == android.R.id.home ) {
			// ActionBar Home Button
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	///////////////////////////////////////////////////////////////////////////
	// private methods follow
	///////////////////////////////////////////////////////////////////////////
	private void eraseProgressBar(int msec) {
		// Always removes a pending run first, so a repeated call restarts the timer; msec 0 only
		// cancels. For example, eraseProgressBar(3000) twice a second apart runs the task once,
		// 3000 ms after the second call.
		m_handler.removeCallbacks(m_progressTask);
		if ( msec > 0 )
			m_handler.postDelayed(m_progressTask, msec);
	}
	/**
	 * Same cancel-then-post pattern for the connect timer; waitDialogConnect passes 10000 to start
	 * it and 0 to stop it.
	 */
	private void eraseConnectProgressBar(int msec) {
		m_handlerConnect.removeCallbacks(m_progressConnectTask);
		if ( msec > 0 )
			m_handlerConnect.postDelayed(m_progressConnectTask, msec);
	}
	// 検索待ち終了時の処理
	private void searchWaitTerminate(){
		// Decides what follows a search once the wait ends; nothing happens while the app is
		// interrupted, and then the swipe spinner is left as it is too.
		PdLog.i(LOG_TAG, "searchWaitTerminate : Background = " + m_ssControl.isInterrupt());
		if( !m_ssControl.isInterrupt() ){
			// No scanner was found: the stored last-device name is deleted and the empty-list
			// message is shown.
			if( m_adpDevices.getCount() == 0 ) {
				deleteLastConnectDevice();
				setUIScannerNotFound();
				waitDialogSearch( false );
			}
			else{
				PFUSSDevice sd = getUISelectScannerDevice();
				// Reconnects on its own only when the selected row, or row 0 if none is selected,
				// has the stored last-device name; otherwise the stored name is deleted so the
				// next search does not try it.
				if( sd != null && sd.getDeviceName().equals( m_adpDevices.getLastDeviceName() )){
					// 最後に接続したスキャナが選択されている場合は自動的に接続
					waitDialogSearch( false );
					waitDialogConnect( true );
					connectScanDevice();
				}
				else
				{
					deleteLastConnectDevice();
					waitDialogSearch( false );
				}
			}
			// swipe view trigger off
			if( m_SwipeRefreshWidget.isRefreshing()) {
				m_SwipeRefreshWidget.setRefreshing(false);
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// ListViewを再検索
	///////////////////////////////////////////////////////////////////////////
	private void refreshListView(){
		// swipe view trigger off
		m_SwipeRefreshWidget.setRefreshing(false);
		// disconnect&delete list&search device again
		disconnectScanDevice();
		// delete list
		if( m_lvDevices != null ){
			// Only reached when the list view exists; clearChoices and setAdapter remove the old
			// checked row and redraw the empty list.
			PdLog.i( LOG_TAG, "List clear!!");
			// ビュー/リストをクリア
			m_adpDevices.clear();
			// The adapter must be told its data changed before the list redraws.
			m_adpDevices.notifyDataSetChanged();
			// リスト表示内容をクリア
			m_lvDevices.clearChoices();
			// アダプタを再設定して再描画
			m_lvDevices.setAdapter(m_adpDevices);
		}
		// search again
		searchDevice();
	}
	///////////////////////////////////////////////////////////////////////////
	// 最後に接続したScanSnapをファイルへ保存
	///////////////////////////////////////////////////////////////////////////
	private void saveLastConnectDevice( PFUSSDevice sd, String strPath ){
		// Writes the device with Java serialization, so the device class must be Serializable; any
		// failure is only printed, and the file may be left missing or partly written.
		try {
			File file = new File(strPath);
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(sd);
			oos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// 最後に接続したScanSnapをファイルから取得
	///////////////////////////////////////////////////////////////////////////
	private PFUSSDevice getLastConnectDevice( String strPath ){
		// Returns null when the file does not exist or when reading or casting fails; the caller
		// cannot tell these cases apart.
		PFUSSDevice sd = null;
		try {
			File file = new File(strPath);
			// 対象ファイルがない場合はnull返却
			if( file.exists() )
			{
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				sd = (PFUSSDevice) ois.readObject();
				ois.close();
			}
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return sd;
	}
	///////////////////////////////////////////////////////////////////////////
	// DBへのアクセス参照用
	///////////////////////////////////////////////////////////////////////////
	private void saveDevice_internal( PFUDevice sd )
	{
		// Stores one row per scanner name: the name plus the serialized device as a blob. It opens
		// no transaction itself; saveDevice and saveDeviceList wrap it in one.
		if( sd != null )
		{
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(sd);
				oos.close();

				ContentValues cv = new ContentValues();
				cv.put("scannerName",     sd.getDeviceName());
				cv.put("scannerByteData", bos.toByteArray());

				String[] whereArgs = new String[]{ sd.getDeviceName() };
				// Counts rows with the same name; 0 leads to an insert, and any other count
				// updates every row with that name.
				long entCount = DatabaseUtils.queryNumEntries( m_DB, "save_scanner", "scannerName=?", whereArgs );
				if( entCount == 0 )
				{
					PdLog.i( LOG_TAG, "Insert ScannerDevice:" + sd.getDeviceName() );
					m_DB.insert("save_scanner", null, cv);
				}
				else
				{
					PdLog.i( LOG_TAG, "Update ScannerDevice:" + sd.getDeviceName() + " entCount=" + entCount );
					m_DB.update("save_scanner", cv, "scannerName=?", whereArgs);
				}
			} catch (IOException e) {
				// A serialization failure skips only this device; a calling transaction still
				// commits whatever else was written.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Wraps one device save in its own transaction; called after a password change so the password
	 * is kept with the stored device.
	 */
	private void saveDevice( PFUDevice sd )
	{
		if( sd != null )
		{
			m_DB.beginTransaction();
			saveDevice_internal(sd);
			m_DB.setTransactionSuccessful();
			m_DB.endTransaction();
		}
	}
	/**
	 * Saves the whole list in one transaction; a device that fails to serialize is skipped, and
	 * the rest are still committed.
	 */
	private void saveDeviceList( List<PFUDevice> sdList )
	{
		if( sdList != null )
		{
			m_DB.beginTransaction();
			for( int i = 0; i < sdList.size(); i++ ){
				saveDevice_internal( sdList.get(i) );
			}
			m_DB.setTransactionSuccessful();
			m_DB.endTransaction();
		}
	}
	/**
	 * Keeps the single last-device row: insert when the table is empty, otherwise overwrite every
	 * row, all in one transaction.
	 */
	private void setLastDeviceName(String strDeviceName) {
		// 最後に接続したデバイス名を保持
		// 新規追加/更新
		m_DB.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("scannerName", strDeviceName);
		if( DatabaseUtils.queryNumEntries(m_DB, "last_device", null, null) == 0 )
		{
			PdLog.i(LOG_TAG, "Insert LastDevice:" + strDeviceName);
			m_DB.insert("last_device", null, cv);
		}
		else
		{
			PdLog.i(LOG_TAG, "Update LastDevice:" + strDeviceName);
			m_DB.update("last_device", cv, null, null);
		}
		m_DB.setTransactionSuccessful();
		m_DB.endTransaction();
	}
	/**
	 * Deletes every last-device row; the returned count is only logged.
	 */
	private void deleteLastDeviceName(){
		// 最後に接続したデバイス名を削除
		if( m_DB != null ){
			// 削除
			int rtn = m_DB.delete("last_device", null, null);
			PdLog.i(LOG_TAG, "Delete LastDevice rtn=" + rtn);
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// UI共通処理参照用
	///////////////////////////////////////////////////////////////////////////
	private PFUSSDevice getUISelectScannerDevice()
	{
		// Returns the device of the first selected row. With no selected row it falls back to row
		// 0, and it returns null only when the list is empty, so callers cannot tell a real
		// selection from the fallback.
		int idx = 0;

		for( int i = 0; i < m_adpDevices.getCount(); i++ ){
			if( m_adpDevices.getItem( i ).isSelect() ) {
				idx = i;
				break;
			}
		}

		return ( m_adpDevices.getCount() > 0 ? m_adpDevices.getItem( idx ).getPFUSSDevice() : null );
	}
	// 0:JPEG 1:PDF
	private int getUIFileTypeSelect()
	{
		// Returns 0 only when the JPEG button is checked; PDF, or no checked button at all, gives
		// 1.
		int fileType;

		if( R.id.rb_jpg == m_rgFileType.getCheckedRadioButtonId() ) {
			PdLog.i( LOG_TAG, "JPEG" );
			fileType = 0;
		}
		else {
			if( R.id.rb_pdf == m_rgFileType.getCheckedRadioButtonId() ) {
				PdLog.i( LOG_TAG, "PDF" );
			}
			fileType = 1;
		}
		return fileType;
	}
	/**
	 * Clears the connected flag on every row and disables scanning, leaving the rows' select flags
	 * as they are.
	 */
	private void setUIAllDisconnectedScanDevice()
	{
		// 接続状態の全解除
		for( int i = 0; i < m_adpDevices.getCount(); i++ ) {
			m_adpDevices.getItem( i ).setConnect( false );
		}
		m_adpDevices.notifyDataSetChanged();
		// 読み取りボタンの無効設定
		m_scanButton.setEnabled(false);
	}
	/**
	 * Only selected rows show the connecting mark when flag is true; every other row is cleared,
	 * so at most the selected row shows it.
	 */
	private void setUIConnectingScanDevice(boolean flag)
	{
		// 選択中のスキャナのみ接続中表示を設定
		for( int i = 0; i < m_adpDevices.getCount(); i++ ) {
			if( m_adpDevices.getItem( i ).isSelect() == true )
				m_adpDevices.getItem( i ).setConnecting(flag);
			else
				m_adpDevices.getItem( i ).setConnecting(false);
		}
		m_adpDevices.notifyDataSetChanged();
	}
	// スキャナが見つからない場合
	private void setUIScannerNotFound()
	{
		// PDF/JPEG選択ボタンの無効設定
		m_rbJPEG.setEnabled(false);
		// With no scanner found, the file type buttons and the scan button are disabled and the
		// adapter shows its empty-list text.
		m_rbPDF.setEnabled(false);
		// 読み取りボタンの無効設定
		m_scanButton.setEnabled(false);
		// 一覧にコメントを表示
		m_adpDevices.setEmptyList();
		m_adpDevices.notifyDataSetChanged();
	}
	///////////////////////////////////////////////////////////////////////////
	// Scannerのパスワードセット
	///////////////////////////////////////////////////////////////////////////
	private void setPasswordForSelectedScannerDevice(String str){
		// Sets the password on the selected device, or row 0 if none is selected, and saves it at
		// once; null clears the stored password.
		PFUSSDevice sd = getUISelectScannerDevice();
		if( sd != null ){
			sd.setPassword( str );
			// passwordを保存
			saveDevice( sd );
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャナ検索
	///////////////////////////////////////////////////////////////////////////
	private int searchDevice() {
		// Starts a library search. A search status of 0 starts the 3000 ms wait and shows the
		// spinner; any other status goes straight to the not-found state with no wait. The return
		// value is always 0.
		m_ssControl.search();
		if( m_ssControl.getSearchStatus() == 0 ){
			eraseProgressBar(SEARCH_TIME_OUT);
			waitDialogSearch( true );
		}
		else{
			// エラー時
			waitDialogSearch(false);
			setUIScannerNotFound();
		}
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャナ接続
	///////////////////////////////////////////////////////////////////////////
	private int connectScanDevice() {
		// Connects the selected device, or row 0 as fallback; a connect status of -1 clears the
		// connecting mark at once instead of waiting for the timer. An empty list makes it do
		// nothing.
		PFUSSDevice sd = getUISelectScannerDevice();
		if( sd != null )
		{
			m_ssControl.connect( sd );
			if( m_ssControl.getConnectStatus() == -1 )
				waitDialogConnect( false );
		}
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャナ切断
	///////////////////////////////////////////////////////////////////////////
	private int disconnectScanDevice() {
		// Always returns 0; the disconnect result comes back later through the receiver as
		// uiDisconnect.
		m_ssControl.disconnect();
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャナの切替
	///////////////////////////////////////////////////////////////////////////
	private void disconnectToConnectScanDevice(PFUSSDevice sd) {
		// Disables scanning and starts the connect wait before asking for the new connection;
		// uiConnect or the timer later settles the row state.
		m_scanButton.setEnabled( false );
		waitDialogConnect( true );
		m_ssControl.connect( sd );
	}
	///////////////////////////////////////////////////////////////////////////
	// 再スキャン
	///////////////////////////////////////////////////////////////////////////
	private int continueScanDevice() {
		// Status 0xA004 is the value rcvPFUDeviceStatusError maps to the waiting-for-next-sheet
		// status; in that state, unless isScanEndForix1500 is true, the continue prompt is shown
		// again instead of resuming. The return value is always 0.
		PdLog.i( "Info/getCurrentStatus()=" + m_ssControl.getCurrentStatus() );
		// 次の原稿待ち状態の場合は継続確認ダイアログを表示
		if( !m_ssControl.isScanEndForix1500() && m_ssControl.getCurrentStatus() == 0xA004 )
			showMsgDialog( MSG_NO_SCAN_SET_TO_NEXT );
		else
			m_ssControl.continueScan();
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャン終了(完了)
	///////////////////////////////////////////////////////////////////////////
	private int completeScanDevice()
	{
		// Clears the keep-screen-on flag that execScannerButton set, then stops the scan. Only
		// JPEG finishes here at once through uiCompleteScanning; PDF is left to later handling of
		// the stop.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_ssControl.stopScan();
		if( getUIFileTypeSelect() == 0 ){
			uiCompleteScanning();
		}
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャン済みのマルチフィードページを削除して継続
	///////////////////////////////////////////////////////////////////////////
	private int deleteMultiFeedPageScanDevice()
	{
		// The multifeed page is dropped before scanning resumes, so the bad page is not kept among
		// the results.
		m_ssControl.deleteMultiFeedDetectedPage();
		m_ssControl.continueScan();
		return 0;
	}
	///////////////////////////////////////////////////////////////////////////
	// progressBar : visible or invisible
	///////////////////////////////////////////////////////////////////////////
	private void waitDialogSearch( boolean wait ){
		// スキャナ検索中
		m_progressBarSearch.setVisibility( ( wait == true ) ? View.VISIBLE : View.INVISIBLE );
	}
	/**
	 * true marks the selected row as connecting and starts the 10-second connect timer; false
	 * clears every connecting mark and cancels the timer.
	 */
	private void waitDialogConnect( boolean wait )
	{
		// リストの接続中表示を更新
		setUIConnectingScanDevice( wait );
		// 10秒間を表示としstop
		eraseConnectProgressBar( ( wait == true ) ? 10000 : 0 );
	}
	///////////////////////////////////////////////////////////////////////////
	// キャンセル待ちダイアログ
	///////////////////////////////////////////////////////////////////////////
	private void waitDialogCancel( boolean wait )
	{
		// Shows the plain wait dialog (type 2) used while a cancel is in progress. It shares
		// m_myWaitDialog with waitDialogCancelWithButton, so a false call from either method
		// erases whichever dialog is current.
		if( wait )
		{
			m_myWaitDialog = new WaitDialogTask( this, MainActivity.this, 2 );
			m_myWaitDialog.execute("");
		}
		else
		{
			if( m_myWaitDialog != null ) {
				PdLog.i(LOG_TAG, "dialog erase");
				m_myWaitDialog.erase();
				m_myWaitDialog = null;
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// キャンセルボタン付き待ちダイアログ
	///////////////////////////////////////////////////////////////////////////
	private void waitDialogCancelWithButton( boolean wait )
	{
		// Shows the scanning wait dialog with a Cancel button (type 3); its Cancel press reaches
		// waitDialogExecCancelButton.
		if( wait ) {
			// ScanningSheet
			m_myWaitDialog = new WaitDialogTask( this, MainActivity.this, 3 );
			m_myWaitDialog.execute("");
		}
		else {
			if( m_myWaitDialog != null ) {
				PdLog.i(LOG_TAG, "dialog(cancel) erase");
				m_myWaitDialog.erase();
				m_myWaitDialog = null;
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// ダイアログ"ScanningSheets"のCancelボタン押下時の動作
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void waitDialogExecCancelButton()
	{
		// Shows the plain wait dialog before sending the cancel request; uiISContinueScan and
		// execStopButton later erase it with waitDialogCancel(false).
		PdLog.i(LOG_TAG, "execCancelButton : Background = " + m_ssControl.isInterrupt());
		// Cancel button event
		waitDialogCancel(true);
		m_ssControl.cancelScan();
	}
	///////////////////////////////////////////////////////////////////////////
	// private内部参照
	///////////////////////////////////////////////////////////////////////////
	// 終了時
	private void setScannerResult(int nErrCode, String saveFolderPath, ArrayList<String> filenameList, boolean storagedInternal) {

		// 最新のファイルリストを保持して返す
		Intent intent = new Intent();

		// 情報を保持させる
		Bundle bundle = new Bundle();
		// The launching app reads the save folder, the list of file names and a flag for
		// internally stored files; the flag is sent as 1 or 0.
		bundle.putString(getString( R.string.RLF_folder), saveFolderPath);
		bundle.putStringArrayList(getString(R.string.RLF_filename), filenameList);
		bundle.putInt(getString(R.string.RLF_local_file), storagedInternal ? 1 : 0);
		intent.putExtras(bundle);

		// Error code 0 means RESULT_OK, any other code RESULT_CANCELED; both carry the same
		// extras. The shown callers pass 0 and false.
		if( nErrCode == 0 )
			setResult( RESULT_OK, intent );
		else
			setResult( RESULT_CANCELED, intent );
	}
	///////////////////////////////////////////////////////////////////////////
	// UIInterfaceをimplementsしたメンバあり
	///////////////////////////////////////////////////////////////////////////
	@Override
	public int uiGetFileType() {
		// Lets SSControl read the checked file type: 0 for JPEG, 1 for PDF.
		return getUIFileTypeSelect();
	}
	@Override
	public String uiGetSaveFolder() {
		// SSControl builds its output paths from this base folder.
		return m_strFolderPath;
	}
	@Override
	public void uiSSList(List<PFUDevice> list) {
		// Called when the library's device list changes. The file type buttons are enabled only
		// when the list has at least one scanner, and the scan button stays disabled until
		// uiConnect runs.
		String logMsg;
		if( list != null )
		{
			// スキャナがないときはファイル形式選択を無効化
			if( list.size() > 0 ) {
				m_rbJPEG.setEnabled(true);
				m_rbPDF.setEnabled(true);
			}
			else {
				m_rbJPEG.setEnabled(false);
				m_rbPDF.setEnabled(false);
			}
			m_scanButton.setEnabled(false);
			// 下記データはARRAYリスト
			m_adpDevices.setPFUDeviceList( (ArrayList) list );
			m_adpDevices.notifyDataSetChanged();
			logMsg = "rcvListOfDevicesDidChange, list count: " + list.size() + "\r\n";
		}
		else
			logMsg = "rcvListOfDevicesDidChange, list == null " + "\r\n";
		PdLog.i( LOG_TAG, logMsg );
	}
	/**
	 * Disables the scan button whatever value flag holds.
	 */
	public void uiScanButton(boolean flag) {
		if( m_scanButton != null )
			m_scanButton.setEnabled(false);
	}
	// ここで呼ばれるということは連続スキャンの確認か中断確認
	public void uiISContinueScan(){
		// The scan has stopped to wait. With the cancel flag set, the cancel wait dialog is
		// closed, the flag is reset and the cancel prompt is shown; otherwise the scanning dialog
		// is closed and the continue-or-finish prompt is shown.
		if( m_ssControl.isScanCancel() ){
			waitDialogCancel( false );
			m_ssControl.setScanCancel( false );
			showMsgDialog( MSG_NO_SCAN_CANCEL );
		}
		else {
			waitDialogCancelWithButton( false );
			showMsgDialog(MSG_NO_SCAN_SET_TO_NEXT);
		}
	}
	/**
	 * Handled like a lost connection: the scanning dialog is closed and every row is marked
	 * disconnected. The network error dialog replaces any open message dialog unless the app is
	 * interrupted.
	 */
	public void uiPowerOff() {
		// 電源OFFは切断と同じ処理
		waitDialogCancelWithButton( false );
		setUIAllDisconnectedScanDevice();
		if( !m_ssControl.isInterrupt() ) {
			// 他のダイアログを消去
			if (m_newFragment != null) {
				m_newFragment.dismiss();
				m_newFragment = null;
			}
			showMsgDialog(MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION);
		}
	}
	// マルチフィード検出時
	public void uiMultiFeedDetected(){
		// 継続と終了の確認
		waitDialogCancelWithButton( false );
		// The multifeed prompt's Continue button drops the bad page and resumes; its other button
		// finishes the scan.
		showMsgDialog( MSG_NO_STATUS_PAUSED_FOR_MULTIFEED );
	}
	/**
	 * Cancels the connect timer first so it cannot clear the mark later, then marks every selected
	 * row connected and enables scanning. The device name is stored for automatic reconnects after
	 * the next search or restart.
	 */
	public void uiConnect() {
		// エラーなく接続
		waitDialogConnect( false );
		// Selectステータスの接続
		for( int i = 0; i < m_adpDevices.getCount(); i++ ) {
			if( m_adpDevices.getItem( i ).isSelect() == true )
				m_adpDevices.getItem( i ).setConnect(true );
		}
		m_adpDevices.notifyDataSetChanged();
		// 読み取りボタンの有効設定
		m_scanButton.setEnabled(true);
		// 最後に接続したデバイス名を保持
		PFUDevice sd = getUISelectScannerDevice();
		if( sd != null ){
			setLastDeviceName( sd.getDeviceName() );
		}
	}
	/**
	 * Marks every row disconnected and disables the scan button.
	 */
	public void uiDisconnect(){
		setUIAllDisconnectedScanDevice();
		// 読み取りボタンの無効設定
		m_scanButton.setEnabled(false);
	}
	/**
	 * A failed connection also deletes the stored last-device name, so the next search does not
	 * reconnect to it on its own.
	 */
	public void uiConnectError(int nErrorCode){
		waitDialogConnect( false );
		deleteLastConnectDevice();
		rcvPFUDeviceFailToConnect( nErrorCode );
	}
	/**
	 * The scanning dialog is closed before the error is mapped to a message.
	 */
	public void uiScanError(int nErrorCode){
		waitDialogCancelWithButton( false );
		rcvSSDeviceDidErrorDuringScan( nErrorCode );
	}
	/**
	 * Called for each scanned sheet. It closes any open message dialog and opens a new scanning
	 * dialog, then updates its title with the sheet count.
	 */
	public void uiScanning(int count){
		// 他のダイアログを消去
		if (m_newFragment != null) {
			m_newFragment.dismiss();
			m_newFragment = null;
		}
		// SCANNING SHEETS1...2...
		waitDialogCancelWithButton( true );
		uiSetScanCount(count);
	}
	/**
	 * Moves the scan files into place for the current folder mode, reports the save path and file
	 * names to the launching app when it asked for results, and closes the screen.
	 */
	public void uiCompleteScanning(){
		m_ssControl.renameScanData( m_choice, m_strFolderPath );
		// RemoteLinkFile連携
		if( m_rlfUpload )
			setScannerResult( 0, m_strSavePath, m_ssControl.getScanFileName(), false );
		finish();
	}
	/**
	 * A count of 0 or less leaves the title unchanged. For a count of 3 the title becomes the
	 * execute_scanner text, a newline, then "3" followed by the paper_count text.
	 */
	public void uiSetScanCount(int count){
		if( count > 0 )
		{
			WaitDialogTask.setTitleMessages( String.format("%s \n%d%s",
					getString(R.string.execute_scanner), count, getString(R.string.paper_count)));
		}
	}
	/**
	 * Keeps the screen on for the whole scan; completeScanDevice clears the flag again.
	 */
	public void execScannerButton() {
		// スキャン処理時に画面消灯を防ぐ
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 保存フォルダを作成
		String sFullPath = m_ssControl.createSaveFolder( m_strFolderPath );
		if( m_choice == 0 )
			m_strSavePath = sFullPath;
		else
			m_strSavePath = m_strFolderPath;

		// カウンタ初期化
		m_ssControl.setScanCount(0);
		// All three counters are reset before startScan, so the completion message and the
		// doNegativeClick checks count only this scan.
		m_ssControl.setScanPageCount(0);
		m_ssControl.setScanFileCount(0);
		// 読み取り実行
		m_ssControl.startScan(getUIFileTypeSelect(), sFullPath );
	}
	public void deleteLastConnectDevice(){
		// DB削除
		deleteLastDeviceName();
	}
	///////////////////////////////////////////////////////////////////////////
	// dialogのボタン押下時の動作
	///////////////////////////////////////////////////////////////////////////
	public void execStopButton() {
		// Clears the cancel wait dialog and the cancel flag, then asks whether to continue or to
		// stop.
		waitDialogCancel(false);
		m_ssControl.setScanCancel(false);
		showMsgDialog(MSG_NO_SCAN_CANCEL);
	}

	/**
	 * Ends the scan as complete, which for JPEG also closes the screen.
	 */
	public void execEndScanButton() {
		waitDialogCancelWithButton(false);
		// complete scanning
		completeScanDevice();
	}
	/**
	 * A cancelled scan is stopped first and its data deleted afterwards.
	 */
	public void execCancelButton(){
		// スキャンキャンセル時
		m_ssControl.stopScan();
		m_ssControl.deleteScanData();
	}
	///////////////////////////////////////////////////////////////////////////
	// showMsgDialog
	///////////////////////////////////////////////////////////////////////////
	public void showMsgDialog( int id ) {
		// Builds the title, message and button labels for the id, then shows them in a single
		// non-cancelable dialog whose id comes back to doPositiveClick or doNegativeClick. Labels
		// left empty carry the empty string to the fragment. posButtonStyle is 1 unless a case
		// sets 2.
		String title = "";
		String message = "";
		String posName = "";
		String negName = "";
		int posButtonStyle = 1;

		switch( id ) {
		case MSG_NO_SCAN_COMPLETE:
		{
			title = getString( R.string.title_info );
			// Automatic mode shows the automatic label; otherwise the last folder name of
			// m_strSavePath is shown.
			String folderName = m_choice == 0 ? getString( R.string.rb_auto ) :
				Utils.getFolderNameForFullPath( m_strSavePath );
			// For example, 2 files and 5 pages give "2" + msg_scan_complete1 + "5" +
			// msg_scan_complete2 + msg_scan_complete3, a blank line, the save_folder label with
			// the folder name in brackets, then the converted save path.
			message = m_ssControl.getScanFileCount() +
						getString(R.string.msg_scan_complete1) +
						m_ssControl.getScanPageCount() +
						getString(R.string.msg_scan_complete2) +
						getString( R.string.msg_scan_complete3 ) +
						"\n\n" +
						getString(R.string.save_folder) +
						"(" + folderName + ")\n" +
						Utils.convertInternalStoragePathToInternalStorage( m_strSavePath );
			// The positive button, which returns the results, appears only when the launching app
			// asked for them.
			if( m_rlfUpload ) {
				posName = getString(R.string.button_savedevice);
			}
			negName = getString(R.string.button_complete);
			break;
		}
		case MSG_NO_SCAN_SET_TO_NEXT:
			title = getString(R.string.title_msg);
			// The message shows only the page count so far followed by the paper_count text.
			message = m_ssControl.getScanPageCount() + getString( R.string.paper_count );
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_complete);
			posButtonStyle = 2;
			break;
		case MSG_NO_SCAN_CANCEL:
			title = getString(R.string.title_info);
			message = getString(R.string.msg_scan_cancel);
			// The page count line is added only when at least one page has been scanned.
			if( m_ssControl.getScanPageCount() > 0 )
				message += ("\n" + m_ssControl.getScanPageCount() + getString( R.string.paper_count ));
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_DISCONTINUED:
			// スキャン中断ダイアログ
			title = getString(R.string.title_info);
			message = getString(R.string.msg_scan_cancel);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_DELETE_FILES:
			// REMOVE FILES?
			title = getString(R.string.title_error);
			message = getString(R.string.msg_delete_files);
			posName = getString(R.string.button_ok);
			negName = getString(R.string.button_cancel);
			break;
		case MSG_NO_SCAN_DELETE_FILES_COMPLETE:
			// DELETED SUCCESSFULLY
			title = getString(R.string.title_info);
			message = getString(R.string.msg_delete_files_complete);
			posName = getString(R.string.button_ok);
			break;
		case MSG_NO_CONNECT_ERROR_DEVICE_USED:
			// CANNOT CONNECT
			title = getString(R.string.title_comm_error);
			message = getString(R.string.msg_device_used);
			negName = getString(R.string.button_ok);
			posButtonStyle = 1;
			break;
		case MSG_NO_CONNECT_ERROR_WRONG_PASSWORD:
		case MSG_NO_CONNECT_ERROR_INVALID_PASSWORD:
		{
			// wrong password
			title = getString(R.string.title_error);
			message = getString(R.string.msg_wrong_password);
			posName = getString(R.string.button_ok);
			negName = "";
			break;
		}
		case MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION:
			title = getString(R.string.title_comm_error);
			message = getString(R.string.msg_bad_network_connection);
			negName = getString(R.string.button_ok);
			posButtonStyle = 1;
			break;
		case MSG_NO_CONNECT_ERROR_UNEXPECTED_SW_ERROR:
			title = getString(R.string.title_comm_error);
			message = getString(R.string.msg_unexpected_sw_error1) + getString(R.string.msg_unexpected_sw_error2);
			negName = getString(R.string.button_ok);
			posButtonStyle = 1;
			break;
		case MSG_NO_SCAN_ERROR_ERR_A3_CARRIER_SHEET_DETECTED:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_A3_carrier_sheet_detected);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 1;
			break;
		case MSG_NO_SCAN_ERROR_ERR_ALL_BLANK_PAPER:
			// 継続・終了
			title = getString(R.string.title_msg);
			message = getString(R.string.msg_all_blank_paper);
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_EMERGENCY_STOP:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_emergency_stop);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 1;
			break;
		case MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_SW_ERROR:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_unexpected_sw_error1) + getString(R.string.msg_unexpected_sw_error2);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 1;
			break;
		case MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_HW_ERROR:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_unexpected_hw_error1) + getString(R.string.msg_unexpected_hw_error2);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 1;
			break;
		case MSG_NO_SCAN_ERROR_ERR_PAPER_JAM:
			// 原稿つまり
			title = getString(R.string.title_msg);
			message = getString(R.string.msg_paper_jam);
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 2;
			break;
		case MSG_NO_SCAN_ERROR_ERR_TOP_COVER_OPEN:
			title = getString(R.string.title_msg);
			message = getString(R.string.msg_top_cover_open);
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 2;
			break;
		case MSG_NO_SCAN_ERROR_ERR_DOCUMENT_FEEDER_EMPTY:
			// CHECK PAPER
			title = getString(R.string.title_msg);
			message = getString(R.string.msg_document_feeder_empty);
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			posButtonStyle = 2;
			break;
		case MSG_NO_SCAN_ERROR_ERR_INVALID_SAVE_FOLDER:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_invalid_save_folder);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_NOT_ENOUGH_MEMORY:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_no_memory);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_NO_DISK_SPACE:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_no_disk_space);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_FILE_SIZE_LIMIT:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_file_size_limit);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_BAD_NETWORK_CONNECTION:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_bad_network_connection);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_SAVE_IMAGE:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_save_image);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_SCAN_ERROR_ERR_BATTERY_TEMPERATURE:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_battery_temperature);
			negName = getString(R.string.button_discontinue);
			break;
		// These status ids have no text of their own; the message ends with " :" and the decimal
		// id, for example " :8193" for MSG_NO_STATUS_DISCONNECTED.
		case MSG_NO_STATUS_DISCONNECTED:
		case MSG_NO_STATUS_DISCONNECTING:
		case MSG_NO_STATUS_CONNECTED:
		case MSG_NO_STATUS_ATTEMPTING_CONNECTION:
		case MSG_NO_STATUS_SCANNING:
			// MSG_NO_STATUS_*
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_unknown_error) + " :" + id;
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_STATUS_PAUSED_FOR_ERROR:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_unknown_error) + " :" + id;
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_STATUS_PAUSED_FOR_MULTIFEED:
			title = getString(R.string.title_msg);
			message = getString(R.string.msg_scan_multifeed);
			posName = getString(R.string.button_continue);
			negName = getString(R.string.button_discontinue);
			break;
		case MSG_NO_OTHER_ERROR:
		// Every id without a case, such as the SSDevice API ids, gets the generic error text with
		// its decimal id.
		default:
			title = getString(R.string.title_scan_error);
			message = getString(R.string.msg_unknown_error) + " :" + id;
			negName = getString(R.string.button_discontinue);
			break;
		}

		// Nothing is shown while the activity is finishing. The old message dialog is dismissed
		// before the interrupt check, so an interrupt can leave no dialog open at all.
		if( !isFinishing() ) {
			// 他のダイアログを消去
			if (m_newFragment != null) {
				m_newFragment.dismiss();
				m_newFragment = null;
			}
			if (!m_ssControl.isInterrupt()) {
				// INTERRUPT発生時はスキップ
				m_newFragment = MyAlertDialogFragment.newInstance(title, message, posName, negName, id, posButtonStyle);
				m_newFragment.setDialogListener(this);
				m_newFragment.setCancelable(false);
				m_newFragment.show(getFragmentManager(), "dialog");
			}
		}
		PdLog.i(LOG_TAG, "showMsgDialog");
	}
	///////////////////////////////////////////////////////////////////////////
	// for password
	///////////////////////////////////////////////////////////////////////////
	public void showInputPasswordDialog( String strDeviceName, String strMessage ) {
		// The password fragment is not stored in m_newFragment, so showMsgDialog does not dismiss
		// it; strMessage is the extra line under the prompt, such as the wrong-password text.
		String message = getString(R.string.msg_input_password);
		String posName = getString(R.string.button_ok);
		String negName = getString(R.string.button_cancel);

		if( !m_ssControl.isInterrupt() )			// INTERRUPT発生時はスキップ
		{
			InputPasswordDialogFragment newFragment = InputPasswordDialogFragment.newInstance( message, strMessage, posName, negName );
			newFragment.setDialogListener(this);
			newFragment.setCancelable(false);
			newFragment.show(getFragmentManager(), "dialog");
		}
		PdLog.i(LOG_TAG, "showInputPasswordDialog");
	}
	///////////////////////////////////////////////////////////////////////////
	// DialogListenerをimplementsしたメンバ
	///////////////////////////////////////////////////////////////////////////
	public void doPositiveClick( int id ) {
		// Routes the positive button by dialog id; ids without a case do nothing.
		switch( id ){
		default:
			break;
		case MSG_NO_CONNECT_ERROR_WRONG_PASSWORD:
		case MSG_NO_CONNECT_ERROR_INVALID_PASSWORD:
			// パスワード入力
			PFUSSDevice sd = getUISelectScannerDevice();
			// Opens the password prompt for the selected device; its answer comes back through
			// doSetPassword or doCancelPassword.
			showInputPasswordDialog( sd.getDeviceName(), "" );
			break;
		case MSG_NO_SCAN_DELETE_FILES:
			// The scan data is deleted before the confirmation is shown, so the confirmation
			// follows a finished delete.
			m_ssControl.deleteScanData();
			// REMOVED SUCCESSFULLY
			showMsgDialog( MSG_NO_SCAN_DELETE_FILES_COMPLETE );
			break;
		case MSG_NO_SCAN_COMPLETE:
			// RemoteLinkFile連携
			if( m_rlfUpload ) {
				// Same result handling as uiCompleteScanning, without the rename step.
				setScannerResult( 0, m_strSavePath, m_ssControl.getScanFileName(), false );
			}
			finish();
			break;
		// Every continue-type prompt resumes through continueScanDevice, which may ask again when
		// the scanner is waiting for the next sheet.
		case MSG_NO_SCAN_SET_TO_NEXT:
		case MSG_NO_SCAN_CANCEL:
		case MSG_NO_SCAN_ERROR_ERR_ALL_BLANK_PAPER:
		case MSG_NO_SCAN_ERROR_ERR_PAPER_JAM:
		case MSG_NO_SCAN_ERROR_ERR_TOP_COVER_OPEN:
		case MSG_NO_SCAN_ERROR_ERR_DOCUMENT_FEEDER_EMPTY:
			// 継続スキャン
			continueScanDevice();
			break;
		case MSG_NO_STATUS_PAUSED_FOR_MULTIFEED:
			// 削除→継続とする
			deleteMultiFeedPageScanDevice();
			break;
		}
	}
	public void doNegativeClick( int id ) {
		switch( id ) {
		default:
			// Any id without a case ends the scan: with at least one file it completes normally,
			// otherwise the scan is stopped and its data deleted.
			if( m_ssControl.getScanFileCount() > 0) {
				PdLog.i(LOG_TAG, "Scanning terminate(1)!! fileCount=" + m_ssControl.getScanFileCount());
				completeScanDevice();
			}
			else {
				PdLog.i(LOG_TAG, "Scanning terminate(2)!!");
				m_ssControl.stopScan();
				m_ssControl.deleteScanData();	// スキャンデータを削除
			}
			break;
		// Declining the password prompt does nothing; the device keeps its current connect state.
		case MSG_NO_CONNECT_ERROR_WRONG_PASSWORD:
		case MSG_NO_CONNECT_ERROR_INVALID_PASSWORD:
			break;
		case MSG_NO_CONNECT_ERROR_DEVICE_USED:
		case MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION:
		case MSG_NO_CONNECT_ERROR_UNEXPECTED_SW_ERROR:
			// SETTING ALL OF SCANNERS TO DISCONNECTED STATUS
			setUIAllDisconnectedScanDevice();
			break;
		case MSG_NO_STATUS_PAUSED_FOR_MULTIFEED:
			// 削除しない場合は完了
			completeScanDevice();
			break;
		case MSG_NO_SCAN_DISCONTINUED:
			// Finishes only when files exist; with none, the dialog just closes.
			if( m_ssControl.getScanFileCount() > 0) {
				PdLog.i(LOG_TAG, "SCAN_DISCONTINUED fileCount=" + m_ssControl.getScanFileCount());
				uiCompleteScanning();
			}
			break;
		case MSG_NO_SCAN_SET_TO_NEXT:
			// Choosing to finish at the continue prompt completes the scan.
			completeScanDevice();
			break;
		case MSG_NO_SCAN_DELETE_FILES:
			// Declining deletion keeps the files and moves them into place for the current folder
			// mode.
			m_ssControl.renameScanData( m_choice, m_strFolderPath );
			break;
		case MSG_NO_SCAN_COMPLETE:
			// Closes the screen without calling setScannerResult.
			finish();
			break;
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// パスワード入力ダイアログの結果
	///////////////////////////////////////////////////////////////////////////
	public void doSetPassword( String password ){
		// Logs only whether a password was given, never its value.
		PdLog.i( LOG_TAG, "password set=" + ( password != null && password.length() > 0 ) );
		// SET PASSWORD
		if( password != null && password.length() > 0 ) {
			// パスワード有のケース
			setPasswordForSelectedScannerDevice( password );
			// A non-empty password is saved with the device and the connect wait is started; an
			// empty or null password clears the stored one and connects with no connecting mark or
			// timer.
			waitDialogConnect( true );
		}
		else
			// パスワード無のケース
			setPasswordForSelectedScannerDevice( null );
		// パスワードの設定を行い、接続を試みる
		connectScanDevice();
	}
	public void doCancelPassword( String password ) {
		// クリア
		setPasswordForSelectedScannerDevice( null );
		// パスワード入力がキャンセルされた場合は、初期状態に戻す
		setUIAllDisconnectedScanDevice();
	}
	///////////////////////////////////////////////////////////////////////////
	// 接続失敗時のエラー処理
	///////////////////////////////////////////////////////////////////////////
	private void rcvPFUDeviceFailToConnect(int nErrorCode){
		// Maps library connect-failure codes to dialogs: 1 device in use, 4 network, 5 software
		// error, and any other code the generic error. Code 2 opens the password prompt with the
		// wrong-password note and leaves msg at 0, so no message dialog follows.
		PdLog.i(LOG_TAG, "rcvPFUDeviceFailToConnect() error=" + nErrorCode);
		if( !m_ssControl.isInterrupt() )
		{
			int msg = 0;
			switch( nErrorCode ) {
			case 1:
				msg = MSG_NO_CONNECT_ERROR_DEVICE_USED;
				break;
			case 2:
				// パスワード再入力
				showInputPasswordDialog(getUISelectScannerDevice().getDeviceName(), getString(R.string.msg_wrong_password));
				break;
			case 4:
				msg = MSG_NO_CONNECT_ERROR_BAD_NETWORK_CONNECTION;
				break;
			case 5:
				msg = MSG_NO_CONNECT_ERROR_UNEXPECTED_SW_ERROR;
				break;
			default:
				msg = MSG_NO_OTHER_ERROR;
				break;
			}
			// 表示は他のID(key)のダイアログと同じ
			if( msg != 0 )
				showMsgDialog( msg );
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// スキャン中エラーから発生したメッセージ
	///////////////////////////////////////////////////////////////////////////
	private void rcvSSDeviceDidErrorDuringScan( int error ){
		PdLog.i(LOG_TAG, "rcvSSDeviceDidErrorDuringScan() error: " + error);
		if( !m_ssControl.isInterrupt() )
		{
			int msg = 0;
			// Codes 0x100 and 0x101 are the unexpected software and hardware errors; codes 1 to
			// 0x11 map one to one where a case exists, and 11 and 15 to 17, like every code
			// outside both ranges, give the generic error. For example, 3 gives the feeder-empty
			// prompt.
			if( 0x100 <= error && error <= 0x101 ) {
				switch (error) {
				case 0x100:
					msg = MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_SW_ERROR;
					break;
				case 0x101:
					msg = MSG_NO_SCAN_ERROR_ERR_UNEXPECTED_HW_ERROR;
					break;
				default:
					msg = MSG_NO_OTHER_ERROR;
					break;
				}
			}
			else if( 0x01 <= error && error <= 0x11 )
			{
				switch( error )
				{
				case 1:
					msg = MSG_NO_SCAN_ERROR_ERR_PAPER_JAM;
					break;
				case 2:
					msg = MSG_NO_SCAN_ERROR_ERR_TOP_COVER_OPEN;
					break;
				case 3:
					msg = MSG_NO_SCAN_ERROR_ERR_DOCUMENT_FEEDER_EMPTY;
					break;
				case 4:
					msg = MSG_NO_SCAN_ERROR_ERR_INVALID_SAVE_FOLDER;
					break;
				case 5:
					msg = MSG_NO_SCAN_ERROR_ERR_NOT_ENOUGH_MEMORY;
					break;
				case 6:
					msg = MSG_NO_SCAN_ERROR_ERR_NO_DISK_SPACE;
					break;
				case 7:
					msg = MSG_NO_SCAN_ERROR_ERR_FILE_SIZE_LIMIT;
					break;
				case 8:
					msg = MSG_NO_SCAN_ERROR_ERR_BAD_NETWORK_CONNECTION;
					break;
				case 9:
					msg = MSG_NO_SCAN_ERROR_ERR_A3_CARRIER_SHEET_DETECTED;
					break;
				case 10:
					msg = MSG_NO_SCAN_ERROR_ERR_SAVE_IMAGE;
					break;
				case 12:
					msg = MSG_NO_SCAN_ERROR_ERR_ALL_BLANK_PAPER;
					break;
				case 13:
					msg = MSG_NO_SCAN_ERROR_ERR_EMERGENCY_STOP;
					break;
				case 14:
					msg = MSG_NO_SCAN_ERROR_ERR_BATTERY_TEMPERATURE;
					break;
				default:
					msg = MSG_NO_OTHER_ERROR;
					break;
				}
			}
			else
				msg = MSG_NO_OTHER_ERROR;

			// 表示は他のID(key)のダイアログと同じ
			if( msg != 0 )
				showMsgDialog( msg );
		}
	}
	/////////////////////////////
	// スキャナのステータスを判定
	/////////////////////////////
	private void rcvPFUDeviceStatusError( int nErrorCode ) {
		// 待ちダイアログ消去
		waitDialogCancelWithButton( false );
		// The scanning dialog is closed even when the app is interrupted; the status mapping and
		// dialog are skipped then. For example, 0xA002 gives the multifeed prompt, and any
		// unlisted status gives the generic error.
		if( !m_ssControl.isInterrupt() ) {
			int msg = 0;
			switch (nErrorCode) {
			case 0x1001:
				msg = MSG_NO_STATUS_DISCONNECTED;
				break;
			case 0x1002:
				msg = MSG_NO_STATUS_DISCONNECTING;
				break;
			case 0x1003:
				msg = MSG_NO_STATUS_CONNECTED;
				break;
			case 0x1004:
				msg = MSG_NO_STATUS_ATTEMPTING_CONNECTION;
				break;
			case 0xA001:
				msg = MSG_NO_STATUS_SCANNING;
				break;
			case 0xA002:
				msg = MSG_NO_STATUS_PAUSED_FOR_MULTIFEED;
				break;
			case 0xA003:
				msg = MSG_NO_STATUS_PAUSED_FOR_ERROR;
				break;
			case 0xA004:
				msg = MSG_NO_STATUS_PAUSED_FOR_WAITINGSCAN;
				break;
			default:
				msg = MSG_NO_OTHER_ERROR;
				break;
			}
			if( msg != 0 )
				showMsgDialog( msg );
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// APIエラーの判定
	///////////////////////////////////////////////////////////////////////////
	private void rcvPFUDeviceAPIError( int nErrorCode ) {
		// 待ちダイアログ消去
		waitDialogCancelWithButton( false );
		// A code of 0 leaves msg at 0, so no dialog is shown; any other code, listed or not, ends
		// in the generic error text because showMsgDialog has no cases for the SSDevice ids.
		if( !m_ssControl.isInterrupt() ){
			int msg = 0;
			if( nErrorCode != 0 )
			{
				switch( nErrorCode )
				{
				case 0xA001:
					msg = MSG_NO_SSDEVICEERR_OTHERDEVICECONNECTED;
					break;
				case 0xA002:
					msg = MSG_NO_SSDEVICEERR_PARAMERR;
					break;
				case 0xA003:
					msg = MSG_NO_SSDEVICEERR_DEVICE_NOT_CONNECTED;
					break;
				case 0xA004:
					msg = MSG_NO_SSDEVICEERR_SEQUENCE_ERR;
					break;
				case 0xA005:
					msg = MSG_NO_SSDEVICEERR_SCANNING_ERR;
					break;
				case 0xA006:
					msg = MSG_NO_SSDEVICEERR_INVALID_SAVE_FOLDER;
					break;
				case 0xA007:
					msg = MSG_NO_SSDEVICEERR_SAVE_PDF_FILE_ERR;
					break;
				case 0xA008:
					msg = MSG_NO_SSDEVICEERR_INVALID_PASSWORD;
					break;
				case 0xA009:
					msg = MSG_NO_SSDEVICEERR_SEARCH_DEVICE_FAIL;
					break;
				default:
					msg = MSG_NO_OTHER_ERROR;
					break;
				}
			}
			if( msg != 0 )
				showMsgDialog( msg );
		}
	}
}
