/*
 * Supplies the notification's large icon from the current source's poster, ignoring ads and
 * sources without a poster. Posters load from assets on an AsyncTask. The call that starts a load
 * returns null, and the bitmap arrives later through the callback. The last poster string and its
 * bitmap are cached, so repeated calls for the same poster return at once.
 */
package com.bitmovin.player.ui.notification;

import android.app.PendingIntent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.source.Source;
import com.bitmovin.player.api.ui.notification.MediaDescriptionAdapter;
import com.bitmovin.player.core.bitmap.AssetBitmapTask;
import com.bitmovin.player.core.util.StringUtils;

public class DefaultMediaDescriptor implements MediaDescriptionAdapter {

    private final AssetManager assetManager;

    private String lastPosterSource;
    private Bitmap largeIcon;
    private ArtworkLoadTask artworkTask;

    public DefaultMediaDescriptor(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        if (player.isAd()) {
            return null;
        }

        Source source = player.getSource();
        if (source == null) {
            return null;
        }
        String poster = source.getConfig().getPosterSource();
        if (poster == null) {
            return null;
        }
        // For the same poster this returns the cached icon, which is still null while the first
        // load is running.
        if (StringUtils.areEqual(lastPosterSource, poster)) {
            return largeIcon;
        } else {
            // The poster is recorded before loading, so repeat calls during the load do not start
            // duplicate tasks.
            lastPosterSource = poster;

            if (artworkTask != null && artworkTask.getStatus() != AsyncTask.Status.FINISHED) {
                // Cancels the load of an older poster, so its bitmap cannot replace the icon for
                // the new one.
                artworkTask.cancel(true);
            }

            // The icon is delivered later through the callback
            artworkTask = new ArtworkLoadTask(assetManager, callback);
            artworkTask.execute(lastPosterSource);
        }

        return null;
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        return null;
    }

    private class ArtworkLoadTask extends AssetBitmapTask {

        private PlayerNotificationManager.BitmapCallback callback;

        public ArtworkLoadTask(AssetManager assetManager, PlayerNotificationManager.BitmapCallback callback) {
            super(assetManager);
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task stores nothing, which keeps largeIcon matched to lastPosterSource.
            if (isCancelled() || callback == null) {
                return;
            }

            // The icon is cached before the callback, so later getCurrentLargeIcon calls return it
            // directly.
            largeIcon = bitmap;
            callback.onBitmapLoaded(bitmap);
        }
    }

}
