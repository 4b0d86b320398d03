/*
 * Holds direct references to the views of the dialog_bottom_font layout, so callers can reach them
 * without looking each one up by id. Creation goes through inflate, which inflates the layout and
 * hands the resulting root to bind. bind finds sixty child views by id under that root and passes
 * them, with the root, to the private constructor. The views come in three sets of twenty: one
 * TextView, one ImageView and one LinearLayout for each index from 0 to 19, matched to ids ending
 * in the same number. If any of the sixty is absent, bind stops at the first missing one in its
 * lookup order and throws, so a returned instance has every field filled. The object holds no
 * state beyond these final references, none of which can be reassigned after construction.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * Implements ViewBinding so that code working with any binding can get the top-level view through
 * getRoot. Instances are only built by bind, because the constructor is private.
 */
public final class DialogBottomFontBinding implements ViewBinding {
  /**
   * The top-level view of the layout. It is typed as LinearLayout because bind casts the supplied
   * root to that type before storing it, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * First of twenty TextView fields, sheetFont0 through sheetFont19, each bound to the view whose
   * id is sheet_font plus the same number. They are declared in string order of their names, so 10
   * to 19 sit between 1 and 2 rather than after 9.
   */
  @NonNull
  public final TextView sheetFont0;

  @NonNull
  public final TextView sheetFont1;

  @NonNull
  public final TextView sheetFont10;

  @NonNull
  public final TextView sheetFont11;

  @NonNull
  public final TextView sheetFont12;

  @NonNull
  public final TextView sheetFont13;

  @NonNull
  public final TextView sheetFont14;

  @NonNull
  public final TextView sheetFont15;

  @NonNull
  public final TextView sheetFont16;

  @NonNull
  public final TextView sheetFont17;

  @NonNull
  public final TextView sheetFont18;

  @NonNull
  public final TextView sheetFont19;

  @NonNull
  public final TextView sheetFont2;

  @NonNull
  public final TextView sheetFont3;

  @NonNull
  public final TextView sheetFont4;

  @NonNull
  public final TextView sheetFont5;

  @NonNull
  public final TextView sheetFont6;

  @NonNull
  public final TextView sheetFont7;

  @NonNull
  public final TextView sheetFont8;

  @NonNull
  public final TextView sheetFont9;

  /**
   * Twenty ImageView fields, sheetIconFont0 to sheetIconFont19, matched to the sheet_icon_font
   * ids. The number in the name is the only thing in this class that pairs an icon with the
   * TextView and LinearLayout of the same index.
   */
  @NonNull
  public final ImageView sheetIconFont0;

  @NonNull
  public final ImageView sheetIconFont1;

  @NonNull
  public final ImageView sheetIconFont10;

  @NonNull
  public final ImageView sheetIconFont11;

  @NonNull
  public final ImageView sheetIconFont12;

  @NonNull
  public final ImageView sheetIconFont13;

  @NonNull
  public final ImageView sheetIconFont14;

  @NonNull
  public final ImageView sheetIconFont15;

  @NonNull
  public final ImageView sheetIconFont16;

  @NonNull
  public final ImageView sheetIconFont17;

  @NonNull
  public final ImageView sheetIconFont18;

  @NonNull
  public final ImageView sheetIconFont19;

  @NonNull
  public final ImageView sheetIconFont2;

  @NonNull
  public final ImageView sheetIconFont3;

  @NonNull
  public final ImageView sheetIconFont4;

  @NonNull
  public final ImageView sheetIconFont5;

  @NonNull
  public final ImageView sheetIconFont6;

  @NonNull
  public final ImageView sheetIconFont7;

  @NonNull
  public final ImageView sheetIconFont8;

  @NonNull
  public final ImageView sheetIconFont9;

  /**
   * Twenty LinearLayout fields for the sheet_layout_font ids. They share a type with rootView but
   * are separate views, so a caller wanting the top-level container must use getRoot rather than
   * any of these.
   */
  @NonNull
  public final LinearLayout sheetLayoutFont0;

  @NonNull
  public final LinearLayout sheetLayoutFont1;

  @NonNull
  public final LinearLayout sheetLayoutFont10;

  @NonNull
  public final LinearLayout sheetLayoutFont11;

  @NonNull
  public final LinearLayout sheetLayoutFont12;

