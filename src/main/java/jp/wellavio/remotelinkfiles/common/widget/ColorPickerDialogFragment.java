/*
 * Dialog that shows a fixed palette of tag colors and lets the user pick one. The current pick
 * lives in a ViewModel, so it survives recreation. OK reports it to the DialogListener from
 * BaseDialogFragment in a Bundle under KEY_COLOR, while Cancel reports the original arguments.
 * Either button then removes the dialog.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.thebluealliance.spectrum.SpectrumPalette;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class ColorPickerDialogFragment extends BaseDialogFragment implements View.OnClickListener, SpectrumPalette.OnColorSelectedListener {

    // -----------------------------------------------------------------------------------------
    // Const
    //
    public static final String TAG = "ColorPickerDialogFragment";
    private static final int VIEW_ID = R.layout.dialog_color_select;
    public static final String KEY_COLOR = "KEY_COLOR";
    public static final String KEY_TITLE = "KEY_TITLE";

    // -----------------------------------------------------------------------------------------
    // Field
    //
    private TextView tvTitle;
    private SpectrumPalette palette;

    private ColorPickerDialogViewModel viewModel;

    public static ColorPickerDialogFragment newInstance() {
        return new ColorPickerDialogFragment();
    }

    public static ColorPickerDialogFragment newInstance(String title) {
        ColorPickerDialogFragment fragment = newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With this overload the palette opens on the given color instead of the accent color.
     */
    public static ColorPickerDialogFragment newInstance(String title, int value) {
        ColorPickerDialogFragment fragment = newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_COLOR, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int getDefaultColor() {
        return Utils.getColor(getContext(), R.color.colorAccent);
    }

    // -----------------------------------------------------------------------------------------
    // Override Methods
    //

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Separate from the base class's ViewModel; this one holds the title and the selected
        // color.
        viewModel = new ViewModelProvider(this).get(ColorPickerDialogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(VIEW_ID, container, false);

        tvTitle = view.findViewById(R.id.title);
        palette = view.findViewById(R.id.palette);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // The ViewModel is seeded only on first creation. After recreation it already holds the
        // last pick, which the arguments would overwrite.
        if (savedInstanceState == null) {

            if (getArguments() != null) {
                // Arguments without a title get the default prompt. With no arguments at all the
                // title stays unset and tvTitle is left as inflated.
                viewModel.setTitle(getArguments().getString(KEY_TITLE, "色を選択してください"));
                viewModel.setColor(getArguments().getInt(KEY_COLOR, getDefaultColor()));
            } else {
                viewModel.setColor(getDefaultColor());
            }
        }

        if (!StringUtils.nullOrBlank(viewModel.getTitle())) {
            this.tvTitle.setText(viewModel.getTitle());
        }

        // Palette colors come from the tag_colors array resource.
        int[] colors = getResources().getIntArray(R.array.tag_colors);
        this.palette.setColors(colors);
        this.palette.setOnColorSelectedListener(this);
        this.palette.setSelectedColor(viewModel.getColor());
        this.palette.setOutlineWidth(0);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_color_select);
        dialog.setTitle("");

        // A cancel, such as from the back key, reports the original arguments instead of a color.
        dialog.setOnCancelListener(dialogInterface -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
            }
        });

        // Taps outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, view, getArguments());
            }
            // The dialog finishes whether or not a listener is attached.
            finish();
        } else if (id == R.id.btn_ok) {
            if (getDialogListener() != null) {
                // The OK bundle carries only the picked color, not the title or other arguments.
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_COLOR, viewModel.getColor());
                getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, view, bundle);
            }
            finish();
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Picking only updates the ViewModel, and nothing is reported until OK.
        viewModel.setColor(color);
    }
}
