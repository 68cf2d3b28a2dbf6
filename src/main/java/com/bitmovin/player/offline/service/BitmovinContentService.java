/*
 * Runs offline content processing as an Android service: process events from the shared offline
 * event emitter are handed to a dedicated handler thread, which checks the license, prepares
 * storage and DRM licenses, resolves the requested options and splits them into download and
 * delete task bundles for a priority thread pool. Task callbacks update per-content progress kept
 * in progressMap, keyed by content path. Completion handling returns to the handler thread to
 * persist option states, metadata and error stats. Every event for listeners is posted to the main
 * looper. The service leaves foreground mode once progressMap is empty.
 */
package com.bitmovin.player.offline.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.ContentStorage;
import com.bitmovin.player.offline.ContentStorageProvider;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineContentProgress;
import com.bitmovin.player.offline.OfflineUtil;
import com.bitmovin.player.offline.event.OfflineEventEmitter;
import com.bitmovin.player.offline.event.data.CompletedEvent;
import com.bitmovin.player.offline.event.data.OfflineErrorEvent;
import com.bitmovin.player.offline.event.data.OptionsAvailableEvent;
import com.bitmovin.player.offline.event.data.ProcessEvent;
import com.bitmovin.player.offline.event.data.ProgressEvent;
import com.bitmovin.player.offline.event.listener.OnCompletedListener;
import com.bitmovin.player.offline.event.listener.OnOptionsAvailableListener;
import com.bitmovin.player.offline.event.listener.OnProcessListener;
import com.bitmovin.player.offline.event.listener.OnProgressListener;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.OfflineOptionsUtil;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.bitmovin.player.offline.processor.ContentProcessor;
import com.bitmovin.player.offline.processor.ContentProcessorFactory;
import com.bitmovin.player.offline.processor.MetadataContentProcessor;
import com.bitmovin.player.offline.task.ContentTaskBundle;
import com.bitmovin.player.offline.task.ContentTaskBundleStats;
import com.bitmovin.player.offline.task.ContentTaskListener;
import com.bitmovin.player.offline.task.ContentTaskType;
import com.bitmovin.player.services.ServiceRegistry;
import com.bitmovin.player.services.ServiceRegistryFactory;
import com.bitmovin.player.services.ServiceScope;
import com.bitmovin.player.services.error.DefaultErrorHandler;
import com.bitmovin.player.services.error.ErrorHandler;
import com.bitmovin.player.services.event.EventEmitter;
import com.bitmovin.player.services.license.DefaultLicenseService;
import com.bitmovin.player.services.license.LicenseService;
import com.bitmovin.player.services.license.LicenseState;
import com.bitmovin.player.services.settings.DefaultSettingsService;
import com.bitmovin.player.services.settings.SettingsService;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each bundle passed to scheduleTasks gets this service as its listener, so onProgress and
 * onCompleted receive every scheduled download and delete bundle.
 */
public class BitmovinContentService extends Service implements ContentTaskListener {

    private static final Logger log = LoggerFactory.getLogger(BitmovinContentService.class);

    private ServiceRegistry services;

    private Map<String, OfflineContentProgress> progressMap;
    /**
     * Processors keyed by content path, reused between processContent and completion handling so
     * both see one processor per content; after onCreate, every access in this class happens in
     * runnables on workerHandler's thread.
     */
    private Map<String, ContentProcessor> contentTasks;

    /**
     * One pool shared by the download and delete managers; see createExecutor for its priority
     * queue.
     */
    private ExecutorService executor;
    /**
     * Runs processContent and completion handling one message at a time on the ServiceHandler
     * thread, so those steps never overlap.
     */
    private Handler workerHandler;
    /**
     * Posts listener events and error events onto the main looper.
     */
    private Handler mainHandler;

    private DownloadManager downloadManager;
    private DeleteManager deleteManager;
    /**
     * Read once from settings and passed to license requests and to new processors.
     */
    private String userAgent;

    private ForegroundNotifier foregroundNotifier;


    public BitmovinContentService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The executor must exist before the managers below, which are built around it.
        executor = createExecutor(getWorkerThreadCount());

