// Stand-in for the VR renderer view, a GL renderer (stubs/, see README).
package com.bitmovin.player.core.vrview;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.vr.VrRenderer;
import com.bitmovin.player.config.vr.ViewingDirection;

/**
 * A plain surface view in place of the renderer: it hands its Surface to its listener once the
 * surface exists and keeps the viewing direction its controller is given. It draws nothing.
 */
public class VrRenderSurfaceView extends SurfaceView {
    /** Receives the Surface the player renders into. */
    public interface SurfaceReadyListener {
        void onSurfaceReady(Surface surface);
    }

    private SurfaceReadyListener surfaceListener;
    private ViewingDirection viewingDirection = new ViewingDirection(0, 0, 0);

    private final VrRenderer vrController = new VrRenderer() {
        @Override
        public ViewingDirection getViewingDirection() {
            return viewingDirection;
        }

        @Override
        public void setViewingDirection(ViewingDirection direction) {
            viewingDirection = direction;
        }
    };

    public VrRenderSurfaceView(Context context, Player player) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceReady(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });
    }

    public void setSurfaceListener(SurfaceReadyListener listener) {
        surfaceListener = listener;
    }

    public VrRenderer getVrController() {
        return vrController;
    }

    /** Nothing renders, so there is nothing to pause or resume. */
    public void onPause() {}

    public void onResume() {}
}
