/*
 * A layout that holds one rendering child at a time: a plain SurfaceView, or a VrRenderSurfaceView
 * when the player's current source config names a VR content type other than None. Whichever child
 * is active hands its Surface to the registered BitmovinSurfaceListener through dispatchSurface.
 * The plain view sends null when its surface is destroyed. Switching children first removes all
 * views and pauses the VR view being dropped. onStart and onStop resume and pause the VR view, and
 * onDestroy clears the listener and drops both children.
 */
package com.bitmovin.player.core.internal.vr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.vr.BitmovinSurfaceListener;
import com.bitmovin.player.api.vr.VrContentType;
import com.bitmovin.player.api.vr.VrRenderer;
import com.bitmovin.player.core.vrview.VrRenderSurfaceView;

public class BitmovinSurfaceView extends RelativeLayout {
    private Context context;

    private VrRenderSurfaceView vrView;
    private SurfaceView defaultSurfaceView;

    private Player player;
    private BitmovinSurfaceListener surfaceListener;

    public BitmovinSurfaceView(Context context, Player player) {
        super(context);
        initialize(context, player);
    }

    public BitmovinSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from layout XML with no player, so updateView falls through to the plain
        // surface until setPlayer is called.
        initialize(context, null);
    }

    public void setPlayer(Player player) {
        this.player = player;
        updateView();
    }

    /**
     * VR mode is read from whether vrView exists, so every path that leaves VR must set vrView to
     * null.
     */
    public boolean isVrRendering() { return vrView != null; }

    public void setVrRendering(boolean isVrEnabled) {
        // Returns early when the mode is unchanged, so a live child and its surface are not torn
        // down and rebuilt.
        if (isVrRendering() == isVrEnabled) {
            return;
        }

        if (isVrEnabled) {
            showVrView();
        }
        else {
            showDefaultSurface();
        }
    }

    public VrRenderer getVrController() {
        if (isVrRendering()) {
            return vrView.getVrController();
        }

        return null;
    }

    public void setBitmovinSurfaceListener(BitmovinSurfaceListener listener) {
        surfaceListener = listener;
    }

    /**
     * Unlike setVrRendering, this always rebuilds the child, even if the mode is the same. A null
     * content type is treated like None and gives the plain surface.
     */
    public void updateView() {
        if (player != null
                && player.getSource() != null
                && player.getSource().getConfig().getVrConfig().getVrContentType() != null
                && player.getSource().getConfig().getVrConfig().getVrContentType() != VrContentType.None) {
            showVrView();
        }
        else {
            showDefaultSurface();
        }
    }

    private void initialize(Context context, Player player) {
        this.context = context;

        // Transparent background by default
        setBackgroundColor(Color.TRANSPARENT);

        setPlayer(player);
    }

    private void showDefaultSurface() {
        // Clearing the layout first keeps only the new child attached.
        removeAllViews();

        if (vrView != null) {
            // Pauses the VR view before dropping it, so it is not left running after it leaves the
            // layout.
            vrView.onPause();
            vrView = null;
        }

        defaultSurfaceView = new SurfaceView(context);
        defaultSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        defaultSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                dispatchSurface(surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                // unused
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Sending null tells the listener the previous surface can no longer be used.
                dispatchSurface(null);
            }
        });
        addView(defaultSurfaceView);
    }

    private void showVrView() {
        removeAllViews();

        if (defaultSurfaceView != null) {
            defaultSurfaceView = null;
        }

        vrView = new VrRenderSurfaceView(context, player);
        vrView.setBackgroundColor(Color.TRANSPARENT);
        vrView.setSurfaceListener(new VrRenderSurfaceView.SurfaceReadyListener() {
            @Override
            public void onSurfaceReady(Surface surface) {
                // The VR view reports its surface only once it is ready, not when the view is
                // added.
                dispatchSurface(surface);
            }
        });
        addView(vrView);
    }

    private void dispatchSurface(Surface surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceChanged(surface);
        }
    }

    public void onDestroy() {
        // The listener is cleared first, so any surface callback raised while the children are
        // removed reaches no listener.
        setBitmovinSurfaceListener(null);
        removeAllViews();

        if (vrView != null) {
            vrView.onPause();
            vrView = null;
        }

        if (defaultSurfaceView != null) {
            defaultSurfaceView = null;
        }
    }

    public void onStart() {
        if (vrView != null) {
            vrView.onResume();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        // Pauses but keeps vrView, so a later onStart can resume the same view.
        if (vrView != null) {
            vrView.onPause();
        }
    }
}
