/*
 * Static helpers that start or finish activities and wrap any exception thrown along the way in a
 * SecurityException carrying only the original message. A null context or activity makes most
 * calls do nothing. startAppByPkgName looks up a package's launcher activity, starts it in a new
 * task and reports failure with a toast and a false result.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.R;

import java.util.List;

/**
 * 跳转页面的工具类
 */
public class ActivityUtils {

    private static final boolean DEBUG = true;

    /**
     * Key under which the Bundle passed to startActivity is stored, so the started activity must
     * read its extras with this key.
     */
    public static final String EXTRA_NAME = "extra_name";

    /**
     * 通用的方法，跳转到一个Activity
     *
     * @param mContext      上下文
     * @param activityClass 类名
     */
    public static void startActivity(Context mContext, Class<?> activityClass) {
        try {
            if (mContext != null) {
                Intent i = new Intent(mContext, activityClass);
                mContext.startActivity(i);
            }

        } catch (Exception e) {
            throw new SecurityException("startActivity: got Exception:" + e.getMessage());
        }
    }

    /**
     * 跳转到一个Activity，并携带参数
     *
     * @param mContext      上下文
     * @param activityClass 类名
     * @param data          参数
     * @param newTask       是否创建新的Task栈
     */
    public static void startActivity(Context mContext, Class<?> activityClass, Bundle data, boolean newTask) {
        try {
            if (mContext != null) {
                Intent i = new Intent(mContext, activityClass);
                if (newTask) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                i.putExtra(EXTRA_NAME, data);
                mContext.startActivity(i);
            }

        } catch (Exception e) {
            throw new SecurityException("startActivity: got Exception:" + e.getMessage());
        }
    }

    /**
     * 页面跳转后关闭当前的页面
     *
     * @param mContext      上下文
     * @param activityClass 跳转的页面信息
     */
    public static void startActivityAndFinish(Context mContext, Class<?> activityClass) {
        try {
            if (mContext != null) {
                Intent i = new Intent(mContext, activityClass);
                mContext.startActivity(i);
                // 关闭当前页面
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            throw new SecurityException("startActivityAndFinish: got Exception:" + e.getMessage());
        }
    }

    /**
     * 关闭Activity页面
     */
    public static void finishActivity(Activity activity) {
        try {
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception e) {
            throw new SecurityException("finishActivity: got Exception:" + e.getMessage());
        }
    }

    /**
     * 跳转Activity
     *
     * @param activity
     * @param intent
     */
    public static void startActivity(Activity activity, Intent intent) {
        try {
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new SecurityException("startActivity: got Exception:" + e.getMessage());
        }
    }

    /**
     * 根据包名打开应用
     *
     * @param activity    当前的activity
     * @param packageName 包名
     * @return true 表示有该应用，否则表示未安装应用
     */
    public static boolean startAppByPkgName(Activity activity, String packageName) {
        boolean flag = false;

        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> list = manager.queryIntentActivities(resolveIntent, 0);
            // Only the first launcher activity is used when the package has several.
            ResolveInfo resolveInfo = list.iterator().next();
            if (resolveInfo != null) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName componentName = new ComponentName(pkgName, className);
                intent.setComponent(componentName);
                startActivity(activity, intent);
                flag = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
            ToastUtil.showToast(activity, activity.getString(R.string.sysclear_privacy_no_app), Toast.LENGTH_LONG);
        }

        return flag;
    }
}
