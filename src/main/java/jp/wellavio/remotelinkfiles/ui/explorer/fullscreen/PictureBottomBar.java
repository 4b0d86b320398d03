/*
 * Inflates the gallery bottom-bar layout into this view and keeps references to its buttons, tag
 * list and three option rows. The constructor sets this view as the click listener for the
 * download, delete, info and more buttons, so their clicks reach the click handling inherited from
 * BottomBar. The tag and Instagram rows start hidden. setOnActionListener stores the listener in
 * the inherited field that the bar reports actions to.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BottomBar;

import me.kaede.tagview.TagView;

/**
 * 画像表示用 画面下ボタンパネル
 */
public class PictureBottomBar extends BottomBar {
    public static final String TAG = "PictureBottomBar";

    /**
     * Looked up once in the constructor; only download, delete, info and more get a click listener
     * here, while tag, rename and Instagram have none set in this class.
     */
    ImageButton btnDownload;
    ImageButton btnTag;
    ImageButton btnRename;
    ImageButton btnDelete;
    ImageButton btnInsta;
    ImageButton btnInfo;
    ImageButton btnMore;
    TagView tagView;
    RelativeLayout layoutTag;
    RelativeLayout layoutRename;
    RelativeLayout layoutInsta;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Both shorter constructors chain to the three-argument form, passing null attributes and
     * default style 0.
     */
    public PictureBottomBar(Context context) {
        this(context, null);
    }

    public PictureBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views to the bar and returns the bar
        // itself, so the findViewById calls below search this view's own children.
        View view = inflater.inflate(R.layout.view_gallery_bottom_bar, this);

        btnDownload = view.findViewById(R.id.btn_download);
        btnTag = view.findViewById(R.id.btn_tag);
        btnRename = view.findViewById(R.id.btn_rename);
        btnDelete = view.findViewById(R.id.btn_delete);
        btnInsta = view.findViewById(R.id.btn_insta);
        btnInfo = view.findViewById(R.id.btn_info);
        btnMore = view.findViewById(R.id.btn_more);

        tagView = view.findViewById(R.id.tags);

        layoutTag = view.findViewById(R.id.layout_tag);
        layoutRename = view.findViewById(R.id.layout_rename);
        layoutInsta = view.findViewById(R.id.layout_instagram);

        // OnClickListener設定
        btnDownload.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        // Tag and Instagram rows start hidden; the rename row keeps the visibility given in the
        // layout.
        layoutTag.setVisibility(View.GONE);
        layoutInsta.setVisibility(View.GONE);
    }

    /**
     * ビューの有効/無効設定
     *
     * @param view
     * @param enabled
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are dimmed to 20% opacity and enabled views are fully opaque, so the
        // state is visible as well as enforced.
        view.setAlpha(enabled ? 1 : 0.2f);
    }

    @Override
    public void setOnActionListener(onActionListener listener) {
        // Replaces any previously set listener.
        mListener = listener;
    }
}
