// Stands in for PhotoView 1.2.x's uk.co.senab.photoview.PhotoViewAttacher (not served here); only its
// tap listener type is used: PhotoView itself does the zooming in this stand-in.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {
    private PhotoViewAttacher() {
    }

    public interface OnPhotoTapListener {
        /**
         * A tap on the picture; x and y are the tap's place as fractions (0 to 1) of the picture's
         * shown width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
