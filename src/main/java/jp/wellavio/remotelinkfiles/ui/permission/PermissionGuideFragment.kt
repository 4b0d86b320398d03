/*
 * Asks the user to pick a folder in the system document-tree picker and records the grant. A
 * button click builds an ACTION_OPEN_DOCUMENT_TREE intent. Its starting location is either a fixed
 * root or a location built by initOpenPath from the saved download path. onActivityResult takes a
 * persistable read/write grant, stores the folder path, the tree URI string and a permission flag
 * through PrefUtils, and then notifies the host. The listener is set in onAttach only for a
 * PermissionActivity host and is cleared in onDetach.
 */
package jp.wellavio.remotelinkfiles.ui.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.common.Consts
import jp.wellavio.remotelinkfiles.utils.PrefUtils
import jp.wellavio.remotelinkfiles.utils.SDCardUtils

/**
 * フォルダアクセス権限取得
 */
class PermissionGuideFragment : Fragment() {

    companion object {
        /**
         * フォルダ選択初期化用リクエストコード
         */
        private const val REQCODE_SELECT_DOWNLOAD_PATH_2 = 1002
    }

    /**
     * Stays null when the host is not PermissionActivity, and the safe call at the end of
     * onActivityResult then notifies nobody.
     */
    private var pListener: PermissionGetListener? = null

    /**
     * フラグメント初期化時
     * 親のアクティビティにインターフェースを実装させる
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PermissionActivity) {
            pListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_permission_guide, container, false)
    }

    override fun onViewCreated(viewGuide: View, savedInstanceState: Bundle?) {

        val button = viewGuide.findViewById<View>(R.id.button)

        button.setOnClickListener {
            // フォルダのアクセス権限をもらう
            permissionFile()
        }

        // アプリのルートにアクセス権限をもらわないといけない場合はメッセージを変更
        if (PrefUtils.loadNotAccessDir(context)) {
            // The alternate text is used when the flag says access to the app root is needed.
            val message = viewGuide.findViewById<TextView>(R.id.message)
            message.setText(R.string.file_permission_dialog_message_not_access)
        }

    }

    /**
     * ファイルアクセスの許可をもらう
     */
    private fun permissionFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // 読み書きパーミッションを取得
        intent.flags =
            (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // With the flag set, the picker starts at the fixed root. Otherwise it starts at a
        // location built from the saved download path.
        val uri = if (PrefUtils.loadNotAccessDir(context)) {
            Uri.parse(Consts.OPEN_START_USER_SETTING_ROOT);
        } else {
            Uri.parse(initOpenPath())
        }

        // If no DocumentFile can be built, the initial-URI extra is skipped and the picker opens
        // at its default location.
        DocumentFile.fromTreeUri(requireContext(), uri)?.let {
            intent.putExtra(
                DocumentsContract.EXTRA_INITIAL_URI, it.uri
            )
        }

        // The result arrives in onActivityResult under this request code.
        startActivityForResult(intent, REQCODE_SELECT_DOWNLOAD_PATH_2)
    }

    /**
     * userの外に出る興味があった場合は上位ディレクトリを初期元ディレクトリとしてuriを生成する
     * @return 初期表示するディレクトリのuri文字列
     */
    private fun initOpenPath(): String {

        // The !! on the next line throws if no download path has been saved.
        val uri = PrefUtils.loadDownloadPath(context)

        // Removes the external storage root to leave the relative part, e.g. with root
        // "/storage/emulated/0", "/storage/emulated/0/Download/My Files" becomes "/Download/My
        // Files".
        val shortPath = uri!!.replace(Environment.getExternalStorageDirectory().path, "")
        var selected = shortPath
        try {
            // URLEncoder does form encoding, turning "/" into %2F and a space into "+", e.g.
            // "/Download/My Files" becomes "%2FDownload%2FMy+Files".
            selected = URLEncoder.encode(shortPath, "UTF-8") // selectedはなるべく短いがゆえに同じ表記になるケースあり

            // "/"が%2Fに、" "が%20に、日本語がそのままになるときもあり。
            //  %2Fは"/"に、+は%20に変換しないと同じディレクトリとみなされない。
            if (selected.contains("+")) {
                // A literal "+" in the path is encoded as %2B, so every "+" here came from a
                // space. Replacing it gives "%2FDownload%2FMy%20Files".
                selected = selected.replace("+", "%20")
            }
        } catch (e: UnsupportedEncodingException) {
            // If encoding fails, selected keeps the unencoded relative path.
            e.printStackTrace()
        }

        return Consts.OPEN_START_USER_SETTING_ROOT + selected
    }


    /**
     * フォルダを選択した後のコールバック
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data インテントデータ
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQCODE_SELECT_DOWNLOAD_PATH_2) {

            // A null intent, as when the picker is cancelled, returns without saving anything.
            if (data == null) {
                if (!PrefUtils.loadFilePermission(context)) {
                    // データがnullのときは戻ってきたときになにもしない
                    PermissionActivity()
                }
                return
            }

            // Only RESULT_OK is saved. Any other result that carries data is ignored.
            if (resultCode == Activity.RESULT_OK) {
                val uriTree = data.data ?: return

                // A persistable grant keeps access to the tree after the app restarts, not just
                // for this session.
                val contentResolver = requireContext().contentResolver
                // 二重で権限をもらう(ディレクトリはあるはず)
                contentResolver.takePersistableUriPermission(
                    uriTree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                // If this is null, the download path is left unchanged, but the tree URI and
                // permission flag are still saved below.
                val doc = DocumentFile.fromTreeUri(requireContext(), uriTree)

                doc?.let {
                    // The path string from SDCardUtils becomes the saved download path that
                    // initOpenPath reads on the next visit.
                    val uri = SDCardUtils.getSDPathFromUri(context, doc.uri)

                    PrefUtils.saveDownloadPath(context, uri)
                }

                // のちにuriを使ってimportするのでuriを保存
                // DocumentFileとして保存
                PrefUtils.saveDownloadFileAsDocumentFile(context, uriTree.toString())

                // ファイルアクセスの許可をSharedPreferenceに保存
                PrefUtils.saveFilePermission(context, true)

                // PermissionActivity responds by opening TopActivity and finishing.
                pListener?.onFolderSelected()
            }

        }
    }

    /**
     * フラグメントが破棄されたときの処理
     */
    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops later results from calling into a detached activity.
        pListener = null
    }
}