  @NonNull
  public final LinearLayout sheetLayoutFont13;

  @NonNull
  public final LinearLayout sheetLayoutFont14;

  @NonNull
  public final LinearLayout sheetLayoutFont15;

  @NonNull
  public final LinearLayout sheetLayoutFont16;

  @NonNull
  public final LinearLayout sheetLayoutFont17;

  @NonNull
  public final LinearLayout sheetLayoutFont18;

  @NonNull
  public final LinearLayout sheetLayoutFont19;

  @NonNull
  public final LinearLayout sheetLayoutFont2;

  @NonNull
  public final LinearLayout sheetLayoutFont3;

  @NonNull
  public final LinearLayout sheetLayoutFont4;

  @NonNull
  public final LinearLayout sheetLayoutFont5;

  @NonNull
  public final LinearLayout sheetLayoutFont6;

  @NonNull
  public final LinearLayout sheetLayoutFont7;

  @NonNull
  public final LinearLayout sheetLayoutFont8;

  @NonNull
  public final LinearLayout sheetLayoutFont9;

  /**
   * Takes the root followed by the sixty child views, in the same name order as the fields. Within
   * each set all parameters share one type, so swapping two arguments would still compile but
   * silently bind the wrong view. The argument order here and in the call at the end of bind must
   * therefore stay in step.
   */
  private DialogBottomFontBinding(@NonNull LinearLayout rootView, @NonNull TextView sheetFont0,
      @NonNull TextView sheetFont1, @NonNull TextView sheetFont10, @NonNull TextView sheetFont11,
      @NonNull TextView sheetFont12, @NonNull TextView sheetFont13, @NonNull TextView sheetFont14,
      @NonNull TextView sheetFont15, @NonNull TextView sheetFont16, @NonNull TextView sheetFont17,
      @NonNull TextView sheetFont18, @NonNull TextView sheetFont19, @NonNull TextView sheetFont2,
      @NonNull TextView sheetFont3, @NonNull TextView sheetFont4, @NonNull TextView sheetFont5,
      @NonNull TextView sheetFont6, @NonNull TextView sheetFont7, @NonNull TextView sheetFont8,
      @NonNull TextView sheetFont9, @NonNull ImageView sheetIconFont0,
      @NonNull ImageView sheetIconFont1, @NonNull ImageView sheetIconFont10,
      @NonNull ImageView sheetIconFont11, @NonNull ImageView sheetIconFont12,
      @NonNull ImageView sheetIconFont13, @NonNull ImageView sheetIconFont14,
      @NonNull ImageView sheetIconFont15, @NonNull ImageView sheetIconFont16,
      @NonNull ImageView sheetIconFont17, @NonNull ImageView sheetIconFont18,
      @NonNull ImageView sheetIconFont19, @NonNull ImageView sheetIconFont2,
      @NonNull ImageView sheetIconFont3, @NonNull ImageView sheetIconFont4,
      @NonNull ImageView sheetIconFont5, @NonNull ImageView sheetIconFont6,
      @NonNull ImageView sheetIconFont7, @NonNull ImageView sheetIconFont8,
      @NonNull ImageView sheetIconFont9, @NonNull LinearLayout sheetLayoutFont0,
      @NonNull LinearLayout sheetLayoutFont1, @NonNull LinearLayout sheetLayoutFont10,
      @NonNull LinearLayout sheetLayoutFont11, @NonNull LinearLayout sheetLayoutFont12,
      @NonNull LinearLayout sheetLayoutFont13, @NonNull LinearLayout sheetLayoutFont14,
      @NonNull LinearLayout sheetLayoutFont15, @NonNull LinearLayout sheetLayoutFont16,
      @NonNull LinearLayout sheetLayoutFont17, @NonNull LinearLayout sheetLayoutFont18,
      @NonNull LinearLayout sheetLayoutFont19, @NonNull LinearLayout sheetLayoutFont2,
      @NonNull LinearLayout sheetLayoutFont3, @NonNull LinearLayout sheetLayoutFont4,
      @NonNull LinearLayout sheetLayoutFont5, @NonNull LinearLayout sheetLayoutFont6,
      @NonNull LinearLayout sheetLayoutFont7, @NonNull LinearLayout sheetLayoutFont8,
      @NonNull LinearLayout sheetLayoutFont9) {
    // Plain assignments with no checks. The non-null promise on every field rests on bind, which
    // reaches this constructor only after all of its lookups have returned a view.
    this.rootView = rootView;
    this.sheetFont0 = sheetFont0;
    this.sheetFont1 = sheetFont1;
    this.sheetFont10 = sheetFont10;
    this.sheetFont11 = sheetFont11;
    this.sheetFont12 = sheetFont12;
    this.sheetFont13 = sheetFont13;
    this.sheetFont14 = sheetFont14;
    this.sheetFont15 = sheetFont15;
    this.sheetFont16 = sheetFont16;
    this.sheetFont17 = sheetFont17;
    this.sheetFont18 = sheetFont18;
    this.sheetFont19 = sheetFont19;
    this.sheetFont2 = sheetFont2;
    this.sheetFont3 = sheetFont3;
    this.sheetFont4 = sheetFont4;
    this.sheetFont5 = sheetFont5;
    this.sheetFont6 = sheetFont6;
    this.sheetFont7 = sheetFont7;
    this.sheetFont8 = sheetFont8;
    this.sheetFont9 = sheetFont9;
    this.sheetIconFont0 = sheetIconFont0;
    this.sheetIconFont1 = sheetIconFont1;
    this.sheetIconFont10 = sheetIconFont10;
    this.sheetIconFont11 = sheetIconFont11;
    this.sheetIconFont12 = sheetIconFont12;
    this.sheetIconFont13 = sheetIconFont13;
    this.sheetIconFont14 = sheetIconFont14;
    this.sheetIconFont15 = sheetIconFont15;
    this.sheetIconFont16 = sheetIconFont16;
    this.sheetIconFont17 = sheetIconFont17;
    this.sheetIconFont18 = sheetIconFont18;
    this.sheetIconFont19 = sheetIconFont19;
    this.sheetIconFont2 = sheetIconFont2;
    this.sheetIconFont3 = sheetIconFont3;
    this.sheetIconFont4 = sheetIconFont4;
    this.sheetIconFont5 = sheetIconFont5;
    this.sheetIconFont6 = sheetIconFont6;
    this.sheetIconFont7 = sheetIconFont7;
    this.sheetIconFont8 = sheetIconFont8;
    this.sheetIconFont9 = sheetIconFont9;
    this.sheetLayoutFont0 = sheetLayoutFont0;
    this.sheetLayoutFont1 = sheetLayoutFont1;
    this.sheetLayoutFont10 = sheetLayoutFont10;
    this.sheetLayoutFont11 = sheetLayoutFont11;
    this.sheetLayoutFont12 = sheetLayoutFont12;
    this.sheetLayoutFont13 = sheetLayoutFont13;
    this.sheetLayoutFont14 = sheetLayoutFont14;
    this.sheetLayoutFont15 = sheetLayoutFont15;
    this.sheetLayoutFont16 = sheetLayoutFont16;
    this.sheetLayoutFont17 = sheetLayoutFont17;
    this.sheetLayoutFont18 = sheetLayoutFont18;
    this.sheetLayoutFont19 = sheetLayoutFont19;
    this.sheetLayoutFont2 = sheetLayoutFont2;
    this.sheetLayoutFont3 = sheetLayoutFont3;
    this.sheetLayoutFont4 = sheetLayoutFont4;
    this.sheetLayoutFont5 = sheetLayoutFont5;
    this.sheetLayoutFont6 = sheetLayoutFont6;
    this.sheetLayoutFont7 = sheetLayoutFont7;
    this.sheetLayoutFont8 = sheetLayoutFont8;
    this.sheetLayoutFont9 = sheetLayoutFont9;
  }

