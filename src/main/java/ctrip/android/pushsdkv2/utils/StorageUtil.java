/*
 * Stores push tokens in one private SharedPreferences file, keeping the Google token apart from
 * the single slot shared by other vendors. It announces each saved token to receivers in this
 * app's package. The getters return "" when nothing is stored.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.Intent;

public class StorageUtil {
    private static final String PUSHSDK_V2_KEY = "com_pushsdk_v2_key";
    private static final String TOKEN_KEY = "token_key";
    private static final String GOOGLE_TOKEN_KEY = "google_token_key";

    private static final String  TURN_OFF_KEY ="turn_off_key";

    public static String getGooglePushToken(Context context){
        return context.getSharedPreferences(PUSHSDK_V2_KEY,Context.MODE_PRIVATE)
                .getString(GOOGLE_TOKEN_KEY,"");
    }

    public static String getPushToken(Context context){
        return context.getSharedPreferences(PUSHSDK_V2_KEY,Context.MODE_PRIVATE)
                .getString(TOKEN_KEY,"");
    }

    /**
     * A type of "GL_" in any case writes the Google slot; anything else, including null,
     * overwrites TOKEN_KEY, so a later non-Google token replaces an earlier one.
     */
    public static void savePushToken(Context context,String token,String type){
        if("GL_".equalsIgnoreCase(type)){
            context.getSharedPreferences(PUSHSDK_V2_KEY,Context.MODE_PRIVATE)
                    .edit().putString(GOOGLE_TOKEN_KEY,token).commit();
        }else{
            context.getSharedPreferences(PUSHSDK_V2_KEY,Context.MODE_PRIVATE)
                    .edit().putString(TOKEN_KEY,token).commit();
        }
        // commit writes synchronously, so receivers of this broadcast that read the preferences
        // see the new token.
        Intent intent = new Intent();
        intent.setAction("ctrip.android.view.pushsdkv2.TOKEN");
        // Restricting the broadcast to this app's package keeps the token from other apps'
        // receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("token",token);
        intent.putExtra("type",type);
        context.sendBroadcast(intent);
    }


}
