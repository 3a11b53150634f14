/*
 * Holds the app's fixed service endpoints and two switch flags as static fields, plus helpers that
 * read a URL from string resources through the application context.
 */
package com.qihoo360.homecamera.mobile.utils;

public class ServerLocation {

    public static String start = "http://home.example/start/v2.json";
    public static String child = "http://home.example/child/list.json";
    public static String feedback = "http://home.example/conf/feedback.json";
    public static String question = "http://home.example/app/question_list.json";
    public static String upgrade = "http://download.home.example/android/android.html";
    public static boolean live = true;
    public static boolean box = false;             // 使用盒子

    /**
     * This is an instance field, unlike the static ones, so it is read through a ServerLocation
     * object.
     */
    public String client = "http://home.example/conf/v1.json";

    public static String getStringUrl(int identify) {
        return Utils.getContext().getResources().getString(identify);
    }

    /**
     * Passes addr as the format argument of the resource string, filling its placeholder.
     */
    public static String getStringUrl(int identify, String addr) {
        return Utils.getContext().getResources().getString(identify, addr);
    }
}
