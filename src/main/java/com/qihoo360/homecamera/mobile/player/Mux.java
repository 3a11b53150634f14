/*
 * Bridges a native media muxer whose native code pushes state strings into setMessage. READY
 * starts an 8-second watchdog, which PAUSED, PLAYING, close and fail cancel. Either the watchdog
 * or a first micfail reports micerror, and other strings go to the endback callback set through
 * natvieMux.
 */
package com.qihoo360.homecamera.mobile.player;

import android.os.Handler;

import com.qihoo360.homecamera.mobile.utils.CLog;

public class Mux {
	private MediaCallBack mMuxback;
	/**
	 * new Handler() binds to the Looper of the thread that constructs it, so Mux must be created
	 * on a thread that has one.
	 */
	private Handler handler = new Handler();
	/**
	 * Cleared at the first mic error, so micerror fires at most once per instance.
	 */
	private boolean mPlayFirst = true;

	public Runnable mDelayRunnable = new Runnable() {
		@Override
		public void run() {
			CLog.e("mDelayRunnable mic error++++++++++++++++++");
			if (mMuxback != null) {
                if (mPlayFirst) {
                    mPlayFirst = false;
                    mMuxback.micerror();
                }
			}

		}
	};


	static {
		System.loadLibrary("family_media_engine");
		System.loadLibrary("family_media_muxer");
		nativeClassInit();
	}

	public native void nativeInit(String input_mp4,String input_aac, String output_mp4);
	public native static boolean nativeClassInit();
	public native void nativePlay();
	public native void natvieStopAndMux();
    public native void nativeFinalize();
    public native void nativePause();

    public void natvieMux(MediaCallBack back) {
		mMuxback = back;
	}

    @SuppressWarnings("unused")
    private void onMuxInitialized() {

    }

    @SuppressWarnings("unused")
	private void setMessage(final String message) {
		CLog.e("mDelayRunnable mic" + message);

		if (handler != null) {
			if (message.equals("State changed to READY")) {
				handler.postDelayed(mDelayRunnable,8000);
			}else if(message.equals("State changed to PAUSED")) {
				handler.removeCallbacks(mDelayRunnable);
			}else if(message.equals("State changed to PLAYING")) {
				handler.removeCallbacks(mDelayRunnable);
			}else {
				if(message.equals("close")) {
					handler.removeCallbacks(mDelayRunnable);
				}else if(message.equals("fail")) {
					handler.removeCallbacks(mDelayRunnable);
				}else if(message.equals("micfail")) {
					// Once mPlayFirst is cleared, a later micfail skips this block and is passed
					// to endback instead.
					if(mPlayFirst) {
						mPlayFirst = false;
						handler.removeCallbacks(mDelayRunnable);
	                    if (mMuxback != null) {
	                        mMuxback.micerror();
	                    }
						return;
					}
				}
				if (mMuxback != null) {
					mMuxback.endback(message);
				}
			}
		}
	}

	/* data passing between java and native code */
	public long native_custom_data; /* Native code will use this to keep private data */

	/**
	 * The file paths reach native code only through nativeInit, not through this method.
	 */
	public void MuxFile(String input_mp4,String input_aac, String output_mp4) {
		this.nativePlay();
		this.nativeFinalize();
	}
}
