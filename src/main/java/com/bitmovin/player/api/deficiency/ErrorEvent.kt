/*
 * A reported error: its categorized code, an optional message and untyped extra data.
 */
package com.bitmovin.player.api.deficiency

interface ErrorEvent {
    val data: Any?
    val code: ErrorCode
    val message: String?
}
