/*
 * Gson model of one entry in the fetched URL list: a platform, its app names, and a URL.
 */
package jp.wellavio.appinformation.consts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppNotifyUrl {

    @SerializedName("os")
    String os;
    @SerializedName("name")
    List<String> name;
    @SerializedName("url")
    String url;

}
