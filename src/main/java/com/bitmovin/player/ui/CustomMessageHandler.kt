/*
 * Delivers named messages, with optional data, from native code into a WebView page. It builds a
 * call to window.bitmovin.customMessageHandler.triggerMessage and runs it on the WebView's thread.
 * setWebView must be called before sendMessage has any effect.
 */
package com.bitmovin.player.ui

import android.os.Build
import android.webkit.WebView
import com.bitmovin.player.util.sdkVersion
import com.bitmovin.player.util.support.PlayerUtils
import java.lang.ref.WeakReference

class CustomMessageHandler(val javascriptInterface: Any?) {
  /**
   * Held weakly so this handler does not keep a destroyed WebView alive; once it is collected,
   * sendMessage does nothing.
   */
  private var webView: WeakReference<WebView>? = null

  private inner class WebViewRunnable(
    private val webView: WebView,
    private val javascriptCommand: String
  ) : Runnable {
    /**
     * On KitKat and later, evaluateJavascript is used. Older versions fall back to loading a
     * javascript: URL.
     */
    override fun run() {
      if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(javascriptCommand, null)
      } else {
        webView.loadUrl("javascript:$javascriptCommand")
      }
    }
  }

  // Escapes a value so it stays inside a single-quoted JavaScript string literal
  private fun escapeForJavaScript(value: String): String =
    value.replace("\\", "\\\\")
      .replace("'", "\\'")
      .replace("\n", "\\n")
      .replace("\r", "\\r")

  /**
   * A null name does nothing. For example, name "a'b" and data "x" yield
   * window.bitmovin.customMessageHandler.triggerMessage('a\'b', 'x'), and a null data drops the
   * second argument.
   */
  fun sendMessage(name: String?, data: String?) {
    val webView = webView?.get()
    if (name != null && webView != null) {
      val script = if (data == null) {
        String.format("('%s')", escapeForJavaScript(name))
      } else {
        String.format("('%s', '%s')", escapeForJavaScript(name), escapeForJavaScript(data))
      }

      val function = "triggerMessage"
      
      val javascriptCommands = String.format(
        "%s.%s%s",
        "window.bitmovin.customMessageHandler",
        function,
        script
      )
      // WebView methods must be called on its own thread, so the script is posted through the
      // view's handler.
      PlayerUtils.runOnMainThread(webView.handler, WebViewRunnable(webView, javascriptCommands))
    }
  }

  fun setWebView(webView: WebView) {
    this.webView = WeakReference(webView)
  }
}
