package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

/**
 * Stand-in for the dueeeke DKPlayer VideoView (not served; a video renderer is not rebuilt): it
 * holds the URL and the play, pause and release state, shows its controller, and tells the
 * controller and VideoViewManager of each change.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private String url;
    private int state = STATE_IDLE;
    private StandardVideoController controller;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setVideoController(StandardVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller.getParent() != null) ((FrameLayout) controller.getParent()).removeView(controller);
        addView(controller);
        controller.setMediaPlayer(this);
    }

    public void start() {
        if (url == null) return;
        VideoViewManager.instance().setCurrentVideoPlayer(this);
        setState(STATE_PLAYING);
    }

    public void pause() {
        if (state == STATE_PLAYING) setState(STATE_PAUSED);
    }

    public void release() {
        if (VideoViewManager.instance().getCurrentVideoPlayer() == this) VideoViewManager.instance().setCurrentVideoPlayer(null);
        setState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** Full screen is not offered by this stand-in. */
    public boolean isFullScreen() {
        return false;
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) controller.setPlayState(state);
    }
}
