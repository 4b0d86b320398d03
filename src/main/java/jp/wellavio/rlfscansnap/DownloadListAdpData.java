/*
 * Picker row data: a File, or a null file with noSdflg set to 0 (no storage), 1 (no subfolders) or
 * 2 (parent row).
 */
package jp.wellavio.rlfscansnap;

import java.io.File;

class DownloadListAdpData {
    
    int noSdflg = 0;
    File file;
    
    public DownloadListAdpData(File file) {
        this.file = file;
    }
    
    public DownloadListAdpData(File file, int noSdflg) {
        this.file = file;
        this.noSdflg = noSdflg;
    }

}
