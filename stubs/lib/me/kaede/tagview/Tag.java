// Stands in for me.kaede.tagview.Tag of the app's fork of kaedea's android-tagview (no registry
// serves it): one chip's text and looks, as the app's callers set them.
package me.kaede.tagview;

public class Tag {
    public String text;
    /** Text colour. */
    public int tagTextColor = 0xFFFFFFFF;
    /** Text size in sp; a square chip's side is worked out from it. */
    public float tagTextSize = 14f;
    /** Chip colour. */
    public int layoutColor = 0xFF888888;
    /** Corner radius in dp. */
    public float radius = 5f;
    /** A text-less square of the chip's colour. */
    public boolean isSquare;
    /** The chip takes touches (shows a pressed shade); when false, touches go to the views under it. */
    public boolean isTouchable = true;
    /** A tap on the chip is reported to the TagView's OnTagClickListener. */
    public boolean isClickable = true;
    /** Kept as set; the app always sets false and never listens for deletes, so no delete mark is drawn. */
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
