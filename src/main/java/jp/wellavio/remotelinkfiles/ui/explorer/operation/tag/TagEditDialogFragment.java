/*
 * Shows a dialog that creates a new tag or edits an existing tag's name and color, with a live
 * preview and a delete option. Arguments from newInstance are copied into the view model only on
 * first creation, so name, color and create mode survive recreation. Typing updates the preview
 * and the OK button, and palette picks update the color. OK checks the name against existing tags
 * and returns the new name, original name and color to the dialog listener. Delete opens a
 * confirmation dialog whose answer returns through onDialogClicked, which removes the tag and
 * reports BUTTON_NEUTRAL.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation.tag;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.thebluealliance.spectrum.SpectrumPalette;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

/**
 * Acts as listener for its own buttons, for the palette, and for the nested delete confirmation
 * dialog.
 */
public class TagEditDialogFragment extends BaseDialogFragment implements View.OnClickListener, SpectrumPalette.OnColorSelectedListener, DialogListener {
  public static final String TAG = "TagEditDialogFragment";

  public static final String KEY_TAG_NAME = "KEY_TAG_NAME";
  public static final String KEY_TAG_COLOR = "KEY_TAG_COLOR";
  public static final String KEY_TAG_NEW_NAME = "KEY_TAG_NEW_NAME";

  /**
   * Request code of the nested delete confirmation; onDialogClicked acts only on this code.
   */
  private static final int REQCODE_DELETE = 3092;
  private static final int VIEW_ID = R.layout.dialog_tag_edit;
  private TextView btnOk;
  private TextView btnCancel;
  private SpectrumPalette palette;

  private TagEditDialogViewModel viewModel;
  private TextView title;
  private TextView preview;
  private TextView btnDelete;
  private TextInputLayout inputLayout;
  private TextInputEditText etName;
  private static final String SAMPLE_TEXT = "サンプル";

  public static TagEditDialogFragment newInstance() {
    return new TagEditDialogFragment();
  }

