/*
 * Folder picker that lists the visible subfolders of the folder in sdFile, starting from the path
 * and choice in the intent, and lets the user move down into a subfolder or up to the parent. Each
 * move pushes the folder being left onto preDownloadPathList, but a move to the folder on top of
 * that list pops it instead, so the list behaves as a back stack. refresh rebuilds fileList and
 * the adapter for sdFile after every move, and onListItemClick maps rows onto fileList, shifted by
 * one when a parent row heads the list. The confirm button and the up arrow return sdFile with the
 * incoming choice as RESULT_OK; the cancel button, and the back key with empty history, close
 * without a result.
 */
package jp.wellavio.rlfscansnap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SDカードからダウンロードフォルダを選択するフォルダビュー
 */
public class DownloadPathActivity extends ActionBarListActivity {

    // history of visited folders for going back
    private ArrayList<String> preDownloadPathList;

    private Button bottom_deside_btn;
    private Button bottom_cancel_btn;

    /**
     * Full path of the folder on screen; every navigation step changes it, and confirm returns it.
     */
    private String sdFile;
    /**
     * After refresh this is the File for sdFile; for a short time in onListItemClick it is the
     * tapped folder instead.
     */
    private File file;

    /**
     * Visible subfolders of sdFile as filtered by refresh; list rows index into it.
     */
    private File[] fileList;
    /**
     * Choice received from the caller and sent back unchanged.
     */
    private int m_choice = 0;

    public DownloadPathActivity() {
        preDownloadPathList = new ArrayList<String>();
        sdFile = null;
        fileList = null;
        file = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_view);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        m_choice =
                extras.getInt(getString(R.string.intent_choice));
        sdFile =
                extras.getString(getString(R.string.intent_folder));
        PdLog.i("sdFile=" + sdFile);

