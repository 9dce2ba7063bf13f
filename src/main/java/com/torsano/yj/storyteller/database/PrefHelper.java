/*
 * Reads and writes single string, int and boolean values by key. Every call looks the preferences
 * file up again through the application instance that is held statically.
 */
package com.torsano.yj.storyteller.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsano.yj.storyteller.BaseApp;

/**
 * Static accessors over one private SharedPreferences file named PREFERENCE_NAME.
 */
public class PrefHelper {
    public static final String PREFERENCE_NAME = "Swipe";
    /**
     * Evaluated once, when PrefHelper is first used. Every accessor goes through it, so the
     * instance must already exist at that moment.
     */
    public static BaseApp application = BaseApp.getInstance();


    public static String getPrefValue(String strKey){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return prefs.getString(strKey,"");
    }
    public static Integer getPrefIntValue(String strKey){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 1, not 0, so a caller cannot tell an unset value from a stored 1.
        return prefs.getInt(strKey,1);
    }

    public static void setPrefValue(String strKey, String strValue){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(strKey, strValue);
        // commit() writes synchronously on the calling thread, and its success result is not used.
        edit.commit();
    }

    public static void setPrefValue(String strKey, int nValue){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(strKey, nValue);
        edit.commit();
    }

    public static void setPrefValueBoolean(String strKey, boolean bValue){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(strKey, bValue);
        edit.commit();
    }

    public static boolean getPrefValueBoolean(String strKey){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false; the overload below lets the caller choose the default
        // instead.
        return prefs.getBoolean(strKey,false);
    }

    public static boolean getPrefValueBoolean(String strKey, boolean bDefault){
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(strKey,bDefault);
    }


}