  public static TagEditDialogFragment newInstance(String name, int color) {
    TagEditDialogFragment fragment = new TagEditDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString(KEY_TAG_NAME, name);
    bundle.putInt(KEY_TAG_COLOR, color);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Reads the default tag color from the application context, and falls back to 0 when no context
   * is available.
   */
  private int getDefaultColor() {
    Context context = RLFApplication.getInstance().getApplicationContext();
    if ( context != null ) return Utils.getColor(context, R.color.tag_color_default);
    return 0;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = new ViewModelProvider(this).get(TagEditDialogViewModel.class);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(VIEW_ID, container, false);
    title = view.findViewById(R.id.title);
    preview = view.findViewById(R.id.tag_preview);
    inputLayout = view.findViewById(R.id.input_layout);
    etName = view.findViewById(R.id.tag_name);
    palette = view.findViewById(R.id.palette);
    btnOk = view.findViewById(R.id.btn_ok);
    btnCancel = view.findViewById(R.id.btn_cancel);
    btnDelete = view.findViewById(R.id.btn_delete);

    // A color already held (picked before a recreation) stays.
    if ( viewModel.getTagColor() == null ) {
      viewModel.setTagColor(getDefaultColor());
    }
    // Arguments are read only on first creation; after a recreation the view model already holds
    // the name, color and mode.
    if ( savedInstanceState == null ) {
      if ( getArguments() != null ) {
        viewModel.setTagName(getArguments().getString(KEY_TAG_NAME, ""));
        viewModel.setTagColor(getArguments().getInt(KEY_TAG_COLOR, getDefaultColor()));
      }
      // An empty name, from either no arguments or a blank KEY_TAG_NAME, puts the dialog in create
      // mode.
      if ( viewModel.getTagName().isEmpty() ) {
        title.setText("新規タグの作成");
        preview.setText(SAMPLE_TEXT);
        viewModel.setCreateMode(true);
      } else {
        title.setText("タグを変更");
        preview.setText(viewModel.getTagName());
        etName.setText(viewModel.getTagName());
        // Selecting the whole name means the first keystroke replaces it.
        etName.setSelection(0, viewModel.getTagName().length());
        viewModel.setCreateMode(false);
      }
    }
    if ( viewModel.isCreateMode() ) {
      btnDelete.setVisibility(View.GONE);
    }
    // In create mode the field starts empty, so OK stays disabled until something is typed.
    btnOkEnabled(etName.getText().toString().length() > 0);

    btnOk.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnDelete.setOnClickListener(this);
    int[] colors = getResources().getIntArray(R.array.tag_colors);
    palette.setColors(colors);
    palette.setOnColorSelectedListener(this);
    // Shows the color the view model holds, e.g. one picked before a recreation.
    palette.setSelectedColor(viewModel.getTagColor());
    palette.setOutlineWidth( 0 );

    etName.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateTagName(s.toString());
      }
    });

    return view;
  }

  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setContentView(VIEW_ID);
    dialog.setTitle("");
    dialog.setOnCancelListener(dialogInterface -> {
      if (getDialogListener() != null) {
        getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
      }
    });
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * An empty field shows the placeholder text. OK is enabled only for text that is not blank, so "
   * " is previewed as typed but leaves OK disabled.
   */
  private void updateTagName(String tagText) {
    if ( tagText == null || tagText.isEmpty() ) {
      preview.setText(SAMPLE_TEXT);
    }else{
      preview.setText(tagText);
    }
    btnOkEnabled(!StringUtils.nullOrBlank(tagText));
  }

  private void btnOkEnabled(boolean enabled) {
    btnOk.setEnabled(enabled);
    // A disabled OK is drawn at 20% opacity.
    btnOk.setAlpha(enabled ? 1.0f : 0.2f);
  }


  @Override
  public void onClick(View view) {
    switch ( view.getId() ) {
      case R.id.btn_ok:
        String tag = etName.getText().toString();
        // The button is already disabled for empty text, but this guard still reports an error if
        // the click happens.
        if (tag.isEmpty()) {
          Utils.errorDlg(getActivity(), "", "タグの名前を入力してください", TAG);
        } else if ( !viewModel.getTagName().equals(tag) && RealmUtils.hasTag(tag) ){
          Utils.errorDlg(getActivity(), "", getString(R.string.err_already_exist, tag), TAG);
        } else {
          // リスナへ新しい名前・元の名前・色を返す
          if (getDialogListener() != null) {
            Bundle outBundle = new Bundle();
            outBundle.putString(KEY_TAG_NEW_NAME, tag);
            outBundle.putString(KEY_TAG_NAME, viewModel.getTagName());
            outBundle.putInt(KEY_TAG_COLOR, viewModel.getTagColor());
            getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, view, outBundle);
          }
          finish();
        }
        break;
      case R.id.btn_cancel:
        if ( getDialogListener() != null ) {
          // Cancel passes on the original arguments, which are null for the no-argument
          // newInstance.
          getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, view, getArguments());
        }
        finish();
        break;
      case R.id.btn_delete:
        // The delete button is hidden in create mode, so this branch only guards against an
        // unexpected click.
        if ( viewModel.isCreateMode() ){
          Utils.errorDlg(getActivity(), "", getString(R.string.err_unexpected), TAG);
        }else{
          // This fragment is handed to the builder and implements DialogListener, so the user's
          // answer comes back to onDialogClicked with REQCODE_DELETE.
          new DialogFragment.Builder(this)
            .requestCode(REQCODE_DELETE)
            .tag(TAG)
            .cancelable(false)
            .message(getString(R.string.confirm_delete_tag, viewModel.getTagName()))
            .show();
        }
        break;
    }
  }

  @Override
  public void onColorSelected(int color) {
    viewModel.setTagColor(color);
    // Tints the preview background so the chosen color shows at once.
    preview.setBackgroundTintList(ColorStateList.valueOf(color));
  }

  @Override
  public void onDialogClicked(int requestCode, int which, View view, Bundle exchange) {
    switch ( requestCode ){
      case REQCODE_DELETE:
        if ( which == DialogInterface.BUTTON_POSITIVE ){
          // Removes the tag under its original name, then reports BUTTON_NEUTRAL so the listener
          // can tell a deletion from OK or cancel. A negative answer leaves this dialog open.
          RealmUtils.removeTag(viewModel.getTagName());
          if ( getDialogListener() != null ){
            getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_NEUTRAL, view, getArguments());
          }
          finish();
        }
        break;
    }
  }

  /**
   * The confirmation is built non-cancelable, and cancellations reaching here are ignored.
   */
  @Override
  public void onDialogCanceled(int requestCode, Bundle exchange) {}
}
