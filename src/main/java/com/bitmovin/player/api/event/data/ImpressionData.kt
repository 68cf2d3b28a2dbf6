package com.bitmovin.player.api.event.data

/**
 * Data of an ad impression.
 */
class ImpressionData
