/*
 * Stores saved login entries, shared login entries and a cached listing of remote file metadata in
 * one local SQLite file, reached through a single shared DBManager. initialize must run first: it
 * builds the inner DatabaseHelper and keeps one writable SQLiteDatabase that every later query and
 * write uses. Reads build LoginInfoDto or ContentInfoDto objects from cursor rows. Each write runs
 * in its own transaction that commits only when setTransactionSuccessful is reached, and most
 * write errors are logged through Timber instead of thrown. close releases both the database and
 * the helper.
 */
package jp.wellavio.remotelinkfiles.ui.top.data.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DBManager {
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	/**
	 * The single instance is created eagerly when the class loads, but its helper and database
	 * fields stay null until initialize runs, so any query or write before that fails with a
	 * NullPointerException.
	 */
	private static DBManager instance = new DBManager();

	private DBManager(){

	}

	public static DBManager getInstance() {
		return instance;
	}

	/**
	 * getWritableDatabase opens the file, creating it and running DatabaseHelper.onCreate on first
	 * use. Calling initialize again replaces both fields without closing the earlier helper or
	 * connection.
	 */
	public void initialize(final Context appContext) {
		helper = new DatabaseHelper(appContext);
		database = helper.getWritableDatabase();
	}

	/**
	 * Reads the held connection directly, so initialize must have been called first or database is
	 * null.
	 */
	public boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * The null checks let close be called before initialize. After close, every other method fails
	 * on the closed connection until initialize is called again.
	 */
	public void close() {
		if (database != null) {
			database.close();
		}

		if (helper != null) {
			helper.close();
		}

	}

	/**
	 *
	 * ログイン情報一覧取得
	 *
	 * @return List<LoginInfoDto>
	 */
	public ArrayList<LoginInfoDto> getLoginList() {

		ArrayList<LoginInfoDto> loginList = new ArrayList<>();

		// Any exception in this block is caught without logging, so the caller gets the rows read
		// before the failure, or an empty list.
		try {
			Cursor cursor = database.rawQuery("select ROWID,LOGIN_NAME ,HOST_NAME, USER_NAME,PASSWORD,LOGIN_ICON,AUTO_LOGIN,SESSION from LOGIN_TBL ; ",
					null);
			if (cursor.moveToFirst()) {
				do {
					LoginInfoDto dto = new LoginInfoDto();
					// ROWID is read as an int and turned into a String so it can be passed back as
					// the bind argument of getLoginInfoDto, delLogin and updateLogin.
					dto.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("ROWID"))));
					dto.setLoginName(cursor.getString(cursor.getColumnIndex("LOGIN_NAME")));
					dto.setHostName(cursor.getString(cursor.getColumnIndex("HOST_NAME")));
					dto.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
					dto.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
					dto.setLoginIcon(cursor.getInt(cursor.getColumnIndex("LOGIN_ICON")));
					dto.setAutoLogin(cursor.getInt(cursor.getColumnIndex("AUTO_LOGIN")));
					dto.setFormerSession(cursor.getString(cursor.getColumnIndex("SESSION")));
					loginList.add(dto);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		}

		return loginList;

	}

	/**
	 * Returns null when no row has this ROWID. There is no catch here, so query errors reach the
	 * caller.
	 */
	public LoginInfoDto getLoginInfoDto(String rowName) {

		LoginInfoDto dto = null;

		Cursor cursor = database.rawQuery("select ROWID,LOGIN_NAME ,HOST_NAME, USER_NAME,PASSWORD,LOGIN_ICON,AUTO_LOGIN,SESSION from LOGIN_TBL where ROWID = ? ; ",
				new String[]{rowName});
		if (cursor.moveToFirst()) {
				dto = new LoginInfoDto();
				dto.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("ROWID"))));
				dto.setLoginName(cursor.getString(cursor.getColumnIndex("LOGIN_NAME")));
				dto.setHostName(cursor.getString(cursor.getColumnIndex("HOST_NAME")));
				dto.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
				dto.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
				dto.setLoginIcon(cursor.getInt(cursor.getColumnIndex("LOGIN_ICON")));
				dto.setAutoLogin(cursor.getInt(cursor.getColumnIndex("AUTO_LOGIN")));
				dto.setFormerSession(cursor.getString(cursor.getColumnIndex("SESSION")));
		}
		cursor.close();

		return dto;

	}

	/**
	 * ログイン情報追加
	 *
	 * @param dto
	 */
	public long addLogin(LoginInfoDto dto) {

		// Stays -1 if an exception is thrown before insert returns. insert itself also returns -1
		// on a failed write, and otherwise returns the new ROWID.
		long ret = -1;
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("LOGIN_NAME", dto.getLoginName());
			values.put("HOST_NAME", dto.getHostName());
			values.put("USER_NAME", dto.getUserName());
			values.put("PASSWORD", dto.getPassword());
			values.put("LOGIN_ICON", dto.getLoginIcon());
			values.put("AUTO_LOGIN", dto.getAutoLogin());
			values.put("SESSION", dto.getFormerSession());

			ret =  database.insert("LOGIN_TBL", null, values);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}
		return ret;

	}

	/**
	 * ログイン情報削除
	 *
	 * @param rowId
	 */
	public void delLogin(String rowId) {

		// Deleting an id that matches no row removes nothing, and the caller is not told.
		database.beginTransaction();
		try {
			database.delete("LOGIN_TBL", "ROWID = ?", new String[] { rowId });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * ログイン情報更新
	 *
	 * @param dto
	 */
	public boolean updateLogin(LoginInfoDto dto) {

		database.beginTransaction();
		boolean ret = false;

		try {
			ContentValues values = new ContentValues();
			values.put("LOGIN_NAME", dto.getLoginName());
			values.put("HOST_NAME", dto.getHostName());
			values.put("USER_NAME", dto.getUserName());
			values.put("PASSWORD", dto.getPassword());
			values.put("LOGIN_ICON", dto.getLoginIcon());
			values.put("AUTO_LOGIN", dto.getAutoLogin());
			values.put("SESSION", dto.getFormerSession());

			int update = database.update("LOGIN_TBL", values, "ROWID = ?", new String[] { dto.getRowId() });

			// Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
			// back. A dto whose ROWID matches no row therefore yields false and changes nothing.
			if( update <= 0 ) {
				return ret;
			}

			ret = true;

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

		return ret;

	}

	public ArrayList<LoginInfoDto> getLoginShareList() {

		ArrayList<LoginInfoDto> loginList = new ArrayList<>();

		// Any exception is logged and caught. rowId holds SHARE_ID here, so these DTOs
		// are keyed by share id, not by LOGIN_TBL ROWID.
		try {
			Cursor cursor = database.rawQuery("select SHARE_ID,LOGIN_NAME ,HOST_NAME,AUTO_LOGIN,SHARE_TYPE from LOGIN_SHARE_TBL ; ",
					null);
			if (cursor.moveToFirst()) {
				do {
					LoginInfoDto dto = new LoginInfoDto();
					dto.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("SHARE_ID"))));
					dto.setLoginName(cursor.getString(cursor.getColumnIndex("LOGIN_NAME")));
					dto.setHostName(cursor.getString(cursor.getColumnIndex("HOST_NAME")));
					dto.setAutoLogin(cursor.getInt(cursor.getColumnIndex("AUTO_LOGIN")));
					dto.setShareType(cursor.getInt(cursor.getColumnIndex("SHARE_TYPE")));
					loginList.add(dto);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Timber.w(e);
		}

		return loginList;

	}

	/**
	 * Only the five share columns are read. The DTO's user name, password, icon and session are
	 * left at whatever LoginInfoDto sets by default.
	 */
	public LoginInfoDto getLoginShareInfoDto(String rowName) {

		LoginInfoDto dto = null;

		Cursor cursor = database.rawQuery("select SHARE_ID,LOGIN_NAME ,HOST_NAME, AUTO_LOGIN, SHARE_TYPE from LOGIN_SHARE_TBL where SHARE_ID  = ? ; ",
				new String[]{rowName});
		if (cursor.moveToFirst()) {
			dto = new LoginInfoDto();
			dto.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("SHARE_ID"))));
			dto.setLoginName(cursor.getString(cursor.getColumnIndex("LOGIN_NAME")));
			dto.setHostName(cursor.getString(cursor.getColumnIndex("HOST_NAME")));
			dto.setAutoLogin(cursor.getInt(cursor.getColumnIndex("AUTO_LOGIN")));
			dto.setShareType(cursor.getInt(cursor.getColumnIndex("SHARE_TYPE")));
		}
		cursor.close();

		return dto;

	}

	/**
	 * Returns the new SHARE_ID, or -1 when the insert fails or throws. Only name, host, auto-login
	 * flag and share type are stored for a share.
	 */
	public long addLoginShare(LoginInfoDto dto) {

		long ret = -1;
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("LOGIN_NAME", dto.getLoginName());
			values.put("HOST_NAME", dto.getHostName());
			values.put("AUTO_LOGIN", dto.getAutoLogin());
			values.put("SHARE_TYPE", dto.getShareType());

			ret =  database.insert("LOGIN_SHARE_TBL", null, values);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}
		return ret;

	}

	public void delLoginShare(String rowId) {

		database.beginTransaction();
		try {
			database.delete("LOGIN_SHARE_TBL", "SHARE_ID = ?", new String[] { rowId });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	public boolean updateLoginShare(LoginInfoDto dto) {

		database.beginTransaction();
		boolean ret = false;

		try {
			// host name and share type are kept from the stored record
			LoginInfoDto oldDto = getLoginShareInfoDto(dto.getRowId());

			// If no row has this SHARE_ID, oldDto is null and the next line throws a
			// NullPointerException. The catch logs it, and the method returns false with the
			// transaction rolled back. The lookup runs on the same connection, inside this open
			// transaction.
			ContentValues values = new ContentValues();
			values.put("LOGIN_NAME", dto.getLoginName());
			values.put("HOST_NAME", oldDto.getHostName());
			values.put("AUTO_LOGIN", dto.getAutoLogin());
			values.put("SHARE_TYPE", oldDto.getShareType());

			int update = database.update("LOGIN_SHARE_TBL", values, "SHARE_ID = ?", new String[] { dto.getRowId() });

			if( update <= 0 ) {
				return ret;
			}

			ret = true;

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

		return ret;

	}

	/**
	 *
	 * コンテンツ情報一覧取得
	 *
	 * @return List<ContentInfoDto>
	 */
	public List<ContentInfoDto> getContentList() {

		ArrayList<ContentInfoDto> list = new ArrayList<>();

		// _ID and ISDIR are selected but never copied into the DTO.
		Cursor cursor = database.rawQuery("select _ID,PATH,NAME,SIZE,TIME,USER_ID,GROUP_ID,PERMISSION,CONTENT_TYPE,ISDIR from CONTENT_TBL; ",
				null);
		if (cursor.moveToFirst()) {
			do {
				ContentInfoDto dto = new ContentInfoDto();
				dto.setPath(cursor.getString(cursor.getColumnIndex("PATH")));
				dto.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				// SIZE, USER_ID and GROUP_ID are text columns parsed back to long, for example
				// "1024" becomes 1024L. A NULL or non-numeric value makes Long.parseLong throw,
				// and with no catch here the exception reaches the caller.
				dto.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("SIZE"))));
				dto.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
				dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("USER_ID"))));
				dto.setGrpId(Long.parseLong(cursor.getString(cursor.getColumnIndex("GROUP_ID"))));
				dto.setPermission(cursor.getString(cursor.getColumnIndex("PERMISSION")));
				dto.setContentType(cursor.getInt(cursor.getColumnIndex("CONTENT_TYPE")));
				list.add(dto);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	/**
	 *
	 * コンテンツ情報一覧取得
	 *
	 * @param path パス
	 * @return List<ContentInfoDto>
	 */
	public List<ContentInfoDto> getContentList(String path) {

		ArrayList<ContentInfoDto> list = new ArrayList<>();

		// Matches PATH exactly, so "/a" returns the entries stored under "/a" but none stored
		// under "/a/b".
		Cursor cursor = database.rawQuery("select _ID,PATH,NAME,SIZE,TIME,USER_ID,GROUP_ID,PERMISSION,CONTENT_TYPE,ISDIR from CONTENT_TBL where PATH = ?; ",
				new String[]{path});
		if (cursor.moveToFirst()) {
			do {
				ContentInfoDto dto = new ContentInfoDto();
				dto.setPath(cursor.getString(cursor.getColumnIndex("PATH")));
				dto.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				dto.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("SIZE"))));
				dto.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
				dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("USER_ID"))));
				dto.setGrpId(Long.parseLong(cursor.getString(cursor.getColumnIndex("GROUP_ID"))));
				dto.setPermission(cursor.getString(cursor.getColumnIndex("PERMISSION")));
				dto.setContentType(cursor.getInt(cursor.getColumnIndex("CONTENT_TYPE")));
				list.add(dto);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;

	}

	/**
	 * コンテンツ情報取得
	 *
	 * @param path パス
	 * @param name ファイル名
	 * @return ContentInfoDto
	 */
	public ContentInfoDto getContentInfoDto(String path, String name) {

		ContentInfoDto dto = null;

		// IDX_CONTENT_PKEY is not unique, so several rows can share a path and name. moveToFirst
		// then returns just the first of them, or null when none match.
		Cursor cursor = database.rawQuery("select _ID,PATH,NAME,SIZE,TIME,USER_ID,GROUP_ID,PERMISSION,CONTENT_TYPE,ISDIR from CONTENT_TBL where PATH = ? AND NAME = ?; ",
				new String[]{path, name});
		if (cursor.moveToFirst()) {
			dto = new ContentInfoDto();
			dto.setPath(cursor.getString(cursor.getColumnIndex("PATH")));
			dto.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			dto.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("SIZE"))));
			dto.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
			dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("USER_ID"))));
			dto.setGrpId(Long.parseLong(cursor.getString(cursor.getColumnIndex("GROUP_ID"))));
			dto.setPermission(cursor.getString(cursor.getColumnIndex("PERMISSION")));
			dto.setContentType(cursor.getInt(cursor.getColumnIndex("CONTENT_TYPE")));
		}
		cursor.close();

		return dto;

	}

	/**
	 *
	 * コンテンツ情報追加
	 *
	 * @param dto コンテンツ情報DTO
	 */
	public void addContent(ContentInfoDto dto) {

		// No existing row is checked or removed first, so adding the same path and name twice
		// stores two rows.
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("PATH", dto.getPath());
			values.put("NAME", dto.getName());
			values.put("SIZE", dto.getSize());
			values.put("TIME", dto.getTime());
			values.put("USER_ID", dto.getUserId());
			values.put("GROUP_ID", dto.getGrpId());
			values.put("PERMISSION", dto.getPermission());
			values.put("CONTENT_TYPE", dto.getContentType());

			database.insert("CONTENT_TBL", null, values);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	/**
	 *
	 * コンテンツ情報一括追加
	 *
	 * @param path パス
	 * @param list コンテンツ情報DTOリスト
	 */
	public void addContentList(String path, List<ContentInfoDto> list) {

		database.beginTransaction();
		try {
			// The delete uses the path parameter, but each inserted row uses its DTO's own path.
			// For example, calling with "/a" and DTOs whose path is "/a" replaces that folder's
			// cached listing. The delete and all inserts share one transaction, so an exception
			// partway through also undoes the delete. An empty list just clears the path.
			database.delete("CONTENT_TBL", "PATH = ?", new String[] { path });

			for (ContentInfoDto dto : list) {
				ContentValues values = new ContentValues();
				values.put("PATH", dto.getPath());
				values.put("NAME", dto.getName());
				values.put("SIZE", dto.getSize());
				values.put("TIME", dto.getTime());
				values.put("USER_ID", dto.getUserId());
				values.put("GROUP_ID", dto.getGrpId());
				values.put("PERMISSION", dto.getPermission());
				values.put("CONTENT_TYPE", dto.getContentType());
				database.insert("CONTENT_TBL", null, values);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	/**
	 *
	 * コンテンツ情報削除
	 *
	 * @param path パス
	 */
	public void delContent(String path) {

		database.beginTransaction();
		try {
			// Removes only rows whose PATH equals the argument exactly; entries stored under
			// deeper paths remain.
			database.delete("CONTENT_TBL", "PATH = ?", new String[] { path });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	/**
	 *
	 * コンテンツ情報全削除
	 */
	public void truncateContent() {

		database.beginTransaction();
		try {
			// DELETE without WHERE removes every cached content row, but the login and share
			// tables are untouched.
			database.execSQL("DELETE FROM CONTENT_TBL");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

	}

	/**
	 *
	 * コンテンツ情報更新
	 *
	 * @param dto コンテンツ情報DTO
	 */
	public boolean updateContent(ContentInfoDto dto) {

		database.beginTransaction();
		boolean ret = false;

		try {
			ContentValues values = new ContentValues();
			values.put("SIZE", dto.getSize());
			values.put("TIME", dto.getTime());
			values.put("USER_ID", dto.getUserId());
			values.put("GROUP_ID", dto.getGrpId());
			values.put("PERMISSION", dto.getPermission());
			values.put("CONTENT_TYPE", dto.getContentType());

			// Path and name only select the rows; the six other columns are overwritten. Because
			// the index is not unique, every duplicate row with that path and name is updated, and
			// the count can exceed 1.
			int update = database.update("CONTENT_TBL", values, "PATH = ? AND NAME = ?",
					new String[] { dto.getPath(), dto.getName() });

			if( update <= 0 ) {
				return ret;
			}

			ret = true;

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Timber.w(e);
		} finally {
			database.endTransaction();
		}

		return ret;

	}

	/**
	 * The class is an inner (non-static) class, so each helper holds a reference to the DBManager
	 * that created it.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		// データベース名
		private static final String DATABESE_NAME = "RemoteLinkFiles.db";
		// データベースバージョン
		private static final int DATABESE_VERSION = 2;

		// テーブル作成
		// ログインテーブル
		private static final String CREATE_TABLE_LOGIN = "create table LOGIN_TBL (ROWID integer primary key autoincrement , LOGIN_NAME text not null , HOST_NAME text not null , USER_NAME text not null , PASSWORD text , LOGIN_ICON ,AUTO_LOGIN ,SESSION text );";

		// コンテンツテーブル
		private static final String CREATE_TABLE_CONTENT = "create table CONTENT_TBL (_id integer primary key autoincrement, PATH text not null, NAME text not null, SIZE text, TIME text, USER_ID text, GROUP_ID text, PERMISSION text, CONTENT_TYPE integer not null, ISDIR );";

		// インデックス作成
		// コンテンツキー
		private static final String CREATE_PKEY_CONTENT = "create index IDX_CONTENT_PKEY ON CONTENT_TBL(PATH, NAME);";

		// ログイン共有テーブル
		private static final String CREATE_TABLE_LOGIN_SHARE = "create table LOGIN_SHARE_TBL(SHARE_ID integer primary key autoincrement , LOGIN_NAME text not null , HOST_NAME text not null , AUTO_LOGIN , SHARE_TYPE );";

		public DatabaseHelper(final Context context) {
			// SQLiteOpenHelper compares version 2 with the version stored in the file. It calls
			// onCreate for a new file and onUpgrade when the stored version is lower.
			super(context, DATABESE_NAME, null, DATABESE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Runs only when the database file has no schema yet. The content index must be
			// created after CONTENT_TBL exists, which this order ensures.
			db.execSQL(CREATE_TABLE_LOGIN);
			db.execSQL(CREATE_TABLE_CONTENT);
			db.execSQL(CREATE_PKEY_CONTENT);
			db.execSQL(CREATE_TABLE_LOGIN_SHARE);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		}
	}
}
