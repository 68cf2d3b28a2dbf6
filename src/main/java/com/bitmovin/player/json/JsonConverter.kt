package com.bitmovin.player.json

import com.google.gson.Gson

/**
 * The one Gson instance that turns objects into JSON and back for the web UI bridge and the cast
 * manager.
 */
object JsonConverter {
    private val gson = Gson()

    @JvmStatic
    fun getInstance(): Gson = gson
}
