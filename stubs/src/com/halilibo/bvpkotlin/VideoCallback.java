/*
 * The stub player never sends onBuffering, onError or onCompletion.
 */
package com.halilibo.bvpkotlin;

/** Stand-in for the halilibo BetterVideoPlayer library (not served): player events. */
public interface VideoCallback {
    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onPrepared(BetterVideoPlayer player);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    void onStarted(BetterVideoPlayer player);
}
