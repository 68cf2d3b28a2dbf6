/*
 * Wraps ExoPlayer's OfflineLicenseHelper to download, renew, release and query offline DRM
 * licenses, and builds the HTTP license callback these requests use. acquireLicense, renewLicense
 * and releaseLicense each build a fresh helper through createLicenseHelper. That method calls
 * createDrmCallback with no observer and no network configuration; createDrmCallback is public so
 * other code can supply both. getLicenseDurationRemaining skips this path and builds a Widevine
 * helper from the bare license URL. The class keeps no per-call state.
 */
package com.bitmovin.player.util.support;

import android.util.Pair;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.PrepareLicenseCallback;
import com.bitmovin.player.config.drm.PrepareMessageCallback;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.network.HttpRequestType;
import com.bitmovin.player.config.network.NetworkConfiguration;
import com.bitmovin.player.media.drm.DrmLicenseCallback;
import com.bitmovin.player.media.network.ConfiguredHttpDataSourceFactory;
import com.bitmovin.player.media.network.HttpRequestEvents;
import com.bitmovin.player.media.network.ObservedHttpDataSourceFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DrmLicenseUtils {
    /**
     * Within this class it is used only to log DRM headers skipped in createDrmCallback.
     */
    private static Logger logger = LoggerFactory.getLogger(DrmLicenseUtils.class);
    public static String releaseFailedMessage = "Releasing the DRM license failed. Please check if the DRM server is properly configured to support releasing acquired licenses";

    private DrmLicenseUtils() {
    }

    @Nullable
    public static byte[] acquireLicense(@Nullable Format format, @NotNull DRMConfiguration drmConfig, @Nullable String userAgent) throws UnsupportedDrmException, IOException {
        // Returns null when format is null, has no DrmInitData, or carries no Widevine scheme
        // data. A helper is built and a license request made only when a Widevine entry exists.
        if (format != null && format.drmInitData != null) {
            DrmInitData.SchemeData schemeData = findWidevineSchemeData(format.drmInitData, C.WIDEVINE_UUID);
            if (schemeData != null) {
                OfflineLicenseHelper licenseHelper = createLicenseHelper(drmConfig, userAgent);
                // downloadLicense requests the license for the format's DRM data and returns the
                // key set id bytes. renewLicense, releaseLicense and getLicenseDurationRemaining
                // take these bytes later.
                return licenseHelper.downloadLicense(format);
            }
        }

        return null;
    }

    /**
     * Builds a new helper from drmConfig on each call and renews the license named by the key set
     * id that acquireLicense returned. Failures surface as the declared DrmSessionException or
     * UnsupportedDrmException.
     */
    public static void renewLicense(@Nullable byte[] offlineLicenseKeySetId, @NotNull DRMConfiguration drmConfig, @Nullable String userAgent) throws DrmSession.DrmSessionException, UnsupportedDrmException {
        OfflineLicenseHelper licenseHelper = createLicenseHelper(drmConfig, userAgent);
        licenseHelper.renewLicense(offlineLicenseKeySetId);
    }

    /**
     * Like renewLicense, but asks the license server to release the license. The configured
     * headers and prepare callbacks also apply to this release request.
     */
    public static void releaseLicense(@Nullable byte[] offlineLicenseKeySetId, @NotNull DRMConfiguration drmConfig, @Nullable String userAgent) throws UnsupportedDrmException, DrmSession.DrmSessionException {
        OfflineLicenseHelper licenseHelper = createLicenseHelper(drmConfig, userAgent);
        licenseHelper.releaseLicense(offlineLicenseKeySetId);
    }

    @Nullable
    private static DrmInitData.SchemeData findWidevineSchemeData(DrmInitData drmInitData, UUID drmScheme) {
        // Scans the entries in index order and returns the first one that matches the Widevine
        // UUID, so if several match, the earliest wins; returns null if none match.
        for (int i = 0; i < drmInitData.schemeDataCount; ++i) {
            DrmInitData.SchemeData schemeData = drmInitData.get(i);
            if (schemeData.matches(C.WIDEVINE_UUID)) {
                return schemeData;
            }
        }

        return null;
    }

    @NotNull
    private static OfflineLicenseHelper createLicenseHelper(@NotNull DRMConfiguration drmConfig, @Nullable String userAgent) throws UnsupportedDrmException {
        // Passes null for both observer and network configuration, unlike callers that use
        // createDrmCallback directly and can supply them.
        HttpMediaDrmCallback mediaDrmCallback = DrmLicenseUtils.createDrmCallback(drmConfig, userAgent, null, null);
        // FrameworkMediaDrm.DEFAULT_PROVIDER supplies the platform MediaDrm for drmConfig's UUID.
        // The null argument stands for no optional key request parameters, and the new
        // EventDispatcher starts with no listeners.
        return new OfflineLicenseHelper(drmConfig.getUuid(), FrameworkMediaDrm.DEFAULT_PROVIDER, mediaDrmCallback, null, new DrmSessionEventListener.EventDispatcher());
    }

    /**
     * Builds the request path in layers: a DefaultHttpDataSourceFactory with the user agent,
     * wrapped by ObservedHttpDataSourceFactory with observer, wrapped by
     * ConfiguredHttpDataSourceFactory with networkConfig. Both wrappers are tagged
     * DRM_LICENSE_WIDEVINE whatever scheme drmConfig names.
     */
    public static HttpMediaDrmCallback createDrmCallback(DRMConfiguration drmConfig, @Nullable String userAgent, @Nullable HttpRequestEvents.Listener observer, @Nullable NetworkConfiguration networkConfig) {
        HttpRequestType requestType = HttpRequestType.DRM_LICENSE_WIDEVINE;
        ObservedHttpDataSourceFactory dataSourceFactory = new ObservedHttpDataSourceFactory(requestType, new DefaultHttpDataSourceFactory(userAgent), observer);
        ConfiguredHttpDataSourceFactory requestFactory = new ConfiguredHttpDataSourceFactory(requestType, dataSourceFactory, networkConfig);
        DrmLicenseCallback mediaDrmCallback = new DrmLicenseCallback(drmConfig.getLicenseUrl(), requestFactory);

        // Copies each configured header onto every key request. An entry with a null key or value
        // is skipped with a debug log, and the other headers still apply.
        if (drmConfig.getHttpHeaders() != null) {
            for (Map.Entry<String, String> httpHeader : drmConfig.getHttpHeaders().entrySet()) {
                if (httpHeader.getKey() != null && httpHeader.getValue() != null) {
                    mediaDrmCallback.setKeyRequestProperty(httpHeader.getKey(), httpHeader.getValue());
                } else {
                    logger.debug("one DRM http header is null and will be skipped.");
                }
            }
        }
        // Only WidevineConfiguration carries prepare callbacks; other DRMConfiguration types get
        // the callback without them.
        if (drmConfig instanceof WidevineConfiguration) {
            WidevineConfiguration widevineConfig = (WidevineConfiguration) drmConfig;
            // Both callbacks are read once here, so setting different callbacks on widevineConfig
            // after this call does not change the returned callback.
            PrepareLicenseCallback prepareLicenseCallback = widevineConfig.getPrepareLicenseCallback();
            PrepareMessageCallback prepareMessageCallback = widevineConfig.getPrepareMessageCallback();
            boolean hasPrepareCallback = prepareLicenseCallback != null || prepareMessageCallback != null;
            // The wrapper is installed only when at least one callback is set, and a missing side
            // passes bytes through unchanged. For example, with only prepareLicenseCallback set,
            // the outgoing message is sent as given and only the license response is transformed.
            if (hasPrepareCallback) {
                mediaDrmCallback.setPrepareCallbacks(new DrmLicenseCallback.PrepareCallbacks() {
                    @Override
                    public byte[] prepareMessage(@NotNull byte[] message) {
                        byte[] preparedMessage;
                        if (prepareMessageCallback != null) {
                            preparedMessage = prepareMessageCallback.prepareMessage(message);
                        } else {
                            preparedMessage = message;
                        }
                        return preparedMessage;
                    }

                    @Override
                    public byte[] prepareLicense(@NotNull byte[] response) {
                        return prepareLicenseCallback != null ? prepareLicenseCallback.prepareLicense(response) : response;
                    }
                });
            }
        }
        return mediaDrmCallback;
    }

    @NotNull
    public static Pair<Long, Long> getLicenseDurationRemaining(@NotNull byte[] offlineLicenseKeySetId, @NotNull String licenseUrl, @Nullable String userAgent) throws DrmSession.DrmSessionException, UnsupportedDrmException {
        // newWidevineInstance uses only the license URL and user agent, so configured headers,
        // prepare callbacks and network configuration don't apply here. The returned pair holds
        // the remaining license duration and playback duration, in seconds.
        OfflineLicenseHelper licenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUrl, new DefaultHttpDataSourceFactory(userAgent), new DrmSessionEventListener.EventDispatcher());
        return licenseHelper.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
    }
}
