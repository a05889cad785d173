/*
 * Offers only a thumbnail and a play or pause button, with no seek bar, full-screen button or
 * loading indicator as the DKPlayer controller has.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for the dueeeke DKPlayer StandardVideoController (not served): the thumbnail and a
 * play / pause button over the player; the thumbnail shows until playback starts.
 */
public class StandardVideoController extends FrameLayout {
    private final ImageView thumb;
    private final Button playButton;
    private VideoView player;

    public StandardVideoController(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) player.pause();
            else player.start();
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public ImageView getThumb() {
        return thumb;
    }

    public void setMediaPlayer(VideoView player) {
        this.player = player;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setPlayState(int state) {
        thumb.setVisibility(state == VideoView.STATE_IDLE ? VISIBLE : GONE);
        playButton.setText(state == VideoView.STATE_PLAYING ? "Pause" : "Play");
    }
}
