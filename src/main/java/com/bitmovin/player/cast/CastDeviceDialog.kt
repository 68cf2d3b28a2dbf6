package com.bitmovin.player.cast

import android.app.AlertDialog
import android.content.Context
import androidx.mediarouter.media.MediaRouteSelector

/**
 * The cast device chooser: lists the devices of the route selector by name, and picking one
 * connects to it.
 */
class CastDeviceDialog(private val context: Context) {
    private var routeSelector: MediaRouteSelector? = null

    fun setRouteSelector(routeSelector: MediaRouteSelector) {
        this.routeSelector = routeSelector
    }

    /**
     * Shows the dialog; returns whether it is showing.
     */
    fun show(): Boolean {
        val selector = routeSelector ?: return false
        val routes = selector.routes.toList()
        val dialog = AlertDialog.Builder(context)
            .setTitle("Cast to")
            .setItems(routes.map { it.friendlyName }.toTypedArray()) { _, which -> selector.selectRoute(routes[which]) }
            .show()
        return dialog.isShowing
    }
}
