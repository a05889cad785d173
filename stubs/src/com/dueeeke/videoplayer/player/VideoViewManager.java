package com.dueeeke.videoplayer.player;

/** Stand-in for the dueeeke DKPlayer VideoViewManager (not served): the player now playing. */
public final class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private VideoView current;

    private VideoViewManager() {
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    void setCurrentVideoPlayer(VideoView player) {
        current = player;
    }

    public VideoView getCurrentVideoPlayer() {
        return current;
    }

    /** Back is taken by the player only in full screen, which this stand-in does not offer. */
    public boolean onBackPressed() {
        return current != null && current.isFullScreen();
    }

    public void releaseVideoPlayer() {
        if (current != null) current.release();
    }
}
