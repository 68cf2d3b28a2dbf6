/*
 * Exposes player, UI, VR and cast operations to page JavaScript as @JavascriptInterface methods.
 * Simple values are returned directly, and objects are serialized to JSON strings by the shared
 * JsonConverter. Setters taking a nullable string ID skip the call when it is null. VR direction
 * arguments arrive as JSON and are parsed before forwarding. The class also implements
 * PlayerUIListener, passing setUiSizes and uiReady from the page to the supplied listener.
 */
package com.bitmovin.player.ui

import android.net.Uri
import android.webkit.JavascriptInterface
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.casting.RemoteControlApi
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.ui.UserInterfaceApi
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.support.PlayerUtils
import com.bitmovin.player.util.support.ThumbnailUtils

class PlayerUIJavaScriptInterface(
  private val player: Player,
  private val userInterface: UserInterfaceApi,
  private val playerUIListener: PlayerUIListener,
  private val cast: RemoteControlApi
) : PlayerUIListener {

  /**
   * Every object-returning getter goes through this helper. Null values are handed to the
   * converter unchanged, so their JSON form depends on it.
   */
  private fun toJsonString(obj: Any?) = JsonConverter.getInstance().toJson(obj)

  @JavascriptInterface
  fun getAvailableSubtitles(): String {
    return toJsonString(player.availableSubtitles)
  }

  @JavascriptInterface
  fun getAudio(): String? {
    return toJsonString(player.audio)
  }

  @JavascriptInterface
  fun getAudioBufferLength(): Double {
    // Reads only the forward-duration level for audio. getVideoBufferLength does the same for
    // video.
    return player.buffer.getLevel(BufferType.ForwardDuration, MediaType.Audio).level
  }

  @JavascriptInterface
  fun getAudioQuality(): String? {
    // Calls the converter directly, which gives the same result as toJsonString.
    return JsonConverter.getInstance().toJson(player.audioQuality)
  }

  @JavascriptInterface
  fun getAvailableAudio(): String {
    return toJsonString(player.availableAudio)
  }

  @JavascriptInterface
  fun getAvailableAudioQualities(): String {
    return toJsonString(player.availableAudioQualities)
  }

  @JavascriptInterface
  fun getAvailableVideoQualities(): String {
    return toJsonString(player.availableVideoQualities)
  }

  @JavascriptInterface
  fun getConfig(): String {
    val config = player.config
    // A missing config becomes an empty JSON object, so the page always gets a parseable object
    // instead of a null result.
    return if (config != null) toJsonString(config) else "{}"
  }

  @JavascriptInterface
  fun getDroppedVideoFrames(): Int {
    return player.droppedVideoFrames
  }

  @JavascriptInterface
  fun getPlaybackAudioData(): String {
    return toJsonString(player.playbackAudioData)
  }

  @JavascriptInterface
  fun getPlaybackVideoData(): String {
    return toJsonString(player.playbackVideoData)
  }

  @JavascriptInterface
  fun getPlaybackSpeed(): Float {
    return player.playbackSpeed
  }

  @JavascriptInterface
  fun getSubtitle(): String? {
    return toJsonString(player.subtitle)
  }

  @JavascriptInterface
  fun getThumbnail(time: Double): String {
    // Only thumbnails with a file scheme are rewritten. A null thumbnail or another scheme goes to
    // the converter as is.
    var thumbnail = player.getThumbnail(time)
    // Newlines in local file URIs are encoded manually before the thumbnail is passed to JavaScript
    if (thumbnail != null && PlayerUtils.equalsNullSafe(thumbnail.uri.scheme, "file")) {
      val uriString = thumbnail.uri.toString()
      thumbnail =
        ThumbnailUtils.copyWithUri(thumbnail, Uri.parse(uriString.replace("\n", "%0A")))
    }

    return toJsonString(thumbnail)
  }

  @JavascriptInterface
  fun getTimeShift(): Double {
    return player.timeShift
  }

  @JavascriptInterface
  fun getMaxTimeShift(): Double {
    return player.maxTimeShift
  }

  @JavascriptInterface
  fun getVideoBufferLength(): Double {
    return player.buffer.getLevel(BufferType.ForwardDuration, MediaType.Video).level
  }

  @JavascriptInterface
  fun getVideoQuality(): String? {
    return toJsonString(player.videoQuality)
  }

  @JavascriptInterface
  fun getViewingDirection(): String? {
    return toJsonString(player.vr.viewingDirection)
  }

  @JavascriptInterface
  fun getViewingDirectionChangeEventInterval(): Double {
    return player.vr.viewingDirectionChangeEventInterval
  }

  @JavascriptInterface
  fun getViewingDirectionChangeThreshold(): Double {
    return player.vr.viewingDirectionChangeThreshold
  }

  @JavascriptInterface
  fun getCurrentTime(): Double {
    return player.currentTime
  }

  @JavascriptInterface
  fun getDuration(): Double {
    return player.duration
  }

  @JavascriptInterface
  fun getVolume(): Int {
    return player.volume
  }

  @JavascriptInterface
  fun isCastAvailable(): Boolean {
    // Cast queries and castVideo or castStop go to the RemoteControlApi, not the player.
    return cast.isCastAvailable()
  }

  @JavascriptInterface
  fun isCasting(): Boolean {
    return cast.isCasting()
  }

  @JavascriptInterface
  fun isFullscreen(): Boolean {
    // Fullscreen and picture-in-picture state and changes go to the UserInterfaceApi, not the
    // player.
    return userInterface.isFullscreen
  }

  @JavascriptInterface
  fun isGyroscopeEnabled(): Boolean {
    return player.vr.isGyroscopeEnabled
  }

  @JavascriptInterface
  fun isLive(): Boolean {
    return player.isLive
  }

  @JavascriptInterface
  fun isMuted(): Boolean {
    return player.isMuted
  }

  @JavascriptInterface
  fun isPaused(): Boolean {
    return player.isPaused
  }

  @JavascriptInterface
  fun isPictureInPicture(): Boolean {
    return userInterface.isPictureInPicture
  }

  @JavascriptInterface
  fun isPictureInPictureAvailable(): Boolean {
    return userInterface.isPictureInPictureAvailable
  }

  @JavascriptInterface
  fun isPlaying(): Boolean {
    return player.isPlaying
  }

  @JavascriptInterface
  fun isStalled(): Boolean {
    return player.isStalled
  }

  @JavascriptInterface
  fun moveViewingDirection(directionString: String?) {
    // The JSON string is parsed into a Vector3 and passed to the VR API without checks here.
    val direction = JsonConverter.getInstance().fromJson(directionString, Vector3::class.java)
    player.vr.moveViewingDirection(direction)
  }

  @JavascriptInterface
  fun mute() {
    player.mute()
  }

  @JavascriptInterface
  fun pause() {
    player.pause()
  }

  @JavascriptInterface
  fun play() {
    player.play()
  }

  @JavascriptInterface
  fun seek(time: Double) {
    player.seek(time)
  }

  @JavascriptInterface
  fun setAudio(trackId: String?) {
    // The elvis return ends the method on a null ID, so the player is not called. setAudioQuality,
    // setSubtitle and setVideoQuality follow the same rule.
    player.setAudio(trackId ?: return)
  }

  @JavascriptInterface
  fun setAudioQuality(qualityID: String?) {
    player.setAudioQuality(qualityID ?: return)
  }

  @JavascriptInterface
  override fun setUiSizes(head: Double, bottom: Double) {
    playerUIListener.setUiSizes(head, bottom)
  }

  @JavascriptInterface
  fun setPlaybackSpeed(speed: Float) {
    // Speed and volume are assigned as player properties. Any range checks belong to the player.
    player.playbackSpeed = speed
  }

  @JavascriptInterface
  fun setSubtitle(trackId: String?) {
    player.setSubtitle(trackId ?: return)
  }

  @JavascriptInterface
  fun setVideoQuality(videoQualityID: String?) {
    player.setVideoQuality(videoQualityID ?: return)
  }

  @JavascriptInterface
  fun setViewingDirection(viewingDirectionString: String?) {
    // The JSON must map to a ViewingDirection. The parsed value replaces the current VR direction
    // outright, unlike moveViewingDirection, which passes a Vector3 delta.
    val viewingDirection =
      JsonConverter.getInstance().fromJson(viewingDirectionString, ViewingDirection::class.java)
    player.vr.viewingDirection = viewingDirection
  }

  @JavascriptInterface
  fun setViewingDirectionChangeEventInterval(interval: Double) {
    player.vr.viewingDirectionChangeEventInterval = interval
  }

  @JavascriptInterface
  fun setViewingDirectionChangeThreshold(threshold: Double) {
    player.vr.viewingDirectionChangeThreshold = threshold
  }

  @JavascriptInterface
  fun setVolume(volume: Int) {
    player.volume = volume
  }

  @JavascriptInterface
  fun disableGyroscope() {
    // Gyroscope enable and disable are separate bridge methods, each setting the same VR flag to a
    // fixed value.
    player.vr.isGyroscopeEnabled = false
  }

  @JavascriptInterface
  fun enableGyroscope() {
    player.vr.isGyroscopeEnabled = true
  }

  @JavascriptInterface
  fun enterFullscreen() {
    userInterface.enterFullscreen()
  }

  @JavascriptInterface
  fun enterPictureInPicture() {
    userInterface.enterPictureInPicture()
  }

  @JavascriptInterface
  fun exitFullscreen() {
    userInterface.exitFullscreen()
  }

  @JavascriptInterface
  fun exitPictureInPicture() {
    userInterface.exitPictureInPicture()
  }

  @JavascriptInterface
  fun timeShift(offset: Double) {
    player.timeShift(offset)
  }

  @JavascriptInterface
  override fun uiReady() {
    playerUIListener.uiReady()
  }

  @JavascriptInterface
  fun unmute() {
    player.unmute()
  }

  @JavascriptInterface
  fun castVideo() {
    cast.castVideo()
  }

  @JavascriptInterface
  fun castStop() {
    cast.castStop()
  }
}
