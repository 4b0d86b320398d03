/*
 * Binds a folder tile: a flip switch, a folder name and a folder view, all under a RelativeLayout
 * root. inflate creates the tile from its layout and passes it to bind. bind finds the three
 * children by id in a fixed order and returns the holder, whose public fields callers use
 * directly. The first child that cannot be found aborts binding with a NullPointerException naming
 * that id's resource.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.GenicFolderView;

public final class ListItemGenicTileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FlipImageSwitch check;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final GenicFolderView genicFolder;

  /**
   * The same object as the root; bind assigns it by casting rootView rather than searching for a
   * child.
   */
  @NonNull
  public final RelativeLayout itemTile;

  private ListItemGenicTileBinding(@NonNull RelativeLayout rootView,
      @NonNull FlipImageSwitch check, @NonNull TextView folderName,
      @NonNull GenicFolderView genicFolder, @NonNull RelativeLayout itemTile) {
    this.rootView = rootView;
    this.check = check;
    this.folderName = folderName;
    this.genicFolder = genicFolder;
    this.itemTile = itemTile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGenicTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGenicTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that parent contributes only layout params, then adds the tile itself
    // when asked; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.list_item_genic_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGenicTileBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // id always holds the id of the lookup in progress. Thus if check and folder_name resolve but
    // genic_folder does not, the thrown message names genic_folder.
    missingId: {
      id = R.id.check;
      FlipImageSwitch check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.folder_name;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.genic_folder;
      GenicFolderView genicFolder = ViewBindings.findChildViewById(rootView, id);
      if (genicFolder == null) {
        break missingId;
      }

      // Done only after all three lookups succeed; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout itemTile = (RelativeLayout) rootView;

      return new ListItemGenicTileBinding((RelativeLayout) rootView, check, folderName, genicFolder,
          itemTile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
