/*
 * Adapts a flat list of PathRealm rows, in which section headers, files, genic folders and a
 * trailing footer share one index space, and keeps row selection in step with StateUtils.
 * setFileList derives the section names, each row's sectionIndex and the genic-folder list
 * whenever the list is replaced, and the selection methods walk the list by that index. Attaching
 * to a RecyclerView creates the thumbnail executors and a scroll listener that turns scroll speed
 * into bindDelay. Detaching shuts those executors down and parks the listener, which is why each
 * attach builds fresh executors. Subclasses supply the view types and most binding.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.GenicFolderView;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.HiddenPlayer;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.GenicFolderUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import me.kaede.tagview.Tag;

import timber.log.Timber;

public abstract class BaseFileListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements RecyclerFastScroller.FastScrollListener {
    /**
     * Also prefixes the fixed key passed to postDelayedUnique when scrolling stops.
     */
    private static final String TAG = BaseFileListAdapter.class.getSimpleName();

    /**
     * 固定リソース
     */
    public static final int VIEWTYPE_ITEM = 0;
    public static final int VIEWTYPE_SECTION = 1;
    public static final int VIEWTYPE_PICKUP = 2;
    public static final int VIEWTYPE_FOOTER = 3;
    public static final int VIEWTYPE_GENIC_FOLDER = 4;


    protected static final int MOV_THUMB_TIMEOUT = 30;

    /**
     * Fixed thread count of the shared decode pool; the processor count logged in setExecutor does
     * not change it.
     */
    private static final int MAX_CORE_POOL_SIZE = 8;
    /**
     * Milliseconds to wait after scrolling stops before every row is rebound.
     */
    private static final int SCROLL_STOPPED_NOTIFY_DELAY = 300;
    protected static final int MIN_DELAY  = 200;
    /**
     * Upper bound in milliseconds for bindDelay; a single scroll step as tall as the view itself
     * reaches it.
     */
    protected static final int MAX_DELAY  = 10 * 1000;

    /**
     * The caller's own list object: setFileList appends the footer row to it, and selection flags
     * are written onto its elements.
     */
    protected List<PathRealm> fileList;
    protected OnOperateFileListener listener;

    /**
     * 可変リソース
     */
    // デコードをディレイさせるときの間隔（ミリ秒）
    protected int bindDelay = 0;
    // サムネイル画像への文字表示サイズ
    protected float tagTextSize = 10;
    // アタッチ先のRecyclerView（サブクラスからアクセスできるようにprotected化）
    protected RecyclerView recyclerView;

    /**
     * Kept so detach can remove exactly the instance that attach added.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Holds the listener between detach and the next attach while listener is null, so the null
     * checks in selectSection and selectAll skip the callback meanwhile.
     */
    private OnOperateFileListener detachedListener;
    /**
     * Set by onJumpScroll and cleared by the fast-scroll callbacks; while it is true the scroll
     * listener neither changes bindDelay nor schedules the stopped refresh.
     */
    private boolean isJumpScroll = false;


    /**
     * While this is FOLDER_TYPE_NOT_GENIC, setFileList puts no directory into genicFolderList.
     */
    protected GenicFolderUtils.GenicFolderType genicFolderType = GenicFolderUtils.GenicFolderType.FOLDER_TYPE_NOT_GENIC;
    /**
     * Also stored as the tag of each GenicFolderView, so a change here forces that grid to be
     * rebuilt on its next bind.
     */
    protected int      mGenicFolderColumns = 10;
    protected int      mGenicFolderRows    = 2;


    /**
     * サムネイルと並行処理させるためのExecutors
     * executor: サムネイルデコード共通
     * networkExecutor: ネットワーク上のファイルを処理するサムネイルデコード共通
     * singleExecutor: 1件ずつ処理するために使用
     */
    protected ScheduledExecutorService executor;
    protected ExecutorService networkExecutor;
    protected ScheduledExecutorService singleExecutor;

    /**
     * Header names in list order; a name's position here is the sectionIndex stamped on its rows,
     * and with duplicate names indexOf finds only the first.
     */
    protected List<String> sectionList = new ArrayList<>();
    protected List<PathRealm> genicFolderList = new ArrayList<>();
    protected List<String> realFileList = new ArrayList<>();

    /**
     * Null when building it failed; checkRequest builds it again.
     */
    protected RapsRequest request = null;


    /**
     * セクションをクリックした際のイベントリスナー
     */
    public interface OnSectionClickListener {
        void onClick(String section, boolean isChecked);
    }

    /**
     * Genic Folderのチェックイベントリスナー
     */
    public interface OnCheckClickListener {
        /**
         * Receives the folder row's sectionIndex, not its adapter position.
         */
        void onClick(int index);
    }



    /**
     * 後から追加したタスクを先に取り出すキュー（LIFO）
     */
    static class LinkedBlockingStack<T> implements BlockingQueue<T> {
        /**
         * add and both offer(T) push at the head, and take, poll and remove pop from the head, so
         * the newest task runs first; put and the timed offer append at the tail instead.
         */
        private final LinkedBlockingDeque<T> stack = new LinkedBlockingDeque<>();

        @Override
        public T remove() {
            return stack.remove();
        }

        @Override
        public T poll() {
            return stack.poll();
        }

        @Override
        public T element() {
            return stack.element();
        }

        @Override
        public T peek() {
            return stack.peek();
        }

        @Override
        public int size() {
            return stack.size();
        }

        @Override
        public boolean isEmpty() {
            return stack.isEmpty();
        }

        @Override
        public Iterator<T> iterator() {
            return stack.iterator();
        }

        @Override
        public Object[] toArray() {
            return stack.toArray();
        }

        @Override
        public <S> S[] toArray(@NonNull S[] s) {
            return stack.toArray(s);
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> collection) {
            return stack.containsAll(collection);
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends T> collection) {
            return stack.addAll(collection);
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            return stack.removeAll(collection);
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            return stack.retainAll(collection);
        }

        @Override
        public void clear() {
            stack.clear();
        }

        @Override
        public boolean add(T t) {
            return stack.offerFirst(t);
        }

        @Override
        public boolean offer(T t) {
            // ThreadPoolExecutor queues submitted tasks through this single-argument offer, so
            // each one lands at the head.
            return stack.offerFirst(t);
        }

        @Override
        public void put(@NonNull T t) throws InterruptedException {
            stack.put(t);
        }

        @Override
        public boolean offer(@NonNull T t, long l, @NonNull TimeUnit timeUnit) throws InterruptedException {
            return stack.offerLast(t, l, timeUnit);
        }

        @Override
        public T take() throws InterruptedException {
            return stack.take();
        }

        @Override
        public T poll(long l, @NonNull TimeUnit timeUnit) throws InterruptedException {
            // Delegates to the untimed poll, so it returns at once, null when empty, without
            // waiting out the given time.
            return stack.poll();
        }

        @Override
        public int remainingCapacity() {
            return stack.remainingCapacity();
        }

        @Override
        public boolean remove(Object o) {
            return stack.remove(o);
        }

        @Override
        public boolean contains(Object o) {
            return stack.contains(o);
        }

        @Override
        public int drainTo(@NonNull Collection<? super T> collection) {
            return stack.drainTo(collection);
        }

        @Override
        public int drainTo(@NonNull Collection<? super T> collection, int i) {
            return stack.drainTo(collection, i);
        }
    }

    public BaseFileListAdapter(String uri, List<PathRealm> fileList, OnOperateFileListener listener) {
        this.fileList = fileList;
        this.listener = listener;
        // A NullPointerException or IllegalArgumentException while building the request is only
        // logged and leaves request null.
        try {
            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        }catch (NullPointerException | IllegalArgumentException e){
            Timber.w(e);
        }
        // Ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        // Builds the section data and appends the footer row to the caller's list.
        setFileList();
    }

    @CallSuper
    @Override
    @SuppressLint("CheckResult")
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Restores a listener parked by onDetachedFromRecyclerView; a listener that is still set
        // is kept.
        if (listener == null) {
            listener = detachedListener;
        }
        // Reads the tag text dimension in pixels and converts it to sp for the Tag objects built
        // in createTag.
        tagTextSize = DisplayUtils.convertPx2Sp(RLFApplication.getInstance(), recyclerView.getContext().getResources().getDimension(R.dimen.tag_text_size_list));
        // New executors on every attach, since detach shuts down the previous ones and a shut-down
        // executor rejects new tasks.
        setExecutor();
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // When a normal scroll that raised bindDelay comes to rest, the delay is reset
                    // and a full rebind scheduled.
                    if(!isJumpScroll && bindDelay > 0){
                        notifyScrollStopped();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(recyclerView == null || isJumpScroll) return;
                // Delay grows with distance per callback: dy 150 on a view 1500 px tall gives
                // ratio 0.1 and 1000 ms. Height 0 gives Infinity, which casts to Integer.MAX_VALUE
                // and is clamped to MAX_DELAY, or NaN when dy is also 0, which casts to 0.
                float ratio = (float)Math.abs(dy) / recyclerView.getHeight();
                int delay = (int)(ratio * MAX_DELAY);
                if(delay < 0)
                    delay = 0;
                else if(delay > MAX_DELAY)
                    delay = MAX_DELAY;
                // A zero-distance step after a delayed stretch ends the delay at once instead of
                // waiting for the idle state.
                if(bindDelay > 0 && delay == 0){
                    notifyScrollStopped();
                } else {
                    bindDelay = delay;
                }
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        Timber.d("onDetachFromRecyclerView recyclerView:" + recyclerView);
        // The scroll listener is removed from the view passed in, and only while this adapter
        // still holds a recyclerView.
        if(this.recyclerView != null) {
            if(scrollListener != null)
                recyclerView.removeOnScrollListener(scrollListener);
            if(this.recyclerView.getRecycledViewPool() != null) {
                this.recyclerView.getRecycledViewPool().clear();
            }
            this.recyclerView = null;
        }
        // Parked here and restored by the next attach.
        detachedListener = listener;
        listener = null;

        if(request != null) {
            request.shutdownExecutor();
        }
        // shutdownNow interrupts running thumbnail tasks and drops queued ones, which never run.
        if (executor != null) {
            executor.shutdownNow();
        }
        if (networkExecutor != null) {
            networkExecutor.shutdownNow();
        }
        if (singleExecutor != null) {
            singleExecutor.shutdownNow();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    protected void setExecutor(){
        Timber.d("cpu core : %d.", Runtime.getRuntime().availableProcessors());

        // Eight threads regardless of the processor count logged above.
        executor = Executors.newScheduledThreadPool(MAX_CORE_POOL_SIZE);
        // Core size 1 with a queue whose offer never fails means ThreadPoolExecutor never starts a
        // second thread, so network thumbnails run one at a time, newest first.
        networkExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 1, TimeUnit.MINUTES, new LinkedBlockingStack<Runnable>());
        // Runs its tasks strictly one after another on one thread.
        singleExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public void updateFileList(List<PathRealm> fileList) {
        this.fileList = fileList;
        setFileList();
        // Posted to the UI thread, so this method may be called from a background thread.
        Utils.runOnUiThread(this::notifyDataSetChanged);
        // Rebuilds the request if the application's OkHttp client has been replaced.
        checkRequest();
    }

    public int getItemHolderCount() {
        // Subtracts one row per section header and one for the footer: a count of 13 with 2
        // sections yields 10.
        return getItemCount() - sectionList.size() - 1;
    }

    public void onJumpScroll(){
        isJumpScroll = true;
    }

    public void onFastScroll(){
        isJumpScroll = false;
    }

    public void onFastScrollFinish(){
        isJumpScroll = false;
        if(bindDelay > 0){
            notifyScrollStopped();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an id names a slot in the list, not a particular file.
        return position;
    }

    public void checkRequest(){
        // Rebuilds when there is no request or the application's OkHttp client is a different
        // instance, shutting down the old request's executor first.
        if(request == null || !request.isSameClient(RLFApplication.getInstance().getOkHttpClient())){
            if (request != null){
                request.shutdownExecutor();
            }
            try{
                request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
            }catch (NullPointerException | IllegalArgumentException e){
                Timber.w(e);
            }
        }
    }

    protected void setFileList(){
        sectionList.clear();
        genicFolderList.clear();
        realFileList.clear();
        // Each row takes the index of the latest header above it: for header A, f1, header B, f2
        // the indexes are 0, 0, 1, 1, and rows before the first header get -1.
        for (PathRealm pathRealm : fileList) {
            if (pathRealm.isSection) {
                sectionList.add(pathRealm.realmGet$name());
            }else if(pathRealm.realmGet$isDir() && genicFolderType != GenicFolderUtils.GenicFolderType.FOLDER_TYPE_NOT_GENIC){
                genicFolderList.add(pathRealm);
            }
            pathRealm.sectionIndex = sectionList.size() - 1;
        }

        // 末尾にFooterを入れる
        if(!(this instanceof PlayListAdapter)){
            PathRealm emptyItem = PathRealm.newSection("");
            emptyItem.sectionIndex = sectionList.size();
            fileList.add(emptyItem);
        }
    }

    protected boolean isSectionSelected(String section) {
        // An unknown name gives -1, which matches rows placed before the first header.
        int sectionNo = sectionList.indexOf(section);

        // True only when every non-header row of the section is selected; a section with no rows
        // gives true, and the loop stops at the first unselected row.
        boolean isSelected = true;
        for (int i = 0; i < fileList.size(); i++) {
            PathRealm pathRealm = fileList.get(i);
            if (sectionNo == pathRealm.sectionIndex && !pathRealm.isSection) {
                isSelected &= pathRealm.selected;
                if (!isSelected) {
                    break;
                }
            }
        }
        return isSelected;
    }

    protected void selectSection(String section, boolean isChecked) {
        int sectionNo = sectionList.indexOf(section);
        int start = -1;
        int end = -1;
        // Unchecked rows all go in; checked rows go in only if StateUtils does not already hold
        // their path.
        List<String> changeList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            PathRealm pathRealm = fileList.get(i);
            // A section's rows are contiguous, so once a row has changed, the first row outside
            // the section ends the loop.
            if (sectionNo == pathRealm.sectionIndex && !pathRealm.isSection) {
                if (pathRealm.selected != isChecked) {
                    if (start < 0) {
                        start = i;
                    }
                    pathRealm.selected = isChecked;
                    // Copies the new flag to the same file's rows under its other tags.
                    selectTaggedFile(pathRealm);
                    if (!isChecked) {
                        changeList.add(pathRealm.getPath());
                    } else if (!StateUtils.getSelectItems().contains(pathRealm.getPath())) {
                        changeList.add(pathRealm.getPath());
                    }
                    end = i;
                }
            } else if (start >= 0) {
                break;
            }
        }
        StateUtils.setSelectItemList(changeList, isChecked);

        final int startPos = start;
        final int endPos = end;
        // The listener is told with position 0 and a null file.
        if(listener != null)
            listener.onItemClick(0,null);
        // Refreshes the first through last changed rows: if rows 4 and 6 change, the count is 6 -
        // 4 + 1 = 3, so the unchanged row 5 is rebound too.
        Utils.runOnUiThread(() -> {
            if (startPos >= 0 && endPos >= 0) {
                notifyItemRangeChanged(startPos, endPos - startPos + 1);
            }
        });
    }

    public void selectAll(boolean checked) {
        // The list walk runs on a new thread; only the refresh is posted to the UI thread.
        new Thread(() -> {
            List<String> stringList = new ArrayList<>();
            for (PathRealm pathRealm : fileList) {
                if (pathRealm.isSection) {
                    continue;
                }
                pathRealm.selected = checked;
                if (pathRealm.selected) {
                    //タグの場合、複数表示されている同一ファイルは除外
                    if (StateUtils.getSortMode() != ExplorerState.SORT_MODE_TAG || !stringList.contains(pathRealm.getPath())) {
                        stringList.add(pathRealm.getPath());
                    }
                }
            }
            StateUtils.setSelectItemAll(stringList);
            if(listener != null)
                listener.onItemClick(0,null);
            Utils.runOnUiThread(this::notifyAllItemChanged);
        }).start();
    }

    protected void selectTaggedFile(PathRealm file){
        // A one-element array so the subscriber lambda can record the last index.
        final int[] end = {0};
        if(StateUtils.getSortMode() != ExplorerState.SORT_MODE_TAG) return;
        // Only a file with two or more tags has copies elsewhere in the list.
        if(file.realmGet$tags() == null || file.realmGet$tags().size() <= 1) return;
        String fileId = file.realmGet$id();
        // filter and map run on the calling thread during subscribe; only the indexes and
        // completion move to the main thread. With 3 tags and copies at rows 5 and 12, take(2)
        // stops after both, end becomes 12 and rows 0 to 12 are refreshed; if no copy is found,
        // end stays 0 and only row 0 is refreshed.
        Observable.fromIterable(fileList)
                .filter(it -> it.realmGet$id().equals(fileId) && !it.equals(file))
                .take(file.realmGet$tags().size() - 1)
                .map(it -> {
                    it.selected = file.selected;
                    return fileList.indexOf(it);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> end[0] = it, Timber::w, () -> notifyItemRangeChanged(0, end[0] + 1));
    }

    public void setEditEnabled(boolean isEdit) {
        new Thread(() -> {
            // Leaving edit mode clears every row's flag; StateUtils is not touched here, and all
            // rows are refreshed in either mode.
            if (!isEdit) {
                if(fileList != null){
                    for (PathRealm pathRealm : fileList) {
                        pathRealm.selected = false;
                    }
                }
            }
            Utils.runOnUiThread(this::notifyAllItemChanged);
        }).start();
    }

    public void notifySectionChanged(int sectionNo) {
        if (fileList != null && !fileList.isEmpty()) {
            for (int i = 0; i < fileList.size(); i++) {
                PathRealm file = fileList.get(i);
                // Refreshes only the header row with that index; the footer answers to
                // sectionList.size().
                if (file.isSection && file.sectionIndex == sectionNo) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private void notifyScrollStopped(){
        bindDelay = 0;
        // A Handler built with no Looper argument binds to the calling thread's Looper, so this
        // must run on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        // The refresh is posted under a single fixed key built from TAG.
        Utils.postDelayedUnique(TAG + "_scroll_stopped", handler, this::notifyAllItemChanged, SCROLL_STOPPED_NOTIFY_DELAY);
    }

    public void notifyAllItemChanged(){
        // The recycled pool is cleared first, so no cached ViewHolder is reused and every row is
        // rebound from fileList; nothing is notified while detached.
        if(recyclerView != null && recyclerView.getRecycledViewPool() != null){
            recyclerView.getRecycledViewPool().clear();
        }
        if(recyclerView != null && fileList != null && !fileList.isEmpty())
            notifyItemRangeChanged(0, fileList.size());
    }

    //表示範囲外のアイテムを更新する
    private void notifyItemOuterRangeChanged(){
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        if(first > 0)
            notifyItemRangeChanged(0, first);
        if(last > 0 && last < getItemCount() - 1)
            notifyItemRangeChanged(last + 1, getItemCount() - 1 - last);
    }

    private int getFirstVisiblePosition(){
        return getVisiblePosition(true);
    }

    private int getLastVisiblePosition(){
        return getVisiblePosition(false);
    }

    private int getVisiblePosition(boolean isStart){
        // Returns -1 when detached or when the layout manager is not a LinearLayoutManager;
        // GridLayoutManager extends it, so grids qualify.
        if(recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return -1;
        if(isStart) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }else {
            return ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
    }

    protected Tag createTag(TagRealm tag, float tagTextSize) {
        if(tag == null) return null;
        // Tiles at any size other than 2 get an unlabelled square that shows only the tag color.
        boolean isSquare =  this instanceof FileTileAdapter && StateUtils.getTileSize() != 2;
        Tag newTag = new Tag(isSquare ? "" : tag.realmGet$tag());
        newTag.isSquare = isSquare;
        newTag.isTouchable = false;
        newTag.isClickable = false;
        newTag.isDeletable = false;
        newTag.tagTextColor = Color.WHITE;
        newTag.radius = 5.0f;
        newTag.tagTextSize = tagTextSize;
        newTag.layoutColor = tag.realmGet$color();
        return newTag;
    }

    /**
     * RecyclerViewと同じ親に置かれたHiddenPlayerを探す
     */
    private HiddenPlayer getHiddenPlayer(){
        // Searches the RecyclerView's siblings and returns the first HiddenPlayer; null when
        // detached or when the parent is not a ViewGroup.
        if(recyclerView == null || !(recyclerView.getParent() instanceof ViewGroup)) return null;
        ViewGroup root = (ViewGroup) recyclerView.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if(view instanceof HiddenPlayer){
                return (HiddenPlayer)view;
            }
        }
        return null;
    }

    protected Observable<Bitmap> getThumbObservable(String url){
        // The player is found when the Observable is built, not when it is subscribed.
        HiddenPlayer player = getHiddenPlayer();
        // A missing player or a null bitmap ends in a NullPointerException error; a bitmap arrives
        // as a single onNext, with no onComplete sent.
        return Observable.create(subscriber -> {
            if(player == null) {
                if(!subscriber.isDisposed()) subscriber.onError(new NullPointerException());
            } else {
                player.getThumbAsync(url, bitmap -> {
                    Timber.d("capture : " + bitmap);
                    if (bitmap == null) {
                        if(!subscriber.isDisposed()) subscriber.onError(new NullPointerException());
                    } else {
                        subscriber.onNext(bitmap);
                    }
                });
            }
        });
    }

    /**
     * サブクラス用ViewHolder
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public final TextView section;
        public final FlipImageSwitch check;

        public SectionViewHolder(View itemView, OnOperateFileListener itemListener, final OnSectionClickListener sectionClickListener) {
            super(itemView);
            this.section = itemView.findViewById(R.id.section);
            this.check = itemView.findViewById(R.id.check);
            // Acts only while the check is shown and a section listener exists: it toggles, then
            // reports the header text with the new state.
            itemView.setOnClickListener(view -> {
                if (check.getVisibility() == View.VISIBLE) {
                    if (sectionClickListener != null) {
                        check.toggle();
                        sectionClickListener.onClick(section.getText().toString(), check.isChecked());
                    }
                }
            });

            // With the check hidden, a long press reports a long click at this position with no
            // file and then toggles as a click would; with the check shown it returns false,
            // leaving the press unconsumed.
            itemView.setOnLongClickListener(view -> {
                if (check.getVisibility() != View.VISIBLE) {
                    if(itemListener != null)
                        itemListener.onItemLongClick(getAdapterPosition(), null);
                    if (sectionClickListener != null) {
                        check.toggle();
                        sectionClickListener.onClick(section.getText().toString(), check.isChecked());
                    }
                    return true;
                }
                return false;
            });
        }

    }


    /**
     * サブクラス用ViewHolder
     */
    public static class GenicFolderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set in onBindGenicFolderViewHolder; both listeners below read it, so it must be bound
         * before any click.
         */
        public PathRealm file;
        public final GenicFolderView genicFolder;
        public final TextView folderName;
        public final FlipImageSwitch check;

        public GenicFolderViewHolder(View itemView, OnOperateFileListener itemListener, OnCheckClickListener checkClickListener) {
            super(itemView);
            genicFolder = itemView.findViewById(R.id.genic_folder);
            folderName = itemView.findViewById(R.id.folder_name);
            check = itemView.findViewById(R.id.check);
            // In edit mode a click flips the path in StateUtils and the row's flag, animates the
            // check and reports the section index; every click also goes to the item listener.
            itemView.setOnClickListener(view -> {
                if (check.getVisibility() == View.VISIBLE) {
                    if (file.selected) {
                        StateUtils.unselectItem(file.getPath());
                    } else {
                        StateUtils.selectItem(file.getPath());
                    }
                    file.selected = !file.selected;
                    check.setChecked(file.selected, true);
                    if(checkClickListener != null){
                        checkClickListener.onClick(file.sectionIndex);
                    }

                }
                if(itemListener != null)
                    itemListener.onItemClick(getAdapterPosition(), file);
            });

            // Ignored in edit mode and swallowed in copy or move mode; otherwise the path is added
            // to the selection, the flag is flipped and a long click is reported.
            itemView.setOnLongClickListener(view -> {
                if(StateUtils.isEditMode())
                    return false;
                if(StateUtils.isCopyOrMoveMode()) {
                    return true;
                }
                StateUtils.selectItem(file.getPath());
                file.selected = !file.selected;
                check.setChecked(file.selected, true);
                if(itemListener != null)
                    itemListener.onItemLongClick(getAdapterPosition(), file);
                return true;
            });
        }
    }

    /**
     * サブクラス用ViewHolder
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected void onBindGenicFolderViewHolder(GenicFolderViewHolder holder, int position){
        View v = holder.itemView;
        boolean isBound = false;
        PathRealm file = fileList.get(position);

        // The holder already shows this file and its grid was built with the current column count,
        // or carries no count yet, so the thumbnail grid can stay as it is.
        if(file.equals(holder.file) && (holder.genicFolder.getTag() == null || (int)holder.genicFolder.getTag() == mGenicFolderColumns)){
            isBound = true;
        }

        holder.file = fileList.get(position);
        holder.check.setVisibility(StateUtils.isEditMode() ? View.VISIBLE : View.GONE);
        // Animates only when this row view was last bound at this same position.
        holder.check.setChecked(holder.file.selected, v.getTag() != null && (int)v.getTag() == position);
        if(isBound){
            return;
        }

        // Records the position for the animation check on the next bind.
        v.setTag(position);

        // Month folders inside a year folder lose one leading zero, so 04月 becomes 4月 while 10月 is
        // unchanged.
        if(GenicFolderUtils.isGenicYearFolder(holder.file.realmGet$parent()) && holder.file.realmGet$name().endsWith("月")){
            holder.folderName.setText(holder.file.realmGet$name().replaceAll("^0",""));
        }else{
            holder.folderName.setText(holder.file.realmGet$name());
        }
        // Builds a grid of columns by rows, 10 by 2 by default, and makes its thumbnails on the
        // shared decode executor.
        holder.genicFolder.init(mGenicFolderColumns, mGenicFolderRows);
        holder.genicFolder.makeThumb(holder.file.getPath(), executor);
        // Stores the column count so that a later change of columns fails the check above and
        // forces a rebuild.
        holder.genicFolder.setTag(mGenicFolderColumns);
    }
}
