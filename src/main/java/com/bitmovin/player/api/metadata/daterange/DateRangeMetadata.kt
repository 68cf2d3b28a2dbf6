package com.bitmovin.player.api.metadata.daterange

import com.bitmovin.player.api.metadata.Metadata

/**
 * Represents a date range tag.
 */
public data class DateRangeMetadata(
    // This value is required and should uniquely identify the content.
    val id: String,
    // This value may indicate a class to which content belongs.
    val classLabel: String?,
    // This indicates the date and time the DateRange starts.
    val startDate: Double,
    // This indicates the end of the DateRange.
    val duration: Double?,
    // The value indicates the planned duration of the DateRange.
    val plannedDuration: Double?,
    // This value indicates that the end of the range is given by the START-DATE of the Date Range, which is the closest subsequent Date Range with the same CLASS value.
    val endOnNext: Boolean,
    // Client attributes
    val clientAttributes: Map<String, String>
) : Metadata.Entry {

    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, toString and
     * copy.
     */
    public override val type: String = TYPE

    public companion object {
        /**
         * Every date range entry reports this value as its type.
         */
        public const val TYPE: String = "DATERANGE"
    }
}
