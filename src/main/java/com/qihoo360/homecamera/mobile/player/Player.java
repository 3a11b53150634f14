/*
 * Wraps one Android MediaPlayer that is created lazily. play() opens the address with
 * prepareAsync(), and onPrepared later applies the remembered seek position and play-or-pause
 * intent. Every state change goes through setState to the listener. setUri(), release() and errors
 * free the MediaPlayer, so the next play() opens it again. Opening an http(s) address also starts
 * a separate download through DownloadManager, but only when a download listener is already set at
 * that moment.
 */
package com.qihoo360.homecamera.mobile.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.qihoo360.homecamera.mobile.download.CallBack;
import com.qihoo360.homecamera.mobile.download.DownloadException;
import com.qihoo360.homecamera.mobile.download.DownloadManager;
import com.qihoo360.homecamera.mobile.download.DownloadRequest;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.FileUtil;

import java.io.File;

/**
 * Plays one video (a local file or an http address) on a SurfaceHolder and reports its states.
 * A played http video is also saved to the phone; the listener learns the file's path.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * IDLE before opening and after setUri or release; BUFFERING from open() and
     * MEDIA_INFO_BUFFERING_START; PAUSED also after a prepare while playback is not wanted;
     * STOPPED on completion, error or a failed open.
     */
    public enum State {
        IDLE, BUFFERING, PLAYING, PAUSED, STOPPED
    }

    public enum Error {
        /** The address can't be opened. */
        SOURCE,
        /** Playback broke off. */
        PLAYBACK
    }

    public interface StateChangedListener {
        void stateChanged(Player player, State state);
    }

    public interface ErrorListener {
        void error(Player player, Error error, String errorMessage);
    }

    public interface VideoDownloadCompleteListener {
        void videoDownloadComplete(String downloadPath);
    }

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private String mUri;
    /**
     * True only between onPrepared and releasePlayer; it guards each call that needs a prepared
     * MediaPlayer.
     */
    private boolean mPrepared;
    /**
     * The caller's play/pause intent, kept across the asynchronous prepare; onPrepared reads it to
     * choose PLAYING or PAUSED.
     */
    private boolean mPlayWhenReady;
    /**
     * Seek position waiting for the prepare; getCurrentPosition reports it until then.
     */
    private long mSeekTo;
    private boolean mMute;
    private State mState = State.IDLE;
    private StateChangedListener mStateChangedListener;
    private ErrorListener mErrorListener;
    private VideoDownloadCompleteListener mVideoDownloadCompleteListener;

    public Player(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setStateChangedListener(StateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setVideoDownloadCompleteListener(VideoDownloadCompleteListener listener) {
        mVideoDownloadCompleteListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        mHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    /**
     * The video to play next; a new address stops the current one.
     */
    public void setUri(String uri) {
        // The same non-null address keeps the current player and position; null always resets.
        if (uri != null && uri.equals(mUri)) {
            return;
        }
        releasePlayer();
        if (mState != State.IDLE) {
            setState(State.IDLE);
        }
        mUri = uri;
        mSeekTo = 0;
    }

    public String getUri() {
        return mUri;
    }

    /** Starts or resumes playback; the first call for an address opens it (BUFFERING). */
    public void play() {
        if (mUri == null) {
            return;
        }
        mPlayWhenReady = true;
        // While a prepare is still running (player exists, not prepared), only the flag is set and
        // onPrepared starts playback.
        if (mPrepared) {
            mMediaPlayer.start();
            setState(State.PLAYING);
        } else if (mMediaPlayer == null) {
            open();
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        // Before the prepare this only clears the intent, so onPrepared ends in PAUSED.
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(State.PAUSED);
        }
    }

    /** Moves to ms from the start. */
    public void seek(long ms) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) ms);
        } else {
            // Applied by onPrepared, and only when above 0.
            mSeekTo = ms;
        }
    }

    public void setMute(boolean mute) {
        mMute = mute;
        if (mMediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            // Before open() only mMute is kept; open() applies it through setMute(mMute).
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isPlaying() {
        return mState == State.PLAYING;
    }

    /** Position in ms. */
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekTo;
    }

    /** Length in ms, 0 while unknown. */
    public long getDuration() {
        // MediaPlayer.getDuration can return -1 when the length isn't available; the max clamps it
        // to 0.
        return mPrepared ? Math.max(mMediaPlayer.getDuration(), 0) : 0;
    }

    public void release() {
        releasePlayer();
        if (mState != State.IDLE) {
            setState(State.IDLE);
        }
        // With no address, play() does nothing until setUri is called.
        mUri = null;
    }

    private void open() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        // Reported before setDataSource, so a bad address goes BUFFERING then STOPPED.
        setState(State.BUFFERING);
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mUri));
            if (mHolder != null) {
                mMediaPlayer.setDisplay(mHolder);
            }
            setMute(mMute);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            CLog.e(e);
            // mUri stays set and mMediaPlayer is null, so a later play() tries to open again;
            // String.valueOf turns a null message into "null".
            releasePlayer();
            setState(State.STOPPED);
            if (mErrorListener != null) {
                mErrorListener.error(this, Error.SOURCE, String.valueOf(e.getMessage()));
            }
            return;
        }
        // The scheme test is case-sensitive, and no download starts when the open failed.
        if (mUri.startsWith("http://") || mUri.startsWith("https://")) {
            saveCopy(mUri);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    /** Downloads the played address to the story folder and reports the file when it is whole. */
    private void saveCopy(String uri) {
        // The download listener must be set before play() opens the address, or no copy is saved.
        if (mVideoDownloadCompleteListener == null) {
            return;
        }
        // The file name comes from the address's hash in hex, so the same address always maps to
        // the same file; a hashCode of -1 gives play_ffffffff.mp4.
        final File file = new File(FileUtil.getInstance().getStoryFile(), "play_" + Integer.toHexString(uri.hashCode()) + ".mp4");
        DownloadRequest request = new DownloadRequest.Builder()
                .setUri(uri)
                .setFolder(file.getParentFile())
                .setTitle(file.getName())
                .build();
        DownloadManager.getInstance().download(request, "PLAY_" + uri, new CallBack() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
            }

            @Override
            public void onCompleted() {
                if (mVideoDownloadCompleteListener != null) {
                    mVideoDownloadCompleteListener.videoDownloadComplete(file.getAbsolutePath());
                }
            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onDownloadCanceled() {
            }

            @Override
            public void onFailed(DownloadException e) {
                // A failed download is only logged; the listener hears nothing.
                CLog.e(e);
            }
        });
    }

    private void setState(State state) {
        mState = state;
        if (mStateChangedListener != null) {
            mStateChangedListener.stateChanged(this, state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // The pending seek is applied once, then cleared, so getCurrentPosition switches to the
        // player's own position.
        if (mSeekTo > 0) {
            mp.seekTo((int) mSeekTo);
            mSeekTo = 0;
        }
        if (mPlayWhenReady) {
            mp.start();
            setState(State.PLAYING);
        } else {
            setState(State.PAUSED);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the intent; a later play() calls start() on the prepared player, which restarts a
        // completed MediaPlayer.
        mPlayWhenReady = false;
        setState(State.STOPPED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Freeing the player means the next play() reopens from scratch; returning true keeps
        // MediaPlayer from also calling onCompletion.
        releasePlayer();
        setState(State.STOPPED);
        if (mErrorListener != null) {
            mErrorListener.error(this, Error.PLAYBACK, "what=" + what + " extra=" + extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(State.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
            setState(State.PLAYING);
        }
        return false;
    }
}
