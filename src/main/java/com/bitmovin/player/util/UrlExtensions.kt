/*
 * String shortcuts: toUri parses leniently, while toUrl throws MalformedURLException on invalid
 * input.
 */
package com.bitmovin.player.util

import android.net.Uri
import java.net.URL

fun String.toUri(): Uri = Uri.parse(this)
fun String.toUrl(): URL = URL(this)
