/*
 * Supplies image streams and cache file names to Universal Image Loader for the camera app.
 * getStream routes each URI by prefix. MediaStore video URIs become PNG mini thumbnails,
 * MediaStore image URIs are resolved to file paths and re-encoded as small JPEGs, and anything
 * else goes to the network. Network requests carry a cookie built from the current AccUtil login
 * state and follow redirects. Local thumbnail failures fall back to a bundled drawable URI, and
 * naming is delegated to ImageLoaderHelper.
 */
package com.qihoo360.homecamera.mobile.utils.imageloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class CameraLoggedInUserImageDownloader extends BaseImageDownloader implements FileNameGenerator {

	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	public final static String VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
	public final static String LOCAL_IMG_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
	
	Context mContext;

	public CameraLoggedInUserImageDownloader(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Builds the cookie from the login state at call time. qid is appended raw, while q, t and sid
	 * are URL-encoded as UTF-8. sid is added only when it is non-empty. For example, qid 1, q "a
	 * b" and t "c" give "qid=1;q=a+b;t=c;".
	 */
	public static String createCookie() {
	    AccUtil mAccUtil = AccUtil.getInstance();
	    StringBuffer cookies = new StringBuffer();
	    cookies.append("qid").append("=").append(mAccUtil.getQID()).append(";");
	    try {
	        cookies.append("q").append("=").append(URLEncoder.encode(AccUtil.getInstance().getQ(), "UTF-8")).append(";");
	        cookies.append("t").append("=").append(URLEncoder.encode(mAccUtil.getT(), "UTF-8")).append(";");
	        if (!TextUtils.isEmpty(mAccUtil.getSessionId())) {
	            cookies.append("sid").append("=").append(URLEncoder.encode(mAccUtil.getSessionId(), "UTF-8")).append(";");
	        }
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return cookies.toString();
	}

	/**
	 * Both timeouts are 30 seconds. The cookie is rebuilt for every connection, so each redirect
	 * hop also sends the current login.
	 */
	protected HttpURLConnection createConnection(String url) throws IOException {
		int connTimeout = 30000;
		int readTimeout = 30000;

		return ImageLoaderHelper.createConnection(url, createCookie(), connTimeout, readTimeout);
	}

    @Override
    public String generate(String imageUri) {
        return ImageLoaderHelper.generateImageName(imageUri);
    }
	
	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
	    InputStream res;
	    // The content URIs are matched as string prefixes, so a URI with an appended id, such as
	    // the video URI plus "/42", takes the video branch.
	    if (imageUri.startsWith(VIDEO_URI)) {
	    	res = getStreamForVideoThumbnail(imageUri, extra);
	    } else if (imageUri.startsWith(LOCAL_IMG_URI)) {
	    	Uri uri = Uri.parse(imageUri);
            res = getImageThumbnail(uri, extra);
	    } else {
	    	res = super.getStream(imageUri, extra);
	    }
        return res;
	}
	
	/**
	 * Returns the DATA column of the image row whose _ID matches the id. It gives an empty string
	 * when no row matches or the query throws. The cursor is closed in every case.
	 */
	private String getImagePath(Context context, String id) {
		Cursor cursor = null;
        String imagePath = "";
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] {  
                MediaStore.Images.Media.DATA,  
                MediaStore.Images.Media._ID }; 
		String whereClause = MediaStore.Images.Media._ID + " = ?";
        try {
	        	cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
	                    , projection
	                    , whereClause
	                    , new String[] { String.valueOf(id) }
	                    , null);
	            	if (cursor != null && cursor.moveToFirst()) {
	            		final int _dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            		
	            		imagePath = cursor.getString(_dataColumn);
	            	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.close(cursor);
        }
        return imagePath;
	}

	
	/**
	 * The target size is a square one third of BASE_SCREEN_WIDTH, for example 360x360 for a width
	 * of 1080. The decoded bitmap is re-compressed as JPEG at quality 85. Any Throwable, including
	 * OutOfMemoryError, leads to the drawable fallback.
	 */
	protected InputStream getImageThumbnail(Uri uri, Object extra) {
        ImageSize is = new ImageSize(SysConfig.BASE_SCREEN_WIDTH / 3,SysConfig.BASE_SCREEN_WIDTH / 3);
        try {

        	// Uses the context inherited from BaseImageDownloader, and the URI's last path segment
        	// is the MediaStore row id.
        	String imgPath = getImagePath(context, uri.getLastPathSegment());
        	Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://" + imgPath, is, ImageLoaderHelper.DEFAULT_LOCAL_DISPLAY_OPTIONS);
            if (bmp != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
                return new ByteArrayInputStream(out.toByteArray());
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        
        return getStreamFromDrawable("drawable://2130837892", extra);
    }
	
    protected InputStream getStreamForVideoThumbnail(String imageUri, Object extra) throws IOException {
        try {
        	
        	// parseId reads the trailing numeric id of the URI. A URI without one throws and ends
        	// in the fallback drawable.
        	Bitmap bp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver()
						        , ContentUris.parseId(Uri.parse(imageUri))
						        , MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bp != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                InputStream stream = new ByteArrayInputStream(out.toByteArray());
                out.close();
                // The bitmap can be recycled here because the returned stream reads from its own
                // byte array copy.
                bp.recycle();
                return stream;
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
            
        
        return getStreamFromDrawable("drawable://2130837892", extra);
    }
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection conn = createConnection(imageUri);

		int redirectCount = 0;
		// Any 3xx status is treated as a redirect and followed through its Location header, at
		// most 5 times. After the fifth hop the last response is read whatever its status.
		while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
			conn = createConnection(conn.getHeaderField("Location"));
			redirectCount++;
		}

		// The errno header takes precedence over X-Error. A value other than empty or "0" is only
		// logged and does not stop the stream from being returned.
		String errno = "";
		if (conn.getHeaderField("errno") != null) {
			errno = conn.getHeaderField("errno");
		} else if (conn.getHeaderField("X-Error") != null) {
			errno = conn.getHeaderField("X-Error");
		}
		
		if (!TextUtils.isEmpty(errno) && !errno.equals("0")) {
			if (errno.length() == 4 && errno.startsWith("7")) {
			}
			
			CLog.d("ThumbNailHelper", imageUri + "  errno=" + errno);
		}
		
		// Wraps the body in a 32 KB buffer (8192 * 4).
		InputStream imageStream = new BufferedInputStream(conn.getInputStream(), 8192 * 4);
		
		return imageStream;
	}

}
