/*
 * Holds the list of shared item strings on top of the version field inherited from ShareVersion.
 */
package jp.wellavio.remotelinkfiles.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareItems extends ShareVersion implements Serializable{

    public List<String> items = new ArrayList<>();

    public ShareItems(List<String> items) {
        this.items = items;
    }
}
