/*
 * Wraps two private SharedPreferences files. "userInfo" holds the profile JSON, the category and
 * search arrays, the email login name and password, and free-form cache keys. "login" holds the
 * first-open flag, the ad string and the flags f1 to f4. Every method looks the file up again from
 * the given Context and keeps the handle and editor in static fields, which serve only as scratch
 * slots shared by all calls. Writes use commit, which blocks until the data is saved. JSON values
 * are stored as strings and parsed again on read.
 */
package com.zq.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String SP_NAME = "userInfo";
    private static final String SP_login = "login";
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static JSONObject userinfo;

    private static SharedPreferences login_sp;
    private static SharedPreferences.Editor login_editor;

    /**
     * Wipes every key in "userInfo" and drops the in-memory profile. In the "login" file it only
     * blanks the ad, so the first-open flag and f1 to f4 survive a clear.
     */
    public static void Clear(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        userinfo=null;
        UserInfo.saveAD(context, "");
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    public static void saveCache(Context context, String key, String value) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A key that was never saved reads back as the empty default instead of null.
     */
    public static String readCache(Context context, String key) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        return sp.getString(key, "");
    }

    /**
     * The JSON is stored as text and json must not be null. readUserInfo parses it back into a new
     * object.
     */
    public static void saveUserInfo(Context context, JSONObject json) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString("userinfo", json.toString());
        editor.commit();
    }

    /**
     * With nothing saved, the empty default is not valid JSON, so the exception is caught and null
     * is returned; callers must handle null. readFenlei and readSearch behave the same way.
     */
    public static JSONObject readUserInfo(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        JSONObject json = null;

        try {
            json = new JSONObject(sp.getString("userinfo", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Overwrites the whole category array each time, since there is one key per list and no
     * merging.
     */
    public static void saveFenlei(Context context, JSONArray json) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString("fenlei", json.toString());
        editor.commit();
    }

    public static JSONArray readFenlei(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        JSONArray json = null;
        try {
            json = new JSONArray(sp.getString("fenlei", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Stores the full array under "search". To add an item, callers read the array, change it and
     * save it again.
     */
    public static void saveSearch(Context context, JSONArray json) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString("search", json.toString());
        editor.commit();
    }

    public static JSONArray readSearch(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        JSONArray json = null;
        try {
            json = new JSONArray(sp.getString("search", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //save email login
    public static void saveEmailLogin(Context context, String loginname,String password) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString("loginname", loginname);
        editor.putString("password", password);
        editor.putBoolean("emailislogin", true);
        editor.commit();
    }
    /**
     * Replaces only the password, so the login name and the emailislogin flag stay as they were.
     */
    public static void savePass(Context context, String password) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        editor = sp.edit();
        editor.putString("password", password);

        editor.commit();
    }
    public static String readPass(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
       return sp.getString("password", "");
    }
    /**
     * Always builds a fresh object with both keys, using the empty defaults when nothing was
     * saved. It returns null only if put throws.
     */
    public static JSONObject readEmailLogin(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("loginname", sp.getString("loginname", ""));
            obj.put("password", sp.getString("password", ""));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
    public static boolean isEmaillogin(Context context) {
        sp = context.getSharedPreferences(SP_NAME, MODE);
        return sp.getBoolean("emailislogin", false);
    }
    /**
     * Defaults to true until saveopen writes false, so a fresh install counts as a first open.
     * SplashActivity uses this to choose NavActivity.
     */
    public static boolean isfirstopen(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getBoolean("isfirstopen", true);
    }

    public static void saveopen(Context context) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putBoolean("isfirstopen", false);
        login_editor.commit();
    }

    /**
     * The ad value lives in the "login" file, which is why Clear has to blank it explicitly.
     */
    public static String readAD(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getString("ad", "");
    }

    public static void saveAD(Context context, String message) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putString("ad", message);
        login_editor.commit();
    }

    /**
     * Flags f1 to f4 each default to false and are read and written in pairs under their own key
     * in the "login" file.
     */
    public static boolean readf1(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getBoolean("f1", false);
    }

    public static void savef1(Context context, boolean message) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putBoolean("f1", message);
        login_editor.commit();
    }

    public static boolean readf2(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getBoolean("f2", false);
    }

    public static void savef2(Context context, boolean message) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putBoolean("f2", message);
        login_editor.commit();
    }

    public static boolean readf3(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getBoolean("f3", false);
    }

    public static void savef3(Context context, boolean message) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putBoolean("f3", message);
        login_editor.commit();
    }

    public static boolean readf4(Context context) {
        sp = context.getSharedPreferences(SP_login, MODE);
        return sp.getBoolean("f4", false);
    }

    public static void savef4(Context context, boolean message) {
        login_sp = context.getSharedPreferences(SP_login, MODE);
        login_editor = login_sp.edit();
        login_editor.putBoolean("f4", message);
        login_editor.commit();
    }
}
