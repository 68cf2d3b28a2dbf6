/*
 * Builds the View system UI visibility flags for fullscreen. When not fullscreen, the result is 0.
 * On KitKat and later, the immersive-sticky set is returned and useFullscreenLayoutFlags is
 * ignored. Older versions add layout flags only when asked, and hide navigation only on devices
 * that lack hardware back or home keys.
 */
package com.bitmovin.player.ui

import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View

object FullscreenUtil {
  @JvmStatic
  fun getSystemUiVisibilityFlags(fullScreen: Boolean, useFullscreenLayoutFlags: Boolean): Int {
    return if (!fullScreen) {
      0
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // for fullScreen view
      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
          // usual fullScreen flags
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
          View.SYSTEM_UI_FLAG_FULLSCREEN or
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } else {
      var flags = if (useFullscreenLayoutFlags) {
        // for fullscreen view
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
      } else {
        View.SYSTEM_UI_FLAG_FULLSCREEN
      }

      // True only when both back and home keys exist. If either key is missing, navigation hiding
      // is added. For example, with layout flags requested: LAYOUT_FULLSCREEN, FULLSCREEN,
      // HIDE_NAVIGATION and LAYOUT_HIDE_NAVIGATION.
      val hasNoNavigationBar =
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) &&
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
      if (!hasNoNavigationBar) {
        flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (useFullscreenLayoutFlags) {
          flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
      }
      flags
    }
  }
}
