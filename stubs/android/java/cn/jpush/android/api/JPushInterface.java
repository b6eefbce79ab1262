/* Stand-in for the JPush SDK's JPushInterface (not served by any registry): this installation's own
   registration id, made once at random and then kept in SharedPreferences. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", null);
        if (id == null) {
            // This id is never empty, unlike JPush, which returns an empty id until registration
            // with its service succeeds.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registrationId", id).commit();
        }
        return id;
    }
}