        getSupportActionBar()
                .setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME,
                        ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_rlf);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.menu_sd));

        Toast.makeText(this,
                getText(R.string.toast_download_folder_change),
                Toast.LENGTH_LONG).show();

        refresh();

        bottom_deside_btn = findViewById(R.id.bottom_bar_download_btn1);
        bottom_deside_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirm returns the folder currently shown, not a tapped row. The toast below
                // still runs because finish only schedules the close.
                folderListTerminate(m_choice, sdFile);
                finish();
                String sdStr;
                // file holds the shown folder after refresh. It is null only if storage was never
                // mounted during refresh, and then the name is the last segment of sdFile, e.g.
                // "/a/b" gives "b".
                if (file != null) {
                    sdStr = file.getName();
                } else {
                    String tmp_sdFile = sdFile;
                    String[] s_tmpSdFile = tmp_sdFile.split("/");
                    sdStr = s_tmpSdFile[s_tmpSdFile.length-1];
                }

                Toast.makeText(DownloadPathActivity.this,
                        getText(R.string.toast_download_deside_first)
                                + sdStr
                                + getText(R.string.toast_download_deside_last),
                        Toast.LENGTH_LONG).show();
            }
        });
        bottom_cancel_btn = findViewById(R.id.bottom_bar_download_btn2);
        bottom_cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                folderListTerminate(m_choice, sdFile);
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Returns the selected folder and choice to the caller.
     */
    private void folderListTerminate(int choice, String folder) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.intent_folder), folder);
        bundle.putInt(getString(R.string.intent_choice), choice);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * Returns to the previously shown folder, or closes the screen.
     */
    private void back() {
        // Pop the most recent folder from the history and show it. With an empty history the
        // screen closes without a result.
        if (preDownloadPathList.size() > 0) {
            sdFile = preDownloadPathList.get(preDownloadPathList.size() - 1);

            preDownloadPathList.remove(preDownloadPathList.size() - 1);

            refresh();
        } else {
            finish();
        }
    }

    /**
     * Moves to the parent folder.
     */
    private void folderback() {
        // Drop the last path segment. For example, "/a/b/c" splits into "", "a", "b", "c"; the
        // builder starts from the empty first part and appends "/a" and "/b", which gives "/a/b".
        String tmp_sdFile = sdFile;
        String[] s_tmpSdFile = tmp_sdFile.split("/");
        StringBuilder b_path = new StringBuilder(s_tmpSdFile[0]);
        for (int i = 1; i < s_tmpSdFile.length -1; i++) {
            b_path.append("/" + s_tmpSdFile[i]);
        }
        String savePath = b_path.toString();
        // the parent is the last visited folder: go back in history instead
        if (preDownloadPathList.size() > 0) {
            if (savePath.compareTo(preDownloadPathList.get(preDownloadPathList.size() - 1)) == 0) {
                back();
                return;
            }
        }

        // Otherwise this is a new move, so the folder being left is pushed for a later back step.
        preDownloadPathList.add(sdFile);

        sdFile =	savePath;
        refresh();
    }

    /**
     * The back key walks the history instead of closing at once; super.onKeyDown is not called for
     * it, so only back() handles it here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PdLog.i("position=" + position);
        String path;

        // below the storage root the first row leads to the parent folder
        if (!sdFile.contentEquals(Environment.getExternalStorageDirectory().getPath())) {
            if (position == 0) {
                folderback();
                return;
            }
        }

        // Rows map onto fileList shifted by one when the parent row is present: below the root,
        // row 3 is fileList[2]. An empty fileList means the only other row is the disabled
        // placeholder, so the tap is ignored.
        if (fileList != null && fileList.length > 0) {
            if (!sdFile.contentEquals(Environment.getExternalStorageDirectory().getPath())) {
                if (position <= 0) {
                    return;
                }
                file = fileList[position - 1];
            }
            else {
                file = fileList[position];
            }
        } else {
            return;
        }

        path = sdFile + "/" + file.getName();
        // the target is the last visited folder: go back in history instead
        if (preDownloadPathList.size() > 0) {
            if (path.compareTo(preDownloadPathList.get(preDownloadPathList.size() - 1)) == 0) {
                back();
                return;
            }
        }

        // Push the folder being left, then move into the tapped one.
        preDownloadPathList.add(sdFile);

        sdFile = path;

        refresh();
    }

    @SuppressWarnings("deprecation")
    private void refresh() {

        File[] wkFileListDir;
        List<DownloadListAdpData> fileNameList;
        int cntFile = 0;

        // If external storage is not mounted, the list shows only the no-storage placeholder.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            PdLog.i("#### sdFile=" + sdFile);
            // listFiles returns null when the path is not a readable directory; that case is
            // treated as an empty folder.
            file = new File(sdFile);
            fileList = file.listFiles();

            // keep only directories that are not hidden
            if(fileList != null) {
                // Two passes: first count the entries that are not files and whose names don't
                // start with a dot, then copy them into an array of exactly that size.
                for (int i=0; i<fileList.length; i++) {
                    if((!fileList[i].isFile()) && (!fileList[i].getName().startsWith("."))) cntFile++;
                }

                wkFileListDir = new File[cntFile];
                int j = 0;
                for (int i=0; i<fileList.length; i++) {
                    if((!fileList[i].isFile())  && (!fileList[i].getName().startsWith("."))) {
                        wkFileListDir[j] = fileList[i];
                        j++;
                    }
                }
                if (j == 0) {
                    fileList = new File[0];
                }
                else {
                    fileList = wkFileListDir;
                }

            }
            else {
                fileList = new File[0];
            }

            // The action bar title is the name of the folder being shown.
            getSupportActionBar().setTitle(file.getName());

            fileNameList = new ArrayList<DownloadListAdpData>();

            // row for moving to the parent folder
            if (!sdFile.contentEquals(Environment.getExternalStorageDirectory().getPath())) {
                // Flag 2 marks the parent row. It is left out only at the storage root, which
                // matches the position shift in onListItemClick.
                fileNameList.add(new DownloadListAdpData(null, 2));
            }

            if (fileList.length > 0) {
                for (File file2 : fileList) {
                    fileNameList.add(new DownloadListAdpData(file2));
                }
            } else {
                // Flag 1 marks the "none" placeholder for a folder with no visible subfolders.
                fileNameList.add(new DownloadListAdpData(null, 1));
            }

            setListAdapter(new DownloadPathListAdapter(this, fileNameList));

        }
        else {

            // no SD card mounted
            fileNameList = new ArrayList<DownloadListAdpData>();
            // Flag 0 marks the no-storage placeholder.
            fileNameList.add(new DownloadListAdpData(null, 0));

            setListAdapter(new DownloadPathListAdapter(this, fileNameList));
        }
    }
}
