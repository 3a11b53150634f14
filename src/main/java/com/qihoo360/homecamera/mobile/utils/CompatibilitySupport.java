/*
 * Static helpers that test the running SDK level and apply version-specific workarounds for list
 * selectors, list adapters and the clipboard.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CompatibilitySupport {

    /**
     * ICE_CREAM_SANDWICH is API 14, HONEYCOMB 11, LOLLIPOP 21 and JELLY_BEAN_MR1 17.
     */
    public final static boolean isGreatOrEqual40(){
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    } 
    
    public final static boolean isGreatOrEqual30(){
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    public final static boolean isGreatOrEqual50(){
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    public final static boolean isGreatOrEqual42(){
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    
    /**
     * Below 4.0, it replaces the list's selector with the default selector of a freshly created
     * ListView.
     */
    public final static void fixListViewSelectorInBelow40(ListView listview){
        if(!isGreatOrEqual40()){
            listview.setSelector(new ListView(listview.getContext()).getSelector()); 
        }
    }
    
    /**
     * AbsListView.setAdapter is missing on older APIs, so below 4.0 the call goes through GridView
     * or ListView. Other AbsListView subclasses get no adapter there.
     */
    @SuppressLint("NewApi")
    public final static void setAbsListAdapter(AbsListView list , ListAdapter adapter){
        if(isGreatOrEqual40()){
            list.setAdapter(adapter);
        }else{
            if(list instanceof GridView){
                ((GridView)list).setAdapter(adapter);
            }else if(list instanceof ListView){
                ((ListView)list).setAdapter(adapter);
            }
        }
        
        
    }


    /**
     * From API 11 it uses android.content.ClipboardManager. Earlier levels use the older
     * android.text.ClipboardManager.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setClipBoard(Context context,String content) throws Exception{
        if(Build.VERSION.SDK_INT >= 11){
            ClipboardManager cbM = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cbM.setText(content);

        }else{
            android.text.ClipboardManager cl = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cl.setText(content);
        }
    }
}
