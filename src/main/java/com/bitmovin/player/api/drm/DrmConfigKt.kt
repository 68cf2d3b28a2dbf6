/*
 * Booleans go into a parcel as one byte; only 1 reads true.
 */
package com.bitmovin.player.api.drm

import android.os.Parcel

internal fun Parcel.readBooleanFromByte(): Boolean = this.readByte().toInt() == 1

internal fun Parcel.writeBooleanAsByte(value: Boolean) = writeByte(if (value) 1.toByte() else 0.toByte())
