// Stands in for the tag-click listener of the app's fork of kaedea's android-tagview (no registry
// serves it), in the form the app's lambda takes: (position, tag).
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
