/*
 * Keeps downloads restartable while the service is not running: a requirement change either starts
 * the service with an ACTION_INIT intent or updates the scheduler. The service attaches itself
 * through setDownloadService and releases itself through detachService. While a service is
 * attached, no start is attempted, but scheduling still follows the requirement state.
 */
package com.bitmovin.player.offline.service

import android.content.Context
import android.content.Intent
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.scheduler.RequirementsWatcher
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Log

/**
 * DownloadRequirementsListener listens for changes of [RequirementsWatcher].
 * If the requirements are met, the download service is started, otherwise a restart is scheduled.
 */
class DownloadRequirementsListener(
    private val context: Context,
    private val scheduler: Scheduler?,
    private val serviceClass: Class<out DownloadService>,
    requirements: Requirements?
) : RequirementsWatcher.Listener {

    /**
     * The attached service; null means none is running, and only then may
     * onRequirementsStateChanged start one.
     */
    private var downloadService: DownloadService? = null

    init {
        if (scheduler != null && requirements != null) {
            // Sets the initial scheduling from the current requirement check: unmet requirements
            // schedule a restart, and met ones cancel any pending job.
            updateScheduling(scheduler, !requirements.checkRequirements(context), requirements)
        }
    }

    fun setDownloadService(downloadService: DownloadService) {
        // Only one service may be attached; a second call made without detachService fails the
        // state check.
        Assertions.checkState(this.downloadService == null)
        this.downloadService = downloadService
    }

    override fun onRequirementsStateChanged(
        requirementsWatcher: RequirementsWatcher,
        requirementsState: Int
    ) {
        // The state is a set of unmet-requirement flags, so zero means nothing is missing.
        val allRequirementsMet = requirementsState == 0
        if (downloadService == null && allRequirementsMet) {
            try {
                val intent: Intent = DownloadService.getIntent(
                    context, serviceClass, DownloadService.ACTION_INIT
                )
                context.startService(intent)
            } catch (e: IllegalStateException) {
                // If the platform refuses the start, scheduling is left unchanged for this event.
                return
            }
        }
        if (scheduler != null) {
            updateScheduling(
                scheduler, !allRequirementsMet, requirementsWatcher.requirements
            )
        }
    }

    fun detachService(downloadService: DownloadService, cancelScheduler: Boolean) {
        // Must be the same instance that was attached, compared by identity.
        Assertions.checkState(this.downloadService === downloadService)
        this.downloadService = null
        if (scheduler != null && cancelScheduler) {
            scheduler.cancel()
        }
    }

    private fun updateScheduling(
        scheduler: Scheduler,
        requirementsNotMet: Boolean,
        requirements: Requirements
    ) {
        // Met requirements cancel a pending restart; unmet ones ask the scheduler to send
        // ACTION_RESTART to this package once they are satisfied.
        if (!requirementsNotMet) {
            scheduler.cancel()
        } else {
            val isSchedulerSuccessful = scheduler.schedule(
                requirements, context.packageName, DownloadService.ACTION_RESTART
            )

            // A failed schedule is only logged and is not retried.
            if (!isSchedulerSuccessful) {
                Log.e("Bitmovin", "Scheduling downloads failed.")
            }
        }
    }
}
