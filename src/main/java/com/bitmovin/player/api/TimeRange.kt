package com.bitmovin.player.api

/**
 * Specifies a time range
 *
 * @property start The start time of the range
 * @property end The end time of the range
 */
data class TimeRange(val start: Double, val end: Double)
