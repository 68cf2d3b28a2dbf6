/*
 * Switches the host activity between fullscreen and normal mode when the player asks. A request
 * records the flag and locks the orientation: landscape, or reverse landscape when the display is
 * at 270°, and portrait on exit. It then posts a system UI visibility change to the window's decor
 * view, shaped by hideSystemBars.
 */
package com.bitmovin.player.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.bitmovin.player.PlayerView;
import com.bitmovin.player.api.ui.FullscreenHandler;

public class DefaultFullscreenHandler implements FullscreenHandler {
    /**
     * Starts false and is changed only by applyFullscreen.
     */
    private boolean fullScreen;
    /**
     * Both constructors assign this, and the two-argument one passes true.
     */
    private boolean hideSystemBars = true;
    private Activity activity;
    private PlayerView playerView;
    private View decorView;

    public DefaultFullscreenHandler(Activity activity, PlayerView playerView) {
        this(activity, playerView, true);
    }

    public DefaultFullscreenHandler(Activity activity, PlayerView playerView, boolean hideSystemBars) {
        this.activity = activity;
        this.hideSystemBars = hideSystemBars;
        this.playerView = playerView;

        // The decor view is fetched once here, so the activity's window must already exist.
        decorView = activity.getWindow().getDecorView();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    private void requestParentLayout(final boolean enterFullscreen) {
        if (playerView.getParent() instanceof ViewGroup) {
            try {
                ((ViewGroup) playerView.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Intentionally empty.
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void updateSystemUiVisibility(final boolean enterFullscreen) {
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // The flags are computed when the posted task runs on the view's thread, using
                // hideSystemBars as set then.
                int visibilityFlags = FullscreenUtil.getSystemUiVisibilityFlags(enterFullscreen, hideSystemBars);
                decorView.setSystemUiVisibility(visibilityFlags);
            }
        });
    }

    private void updateOrientation(boolean enterFullscreen) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (enterFullscreen) {
            // Rotations 0, 90 and 180 all request plain landscape. Only 270 requests reverse
            // landscape, which matches the display's current rotation.
            if (rotation != Surface.ROTATION_270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            // Leaving fullscreen always forces portrait, not whatever orientation was in use
            // before entering.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isFullscreen() {
        return fullScreen;
    }

    @Override
    public void onFullscreenExitRequested() {
        applyFullscreen(false);
    }

    @Override
    public void onFullscreenRequested() {
        applyFullscreen(true);
    }

    /**
     * The flag is set first so isFullscreen reflects the request at once, while the visibility
     * change only runs later from the posted task.
     */
    private void applyFullscreen(boolean fullScreen) {
        this.fullScreen = fullScreen;

        // Orientation is requested right away, while the visibility change is only posted and
        // applied later.
        updateOrientation(fullScreen);
        updateSystemUiVisibility(fullScreen);
        requestParentLayout(fullScreen);
    }
}
