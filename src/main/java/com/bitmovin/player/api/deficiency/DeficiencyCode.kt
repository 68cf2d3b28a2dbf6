/*
 * Numeric value shared by all deficiency codes, including ErrorCode.
 */
package com.bitmovin.player.api.deficiency

interface DeficiencyCode {
    val value: Int
}