  /**
   * Returns the LinearLayout passed to the constructor, declared with that narrower type instead
   * of View so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching. Without a parent, LayoutInflater does not
   * turn the root element's layout attributes into LayoutParams at this point.
   */
  @NonNull
  public static DialogBottomFontBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false with a null parent keeps the three-argument path from calling addView.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because the method calls parent.addView on
   * it directly.
   */
  @NonNull
  public static DialogBottomFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching. That way inflate returns the layout's own
    // root rather than the parent, which is the view bind needs, while a non-null parent is still
    // used to build matching LayoutParams for that root.
    View root = inflater.inflate(R.layout.dialog_bottom_font, parent, false);
    // Attaching afterwards with the one-argument addView places the root as the last child of
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups in bind run after the attach step, so a missing view throws while the root is
    // already added to parent.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, provided it is the LinearLayout root of this layout.
   * Each call builds a new binding object; nothing is cached between calls.
   */
  @NonNull
  public static DialogBottomFontBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error code below. Because id is declared outside the block, it still holds the id that
    // failed when that code runs.
    missingId: {
      // Assigning id before each lookup is what makes the error message name the right view.
      // Moving a lookup without its assignment would report the id of the previous lookup instead.
      id = R.id.sheet_font0;
      // findChildViewById searches beneath rootView and returns null when no view carries the id.
      // Its result is typed generically, so a view with this id but a different class fails with
      // ClassCastException at this assignment instead of reaching the null check.
      TextView sheetFont0 = ViewBindings.findChildViewById(rootView, id);
      // A null ends the search at once, so views later in the order are not checked and only this
      // first absence is reported.
      if (sheetFont0 == null) {
        break missingId;
      }

      id = R.id.sheet_font1;
      TextView sheetFont1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont1 == null) {
        break missingId;
      }

