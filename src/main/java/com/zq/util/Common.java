/*
 * Holds app-wide static values and mutable shared state: subfolder names under an external-storage
 * base path, the camera choice labels, category icon ids, the category list that SplashActivity
 * fills, and unread counters.
 */
package com.zq.util;

import android.os.Environment;

import com.zq.kplan.R;

import org.json.JSONArray;

public class Common {
    
    public static final String CACHE_PATH = "cache/";
    
    public static final String FILE_PATH = "file/";
    
    public static final String IMG_PATH = "img/";
    
    /**
     * Computed once when the class loads, so later changes to storage state are not picked up.
     */
    public static String PATH = Environment.getExternalStorageDirectory() + "/kpplan/";
    
    public static boolean IS_SCROLL_LIST = false;
    
    public static String[] Camera_Choice = new String[]{"拍照","从相册选择","取消"};
    
    public static String cache_name = "";
    
    public static int fenlei_id[] = new int[] { R.drawable.t_1,R.drawable.t_2, R.drawable.t_3, R.drawable.t_4,
            R.drawable.t_5,R.drawable.t_6, R.drawable.t_7, R.drawable.t_0};
    /**
     * Starts as an empty array, so readers see no categories until TypeTask replaces it.
     */
    public static JSONArray type_list=new JSONArray();
    public static int unread_total=0,unread_zixun=0,unread_xitong=0;


}
