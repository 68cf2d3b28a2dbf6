package com.bitmovin.player.api.advertising

/**
 * Configuration of something that yields ads, such as an [AdSource].
 */
interface AdConfig
