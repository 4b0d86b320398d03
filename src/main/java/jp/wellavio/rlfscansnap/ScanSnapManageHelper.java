/*
 * Opens a local SQLite database with three tables: saved scanners holding a name and a binary
 * blob, save folders holding an integer type and a name, and the last device's name.
 * SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade when the
 * version passed in is higher than the stored one.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanSnapManageHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "scanner.db";
	public static final String SAVE_SCANNER_TABLE = "save_scanner";
	public static final String SAVE_FOLDER_TABLE = "save_folder";
	public static final String SAVE_LAST_TABLE = "last_device";
	public static final String COLUMN_SCANNER_NAME = "scannerName";
	public static final String COLUMN_SCANNER_BINARY_DATA = "scannerByteData";
	public static final String COLUMN_FOLDER_TYPE = "folderType";
	public static final String COLUMN_FOLDER_NAME = "folderName";
	
	public static final int DB_VERSION = 1;
	
	/**
	 * Each statement uses if not exists, so running it against a database that already has the
	 * table changes nothing.
	 */
	private static final String createTableStringScanner = "create table if not exists "
			+ ScanSnapManageHelper.SAVE_SCANNER_TABLE + "("
			+ "_id integer primary key autoincrement, "
			+ ScanSnapManageHelper.COLUMN_SCANNER_NAME+ " text, "
			+ ScanSnapManageHelper.COLUMN_SCANNER_BINARY_DATA + " blob)";

	private static final String createTableStringFolder = "create table if not exists "
			+ ScanSnapManageHelper.SAVE_FOLDER_TABLE + "("
			+ "_id integer primary key autoincrement, "
			+ ScanSnapManageHelper.COLUMN_FOLDER_TYPE + " integer, "
			+ ScanSnapManageHelper.COLUMN_FOLDER_NAME + " text)";

	private static final String createTableStringLastDevice = "create table if not exists "
			+ ScanSnapManageHelper.SAVE_LAST_TABLE + "("
			+ "_id integer primary key autoincrement, "
			+ ScanSnapManageHelper.COLUMN_SCANNER_NAME + " text)";	
	
	public ScanSnapManageHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableStringScanner);
		db.execSQL(createTableStringFolder);
		db.execSQL(createTableStringLastDevice);
	}

	/**
	 * Reuses the create statements, so an upgrade only adds missing tables; existing tables and
	 * rows are left unaltered, and column changes would not reach an existing database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(createTableStringScanner);
		db.execSQL(createTableStringFolder);
		db.execSQL(createTableStringLastDevice);
	}
}
