/*
 * Wraps every Realm read and write the file explorer makes: cached directory rows (PathRealm)
 * scoped to the current landisk id from StateUtils, tags, media metadata and artwork, download
 * records, picture EXIF and notification settings. Each call reaches the database through
 * getRealm, which picks an instance by thread, so callers must be on the main thread or the realm
 * handler's thread. Listings enter through insertOrUpdatePathList, which stamps rows with a
 * validity value and prunes rows missing from the latest listing. The list getters then filter,
 * hide dot files, sort, group into sections with optional header rows, and return detached copies.
 * Writes share one open transaction through beginTransaction and commitTransaction, and rows are
 * keyed by makeId, which prefixes the path with the landisk id.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;

import androidx.documentfile.provider.DocumentFile;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FilelistData;
import jp.wellavio.rapscommunicatelib.response.data.getmminfo.ExifData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.FileSize;
import jp.wellavio.remotelinkfiles.common.NaturalOrderComparator;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.DocumentFileUtils;
import jp.wellavio.remotelinkfiles.utils.ExifUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.GenicFolderUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import org.joda.time.DateTime;

import timber.log.Timber;

public class RealmUtils {
    /**
     * Tag names seeded by initTag; its length is also the threshold initTag compares the stored
     * tag count against.
     */
    public static final String[] defaultTags = Consts.getDefaultTags();

    /**
     * The realm thread and handler come from the application; getRealm compares the current thread
     * with this handler's looper thread to choose the second Realm instance.
     */
    public static HandlerThread getRealmThread() {
        return RLFApplication.getRealmThread();
    }

    public static Handler getRealmHandler() {
        return RLFApplication.getRealmHandler();
    }

    /**
     * Returns the Realm instance bound to the calling thread: one for the main looper's thread,
     * another for the realm handler's thread. Realm instances can't be shared across threads, so
     * any other thread gets logged diagnostics and an IllegalThreadStateException; every public
     * method here inherits this rule because all of them go through this call.
     */
    private static Realm getRealm() {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            return RLFApplication.getDefaultRealmInstance();
        } else if (Thread.currentThread().equals(getRealmHandler().getLooper().getThread())) {
            return RLFApplication.getDefaultRealmInstance2();
        } else {
            Timber.e("realm_thread:" + RealmUtils.getRealmThread() + ", realm_handler:" + RealmUtils.getRealmHandler() + ", current:" + Thread.currentThread().getName());
            if (RealmUtils.getRealmHandler() != null) {
                Timber.e("realm looper:" + RealmUtils.getRealmHandler().getLooper());
            }
            if (RealmUtils.getRealmHandler().getLooper() != null) {
                Timber.e("realm thread:" + RealmUtils.getRealmHandler().getLooper().getThread());
            }
            throw new IllegalThreadStateException("realm instance can create only in specified thread.");
        }
    }

    /**
     * Must run before any Realm instance is opened, because instances created later take the
     * default configuration set here, schema version 12 with Migration. Realm.init has to come
     * before the configuration is built.
     */
    public static void InitRealm(Context context) {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(12L).migration(new Migration()).build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Opens a transaction only when none is open, and reports whether it did. Callers that keep
     * the result (deletePath, movePath) commit only when it is true, so a call made inside
     * another's transaction joins it and leaves the commit to the outer caller.
     */
    public static boolean beginTransaction() {
        if (!getRealm().isInTransaction()) {
            getRealm().beginTransaction();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Commits whatever transaction is open on this thread, including one a caller opened, and does
     * nothing otherwise. Methods that call it without checking beginTransaction's result therefore
     * also end an enclosing transaction.
     */
    public static void commitTransaction() {
        if (getRealm().isInTransaction()) {
            getRealm().commitTransaction();
        }
    }

    /**
     * Base query for path rows: only rows carrying the current landisk id, so cached listings of
     * different devices never mix.
     */
    private static RealmQuery<PathRealm> getPathQuery() {
        return getRealm().where(PathRealm.class).equalTo(LANDISK, StateUtils.getLandiskId());
    }

    /**
     * Looks a row up by its id, which makeId derives from the path; "/a/b" and "/a/b/" both map to
     * the same id.
     */
    private static RealmQuery<PathRealm> getPathQuery(String path) {
        return getPathQuery().equalTo(ID, makeId(path));
    }

    /**
     * Applies the user's filter text as a case-insensitive substring match against the name or the
     * strMtime text written in insertOrUpdatePathList; an empty filter leaves the query untouched.
     * The group keeps the OR from absorbing conditions chained afterwards, such as the isDir test.
     */
    private static RealmQuery<PathRealm> filterQuery(RealmQuery<PathRealm> query) {
        if (!StateUtils.getFilter().isEmpty()) {
            query.beginGroup()
                    .contains(NAME, StateUtils.getFilter(), Case.INSENSITIVE).or()
                    .contains(STRMTIME, StateUtils.getFilter(), Case.INSENSITIVE)
                    .endGroup();
        }
        return query;
    }

    /**
     * A null or empty path returns null without querying, since makeId would throw on null.
     */
    public static PathRealm getPath(String path) {
        return path == null || path.isEmpty() ? null : getPathQuery(path).findFirst();
    }

    public static PathRealm getPathCopied(String path) {
        return getPathCopied(getPath(path));
    }

    /**
     * Detaches a managed row with copyFromRealm so it can be held after the transaction or on
     * another thread; an object whose isValid() is false is returned unchanged, and null stays
     * null.
     */
    public static PathRealm getPathCopied(PathRealm pathRealm) {
        return pathRealm == null ? null : pathRealm.isValid() ? getRealm().copyFromRealm(pathRealm) : pathRealm;
    }

    /**
     * Null results give null; otherwise every row is copied into a plain list.
     */
    private static List<PathRealm> copyPathList(RealmResults<PathRealm> result) {
        return result == null ? null : getRealm().copyFromRealm(result);
    }

    /**
     * Matches rows whose tags link list holds a tag with this name, through the "tags.tag" link
     * path.
     */
    private static RealmQuery<PathRealm> getPathQueryFromTag(String tag) {
        return getPathQuery().equalTo(TAGS_TAG, tag);
    }

    public static RealmResults<PathRealm> getPathListFromTag(String tag) {
        return sort(getPathQueryFromTag(tag));
    }

    public static RealmQuery<PathRealm> getCurrentTagPathListQuery() {
        return getPathQueryFromTag(StateUtils.getCurrentTag());
    }

    /**
     * Uses the tag currently selected in StateUtils, sorted by the current sort base and order.
     */
    public static RealmResults<PathRealm> getCurrentTagPathList() {
        return getPathListFromTag(StateUtils.getCurrentTag());
    }

    public static List<PathRealm> getCurrentTagPathListCopied() {
        return copyPathList(getCurrentTagPathList());
    }

    /**
     * When hiding is on, drops any name that starts with ".", such as ".profile".
     */
    private static RealmQuery<PathRealm> hideIfNeeded(RealmQuery<PathRealm> query) {
        if (StateUtils.getHideState()) {
            return query.not().beginsWith(NAME, ".");
        } else {
            return query;
        }

    }

    /**
     * Lists every direct child of path, folders and files together, with hide and filter applied,
     * built on the sorted results of getPathListOfExt; no section rows and no folder-first
     * grouping.
     */
    public static List<PathRealm> getPathListCopied(String path) {
        RealmResults<PathRealm> result = filterQuery(hideIfNeeded(getPathListOfExt(path, -1).where()))
                .findAll();
        return copyPathList(result);
    }

    public static List<PathRealm> getAllPathListCopied(String path) {
        return _getPathListCopiedByExtType(path, -1, false);
    }

    public static List<PathRealm> getPlayableMusicPathListCopied(String path) {
        return _getPathListCopiedByExtType(path, 3, false);
    }

    public static List<PathRealm> getImagePathListCopied(String path) {
        return _getPathListCopiedByExtType(path, 1, false);
    }

    /**
     * Maps a screen mode to a file type with section headers on: 0 gives all (-1), 1 gives 1, 2
     * gives 2, 3 gives 4. Any other mode returns null, so callers must cope with null.
     */
    public static List<PathRealm> getPathListCopiedWithSection(String path, int mode) {
        switch (mode) {
            case 3:
                return _getPathListCopiedByExtType(path, 4, true);
            case 2:
                return _getPathListCopiedByExtType(path, 2, true);
            case 1:
                return _getPathListCopiedByExtType(path, 1, true);
            case 0:
                return _getPathListCopiedByExtType(path, -1, true);
        }
        return null;
    }

    /*
        fileType
            -1:all
            1:picture
            3:playableMusic
     */
    private static List<PathRealm> _getPathListCopiedByExtType(String path, int fileType, boolean withSection) {
        List<PathRealm> copiedList = new ArrayList<>();
        // Folders are listed only when all types are wanted or path is a genic folder; they always
        // precede files, under one folder header when withSection is set.
        if (fileType == -1 || GenicFolderUtils.isGenicFolder(path)) {
            // In genic device and year folders names sort descending, elsewhere ascending; the
            // same flag is then handed to NaturalOrderComparator, and that comparator's ordering
            // of the copied list is what ends up in the result.
            RealmResults<PathRealm> folderList = filterQuery(hideIfNeeded(getPathListOfExtQuery(path, -1)))
                    .equalTo(ISDIR, true)
                    .sort(NAME, (GenicFolderUtils.isGenicDeviceFolder(path) || GenicFolderUtils.isGenicYearFolder(path)) ? Sort.DESCENDING : Sort.ASCENDING)
                    .findAll();
            if (folderList.size() > 0) {
                if (withSection) {
                    copiedList.add(PathRealm.newSection(R.string.section_folder));
                }
                List<PathRealm> folderCopiedList = copyPathList(folderList);
                NaturalOrderComparator<PathRealm> folderNoc = new NaturalOrderComparator<>(GenicFolderUtils.isGenicDeviceFolder(path) || GenicFolderUtils.isGenicYearFolder(path));
                Collections.sort(folderCopiedList, folderNoc);
                copiedList.addAll(folderCopiedList);
            }
        }
        // Files only, limited to fileType's extensions unless it is -1, with hide and filter, then
        // sorted by the current sort base and order with name as tie-breaker.
        RealmResults<PathRealm> fileList = filterQuery(hideIfNeeded(getPathListOfExtQuery(path, fileType)))
                .equalTo(ISDIR, false)
                .findAll();
        fileList = sort(fileList);
        if (fileList.isEmpty()) {
            return copiedList;
        } else {
            // True for descending; passed to each NaturalOrderComparator built below.
            boolean order = StateUtils.getSortOrder() == Sort.DESCENDING;
            // Every branch groups files into sections; withSection only decides whether a header
            // row precedes each group, while grouping and order stay the same. An unknown sort
            // mode returns null instead of a list.
            switch (StateUtils.getSortMode()) {
                //name
                case 0:
                    // Names whose first character fails StringUtils.isUTF8 are collected here and
                    // appended last under a "?" header.
                    List<PathRealm> nonUtf8Files = new ArrayList<>();
                    for (int i = 0; i < fileList.size(); i++) {
                        // Sections are keyed on the first character. Names are never blank here
                        // because insertOrUpdatePathList skips blank names. Matching below is
                        // case-insensitive, so "apple" and "Avocado" share one section headed "A".
                        String key = fileList.get(i).realmGet$name().substring(0, 1);
                        if (!StringUtils.isUTF8(key)) {
                            nonUtf8Files.add(RealmUtils.getPathCopied(fileList.get(i)));
                            continue;
                        }
                        // Pulls the whole section from fileList at once. Skipping by its count
                        // assumes the section's entries sit together in fileList starting at i:
                        // with "a1", "a2", "b1", i = 0 adds two entries, i becomes 1, the loop
                        // moves to 2 and handles "b1".
                        RealmQuery<PathRealm> query = fileList.where().beginsWith(NAME, key, Case.INSENSITIVE);
                        if (query.count() > 0) {
                            if (withSection) {
                                copiedList.add(PathRealm.newSection(key.toUpperCase()));
                            }
                            List<PathRealm> sectioned = copyPathList(query.findAll());
                            // Each section is reordered with NaturalOrderComparator instead of
                            // keeping the order that sort produced.
                            NaturalOrderComparator<PathRealm> noc = new NaturalOrderComparator<>(order);
                            Collections.sort(sectioned, noc);
                            copiedList.addAll(sectioned);
                            // skip the rest of this section; the loop adds the last one
                            i += query.count() - 1;
                        }
                    }
                    if (!nonUtf8Files.isEmpty()) {
                        if (withSection) {
                            copiedList.add(PathRealm.newSection("?"));
                        }
                        NaturalOrderComparator<PathRealm> noc = new NaturalOrderComparator<>(order);
                        Collections.sort(nonUtf8Files, noc);
                        copiedList.addAll(nonUtf8Files);
                    }
                    break;
                //time
                case 1:
                    // Time sections are one per day by default; when Consts.isDateSection4EachTile
                    // is set and images are listed with a tile size other than 2, tile size 1
                    // groups by month and any other size by year.
                    for (int i = 0; i < fileList.size(); i++) {
                        Date floored, ceiled;
                        String section;
                        if (Consts.isDateSection4EachTile && fileType == 1 && StateUtils.getTileSize() != 2) {
                            if (StateUtils.getTileSize() == 1) {
                                // The upper bound is derived from floored so that, with between()
                                // inclusive at both ends, one period's range stops just short of
                                // the next period's start.
                                floored = TimeUtils.floorMonth(fileList.get(i).realmGet$mtime());
                                ceiled = TimeUtils.nextMonthMinus1Mill(floored);
                                section = "yyyy年M月";
                            } else {
                                floored = TimeUtils.floorYear(fileList.get(i).realmGet$mtime());
                                ceiled = TimeUtils.nextYearMinus1Mill(floored);
                                section = "yyyy年";
                            }
                        } else {
                            floored = TimeUtils.floorDay(fileList.get(i).realmGet$mtime());
                            ceiled = TimeUtils.nextDayMinus1Mill(floored);
                            section = "yyyy年M月d日";
                        }
                        // Sections are ranges of mtime, so skipping by count relies on fileList
                        // being in mtime order; entries within a period keep the order from sort,
                        // with no natural-order resort.
                        RealmQuery<PathRealm> query = fileList.where().between(MTIME, floored, ceiled);
                        if (query.count() > 0) {
                            if (withSection) {
                                // The header is floored formatted with the pattern picked above,
                                // giving a day, month or year label.
                                copiedList.add(PathRealm.newSection(TimeUtils.convert2String(floored, section)));
                            }
                            List<PathRealm> sectioned = copyPathList(query.findAll());
                            copiedList.addAll(sectioned);
                            // skip the rest of this section; the loop adds the last one
                            i += query.count() - 1;
                        }
                    }
                    break;
                //size
                case 2:
                    addSizeSection(fileList, copiedList, StateUtils.getSortOrder(), withSection);
                    break;
                //tag
                case 3:
                    // One section per stored tag that some file carries, in natural tag order,
                    // then untagged files. A file with two tags appears under both headers, so the
                    // result can hold more file rows than fileList.
                    List<TagRealm> tagList = getTagListCopiedSortedByName();
                    NaturalOrderComparator<TagRealm> tagNaturalOrderComparator = new NaturalOrderComparator<>(order);
                    Collections.sort(tagList, tagNaturalOrderComparator);
                    for (TagRealm tagRealm : tagList) {
                        RealmQuery<PathRealm> query = fileList.where().equalTo(TAGS_TAG, tagRealm.realmGet$tag());
                        if (query.count() > 0) {
                            if (withSection) {
                                copiedList.add(PathRealm.newSection(tagRealm.realmGet$tag()));
                            }
                            List<PathRealm> sectioned = copyPathList(query.findAll());
                            NaturalOrderComparator<PathRealm> noc = new NaturalOrderComparator<>(order);
                            Collections.sort(sectioned, noc);
                            copiedList.addAll(sectioned);
                        }
                    }
                    // Files whose tags list is empty go last, under the no-tag header.
                    RealmQuery<PathRealm> query = fileList.where().isEmpty(TAGS);
                    if (query.count() > 0) {
                        if (withSection) {
                            copiedList.add(PathRealm.newSection(R.string.section_no_tag));
                        }
                        List<PathRealm> sectioned = copyPathList(query.findAll());
                        NaturalOrderComparator<PathRealm> noc = new NaturalOrderComparator<>(order);
                        Collections.sort(sectioned, noc);
                        copiedList.addAll(sectioned);
                    }
                    break;
                default:
                    return null;
            }
        }
        return copiedList;
    }

    /**
     * Walks the eleven FileSize buckets from smallest to largest when ascending and in reverse
     * otherwise, so section order follows the sort direction; buckets with no files add nothing.
     */
    private static void addSizeSection(RealmResults<PathRealm> results, List<PathRealm> retList, Sort sort, boolean withSection) {
        if (sort.equals(Sort.ASCENDING)) {
            _addSizeSection(results, retList, FileSize.SIZE_0, FileSize.SIZE_100B, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100B, FileSize.SIZE_1KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1KB, FileSize.SIZE_10KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10KB, FileSize.SIZE_100KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100KB, FileSize.SIZE_1MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1MB, FileSize.SIZE_10MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10MB, FileSize.SIZE_100MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100MB, FileSize.SIZE_1GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1GB, FileSize.SIZE_10GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10GB, FileSize.SIZE_100GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100GB, FileSize.SIZE_MORE, withSection);
        } else {
            _addSizeSection(results, retList, FileSize.SIZE_100GB, FileSize.SIZE_MORE, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10GB, FileSize.SIZE_100GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1GB, FileSize.SIZE_10GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100MB, FileSize.SIZE_1GB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10MB, FileSize.SIZE_100MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1MB, FileSize.SIZE_10MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100KB, FileSize.SIZE_1MB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_10KB, FileSize.SIZE_100KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_1KB, FileSize.SIZE_10KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_100B, FileSize.SIZE_1KB, withSection);
            _addSizeSection(results, retList, FileSize.SIZE_0, FileSize.SIZE_100B, withSection);
        }
    }

    /**
     * Each bucket is [from, to). between() is inclusive, so to - 1 is the upper end. With bounds
     * 100 and 1000, a 100-byte file lands here and a 1000-byte file lands in the next bucket. The
     * open-ended last bucket uses greaterThanOrEqualTo on from.
     */
    private static void _addSizeSection(RealmResults<PathRealm> results, List<PathRealm> retList, FileSize fromSize, FileSize toSize, boolean withSection) {
        RealmQuery<PathRealm> query;
        if (toSize == FileSize.SIZE_MORE) {
            query = results.where().greaterThanOrEqualTo(SIZE, fromSize.getValue());
        } else {
            query = results.where().between(SIZE, fromSize.getValue(), toSize.getValue() - 1);
        }
        if (query.count() > 0) {
            // Header wording comes from string resources: the first bucket reads as less than its
            // upper size, the open last bucket as greater than its lower size, and the rest as a
            // range.
            Context context = RLFApplication.getInstance().getApplicationContext();
            if (withSection) {
                if (fromSize == FileSize.SIZE_0) {
                    retList.add(PathRealm.newSection(context.getString(R.string.section_size_less_than, toSize.getDisplayName())));
                } else if (toSize == FileSize.SIZE_MORE) {
                    retList.add(PathRealm.newSection(context.getString(R.string.section_size_greater_than, fromSize.getDisplayName())));
                } else {
                    retList.add(PathRealm.newSection(context.getString(R.string.section_size_between, fromSize.getDisplayName(), toSize.getDisplayName())));
                }
            }
            // A bucket's files are appended in the order of results, with no natural-order resort.
            retList.addAll(copyPathList(query.findAll()));
        }
    }

    /**
     * -1 returns every child, folders included; any other type restricts to files with matching
     * extensions.
     */
    private static RealmResults<PathRealm> getPathListOfExt(String path, int fileType) {
        if (fileType == -1) {
            return sort(getPathListQuery(path));
        } else {
            return sort(getPathListOfExtQuery(path, fileType));
        }
    }

    /**
     * Builds parent equals path, not a folder, and name ending in one of the type's extensions,
     * case-insensitive. If the list held "jpg" and "png", "A.JPG" and "b.png" would match while
     * "c.jpeg" would not.
     */
    private static RealmQuery<PathRealm> getPathListOfExtQuery(String path, int fileType) {
        if (fileType == -1) {
            return getPathListQuery(path);
        } else {
            // Stored parent strings end with "/" (insertOrUpdatePathList appends it), so "/photos"
            // and "/photos/" select the same children.
            if (!(path == null || path.endsWith("/"))) {
                path += "/";
            }
            RealmQuery<PathRealm> query = getPathQuery().equalTo(PARENT, path).equalTo(ISDIR, false);
            String[] extList = FileUtils.getExtList(fileType);
            // The group keeps the ORed extension tests from absorbing the parent and isDir
            // conditions and any chained later.
            query.beginGroup();
            for (int i = 0; i < extList.length; i++) {
                if (i > 0) {
                    query.or();
                }
                query.endsWith(NAME, "." + extList[i], Case.INSENSITIVE);
            }
            query.endGroup();
            return query;
        }
    }

    /**
     * Same trailing-slash normalization as above, without the file-only or extension limits.
     */
    private static RealmQuery<PathRealm> getPathListQuery(String path) {
        if (!(path == null || path.endsWith("/"))) {
            path += "/";
        }
        return getPathQuery().equalTo(PARENT, path);
    }

    private static RealmResults<PathRealm> getPathListSorted(String path) {
        return sort(getPathListQuery(path));
    }

    /**
     * Sorts by the user-selected field, then by name, both in the same direction, so rows equal on
     * the field fall back to name order.
     */
    private static RealmResults<PathRealm> sort(RealmQuery<PathRealm> query) {
        Sort sort = StateUtils.getSortOrder();
        return query.sort(StateUtils.getSortBase(), sort, NAME, sort).findAll();
    }

    /**
     * Same ordering applied to results already fetched.
     */
    private static RealmResults<PathRealm> sort(RealmResults<PathRealm> results) {
        Sort sort = StateUtils.getSortOrder();
        return results.sort(StateUtils.getSortBase(), sort, NAME, sort);
    }

    /**
     * Looks the row up by path and deletes it; a null or empty path returns false without touching
     * the database.
     */
    public static boolean deletePath(String path, boolean keepCacheFile) {
        return path == null || path.isEmpty() ? false : deletePath(getPathQuery(path).findFirst(), keepCacheFile);
    }

    /**
     * Deletes a row and, for a folder, every row beneath it at any depth, since all descendants'
     * parent strings begin with the folder path plus "/": deleting "/a" removes rows with parent
     * "/a/" and "/a/b/". A file's cache is removed first with removeCache. Joins an open
     * transaction, committing only when it opened its own; returns false only for null.
     */
    public static boolean deletePath(PathRealm pathRealm, boolean keepCacheFile) {
        if (pathRealm == null) {
            return false;
        } else {
            boolean shouldCommit = beginTransaction();
            if (pathRealm.realmGet$isDir()) {
                String path = pathRealm.getPath() + "/";
                RealmResults<PathRealm> results = getPathQuery().beginsWith(PARENT, path).findAll();
                results.deleteAllFromRealm();
            } else {
                pathRealm.removeCache();
            }
            pathRealm.deleteFromRealm();
            if (shouldCommit) {
                commitTransaction();
            }
            return true;
        }
    }

    /**
     * Renames in place by passing a null parent, which keeps the current parent and skips the
     * destination check in movePath.
     */
    public static boolean renamePath(String oldPath, String name) {
        if ((oldPath == null || oldPath.isEmpty()) || name == null || name.isEmpty()) {
            return false;
        }

        return movePath(oldPath, null, name, false);
    }

    /**
     * Moves under a new parent, keeping the name; null or empty arguments return false.
     */
    public static boolean movePath(String oldPath, String newParentPath, boolean keepCacheFile) {
        if ((oldPath == null || oldPath.isEmpty()) || newParentPath == null || newParentPath.isEmpty()) {
            return false;
        }

        return movePath(oldPath, newParentPath, null, keepCacheFile);
    }

    /**
     * Returns false when no row exists at oldPath, otherwise true.
     */
    public static boolean movePath(String oldPath, String newParent, String newName, boolean keepCacheFile) {
        final PathRealm pathRealm = getPath(oldPath);
        if (pathRealm == null) {
            return false;
        }

        // A row already at the destination is deleted first, so the moved row's new id does not
        // collide with it.
        if (newParent != null) {
            final PathRealm destRealm = getPath(newParent + pathRealm.realmGet$name());
            if (destRealm != null) {
                deletePath(destRealm.getPath(), true);
            }
        }

        boolean shouldCommit = beginTransaction();
        String newPath = "";
        // Captures the path before any field changes; once parent or name is set, getPath reports
        // the new location and children under the old one could no longer be found.
        oldPath = pathRealm.getPath();
        // With keepCacheFile the original row stays as it is and a new row with copied fields is
        // created under newParent; newName is not used in this branch.
        if (keepCacheFile) {
            PathRealm newPathRealm = getRealm().createObject(PathRealm.class);
            newPathRealm.realmSet$id(makeId(newParent + pathRealm.realmGet$name()));
            newPathRealm.realmSet$landisk(StateUtils.getLandiskId());
            newPathRealm.realmSet$parent(newParent);
            newPathRealm.realmSet$name(pathRealm.realmGet$name());
            newPathRealm.realmSet$isDir(pathRealm.realmGet$isDir());
            newPathRealm.realmSet$mtime(pathRealm.realmGet$mtime());
            newPathRealm.realmSet$size(pathRealm.realmGet$size());
            newPathRealm.realmSet$valid(pathRealm.realmGet$valid());
            newPathRealm.realmSet$tags(pathRealm.realmGet$tags());
            newPath = newPathRealm.getPath();
        } else {
            // Otherwise the row itself moves: a blank parent or name leaves that field as it was,
            // then the id is recomputed from the new path so getPath(newPath) finds the row.
            if (!StringUtils.nullOrBlank(newParent)) {
                pathRealm.realmSet$parent(newParent);
            }
            if (!StringUtils.nullOrBlank(newName)) {
                pathRealm.realmSet$name(newName);
            }
            pathRealm.realmSet$id(makeId(pathRealm.getPath()));
            // The temporary URL, linked media info, download record and EXIF describe the old
            // location, so they are dropped along with the cache.
            pathRealm.realmSet$tempUrl("");
            pathRealm.realmSet$tempUrlTime(null);

            if (pathRealm.realmGet$media() != null) {
                pathRealm.realmGet$media().deleteFromRealm();
            }
            if (pathRealm.realmGet$download() != null) {
                pathRealm.realmGet$download().deleteFromRealm();
            }
            if (pathRealm.realmGet$pictureExif() != null) {
                pathRealm.realmGet$pictureExif().deleteFromRealm();
            }

            pathRealm.removeCache();
            newPath = pathRealm.getPath();
        }
        // Folders move their direct children by calling the three-argument movePath, each child's
        // call handling its own subtree. Those nested calls see the open transaction, so their
        // beginTransaction returns false and only this outermost call commits.
        if (pathRealm.realmGet$isDir() && !StringUtils.nullOrBlank(oldPath)) {
            final RealmResults<PathRealm> allSubFiles = getPathListSorted(oldPath + "/");
            for (PathRealm pr : allSubFiles) {
                movePath(pr.getPath(), newPath + "/", keepCacheFile);
            }
        }
        if (shouldCommit) {
            commitTransaction();
        }
        return true;
    }

    /**
     * Uses the current time's hash as this sync's validity stamp and prunes rows that the listing
     * no longer contains.
     */
    public static void insertOrUpdatePathList(FilelistData filelistData, String parent) {
        insertOrUpdatePathList(filelistData, parent, DateTime.now().hashCode(), true);
    }

    /**
     * Includes files as well as folders.
     */
    public static void insertOrUpdatePathList(FilelistData filelistData, String parent, int valid, boolean deleteInvalid) {
        insertOrUpdatePathList(filelistData, parent, false, valid, deleteInvalid);
    }

    /**
     * Merges one directory listing into the cache under parent. Each stored row gets the valid
     * stamp; with deleteInvalid, rows under parent with a different stamp, those absent from this
     * listing, are deleted afterwards. Rows skipped here (dot files while hiding, files when
     * onlyDirs is set) keep their old stamp and so are deleted too when deleteInvalid is true.
     */
    public static void insertOrUpdatePathList(FilelistData filelistData, String parent, boolean onlyDirs, int valid, boolean deleteInvalid) {
        if (StringUtils.nullOrBlank(parent)) {
            return;
        }
        // Parent always ends with "/" so it matches the parent values that getPathListQuery
        // searches for.
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        // Uses the unconditional pair, so when called inside an open transaction the commit at the
        // end closes that transaction as well.
        RealmUtils.beginTransaction();
        Timber.d("[realm] insertOrUpdatePathList start");
        if (filelistData != null && filelistData.file != null) {
            for (int i = 0; i < filelistData.file.size(); i++) {
                FileData data = filelistData.file.get(i);
                if (data == null) {
                    continue;
                }
                if (StringUtils.nullOrBlank(data.name)) {
                    continue;
                }
                if (!onlyDirs || data.isdir) {
                    if (StateUtils.getHideState()) {
                        if (data.name.startsWith(".")) {
                            continue;
                        }
                    }
                    String path = parent + data.name;
                    PathRealm realm = getPath(path);
                    boolean update = false;
                    // The listing's mtime text is parsed into a Date here; the same Date drives
                    // change detection below and the strMtime text.
                    Date datetime = TimeUtils.convert2Date(data.mtime, "RAPS_DATE_FORMAT_ALIAS");
                    if (realm == null) {
                        realm = getRealm().createObject(PathRealm.class);
                        update = true;
                    } else {
                        // An existing row whose size or mtime changed has stale derived data:
                        // media info, download record, EXIF and the cached file are dropped so
                        // they can be fetched again; unchanged rows keep them.
                        if (realm.realmGet$size() != data.size || !realm.realmGet$mtime().equals(datetime)) {
                            if (realm.realmGet$media() != null) {
                                realm.realmGet$media().deleteFromRealm();
                            }
                            if (realm.realmGet$download() != null) {
                                realm.realmGet$download().deleteFromRealm();
                            }
                            if (realm.realmGet$pictureExif() != null) {
                                realm.realmGet$pictureExif().deleteFromRealm();
                            }
                            realm.removeCache();
                        }
                    }
                    // id, landisk and parent are written only for new rows, because a row found by
                    // getPath already carries them.
                    if (update) {
                        realm.realmSet$id(makeId(path));
                        realm.realmSet$landisk(StateUtils.getLandiskId());
                        realm.realmSet$parent(parent);
                    }
                    realm.realmSet$name(data.name);
                    realm.realmSet$isDir(data.isdir);
                    realm.realmSet$mtime(datetime);
                    // strMtime holds the time as compact text so filterQuery can match filter text
                    // against a file's time; folders get an empty string and so match only by
                    // name.
                    if (realm.realmGet$isDir()) {
                        realm.realmSet$strMtime("");
                    } else {
                        realm.realmSet$strMtime(TimeUtils.convert2String(datetime, "yyyyMdHmm"));
                    }
                    realm.realmSet$size(data.size);
                    realm.realmSet$valid(valid);
                }
            }
        }
        // Pruning runs inside the same transaction, so the merge and the deletions commit
        // together.
        if (deleteInvalid) {
            deleteInvalidPath(parent, valid);
        }
        RealmUtils.commitTransaction();
        Timber.d("[realm] insertOrUpdatePathList end");
    }

    /**
     * Deletes each child of parent whose stamp differs from this sync's, each through deletePath
     * so folder subtrees and file caches go too; deletePath joins the open transaction.
     */
    private static void deleteInvalidPath(String parent, int valid) {
        RealmResults<PathRealm> pathList = getPathListQuery(parent).notEqualTo(VALID, valid).findAll();
        if (pathList != null && !pathList.isEmpty()) {
            for (PathRealm pathRealm : pathList) {
                if (pathRealm != null) {
                    deletePath(pathRealm, false);
                }
            }
        }
    }

    /**
     * Drops every media info row for all landisk ids; PathRealm media links then read as null and
     * art is rebuilt on demand.
     */
    public static void clearCacheRealm() {
        RealmUtils.beginTransaction();
        getRealm().delete(MediaInfoRealm.class);
        RealmUtils.commitTransaction();
    }

    /**
     * Deletes every object of every class, including tags and notification rows, not only the
     * current landisk's data.
     */
    public static void clearAll() {
        RealmUtils.beginTransaction();
        getRealm().deleteAll();
        RealmUtils.commitTransaction();
    }

    /**
     * Builds the id as "." + landisk id + path, adding "/" when missing: landisk id 7 and path
     * "/a/b" give ".7/a/b/". A string already starting with "." is taken as an id and returned
     * unchanged, so passing an id back in is harmless. A null path throws.
     */
    private static String makeId(String path) {
        if (path.startsWith(".")) {
            return path;
        } else {
            long landiskId = StateUtils.getLandiskId();
            StringBuilder sb = new StringBuilder(".").append(landiskId).append(path);
            if (!path.endsWith("/")) {
                sb.append("/");
            }
            return sb.toString();
        }
    }

    /**
     * Unlike path rows, tags are not scoped by landisk id, so the same tags serve every device.
     */
    private static RealmQuery<TagRealm> getTagQuery() {
        return getRealm().where(TagRealm.class);
    }

    public static RealmQuery<TagRealm> getTagQuery(String tag) {
        return getTagQuery().equalTo(TAG, tag);
    }

    public static TagRealm getTag(String tag) {
        return getTagQuery(tag).findFirst();
    }

    public static boolean hasTag(String tag) {
        return getTag(tag) != null;
    }

    /**
     * True when the row at path links a tag with this name.
     */
    public static boolean fileHasTag(String tag, String path) {
        return getPathQuery(path).equalTo(TAGS_TAG, tag).count() > 0;
    }

    /**
     * Sorted by tag name in the current sort direction, then copied out.
     */
    public static List<TagRealm> getTagListCopiedSortedByName() {
        RealmResults<TagRealm> results = getTagQuery().sort(TAG, StateUtils.getSortOrder()).findAll();
        return copyTagList(results);
    }

    /**
     * Most recently updated first, ties by name ascending; addTagForPathList and updateTag refresh
     * updated, so recently used tags rise to the top.
     */
    public static List<TagRealm> getTagListCopiedSortedByUpdated() {
        RealmResults<TagRealm> results = getTagQuery().sort(UPDATED, Sort.DESCENDING, TAG, Sort.ASCENDING).findAll();
        return copyTagList(results);
    }

    /**
     * Seeds defaults when fewer tags exist than default names; createTag skips names already
     * present, so a partial set is completed without duplicates.
     */
    public static void initTag() {
        if (getTagQuery().count() < defaultTags.length) {
            for (String tag : defaultTags) {
                createTag(tag, Utils.getTagColor(tag));
            }
        }
    }

    /**
     * Returns false without writing when a tag of that name exists, keeping names unique.
     */
    public static boolean createTag(String tagString, int color) {
        if (hasTag(tagString)) {
            return false;
        }
        RealmUtils.beginTransaction();
        TagRealm tag = getRealm().createObject(TagRealm.class);
        tag.realmSet$tag(tagString);
        tag.realmSet$color(color);
        tag.realmSet$updated(new Date());
        RealmUtils.commitTransaction();
        return true;
    }

    public static boolean addInstagramTagForPath(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        return addInstagramTagForPathList(paths);
    }

    /**
     * The tag name comes from a string resource and must already exist as a tag, or nothing is
     * added.
     */
    public static boolean addInstagramTagForPathList(List<String> paths) {
        return addTagForPathList(RLFApplication.getInstance().getResources().getString(R.string.instagram), paths);
    }

    /**
     * Adds an existing tag to each file row among paths; folders, unknown paths and rows already
     * carrying it are skipped. Returns false when the tag is missing or nothing was added,
     * otherwise the result of the last add. The tag's updated time is refreshed whenever the tag
     * exists.
     */
    public static boolean addTagForPathList(String tagString, List<String> paths) {
        if (StringUtils.nullOrBlank(tagString) || paths == null) {
            return false;
        }
        boolean hasTag = false;
        final TagRealm tag = getTag(tagString);
        if (tag == null) {
            return false;
        }
        RealmUtils.beginTransaction();
        for (String path : paths) {
            PathRealm pathRealm = getPath(path);
            if (pathRealm != null) {
                if (pathRealm.realmGet$tags() != null) {
                    if (!pathRealm.realmGet$isDir()) {
                        if (!pathRealm.realmGet$tags().contains(tag)) {
                            hasTag = pathRealm.realmGet$tags().add(tag);
                        }
                    }
                }
            }
        }
        tag.realmSet$updated(new Date());
        RealmUtils.commitTransaction();
        return hasTag;
    }

    /**
     * Renames and recolors the tag object itself, so every path linked to it shows the new name;
     * returns false when oldTagString is not found.
     */
    public static boolean updateTag(String newTagString, String oldTagString, int color) {
        boolean hasTag = false;
        RealmUtils.beginTransaction();
        TagRealm tag = getTag(oldTagString);
        if (tag != null) {
            tag.realmSet$tag(newTagString);
            tag.realmSet$color(color);
            tag.realmSet$updated(new Date());
            hasTag = true;
        }
        RealmUtils.commitTransaction();
        return hasTag;
    }

    /**
     * Deletes the tag objects; Realm removes deleted objects from the tags lists that linked them.
     */
    public static void removeTag(String tagString) {
        RealmUtils.beginTransaction();
        getTagQuery().equalTo(TAG, tagString).findAll().deleteAllFromRealm();
        RealmUtils.commitTransaction();
    }

    /**
     * Unlinks the tag from each listed path's tags while the tag itself stays; a missing tag or
     * null input does nothing.
     */
    public static void removeTag(String tagString, List<String> paths) {
        if (StringUtils.nullOrBlank(tagString) || paths == null) {
            return;
        }
        final TagRealm tag = getTag(tagString);
        if (tag == null) {
            return;
        }
        RealmUtils.beginTransaction();
        for (String path : paths) {
            PathRealm pathRealm = getPath(path);
            if (pathRealm != null) {
                if (pathRealm.realmGet$tags() != null) {
                    pathRealm.realmGet$tags().remove(tag);
                }
            }
        }
        RealmUtils.commitTransaction();
    }

    private static List<TagRealm> copyTagList(RealmResults<TagRealm> result) {
        return result == null ? null : getRealm().copyFromRealm(result);
    }

    public static TagRealm getTagCopied(String tag) {
        return getTagCopied(getTag(tag));
    }

    /**
     * Same detaching rules as getPathCopied.
     */
    public static TagRealm getTagCopied(TagRealm tagRealm) {
        return tagRealm == null ? null : tagRealm.isValid() ? getRealm().copyFromRealm(tagRealm) : tagRealm;
    }

    /**
     * Media info rows are scoped by landisk id and keyed by the same makeId value as their path
     * row.
     */
    private static RealmQuery<MediaInfoRealm> getMediaInfoQuery() {
        return getRealm().where(MediaInfoRealm.class).equalTo(LANDISK, StateUtils.getLandiskId());
    }

    public static RealmQuery<MediaInfoRealm> getMediaInfoQuery(String path) {
        return getMediaInfoQuery().equalTo(ID, makeId(path));
    }

    public static MediaInfoRealm getMediaInfo(String path) {
        return path == null || path.isEmpty() ? null : getMediaInfoQuery(path).findFirst();
    }

    public static MediaInfoRealm getMediaInfoCopied(String path) {
        return getMediaInfoCopied(getMediaInfo(path));
    }

    public static MediaInfoRealm getMediaInfoCopied(MediaInfoRealm realm) {
        return realm == null ? null : realm.isValid() ? getRealm().copyFromRealm(realm) : realm;
    }

    /**
     * Stores a bitmap as JPEG at quality 100 and links it to the path row. With no path row the
     * transaction is cancelled, discarding the new media row and anything else written in that
     * transaction.
     */
    public static void insertOrUpdateMediaInfo(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        RealmUtils.beginTransaction();
        MediaInfoRealm exist = getMediaInfo(path);
        MediaInfoRealm realm = null;
        if (exist == null) {
            // The id is passed as createObject's primary key value, so it is fixed at creation.
            realm = getRealm().createObject(MediaInfoRealm.class, makeId(path));
        } else {
            realm = exist;
        }
        realm.realmSet$landisk(StateUtils.getLandiskId());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        realm.realmSet$art(out.toByteArray());
        PathRealm pathRealm = getPath(path);
        if (pathRealm != null) {
            pathRealm.realmSet$media(realm);
            RealmUtils.commitTransaction();
        } else {
            getRealm().cancelTransaction();
        }
    }

    /**
     * Fills media info from session metadata; artwork is scaled with resizeBitmap and 256 and
     * stored as JPEG at quality 80. The row is committed even when no path row exists to link it.
     */
    public static void insertOrUpdateMediaInfo(MediaMetadataCompat metadata, String path) {
        RealmUtils.beginTransaction();
        MediaInfoRealm exist = getMediaInfo(path);
        MediaInfoRealm realm = null;
        if (exist == null) {
            realm = getRealm().createObject(MediaInfoRealm.class, makeId(path));
        } else {
            realm = exist;
        }
        realm.realmSet$landisk(StateUtils.getLandiskId());
        realm.realmSet$mediaId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        realm.realmSet$title(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        realm.realmSet$artist(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        realm.realmSet$album(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        realm.realmSet$duration(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        realm.realmSet$genre(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        realm.realmSet$trackNumber(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        realm.realmSet$numTracks(metadata.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS));
        Bitmap bitmap = FileUtils.resizeBitmap(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART), 256);
        if (bitmap != null) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            realm.realmSet$art(out.toByteArray());
        }
        PathRealm pathRealm = getPath(path);
        if (pathRealm != null) {
            pathRealm.realmSet$media(realm);
        }
        RealmUtils.commitTransaction();
    }

    /**
     * Fills media info from MediaMetadataRetriever. A missing or non-numeric field throws inside
     * the try; fields set before it stay and are committed, while later ones, artwork and the path
     * link are skipped.
     */
    public static void insertOrUpdateMediaInfo(MediaMetadataRetriever metadata, String path) {
        RealmUtils.beginTransaction();
        MediaInfoRealm exist = getMediaInfo(path);
        MediaInfoRealm realm = null;
        if (exist == null) {
            realm = getRealm().createObject(MediaInfoRealm.class, makeId(path));
        } else {
            realm = exist;
        }
        try {
            realm.realmSet$landisk(StateUtils.getLandiskId());
            realm.realmSet$mediaId("");
            realm.realmSet$title(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            realm.realmSet$artist(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            realm.realmSet$album(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            realm.realmSet$duration(Long.parseLong(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            realm.realmSet$genre(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            // Track numbers can come as "3/12"; only the part before the slash is parsed, giving
            // 3.
            String trackNo = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            if (trackNo.split("/")[0] != null) {
                realm.realmSet$trackNumber(Long.parseLong(trackNo.split("/")[0]));
            }
            realm.realmSet$numTracks(Long.parseLong(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS)));
            byte[] art = metadata.getEmbeddedPicture();
            if (art != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                if (bitmap != null) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    realm.realmSet$art(out.toByteArray());
                }
            }
            PathRealm pathRealm = getPath(path);
            if (pathRealm != null) {
                pathRealm.realmSet$media(realm);
            }
        } catch (NullPointerException | NumberFormatException e) {
            Timber.w(e);
        }
        RealmUtils.commitTransaction();
    }

    /**
     * Does nothing when no row exists for path.
     */
    public static void insertOrUpdateDownloadFileInfo(String relativePath,
                                                      long size, Date mtime, String path) {
        PathRealm pathRealm = getPath(path);
        if (pathRealm != null) {
            insertOrUpdateDownloadFileInfo(relativePath, size, mtime, pathRealm);
        }
    }

    /**
     * Reuses the row's download record or creates one; only a newly created record is linked to
     * the row, and with a null row it stays unlinked.
     */
    public static void insertOrUpdateDownloadFileInfo(String relativePath,
                                                      long size, Date mtime, PathRealm pathRealm) {
        RealmUtils.beginTransaction();
        boolean update = false;
        DownloadFileRealm realm = null;
        if (pathRealm != null) {
            realm = pathRealm.realmGet$download();
        }
        if (realm == null) {
            realm = getRealm().createObject(DownloadFileRealm.class);
            update = true;
        }
        realm.realmSet$relativePath(relativePath);
        realm.realmSet$size(size);
        realm.realmSet$mtime(mtime);
        Timber.d(String.valueOf(realm.realmGet$mtime().getTime()));
        if (update) {
            if (pathRealm != null) {
                pathRealm.realmSet$download(realm);
                Timber.d("pathRealm.download set ok " + pathRealm.getPath());
            }
        }
        RealmUtils.commitTransaction();
    }

    /**
     * Returns null when no row exists at fullPath.
     */
    public static File getDownloadedFile(String fullPath) throws ExistFolderException {
        PathRealm pathRealm = getPath(fullPath);
        if (pathRealm != null) {
            return getDownloadedFile(pathRealm);
        } else {
            return null;
        }
    }

    /**
     * A download counts as present only when the document under the download root exists and its
     * length and lastModified equal the stored size and mtime exactly. On any mismatch the
     * download record is deleted, so later calls return null at the first check. The returned File
     * is built from the download path plus the relative path, not from the DocumentFile.
     */
    private static File getDownloadedFile(PathRealm pathRealm) throws ExistFolderException {
        if (pathRealm == null || pathRealm.realmGet$download() == null) {
            if (pathRealm != null) {
                Timber.e("pathRealm.download is null " + pathRealm.getPath());
            }
            return null;
        }
        String downloadPath = PrefUtils.loadDownloadPath(RLFApplication.getInstance().getApplicationContext());
        File outputDir = new File(downloadPath + pathRealm.realmGet$download().realmGet$relativePath());
        DocumentFile rootFile = null;
        // The root is the writable SD location when isAccessSDRLF is set, else the stored download
        // location.
        if (PrefUtils.isAccessSDRLF(RLFApplication.getInstance().getApplicationContext())) {
            rootFile = PrefUtils.loadWriteableDownloadFile(RLFApplication.getInstance().getApplicationContext());
        } else {
            rootFile = PrefUtils.loadDownloadFileAsDocumentFile(RLFApplication.getInstance().getApplicationContext());
        }
        DocumentFile documentFile = DocumentFileUtils.findFile(rootFile, pathRealm.realmGet$download().realmGet$relativePath());
        if (documentFile != null
                && documentFile.exists()
                && documentFile.length() == pathRealm.realmGet$download().realmGet$size()
                && documentFile.lastModified() == pathRealm.realmGet$download().realmGet$mtime().getTime()) {
            Timber.d("file found " + outputDir.toString());
            return outputDir;
        } else {
            Timber.d("file not found");
            Timber.d(outputDir.getPath());
            Timber.d(String.valueOf(outputDir.length()) + " realm:" + pathRealm.realmGet$download().realmGet$size());
            Timber.d(String.valueOf(outputDir.lastModified()) + " realm:" + pathRealm.realmGet$download().realmGet$mtime().getTime());
            if (pathRealm.realmGet$download() != null) {
                RealmUtils.beginTransaction();
                pathRealm.realmGet$download().deleteFromRealm();
                RealmUtils.commitTransaction();
            }
            return null;
        }
    }


    /**
     * Copies EXIF from the mminfo response onto the row's EXIF record, creating and linking one
     * when absent; its id mirrors the path row's id. No row at path means no write.
     */
    public static void insertExifDataRealm(ExifData exifdata, String path) {
        PathRealm pathRealm = getPath(path);
        Timber.d("insertExifDataRealm mminfo");
        if (pathRealm != null) {
            RealmUtils.beginTransaction();
            ExifDataRealm exifdatarealm = null;
            boolean update = false;
            if (pathRealm != null) {
                exifdatarealm = pathRealm.realmGet$pictureExif();
            }
            if (exifdatarealm == null) {
                exifdatarealm = getRealm().createObject(ExifDataRealm.class);
                update = true;
            }
            ExifDataRealm.transferExifDataByMminfo(exifdatarealm, exifdata);
            exifdatarealm.realmSet$id(pathRealm.realmGet$id());
            if (update) {
                if (pathRealm != null) {
                    pathRealm.realmSet$pictureExif(exifdatarealm);
                    Timber.d("pathRealm.pictureExif set ok " + pathRealm.getPath());
                }
            }
            RealmUtils.commitTransaction();
        }
    }

    /**
     * Same flow, but EXIF is read from the cached file through ExifUtils, and the object it
     * returns is the one that gets the id and link.
     */
    public static void insertExifDataRealm(String cachePath, String path) {
        PathRealm pathRealm = getPath(path);
        if (pathRealm != null) {
            RealmUtils.beginTransaction();
            ExifDataRealm exifdatarealm = null;
            boolean update = false;
            if (pathRealm != null) {
                exifdatarealm = pathRealm.realmGet$pictureExif();
            }
            if (exifdatarealm == null) {
                exifdatarealm = getRealm().createObject(ExifDataRealm.class);
                update = true;
            }
            exifdatarealm = ExifUtils.getExifData(exifdatarealm, cachePath);
            exifdatarealm.realmSet$id(pathRealm.realmGet$id());
            if (update) {
                if (pathRealm != null) {
                    pathRealm.realmSet$pictureExif(exifdatarealm);
                    Timber.d("pathRealm.pictureExifInfo set ok " + pathRealm.getPath());
                }
            }
            RealmUtils.commitTransaction();
        }
    }

    /**
     * Keys begin with the MAC address plus account id; like() with "*" matches any suffix. Results
     * come newest first by date, copied out.
     */
    public static List<UserSettingValue> getNotifyList(LoginItemData landiskItem) {
        RealmResults<UserSettingValue> notifyList = getRealm().where(UserSettingValue.class)
                .like("key", landiskItem.getMacAddr() + landiskItem.getId() + "*").sort("date", Sort.DESCENDING).findAll();
        return notifyList == null ? null : getRealm().copyFromRealm(notifyList);
    }

    /**
     * True when any key starts with key; a null key gives false.
     */
    public static Boolean hasNotifyList(String key) {
        if (key != null) {
            UserSettingValue notifyRealm = getRealm().where(UserSettingValue.class)
                    .like("key", key + "*").findFirst();
            if (notifyRealm == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing row with the same key gets each field copied from the given value; otherwise the
     * given object is written as a new row.
     */
    public static void updateNotifyList(UserSettingValue realmQueryValue) {
        RealmUtils.beginTransaction();
        UserSettingValue notifyRealm = getRealm().where(UserSettingValue.class)
                .equalTo("key", realmQueryValue.getKey()).findFirst();
        if (notifyRealm != null) {
            Timber.d("notifyRealm is not null");
            notifyRealm.setNASID(realmQueryValue.getNASID());
            notifyRealm.setDate(realmQueryValue.getDate());
            notifyRealm.setTitle(realmQueryValue.getTitle());
            notifyRealm.setMsg(realmQueryValue.getMsg());
            notifyRealm.setType(realmQueryValue.getType());
            notifyRealm.setOpen(realmQueryValue.isOpen());
            getRealm().copyToRealmOrUpdate(notifyRealm);
        } else {
            Timber.d("notifyRealm is null");
            realmQueryValue.setKey(realmQueryValue.getKey());
            getRealm().copyToRealmOrUpdate(realmQueryValue);
        }
        RealmUtils.commitTransaction();
    }

    /**
     * Deletes every notification row whose key starts with macAddr plus accountId.
     */
    public static void removeNotifyList(String macAddr, String accountId) {
        RealmResults<UserSettingValue> notifyRealmList = getRealm().where(UserSettingValue.class).like("key", macAddr + accountId + "*").findAll();
        RealmUtils.beginTransaction();
        notifyRealmList.deleteAllFromRealm();
        RealmUtils.commitTransaction();
    }

    /**
     * Field names used in every query above; they must match the model classes' field names.
     */
    public static final String ID = "id";
    public static final String LANDISK = "landisk";
    public static final String PARENT = "parent";
    public static final String NAME = "name";
    public static final String UPDATED = "updated";
    public static final String TAG = "tag";
    public static final String ISDIR = "isDir";
    public static final String MTIME = "mtime";
    public static final String STRMTIME = "strMtime";
    public static final String SIZE = "size";
    public static final String VALID = "valid";
    public static final String TAGS = "tags";
    /**
     * Link path "tags.tag", used to query rows by the name of a linked tag.
     */
    public static final String TAGS_TAG = TAGS + "." + TAG;
}
