/*
 * Holds the mutable state of one file-explorer view: session, current directory and tag, display
 * and sort settings, filter, selection and copy lists, and connection state. Integer constants
 * define the values for editMode, tileSize, sortMode and connectState. The fields start at no
 * editing, medium tiles, name sort ascending and unconnected. All fields are public and are read
 * or written directly, with no synchronization.
 */
package jp.wellavio.remotelinkfiles.common;

import io.realm.Sort;

import java.util.ArrayList;

/**
 *
 * エクスプローラに関する状態保持クラス
 *
 */
public class ExplorerState {

    /**
     * 編集モード
     */
    public static final int EDIT_MODE_NONE = 0;   // 編集なし
    public static final int EDIT_MODE_SELECT = 1; // 選択中
    public static final int EDIT_MODE_COPY = 2;   // 複製選択中
    public static final int EDIT_MODE_MOVE = 3;   // 移動選択中

    /**
     * タイルサイズ
     */
    public static final int TILE_SIZE_SMALL = 0;
    public static final int TILE_SIZE_MEDIUM = 1;
    public static final int TILE_SIZE_LARGE = 2;

    /**
     * ソートモード
     */
    public static final int SORT_MODE_NAME = 0;
    public static final int SORT_MODE_DATE = 1;
    public static final int SORT_MODE_SIZE = 2;
    public static final int SORT_MODE_TAG = 3;

    /**
     * 接続状態
     *
     */
    public static final int CONNECT_STATE_UNKNOWN = -1;        // 不明
    public static final int CONNECT_STATE_CONNECTING = 0;       // 通信中　近い将来に通信中になる可能性が高い
    public static final int CONNECT_STATE_CONNECTED = 1;        // 最新の状態通信が復帰 直近多分通信している
    public static final int CONNECT_STATE_UNCONNECTED = 2;      // 通信中でない

    // 変数群
    public String session = ""; // セッション値
    public String currentDirectory = "";    // カレントディレクトリ
    public String currentTag = ""; //カレントTAG
    public boolean hideFile = true;   // 非表示ファイルを隠すかどうか
    public int editMode = EDIT_MODE_NONE;   // 編集モード値
    public int tileSize = TILE_SIZE_MEDIUM;   // ドキュメント表示数
    public int sortMode = SORT_MODE_NAME;    // ソートモード
    /**
     * Defaults to name to match SORT_MODE_NAME; the two are separate fields, so changing sortMode
     * does not update it.
     */
    public String sortBase = "name";
    public Sort sortOrder = Sort.ASCENDING;
    public String filter = "";
    /**
     * These are public lists, so any holder of this object can mutate them in place.
     */
    public ArrayList<String> selected = new ArrayList<>();  // 選択中のファイル一覧
    public ArrayList<String> copy = new ArrayList<>();  // コピー対象のファイル一覧
    public String copySrcDir = "";  // コピー元のディレクトリ
    public int connectState  = CONNECT_STATE_UNCONNECTED;    // 接続状態
    public boolean isReadOnly = false;

}
