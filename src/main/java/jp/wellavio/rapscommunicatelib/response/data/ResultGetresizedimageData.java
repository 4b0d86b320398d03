/*
 * Pairs a parsed getresizedimage response with a bitmap, both set only by the constructor. The
 * response is read through getGetmminfoResponseData, which here returns a
 * GetresizedimageResponseData.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import android.graphics.Bitmap;

public class ResultGetresizedimageData {

    private GetresizedimageResponseData data;
    private Bitmap bm;

    public GetresizedimageResponseData getGetmminfoResponseData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bm;
    }

    public ResultGetresizedimageData(GetresizedimageResponseData data, Bitmap bm) {
        this.data = data;
        this.bm = bm;
    }
}
