/*
 * Looks up a URL for an app name in a JSON list fetched over HTTP. getUrl downloads the list,
 * parses it with Gson into AppNotifyUrl entries, and returns the url of the first Android entry
 * whose names include the given name, or null if none does.
 */
package jp.wellavio.appinformation.consts;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class JsonUrl {
    public static String getUrl(String nm) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constsdef.JSON_URL_LIST)
                .build();

        // Blocking call; an IOException from the request goes to the caller, while parse errors
        // below are logged and yield null.
        String json_info = client.newCall(request).execute().body().string();
        Type listType = new TypeToken<List<AppNotifyUrl>>() {}.getType();
        try {
            Gson gson = new Gson();
            List<AppNotifyUrl> lst_data = gson.fromJson(json_info, listType);
            for(AppNotifyUrl list: lst_data) {
                if(list!=null) {
                    if (list.os.contentEquals("Android")) {
                        for (String name:list.name) {
                            // The match is exact and case-sensitive.
                            if (name.contentEquals(nm)) {
                                return list.url;
                            }
                        }

                    }
                }
            }

        }catch(Exception e){
            Log.e("getUrl", e.getMessage());
        }
        return null;
    }
}
