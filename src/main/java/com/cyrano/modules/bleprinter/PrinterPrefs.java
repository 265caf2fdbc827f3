/*
 * Keeps the last printer's name and address, and reads a language id, in one private
 * SharedPreferences file.
 */
package com.cyrano.modules.bleprinter;

import android.content.Context;
import android.content.SharedPreferences;

public class PrinterPrefs {

    /**
     * 保存当前蓝牙名称
     */
    public static void saveBlueName(Context context, String blueName) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPrefs(context).edit().putString("blueName", blueName).commit();
    }

    /**
     * 获取上次保存的蓝牙名称
     */
    public static String getBlueName(Context context) {
        // Returns null when nothing has been saved.
        return getPrefs(context).getString("blueName", null);
    }
    /**
     * 保存当前蓝牙地址
     */
    public static void saveBlueAddress(Context context, String blueAddress) {
        getPrefs(context).edit().putString("blueAddress", blueAddress).commit();
    }

    /**
     * 获取上次保存的蓝牙地址
     */
    public static String getBlueAddress(Context context) {
        return getPrefs(context).getString("blueAddress", null);
    }
    /**
     * 获取语言ID，未保存时按系统地区取默认值
     */
    public static int getLanguageId(Context context) {
        // A stored languageId is returned as is. Without one, the default comes from the locale's
        // country: 0 for CN, 2 for TW, HK or MO, and 1 for all others, so zh_TW gives 2.
        String country = context.getResources().getConfiguration().locale.getCountry();
        if(country.equals("CN")){
            return getPrefs(context).getInt("languageId", 0);
        }else if(country.equals("TW") || country.equals("HK") || country.equals("MO")){
            return getPrefs(context).getInt("languageId", 2);
        }else{
            return getPrefs(context).getInt("languageId", 1);
        }
    }


    /**
     * 获取指定的SharedPreferences对象
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("MHT", Context.MODE_PRIVATE);
    }
}
