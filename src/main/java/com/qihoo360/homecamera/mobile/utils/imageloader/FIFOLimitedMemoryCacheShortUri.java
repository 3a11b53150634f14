/*
 * Keeps bitmaps in Universal Image Loader's FIFO-limited memory cache, but stores and looks them
 * up under a shortened key. That way URLs differing only in the stripped parameters share one
 * entry.
 */
package com.qihoo360.homecamera.mobile.utils.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;

public class FIFOLimitedMemoryCacheShortUri extends FIFOLimitedMemoryCache {

	public FIFOLimitedMemoryCacheShortUri(int sizeLimit) {
		super(sizeLimit);
	}

	@Override
	public boolean put(String key, Bitmap value) {
		boolean result = false;
		try {
			// An IndexOutOfBoundsException from the superclass is swallowed and reported as false.
			result = super.put(shortKeyString(key), value);
		} catch (IndexOutOfBoundsException e) {
		}
		return result;
	}

	@Override
	public Bitmap get(String key) {
		return super.get(shortKeyString(key));
	}
	
	// Strips the "rtick=" and "sign=" parameters so the same image maps to one key
	private static String shortKeyString(String rawKey) {
		StringBuilder sb = new StringBuilder(rawKey);
		
		// A parameter is removed only when an "&" follows it, so a trailing "sign=x" stays. For
		// example, "a?rtick=1&sign=x&id=5" becomes "a?sign=x&id=5" and then "a?id=5".
		int iRtick = sb.indexOf("rtick=");
		if (iRtick != -1) {
			int _iRtick = sb.indexOf("&", iRtick);
			if (_iRtick != -1) {
				sb.delete(iRtick, _iRtick + 1);
			}
		}
		
		int iSign = sb.indexOf("sign=");
		if (iSign != -1) {
			int _iSign = sb.indexOf("&", iSign);
			if (_iSign != -1) {
				sb.delete(iSign, _iSign + 1);
			}
		}
		
		return sb.toString();
	}

}
