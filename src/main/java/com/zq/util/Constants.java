/*
 * Holds fixed numbers for a paged picture grid: the column count, the total and per-load picture
 * counts, a Handler message code and a delay.
 */
package com.zq.util;

public class Constants {
    
    public static final int COLUMN_COUNT = 4;
    
    //加载图片的总数量
    public static final int PICTURE_TOTAL_COUNT = 10000;
    
    //每页加载图片的数量
    public static final int PICTURE_COUNT_PER_LOAD = 30;
    
    //Handler信息标记
    public static final int HANDLER_WHAT = 1;
    
    //延时加载的时间
    public static final int MESSAGE_DELAY = 200;

}