        // start() has to precede getLooper(), which returns null for a thread that is not alive.
        HandlerThread t = new HandlerThread("ServiceHandler");
        t.start();
        workerHandler = new Handler(t.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // Download tasks update progress from the executor threads while the worker thread reads
        // and clears it.
        progressMap = new ConcurrentHashMap<>();
        contentTasks = new HashMap<>();

        foregroundNotifier = new ForegroundNotifier(this);

        // Must run before getSettings() below; until services is assigned, the registry getters
        // return null.
        initServices();

        downloadManager = new DownloadManager(executor, getSettings().getDownloadConfig());
        deleteManager = new DeleteManager(executor);

        userAgent = getSettings().getUserAgent();

        // Registered last, so a process event cannot reach a half-built service.
        registerListeners();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new process events from being posted to a looper that is
        // quitting; quitSafely still handles messages already due, and shutdown lets queued pool
        // tasks finish while refusing new ones.
        unregisterListeners();
        workerHandler.getLooper().quitSafely();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service after killing it; work starts only through
        // process events.
        return Service.START_NOT_STICKY;
    }

    /**
     * Steps in order: license check, processor lookup, directory creation, Widevine selection,
     * storage acquisition, license download or restore, option resolution, task creation,
     * persistence and scheduling. Each failure sends an error event with the content and stops
     * before any task is scheduled, except a failed key set id write and a failed storage release,
     * which are reported while processing continues.
     */
    private void processContent(final OfflineContent content, final OfflineContentOptions options) {
        if (!isLicenseGranted()) {
            // Code 1016 is also the one errorListener reacts to by showing the error and stopping
            // the service.
            sendErrorEvent(content, 1016);
            return;
        }

        // The processor is needed before the DRM step, which takes its DRM init data.
        final ContentProcessor contentTask = getOrCreateTask(content);

        // The result is not checked here; writability is checked below through the storage object.
        new File(content.getContentPath()).mkdirs();

        DRMConfiguration drmConfiguration = null;
        SourceItem sourceItem = content.getSourceItem();

        // With no DRM configurations, drmConfiguration stays null and the license step is skipped;
        // with one or more but none for Widevine, the content is rejected with 3021.
        if (sourceItem.getDrmConfigurations().size() > 0) {
            drmConfiguration = sourceItem
                    .getDrmConfiguration(WidevineConfiguration.UUID);
            if (drmConfiguration == null) {
                // We currently support Widevine DRM only
                sendErrorEvent(content, 3021);
                return;
            }
        }

        // Released in the finally block after option processing, or before an earlier return.
        final ContentStorage storage = ContentStorageProvider.getInstance().getStorage(content.getContentPath());

        if (!storage.isWritable()) {
            // Content directory is not writable
            sendErrorEvent(content, 4002, content.getContentPath());
            storage.release();
            return;
        }

        // Every early return from here on releases storage before leaving, since the finally below
        // only covers option processing.
        if (drmConfiguration != null) {
            try {
                File drmFile = new File(content.getContentPath(), ".drm");
                // When the .drm file is absent a new license is fetched and its key set id
                // written; otherwise the stored key set id is read and restored.
                if (!drmFile.exists()) {
                    byte[] keySetId = OfflineUtil.downloadLicense(contentTask.getDrmInitData(),
                            drmConfiguration.getLicenseUrl(), userAgent);
                    try {
                        // A failed write is reported but does not stop processing.
                        OfflineUtil.writeKeySetId(content.getContentPath(), keySetId);
                    } catch (IOException e) {
                        // Failed to write DRM data
                        sendErrorEvent(content, 4001, e.getMessage());
                    }
                } else {
                    byte[] keySetId = OfflineUtil.readKeySetId(content.getContentPath());
                    OfflineUtil.restoreLicense(keySetId, drmConfiguration.getLicenseUrl(), userAgent);
                }
            } catch (UnsupportedDrmException e) {
                // Unsupported DRM scheme uuid
                sendErrorEvent(content, 3021);
                storage.release();
                return;

            } catch (DrmSession.DrmSessionException e) {
                // Creation of DRM session failed
                sendErrorEvent(content, 4000, e.getMessage());
                storage.release();
                return;
            } catch (IOException e) {
                // I/O failures and interruption are both reported as 3019.
                sendErrorEvent(content, 3019);
                storage.release();
                return;
            } catch (InterruptedException e) {
                sendErrorEvent(content, 3019);
                storage.release();
                return;
            }
        }

        // Declared outside the try because scheduling happens only after the finally has released
        // storage.
        List<ContentTaskBundle> tasks;

        try {
            // From here on the resolved options, not the caller's, drive deletion, task creation,
            // persistence and the emitted event.
            OfflineContentOptions allOptions = contentTask.resolveOptions(options);

            for (OfflineOptionEntry entry : getAllOptionEntries(allOptions)) {
                // Entries marked for deletion are dropped from the download manager and from the
                // content's progress before tasks are created for them.
                if (entry.getAction() == OfflineOptionEntryAction.DELETE) {
                    downloadManager.removeEntry(content, entry);
                    onEntryProcessed(content, entry);
                    continue;
                }
            }

            tasks = contentTask.createTasks(allOptions);

            // Persisted before the event is emitted; onCompleted later reads this file back to
            // record each entry's final state.
            OfflineUtil.writeOptions(content.getContentPath(), allOptions);

            // Content metadata is only rewritten when a delete task is present
            if (contentTask instanceof MetadataContentProcessor && hasDeleteTask(tasks)) {
                writeContentMetadata(content, (MetadataContentProcessor) contentTask, allOptions);
            }

            emitOptionsAvailable(content, allOptions);

        } catch (IOException e) {
            // Content processing failed
            sendErrorEvent(content, 4001, e.getMessage());
            // The return still passes through the finally, so storage is released, but no task is
            // scheduled.
            return;

        } finally {
            // A failed release is reported with 4003, yet the tasks are still scheduled below.
            if (!storage.release()) {
                sendErrorEvent(content, 4003, content.getContentPath());
            }
        }

        scheduleTasks(tasks, content);
    }

