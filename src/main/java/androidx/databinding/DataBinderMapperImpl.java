/*
 * Maps the app's data-binding layouts to their generated binding classes. getDataBinder first
 * checks that the layout id is one of the three it knows, then that the view's tag names that same
 * layout, and only then builds the matching Impl. getLayoutId goes the other way, from tag to
 * layout id, and convertBrIdToString turns a variable id into its name. Every lookup reads the two
 * tables, which the static block fills once when the class loads.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.databinding.ListItemNotifyBindingImpl;
import jp.wellavio.remotelinkfiles.databinding.NotifyDetailFragmentBindingImpl;
import jp.wellavio.remotelinkfiles.databinding.NotifyFragmentBindingImpl;

/**
 * What the data-binding compiler generates for the app (DataBindingUtil instantiates it by this
 * name): the app's three data-binding layouts to their Impl classes, checked by the root tag the
 * processed layout carries, and the BR ids to names.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are the tags a processed layout's root carries ("layout/<name>_0"), values the R.layout
     * ids; the same map serves both id-to-tag checks and tag-to-id lookups.
     */
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();
    /**
     * Ids 0 to 3 to names, in the same numbering as BR.
     */
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        LAYOUT_IDS.put("layout/list_item_notify_0", R.layout.list_item_notify);
        LAYOUT_IDS.put("layout/notify_detail_fragment_0", R.layout.notify_detail_fragment);
        LAYOUT_IDS.put("layout/notify_fragment_0", R.layout.notify_fragment);
        BR_NAMES.put(0, "_all");
        BR_NAMES.put(1, "item");
        BR_NAMES.put(2, "onClickListener");
        BR_NAMES.put(3, "viewModel");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A layout outside the table yields null rather than an error, so this test comes before
        // the tag is looked at.
        if (!LAYOUT_IDS.containsValue(layoutId)) {
            return null;
        }
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // A tag missing from the table or naming another layout throws, e.g. tag
        // "layout/notify_fragment_0" with layoutId list_item_notify.
        Integer tagged = LAYOUT_IDS.get(tag);
        if (tagged == null || tagged != layoutId) {
            throw new IllegalArgumentException("The tag for "
                    + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.list_item_notify) {
            return new ListItemNotifyBindingImpl(component, view);
        } else if (layoutId == R.layout.notify_detail_fragment) {
            return new NotifyDetailFragmentBindingImpl(component, view);
        } else {
            return new NotifyFragmentBindingImpl(component, view);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No merge-rooted data-binding layouts in the app.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag gives 0.
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 3 give null.
        return BR_NAMES.get(localId);
    }
}
