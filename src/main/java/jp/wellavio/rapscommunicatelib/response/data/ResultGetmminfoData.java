/*
 * Pairs a parsed getmminfo response with a bitmap. Both are set only by the constructor and read
 * through getters, and neither is checked for null.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import android.graphics.Bitmap;

public class ResultGetmminfoData {

    private GetmminfoResponseData data;
    private Bitmap bm;

    public GetmminfoResponseData getGetmminfoResponseData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bm;
    }

    public ResultGetmminfoData(GetmminfoResponseData data, Bitmap bm) {
        this.data = data;
        this.bm = bm;
    }
}
