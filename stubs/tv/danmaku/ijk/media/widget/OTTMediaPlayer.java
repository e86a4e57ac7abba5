/*
 * Stand-in for ijkplayer's OTTMediaPlayer: plays a local audio file through
 * android.media.MediaPlayer (the SurfaceView is not used, nothing is shown). start() before the
 * file is prepared starts playback once it is, getDuration() is -1 until then, and the end of
 * the file is passed to the completion listener. Written from the project's caller
 * (ReadPageActivity background music).
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class OTTMediaPlayer implements IMediaPlayer {
    private static final String TAG = "OTTMediaPlayer";

    private MediaPlayer mPlayer;
    private boolean mPrepared = false;
    private boolean mStartWhenPrepared = false;
    private int mSeekWhenPrepared = 0;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public OTTMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /** Drops the current file and prepares path in the background. */
    public void setVideoPath(String path) {
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    if (mSeekWhenPrepared > 0) {
                        mp.seekTo(mSeekWhenPrepared);
                    }
                    if (mStartWhenPrepared) {
                        mp.start();
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(OTTMediaPlayer.this);
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Handled: a broken file must not look like a completion (which restarts it).
                    Log.w(TAG, "play error " + what + "/" + extra);
                    mPrepared = false;
                    return true;
                }
            });
        } else {
            mPlayer.reset();
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
        }
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** In milliseconds; -1 until the file is prepared. */
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /** Stops and releases the player; setVideoPath can start again. */
    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }
}
