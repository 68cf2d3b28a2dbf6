/*
 * Reads and writes int properties on Gson objects, treating negatives as absent. setIntProperty
 * drops negative values, and getIntProperty falls back to -1 for a missing key, so writing -5 then
 * reading gives -1.
 */
@file:JvmName("JsonObjectUtils")

package com.bitmovin.player.json

import com.google.gson.JsonObject

internal fun setIntProperty(
    jsonObject: JsonObject,
    name: String,
    value: Int,
) {
    setIntPropertyIfNonNegative(jsonObject, name, value)
}

private fun setIntPropertyIfNonNegative(
    jsonObject: JsonObject,
    name: String,
    value: Int,
) {
    if (value >= 0) {
        jsonObject.addProperty(name, value)
    }
}

internal fun getIntProperty(
    jsonObject: JsonObject,
    name: String,
    defaultValue: Int = -1,
): Int {
    var value = defaultValue
    if (jsonObject.has(name)) {
        value = jsonObject[name].asInt
    }
    return value
}
