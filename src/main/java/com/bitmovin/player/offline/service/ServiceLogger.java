package com.bitmovin.player.offline.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service logger object which manages the logger instance.
 */
public final class ServiceLogger {
    /**
     * One logger instance, shared by every caller of getLogger.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(DrmLicenseManager.class);

    public static final Logger getLogger() {
        return logger;
    }
}
