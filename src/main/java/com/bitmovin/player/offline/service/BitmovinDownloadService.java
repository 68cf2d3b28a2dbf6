/*
 * Runs downloads in the background and keeps the user informed with notifications. It keeps two
 * records. taskStates lists the running tasks shown in the progress notification: each snapshot is
 * merged into it, and a task is removed once it stops downloading or being suspended.
 * contentStates maps each offline content to the latest state of each of its tracks, and decides
 * when every recorded track is downloaded. A failed task gets a failure notification. A finished
 * content gets a completion notification and its map is dropped.
 */
package com.bitmovin.player.offline.service;

import android.app.Notification;
import android.os.HandlerThread;

import com.bitmovin.player.R;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineNotifications;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link BitmovinDownloadService} is responsible for downloading media in the background.
 */
public class BitmovinDownloadService extends BitmovinBaseDownloadService {

    public static final Requirements DEFAULT_REQUIREMENTS = new Requirements(Requirements.NETWORK);

    /**
     * Lookups depend on OfflineContent's equals and hashCode. An entry is removed only once all of
     * its recorded tracks are DOWNLOADED.
     */
    private Map<OfflineContent, Map<String, OfflineOptionEntryState>> contentStates = new HashMap<>();

    /**
     * Guarded by the service's lock: both the merge and removeTaskState run while holding it.
     */
    private final List<BitmovinDownloadState> taskStates = new ArrayList<>();

    public BitmovinDownloadService() {
        // The channel id string here matches the one passed to every notification builder below.
        super(1,
                1000L,
                "bitmovin_offline",
                R.string.offline_channel_name,
                0,
                new HandlerThread("bitmovin-io-handler-thread"),
                new DrmUpdateHandler());
    }

    @Deprecated
    public BitmovinDownloadService(int flags) {
        // Runs the default setup first, then applies the given flags.
        this();
        setFlags(flags);
    }

    @Override
    protected Notification getForegroundNotification(BitmovinDownloadState[] taskStates) {
        BitmovinDownloadState[] notificationStates = null;
        // The merge and the array copy happen under the lock, so removeTaskState cannot change the
        // list mid-copy. The copy is then used outside the lock.
        synchronized (this) {
            mergeTaskStates(this.taskStates, taskStates);
            notificationStates = this.taskStates.toArray(new BitmovinDownloadState[0]);
        }
        return OfflineNotifications.buildProgressNotification(this,
                R.drawable.exo_controls_play, "bitmovin_offline",
                null,
                null,
                notificationStates, getCompletedTaskCount());
    }

    @Override
    public Requirements getRequirements() {
        return OfflineContentManager.getOfflineConfiguration().getRequirements();
    }

    @Override
    protected Scheduler getScheduler() {
        // PlatformScheduler is used only on API 21 and up. Below that, no scheduler is returned.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this,
                1) : null;
    }

    @Override
    protected void onTaskStateChanged(BitmovinDownloadState taskState) {
        if (!(taskState.getState() == OfflineOptionEntryState.SUSPENDED ||
                taskState.getState() == OfflineOptionEntryState.DOWNLOADING)) {
            // Tasks that are no longer running are dropped from the foreground notification.
            removeTaskState(taskState);
        }

        // Deleting tasks get no notification and are not recorded in contentStates.
        if (taskState.getState() == OfflineOptionEntryState.DELETING) {
            return;
        }

        // Stays null unless the task failed or its content finished. NotificationUtil then cancels
        // any earlier notification under this track's id.
        Notification notification = null;

        OfflineContent offlineContent = null;
        String title = null;
        Map<String, OfflineOptionEntryState> taskStates;

        // If reading the content throws JsonParseException, a map of this task's state alone is
        // used, so a running task is not taken for finished.
        try {
            offlineContent = taskState.getOfflineContent();
            title = offlineContent.getSourceItem().getTitle();
            taskStates = contentStates.get(offlineContent);

            // The first state seen for a content creates its map. Later states for the same track
            // overwrite their entry.
            if (taskStates == null) {
                taskStates = new HashMap<>();
                contentStates.put(offlineContent, taskStates);
            }

            taskStates.put(taskState.getTrackIdentifier(), taskState.getState());
        } catch (JsonParseException e) {
            taskStates = new HashMap<>();
            taskStates.put(taskState.getTrackIdentifier(), taskState.getState());
        }

        // A failure takes precedence over the finished check. The title is null if reading the
        // content threw.
        if (taskState.getState() == OfflineOptionEntryState.FAILED) {
            notification = OfflineNotifications.buildFailedNotification(this,
                    R.drawable.exo_controls_play, "bitmovin_offline",
                    null,
                    title);
        } else if (allTasksFinished(taskStates)) {
            // offlineContent is null when parsing failed, and then there is no entry to drop.
            if (offlineContent != null) {
                contentStates.remove(offlineContent);
            }

            notification = OfflineNotifications.buildCompletedNotification(this,
                    R.drawable.exo_controls_play, "bitmovin_offline",
                    null,
                    title);
        }

        // The id is derived only from the track identifier, so each new notification for a track
        // replaces the previous one.
        NotificationUtil.setNotification(this, taskState.getTrackIdentifier().hashCode() + 2,
                notification);
    }

    private synchronized void removeTaskState(BitmovinDownloadState taskState) {
        // Only the first entry for the same track is removed, and the loop stops there.
        for (int index = 0; index < taskStates.size(); ++index) {
            BitmovinDownloadState currTaskState = taskStates.get(index);
            if (DownloadStateUtils.isForSameTrack(currTaskState, taskState)) {
                taskStates.remove(index);
                break;
            }
        }
    }

    private static void mergeTaskStates(
            List<BitmovinDownloadState> existingStates,
            BitmovinDownloadState[] newStates) {
        // Failed states never enter the list. A state for a known track replaces it in place, and
        // new tracks are appended. Example: existing [A, B] merged with [B', C, failed D] gives
        // [A, B', C].
        for (BitmovinDownloadState newState : newStates) {
            if (newState.getState() != OfflineOptionEntryState.FAILED) {
                boolean merged = false;
                for (int existingIndex = 0; existingIndex < existingStates.size(); ++existingIndex) {
                    if (DownloadStateUtils.isForSameTrack(existingStates.get(existingIndex),
                            newState)) {
                        existingStates.set(existingIndex, newState);
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    existingStates.add(newState);
                }
            }
        }
    }

    /**
     * Every value must be DOWNLOADED, so an empty map counts as finished. {a: DOWNLOADED, b:
     * DOWNLOADING} gives false.
     */
    protected static boolean allTasksFinished(Map<String, OfflineOptionEntryState> taskStates) {
        for (OfflineOptionEntryState state : taskStates.values()) {
            if (state != OfflineOptionEntryState.DOWNLOADED) {
                return false;
            }
        }

        return true;
    }
}