    /**
     * Blocks the calling thread until the license state leaves PENDING; no license service, or any
     * final state other than GRANTED, counts as not granted.
     */
    private boolean isLicenseGranted() {
        LicenseService licenseChecker = getLicenseChecker();

        if (licenseChecker == null) {
            return false;
        }

        while (licenseChecker.getState() == LicenseState.PENDING) {
            Thread.yield();
        }

        return licenseChecker.getState() == LicenseState.GRANTED;
    }

    /**
     * Updates the content's aggregate progress for this bundle and emits it; only download bundles
     * also refresh the notification, via the worker thread.
     */
    @Override
    public void onProgress(ContentTaskBundle contentTaskBundle,
                           ContentTaskBundleStats contentTaskBundleStats) {

        final OfflineContentProgress stats = getOrCreateStats(contentTaskBundle.getContent());
        stats.updateProgress(contentTaskBundle.getType());
        emitProgress(contentTaskBundle.getContent(), stats.getProgress());

        if (contentTaskBundle.getType() == ContentTaskType.DOWNLOAD) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateNotification();
                }
            });
        }
    }

    @Override
    public void onCompleted(final ContentTaskBundle contentTaskBundle,
                            final ContentTaskBundleStats contentTaskBundleStats) {

        // Progress is updated on the calling thread straight away, while entry states and files
        // are handled later on the worker thread.
        final OfflineContentProgress stats = getOrCreateStats(contentTaskBundle.getContent());
        stats.updateProgress(contentTaskBundle.getType());
        emitProgress(contentTaskBundle.getContent(), stats.getProgress());

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final OfflineContent content = contentTaskBundle.getContent();
                OfflineOptionEntry entry = contentTaskBundle.getOptionEntry();

                // The entry's state comes from the outcome: any error gives INCONSISTENT,
                // otherwise DOWNLOAD gives DOWNLOADED and DELETE gives NOT_DOWNLOADED.
                if (contentTaskBundleStats.getErrorCount() != 0) {
                    // Errors occurred while completing this task, therefore its state is inconsistent
                    OfflineOptionsUtil.setState(
                            entry, OfflineOptionEntryState.INCONSISTENT);
                } else {
                    // The task was completed successfully
                    if (contentTaskBundle.getType() == ContentTaskType.DOWNLOAD) {
                        OfflineOptionsUtil.setState(
                                entry, OfflineOptionEntryState.DOWNLOADED);
                    } else if (contentTaskBundle.getType() == ContentTaskType.DELETE) {
                        OfflineOptionsUtil.setState(
                                entry, OfflineOptionEntryState.NOT_DOWNLOADED);
                    }
                }

                // Storage is acquired for each completion and released in the finally below,
                // whichever way the body ends.
                final ContentStorage storage = ContentStorageProvider.getInstance().getStorage(content.getContentPath());

                try {
                    // The finally below still releases storage and tears down after this return.
                    if (!storage.isWritable()) {
                        // Content directory is not writable
                        sendErrorEvent(content, 4002, content.getContentPath());
                        return;
                    }

                    OfflineContentOptions options;

                    // If the options cannot be read, the completion is dropped with an error event;
                    // the finally still releases storage and tears down.
                    try {
                        options = OfflineUtil.readOptions(content.getContentPath());
                    } catch (IOException e) {
                        sendErrorEvent(content, 4001, e.getMessage());
                        return;
                    }

                    // The in-memory entry is matched by kind and id against the options read from
                    // disk; no match leaves the persisted options unchanged.
                    OfflineOptionEntry oe = findMatchingEntry(entry, options);

                    if (oe != null) {
                        if (contentTaskBundle.getType() == ContentTaskType.DELETE) {
                            // A delete result is written only while the persisted entry is still
                            // DELETING; for example, a persisted entry that is already DOWNLOADED
                            // stays DOWNLOADED instead of taking the delete's NOT_DOWNLOADED.
                            if (oe.getState() == OfflineOptionEntryState.DELETING) {
                                OfflineOptionsUtil.setState(oe, entry.getState());
                            }
                        } else {
                            OfflineOptionsUtil.setState(oe, entry.getState());
                        }
                    }

                    // Only NOT_DOWNLOADED counts as absent, so any entry in another state, such as
                    // DELETING or INCONSISTENT, keeps the directory.
                    if (!hasDownloadedEntries(options)) {
                        // No option is downloaded anymore, clean up storage
                        OfflineUtil.cleanUp(content);
                        OfflineUtil.deleteFile(new File(content.getContentPath()));
                    } else {
                        // This may create a fresh processor if an earlier completion removed the
                        // content's processor.
                        ContentProcessor contentTask = getOrCreateTask(content);

                        if (contentTask instanceof MetadataContentProcessor) {
                            try {
                                // Metadata write failures are ignored here, unlike the options
                                // write below.
                                writeContentMetadata(content, (MetadataContentProcessor) contentTask, options);
                            } catch (IOException e) {
                                // Could not write metadata
                            }
                        }

                        try {
                            OfflineUtil.writeOptions(content.getContentPath(), options);
                        } catch (IOException e) {
                            // The persisted options may now be out of sync
                            sendErrorEvent(content, 4001, e.getMessage());
                        }

                        try {
                            // Persist the stats of inconsistent entries
                            if (entry.getState() == OfflineOptionEntryState.INCONSISTENT) {
                                // writeStats writes nothing when the bundle's own stats hold no
                                // errors.
                                writeStats(content, contentTaskBundle);
                            }
                        } catch (IOException e) {
                            // Writing task statistics failed
                        }
                    }

                    // Completion is judged on the content's aggregate progress, so one finished
                    // entry of several leads to an options event instead.
                    if (getOrCreateStats(content).isCompleted()) {
                        // Content completed
                        contentTasks.remove(content.getContentPath());
                        emitCompleted(contentTaskBundle.getContent(), options);
                    } else {
                        // Option state changed (e.g. deletion of an option)
                        emitOptionsAvailable(contentTaskBundle.getContent(), options);
                    }

                } finally {
                    if (!storage.release()) {
                        sendErrorEvent(contentTaskBundle.getContent(), 4003,
                                contentTaskBundle.getContent().getContentPath());
                    }

                    if (contentTaskBundle.getType() == ContentTaskType.DOWNLOAD) {
                        updateNotification();
                    }

                    // tearDownIfIdle runs first because it may clear progressMap, and
                    // stopForegroundIfIdle only ends foreground mode when that map is empty.
                    tearDownIfIdle();

                    stopForegroundIfIdle();
                }
            }
        });
    }

    /**
     * Builds the global-scope registry the getters below read from; the event emitter registered
     * is the same singleton the listeners use.
     */
    private void initServices() {
        this.services = new ServiceRegistryFactory().create(ServiceScope.GLOBAL);

        OfflineEventEmitter eventEmitter = OfflineEventEmitter.getInstance();
        this.services.register(eventEmitter);

        DefaultErrorHandler errorEventEmitter = new DefaultErrorHandler(this.services, this);
        this.services.register(errorEventEmitter);

        DefaultSettingsService settings = new DefaultSettingsService(this.services, this);
        this.services.register(settings);

        DefaultLicenseService licenseChecker =
                new DefaultLicenseService(this.services);
        this.services.register(licenseChecker);
    }

    private void registerListeners() {
        EventEmitter eventEmitter = OfflineEventEmitter.getInstance();
        eventEmitter.addEventListener(processListener);
        eventEmitter.addEventListener(errorListener);
    }

    private void unregisterListeners() {
        EventEmitter eventEmitter = OfflineEventEmitter.getInstance();
        eventEmitter.removeEventListener(processListener);
        eventEmitter.removeEventListener(errorListener);
    }

    private void onDeleteTask(ContentTaskBundle contentTaskBundle) {
        onEntryProcessed(contentTaskBundle.getContent(), contentTaskBundle.getOptionEntry());
    }

    /**
     * Removes one option entry from the content's progress and drops the whole progress object
     * once none remain; a content without progress is ignored. For example, a content tracking
     * entries a and b keeps its progress after a is removed and loses it after b.
     */
    private void onEntryProcessed(OfflineContent content, OfflineOptionEntry completedEntry) {
        OfflineContentProgress stats = progressMap.get(content.getContentPath());
        if (stats == null) {
            return;
        }

        stats.removeEntry(completedEntry.getId());

        // Drop the progress data once no entries of the content remain
        if (stats.getEntryCount() == 0) {
            removeBundleStats(content);
        }
    }

    private void removeBundleStats(OfflineContent content) {
        progressMap.remove(content.getContentPath());
    }

    /**
     * stopForeground(false) ends foreground mode but leaves the last notification shown.
     */
    private void stopForegroundIfIdle() {
        if (progressMap.size() == 0) {
            stopForeground(false);
        }
    }

    /**
     * Both bundle kinds register this service as listener and add their stats to the content's
     * progress before being enqueued, so callbacks from a task that starts at once reach this
     * service and find its entry counted; delete bundles also drop the entry's earlier progress
     * first.
     */
    private void scheduleTasks(List<ContentTaskBundle> tasks, OfflineContent content) {
        for (ContentTaskBundle task : tasks) {
            switch (task.getType()) {
                case DOWNLOAD:
                    task.setListener(this);
                    getOrCreateStats(content).addEntry(task.getOptionEntry().getId(), task.getStats());
                    downloadManager.enqueue(task);
                    break;
                case DELETE:
                    // Stop a running download of this entry before deleting it
                    downloadManager.cancel(task);

                    // If that entry was the content's only one, its progress object is removed and
                    // getOrCreateStats below starts a new one holding only the delete.
                    onDeleteTask(task);

                    task.setListener(this);
                    getOrCreateStats(content).addEntry(task.getOptionEntry().getId(), task.getStats());
                    deleteManager.enqueue(task);
                    break;
            }
        }
    }

    /**
     * Creates progress on first use for a content path; it is the only place in this class that
     * adds to progressMap.
     */
    private OfflineContentProgress getOrCreateStats(OfflineContent content) {
        OfflineContentProgress stats = progressMap.get(content.getContentPath());

        if (stats == null) {
            stats = new OfflineContentProgress(content);
            progressMap.put(content.getContentPath(), stats);
        }

        return stats;
    }

    /**
     * Same lookup pattern as getOrCreateStats, keyed by content path, building a new processor
     * from the content and user agent when none is stored.
     */
    private ContentProcessor getOrCreateTask(OfflineContent content) {
        ContentProcessor task = contentTasks.get(content.getContentPath());

        if (task == null) {
            task = ContentProcessorFactory.create(content, userAgent);
            contentTasks.put(content.getContentPath(), task);
        }

        return task;
    }

    /**
     * Searches only the list of the entry's own kind; an entry of another type, or an id absent
     * from that list, gives null.
     */
    private OfflineOptionEntry findMatchingEntry(OfflineOptionEntry entry, OfflineContentOptions options) {
        List<OfflineOptionEntry> availableEntries = new ArrayList<>();

        if (entry instanceof VideoOfflineOptionEntry) {
            availableEntries.addAll(options.getVideoOptions());
        } else if (entry instanceof AudioOfflineOptionEntry) {
            availableEntries.addAll(options.getAudioOptions());
        } else if (entry instanceof TextOfflineOptionEntry) {
            availableEntries.addAll(options.getTextOptions());
        }

        for (OfflineOptionEntry available : availableEntries) {
            if (entry.getId().equals(available.getId())) {
                return available;
            }
        }

        return null;
    }

    private boolean hasDeleteTask(List<ContentTaskBundle> tasks) {
        for (ContentTaskBundle task : tasks) {
            if (task.getType() == ContentTaskType.DELETE) {
                return true;
            }
        }

        return false;
    }

    private boolean hasDownloadedEntries(OfflineContentOptions options) {
        for (OfflineOptionEntry entry : getAllOptionEntries(options)) {
            if (entry.getState() != OfflineOptionEntryState.NOT_DOWNLOADED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entries are collected in video, audio, text order into a new list, so callers may iterate
     * without touching the options' lists.
     */
    private List<OfflineOptionEntry> getAllOptionEntries(OfflineContentOptions options) {
        List<OfflineOptionEntry> entries = new ArrayList<>();

        entries.addAll(options.getVideoOptions());
        entries.addAll(options.getAudioOptions());
        entries.addAll(options.getTextOptions());

        return entries;
    }

    /**
     * The notifier receives a snapshot of the progress values rather than the live map.
     */
    private void updateNotification() {
        ArrayList<OfflineContentProgress> notificationList = new ArrayList<>(progressMap.values());
        foregroundNotifier.update(notificationList);
    }

    /**
     * An empty progressMap counts as all completed, so it is cleared again and the notifier is
     * told to complete.
     */
    private void tearDownIfIdle() {
        boolean allOptionsCompleted = true;

        for (OfflineContentProgress stats : progressMap.values()) {
            if (!stats.isCompleted()) {
                allOptionsCompleted = false;
                break;
            }
        }

        if (allOptionsCompleted) {
            progressMap.clear();
            foregroundNotifier.complete();
        }
    }

    /**
     * Writes the bundle's error data as JSON to the processor's stats path for that entry, closing
     * the writer even when serialization fails.
     */
    private void writeStats(OfflineContent content, ContentTaskBundle contentTaskBundle)
            throws IOException {

        if (contentTaskBundle.getStats().getErrorCount() == 0) {
            // No errors occurred
            return;
        }

        ContentProcessor contentTask = getOrCreateTask(content);

        File statsFile = new File(contentTask.getStatsPath(contentTaskBundle.getOptionEntry()));
        // FileWriter replaces any earlier stats file for the same entry.
        FileWriter statsWriter = new FileWriter(statsFile);

        try {
            JsonConverter.getInstance().toJson(contentTaskBundle.getStats().getErrorData(), statsWriter);
        } finally {
            statsWriter.close();
        }
    }

    /**
     * Null metadata content means the file must not exist: an existing file is deleted, and a
     * failed delete becomes an IOException. Otherwise the file under the content path is
     * overwritten with the new text.
     */
    private void writeContentMetadata(OfflineContent content, MetadataContentProcessor contentTask, OfflineContentOptions options)
            throws IOException {

        ContentMetadata metadata = contentTask.createMetadata(options);
        File destFile = new File(content.getContentPath(), metadata.getFileName());

        if (metadata.getContent() == null) {
            // File must be deleted
            if (destFile.exists()) {
                // Check if the file was deleted
                if (!destFile.delete()) {
                    throw new IOException("Could not delete " + destFile.getPath());
                }
            }

            return;
        }

        FileWriter metaDataWriter = new FileWriter(destFile);

        try {
            metaDataWriter.write(metadata.getContent());
        } finally {
            metaDataWriter.close();
        }
    }

    /**
     * The message is formatted and the event emitted on the main looper; without a registered
     * error handler the error is dropped.
     */
    private void sendErrorEvent(final OfflineContent content, final int code, final String... args) {
        final ErrorHandler errorEmitter = getErrorEmitter();

        if (errorEmitter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message = errorEmitter.formatMessage(code, args);
                    log.debug(message);
                    errorEmitter.emitError(new OfflineErrorEvent(code, message, content));
                }
            });
        }
    }

    /**
     * The options go through OfflineOptionsUtil.copy on the calling thread, before posting, so the
     * event is built from the options as they stand at this call.
     */
    private void emitCompleted(final OfflineContent content, OfflineContentOptions fullOptions) {
        final EventEmitter eventEmitter = getEventEmitter();
        final OfflineContentOptions finalOptions = OfflineOptionsUtil.copy(fullOptions);

        if (eventEmitter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventEmitter.emit(OnCompletedListener.class, new CompletedEvent(content, finalOptions));
                }
            });
        }
    }

    /**
     * The progress value is captured at call time and delivered later on the main looper.
     */
    private void emitProgress(final OfflineContent content, final float progress) {
        final EventEmitter eventEmitter = getEventEmitter();

        if (eventEmitter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventEmitter.emit(OnProgressListener.class, new ProgressEvent(content, progress));
                }
            });
        }
    }

    private void emitOptionsAvailable(final OfflineContent content, OfflineContentOptions fullOptions) {
        final EventEmitter eventEmitter = getEventEmitter();
        final OfflineContentOptions finalOptions = OfflineOptionsUtil.copy(fullOptions);

        if (eventEmitter != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventEmitter.emit(OnOptionsAvailableListener.class, new OptionsAvailableEvent(content, finalOptions));
                }
            });
        }
    }

    /**
     * The field is read once into a local; all four getters return null before initServices
     * assigns the registry.
     */
    private EventEmitter getEventEmitter() {
        ServiceRegistry services = this.services;
        if (services == null) {
            return null;
        }

        return services.get(EventEmitter.class);
    }

    private ErrorHandler getErrorEmitter() {
        ServiceRegistry services = this.services;
        if (services == null) {
            return null;
        }

        return services.get(ErrorHandler.class);
    }

    private SettingsService getSettings() {
        ServiceRegistry services = this.services;
        if (services == null) {
            return null;
        }

        return services.get(SettingsService.class);
    }

    private LicenseService getLicenseChecker() {
        ServiceRegistry services = this.services;
        if (services == null) {
            return null;
        }

        return services.get(LicenseService.class);
    }

    /**
     * One fewer than the processor count, limited to 1..4: eight processors give 4, three give 2,
     * and one or two give 1.
     */
    private int getWorkerThreadCount() {
        return Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 1));
    }

    /**
     * Fixed-size pool over an unbounded priority queue, so submissions wait in the queue instead
     * of being rejected when all threads are busy.
     */
    private ExecutorService createExecutor(int threadCount) {
        return new ThreadPoolExecutor(threadCount, threadCount,
                0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue(11, new PriorityComparator())) {

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                RunnableFuture<T> t = super.newTaskFor(runnable, value);

                // newTaskFor is called by submit, not by execute; tasks implementing
                // PrioritizedTask get priority 1, all others 10, and PriorityComparator orders the
                // queue by these wrappers.
                int priority = runnable instanceof PrioritizedTask ? 1 : 10;

                return new PriorityFuture<>(t, priority);
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
                RunnableFuture<T> t = super.newTaskFor(callable);

                int priority = callable instanceof PrioritizedTask ? 1 : 10;

                return new PriorityFuture<>(t, priority);
            }
        };
    }

    /**
     * Moves processing off the emitting thread onto workerHandler, so process requests run one
     * after another in arrival order.
     */
    private OnProcessListener processListener = new OnProcessListener() {
        @Override
        public void onProcess(final ProcessEvent event) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    processContent(event.getOfflineContent(), event.getOfflineContentOptions());
                    // Refreshes the notification after scheduling, including when processing
                    // stopped early.
                    updateNotification();
                }
            });
        }
    };

    /**
     * Only code 1016 is acted on: the notifier shows the message and the service stops itself;
     * every other error is ignored here.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent errorEvent) {
            // Offline license verification failed, terminate service
            if (errorEvent.getCode() == 1016) {
                foregroundNotifier.showError(errorEvent.getMessage());
                log.debug(errorEvent.getMessage());
                stopSelf();
            }
        }
    };

}
