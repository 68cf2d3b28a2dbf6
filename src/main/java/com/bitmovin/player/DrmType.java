/*
 * Lists the supported DRM systems, each bound by Gson to its lowercase JSON name.
 */
package com.bitmovin.player;

import com.google.gson.annotations.SerializedName;

public enum DrmType {
    @SerializedName("widevine")
    Widevine,
    @SerializedName("playready")
    Playready,
    @SerializedName("clearkey")
    Clearkey
}
