/*
 * Binds a file list row that has a tag strip. The row layout is inflated (or an already inflated
 * row is taken), each required child view is looked up by id, and the views are held in public
 * final fields, so callers reach them without calling findViewById again. Both inflate overloads
 * end in bind, which is the only place the private constructor is called. If a required view is
 * missing, bind stops at the first one and throws before any binding object exists.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FileIconView;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;

import me.kaede.tagview.TagView;

public final class ListItemFileWithTagBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final FlipImageSwitch checkGenic;

  @NonNull
  public final TextView date;

  @NonNull
  public final FileIconView icon;

  /**
   * Not a separate child: bind fills this with the root view cast to RelativeLayout, so it is the
   * same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout itemList;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView operation;

  @NonNull
  public final FrameLayout operationLayout;

  @NonNull
  public final TextView size;

  @NonNull
  public final TagView tags;

  private ListItemFileWithTagBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox check,
      @NonNull FlipImageSwitch checkGenic, @NonNull TextView date, @NonNull FileIconView icon,
      @NonNull RelativeLayout itemList, @NonNull TextView name, @NonNull ImageView operation,
      @NonNull FrameLayout operationLayout, @NonNull TextView size, @NonNull TagView tags) {
    this.rootView = rootView;
    this.check = check;
    this.checkGenic = checkGenic;
    this.date = date;
    this.icon = icon;
    this.itemList = itemList;
    this.name = name;
    this.operation = operation;
    this.operationLayout = operationLayout;
    this.size = size;
    this.tags = tags;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFileWithTagBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a container, and it is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFileWithTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that parent is used only to build layout params.
    // Attaching, if asked for, is then done by hand. If attachToParent is true and parent is null,
    // the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_file_with_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFileWithTagBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Before each lookup, id is set to that view's id, so after a break it names exactly the view
    // that failed. For example, if check and check_genic are found but date is not, id holds
    // R.id.date and the exception names that resource.
    missingId: {
      id = R.id.check;
      CheckBox check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.check_genic;
      FlipImageSwitch checkGenic = ViewBindings.findChildViewById(rootView, id);
      if (checkGenic == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      FileIconView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // No lookup and no null check here: the row root itself is the item container. A root that
      // is not a RelativeLayout fails with ClassCastException, not with the missing-view
      // exception.
      RelativeLayout itemList = (RelativeLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.operation;
      ImageView operation = ViewBindings.findChildViewById(rootView, id);
      if (operation == null) {
        break missingId;
      }

      id = R.id.operation_layout;
      FrameLayout operationLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationLayout == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.tags;
      TagView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      return new ListItemFileWithTagBinding((RelativeLayout) rootView, check, checkGenic, date,
          icon, itemList, name, operation, operationLayout, size, tags);
    }
    // Turns the numeric id into its resource name so the message points at the view to add to the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
