/*
 * Integer codes that identify where a share starts from. They are plain int constants, so nothing
 * checks the value passed; TYPE_VIDEO and TYPE_FILTER_MOVIE are both 9, so code comparing against
 * 9 cannot tell them apart.
 */
package com.qihoo360.homecamera.mobile.utils.share;

public class SocialShareType {
    
    public final static int TYPE_OTHERS = 0; 
    
    public final static int TYPE_LIVE_HOST = 1; 
    
    public final static int TYPE_SAFE = 2;
    
    public final static int TYPE_SPLASH = 3;
    
    public final static int TYPE_LIVE_AUDIENCE = 4;
    
    public final static int TYPE_RECORD = 5;
    
    public final static int TYPE_MY_CAMERA = 6;
    
    public final static int TYPE_SCREENSHOTS = 7;
    
    public final static int TYPE_FORESHOW = 8;
    
    public final static int TYPE_VIDEO = 9;
    
    /**
     * Same value as TYPE_VIDEO.
     */
    public final static int TYPE_FILTER_MOVIE = 9;
    
    public final static int TYPE_FILTER_NEWS = 10;
    
    public final static int TYPE_FILTER_ORIGIN = 11;

}