      // Lookups follow string order of the names: sheet_font0, sheet_font1, then sheet_font10 to
      // sheet_font19, then sheet_font2 to sheet_font9. For example, if both sheet_font2 and
      // sheet_font15 were missing, sheet_font15 is reached first and is the one named in the
      // exception.
      id = R.id.sheet_font10;
      TextView sheetFont10 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont10 == null) {
        break missingId;
      }

      id = R.id.sheet_font11;
      TextView sheetFont11 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont11 == null) {
        break missingId;
      }

      id = R.id.sheet_font12;
      TextView sheetFont12 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont12 == null) {
        break missingId;
      }

      id = R.id.sheet_font13;
      TextView sheetFont13 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont13 == null) {
        break missingId;
      }

      id = R.id.sheet_font14;
      TextView sheetFont14 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont14 == null) {
        break missingId;
      }

      id = R.id.sheet_font15;
      TextView sheetFont15 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont15 == null) {
        break missingId;
      }

      id = R.id.sheet_font16;
      TextView sheetFont16 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont16 == null) {
        break missingId;
      }

      id = R.id.sheet_font17;
      TextView sheetFont17 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont17 == null) {
        break missingId;
      }

      id = R.id.sheet_font18;
      TextView sheetFont18 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont18 == null) {
        break missingId;
      }

      id = R.id.sheet_font19;
      TextView sheetFont19 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont19 == null) {
        break missingId;
      }

      id = R.id.sheet_font2;
      TextView sheetFont2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont2 == null) {
        break missingId;
      }

      id = R.id.sheet_font3;
      TextView sheetFont3 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont3 == null) {
        break missingId;
      }

      id = R.id.sheet_font4;
      TextView sheetFont4 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont4 == null) {
        break missingId;
      }

      id = R.id.sheet_font5;
      TextView sheetFont5 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont5 == null) {
        break missingId;
      }

      id = R.id.sheet_font6;
      TextView sheetFont6 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont6 == null) {
        break missingId;
      }

      id = R.id.sheet_font7;
      TextView sheetFont7 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont7 == null) {
        break missingId;
      }

      id = R.id.sheet_font8;
      TextView sheetFont8 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont8 == null) {
        break missingId;
      }

      id = R.id.sheet_font9;
      TextView sheetFont9 = ViewBindings.findChildViewById(rootView, id);
      if (sheetFont9 == null) {
        break missingId;
      }

      // The icon lookups start only after all twenty TextViews are found. A layout missing both a
      // text view and an icon therefore reports the text view.
      id = R.id.sheet_icon_font0;
      ImageView sheetIconFont0 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont0 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font1;
      ImageView sheetIconFont1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont1 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font10;
      ImageView sheetIconFont10 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont10 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font11;
      ImageView sheetIconFont11 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont11 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font12;
      ImageView sheetIconFont12 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont12 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font13;
      ImageView sheetIconFont13 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont13 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font14;
      ImageView sheetIconFont14 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont14 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font15;
      ImageView sheetIconFont15 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont15 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font16;
      ImageView sheetIconFont16 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont16 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font17;
      ImageView sheetIconFont17 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont17 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font18;
      ImageView sheetIconFont18 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont18 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font19;
      ImageView sheetIconFont19 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont19 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font2;
      ImageView sheetIconFont2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont2 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font3;
      ImageView sheetIconFont3 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont3 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font4;
      ImageView sheetIconFont4 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont4 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font5;
      ImageView sheetIconFont5 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont5 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font6;
      ImageView sheetIconFont6 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont6 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font7;
      ImageView sheetIconFont7 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont7 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font8;
      ImageView sheetIconFont8 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont8 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_font9;
      ImageView sheetIconFont9 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconFont9 == null) {
        break missingId;
      }

      // The LinearLayout lookups come last, so one of these is reported only when every TextView
      // and ImageView is present.
      id = R.id.sheet_layout_font0;
      LinearLayout sheetLayoutFont0 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont0 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font1;
      LinearLayout sheetLayoutFont1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont1 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font10;
      LinearLayout sheetLayoutFont10 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont10 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font11;
      LinearLayout sheetLayoutFont11 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont11 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font12;
      LinearLayout sheetLayoutFont12 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont12 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font13;
      LinearLayout sheetLayoutFont13 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont13 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font14;
      LinearLayout sheetLayoutFont14 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont14 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font15;
      LinearLayout sheetLayoutFont15 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont15 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font16;
      LinearLayout sheetLayoutFont16 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont16 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font17;
      LinearLayout sheetLayoutFont17 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont17 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font18;
      LinearLayout sheetLayoutFont18 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont18 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font19;
      LinearLayout sheetLayoutFont19 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont19 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font2;
      LinearLayout sheetLayoutFont2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont2 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font3;
      LinearLayout sheetLayoutFont3 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont3 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font4;
      LinearLayout sheetLayoutFont4 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont4 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font5;
      LinearLayout sheetLayoutFont5 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont5 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font6;
      LinearLayout sheetLayoutFont6 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont6 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font7;
      LinearLayout sheetLayoutFont7 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont7 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_font8;
      LinearLayout sheetLayoutFont8 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont8 == null) {
        break missingId;
      }

      // Last lookup; reaching past this check means all sixty child views were found.
      id = R.id.sheet_layout_font9;
      LinearLayout sheetLayoutFont9 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutFont9 == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after every lookup has succeeded. A root that is
      // not a LinearLayout therefore fails with ClassCastException, not with the
      // NullPointerException below. Argument order must match the constructor parameters exactly.
      return new DialogBottomFontBinding((LinearLayout) rootView, sheetFont0, sheetFont1,
          sheetFont10, sheetFont11, sheetFont12, sheetFont13, sheetFont14, sheetFont15, sheetFont16,
          sheetFont17, sheetFont18, sheetFont19, sheetFont2, sheetFont3, sheetFont4, sheetFont5,
          sheetFont6, sheetFont7, sheetFont8, sheetFont9, sheetIconFont0, sheetIconFont1,
          sheetIconFont10, sheetIconFont11, sheetIconFont12, sheetIconFont13, sheetIconFont14,
          sheetIconFont15, sheetIconFont16, sheetIconFont17, sheetIconFont18, sheetIconFont19,
          sheetIconFont2, sheetIconFont3, sheetIconFont4, sheetIconFont5, sheetIconFont6,
          sheetIconFont7, sheetIconFont8, sheetIconFont9, sheetLayoutFont0, sheetLayoutFont1,
          sheetLayoutFont10, sheetLayoutFont11, sheetLayoutFont12, sheetLayoutFont13,
          sheetLayoutFont14, sheetLayoutFont15, sheetLayoutFont16, sheetLayoutFont17,
          sheetLayoutFont18, sheetLayoutFont19, sheetLayoutFont2, sheetLayoutFont3, sheetLayoutFont4,
          sheetLayoutFont5, sheetLayoutFont6, sheetLayoutFont7, sheetLayoutFont8, sheetLayoutFont9);
    }
    // Reached only by a break from the block above. getResourceName returns the full name in
    // package:type/entry form, so a missing sheet_font7 yields a name ending in :id/sheet_font7.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as the unchecked NullPointerException, so callers of bind and both inflate methods
    // declare nothing. Callers that want to recover must catch it explicitly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
