package com.halilibo.bvpkotlin;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the halilibo BetterVideoPlayer (not served; a video renderer is not rebuilt): it
 * holds the source and the play / pause state and reports each change to its callback. With
 * auto-play the source is prepared and started once the player is on screen.
 */
public class BetterVideoPlayer extends FrameLayout {
    private Uri source;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean prepared;
    private boolean playing;
    private VideoCallback callback;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        this.source = source;
        prepared = false;
    }

    public Uri getSource() {
        return source;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) start();
    }

    public void start() {
        if (source == null || playing) return;
        if (!prepared) {
            if (callback != null) callback.onPreparing(this);
            prepared = true;
            if (callback != null) callback.onPrepared(this);
        }
        playing = true;
        if (callback != null) {
            callback.onStarted(this);
            if (hideControlsOnPlay) callback.onToggleControls(this, false);
        }
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        if (callback != null) callback.onPaused(this);
    }

    public boolean isPlaying() {
        return playing;
    }
}
