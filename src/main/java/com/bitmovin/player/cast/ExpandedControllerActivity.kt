package com.bitmovin.player.cast

import android.app.Activity

/**
 * The default activity class the cast manager names for the media notification of a cast
 * session.
 */
open class ExpandedControllerActivity : Activity()
