/*
 * Holds a timeline, a media period id and a flag to prevent callbacks, and resolves a source id
 * once in the constructor from the media item of the window that contains the period. Every field
 * is final, so the getters always return the values fixed at construction.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

public class BitmovinTrackSelectionParameters {

  private final Timeline timeline;
  private final MediaSource.MediaPeriodId mediaPeriodId;
  private final boolean preventCallbacks;
  private final String sourceId;

  public BitmovinTrackSelectionParameters(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, boolean preventCallbacks) {
    this.timeline = timeline;
    this.mediaPeriodId = mediaPeriodId;
    this.preventCallbacks = preventCallbacks;

    // Runs during construction, so a null timeline or mediaPeriodId throws here rather than later
    // in a getter.
    this.sourceId = extractSourceId(timeline, mediaPeriodId);
  }

  public Timeline getTimeline() {
    return timeline;
  }

  public MediaSource.MediaPeriodId getMediaPeriodId() {
    return mediaPeriodId;
  }

  public boolean getPreventCallbacks() {
    return preventCallbacks;
  }

  public String getSourceId() {
    return sourceId;
  }

  // The source id is carried as the tag of the media item's local configuration.
  private String extractSourceId(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId) {
    Timeline.Period period = timeline.getPeriodByUid(mediaPeriodId.periodUid, new Timeline.Period());
    Timeline.Window window = new Timeline.Window();
    // Fills the reused window object in place with the window that owns the period.
    timeline.getWindow(period.windowIndex, window);

    MediaItem.LocalConfiguration configuration = window.mediaItem.localConfiguration;
    if (configuration != null && configuration.tag != null) {
      // A non-String tag makes this cast throw a ClassCastException, while a missing configuration
      // or tag yields null.
      return (String) configuration.tag;
    } else {
      return null;
    }
  }
}
