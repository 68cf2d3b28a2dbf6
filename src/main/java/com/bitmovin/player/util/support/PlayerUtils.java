package com.bitmovin.player.util.support;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PlayerUtils {
    /**
     * A null runnable is ignored. On the main thread it runs synchronously before returning.
     * Elsewhere it is posted to the handler, and if the handler is null it is dropped.
     */
    public static void runOnMainThread(Handler handler, Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (isMainThread()) {
            runnable.run();
        } else {
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * Matches case-insensitively on the extension at the end of the URL or just before a query.
     * For example, "subs.VTT?x=1" gives text/vtt and "a.xml" gives TTML. Any other ending, or a
     * fragment, gives null.
     */
    public static String getSubtitleMimeType(String subtitleUrl) {
        if (subtitleUrl == null) {
            return null;
        }

        Pattern vttPattern = Pattern.compile("\\.vtt($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern ssaPattern = Pattern.compile("\\.ssa($|\\?.*$)", Pattern.CASE_INSENSITIVE);
        Pattern ttmlPattern = Pattern.compile("\\.(ttml|xml)($|\\?.*$)", Pattern.CASE_INSENSITIVE);

        if (vttPattern.matcher(subtitleUrl).find()) {
            return "text/vtt";
        } else if (ssaPattern.matcher(subtitleUrl).find()) {
            return "text/x-ssa";
        } else if (ttmlPattern.matcher(subtitleUrl).find()) {
            return "application/ttml+xml";
        } else {
            return null;
        }
    }

    /**
     * Uri.encode leaves '.' unescaped, so it is replaced here. For example, "a.b c" becomes
     * "a%2Eb%20c".
     */
    public static String encodeUriComponent(String url) {
        return Uri.encode(url).replace(".", "%2E");
    }

    /**
     * Threads without a Looper get null from myLooper, so they count as not main.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Null input gives null. Characters 128 and above become numeric entities, so 'é' becomes
     * "&#233;".
     */
    public static String escapeHtml(String text) {
        if (text == null) return null;

        StringBuilder encodedText = new StringBuilder();

        // Flag indicating whether the previous character was a space
        boolean prevWasSpace = false;

        for (char ch : text.toCharArray()) {
            // If the character is a space and the previous one was a space too,
            // then we have multiple spaces in a row, so we need to convert the
            // second one to '&nbsp;'
            if (ch == ' ' && prevWasSpace) {
                encodedText.append("&nbsp;");
                // In the case of multiple spaces in a row, the next one doesn't have
                // to be converted
                prevWasSpace = false;
                continue;
            }

            prevWasSpace = (ch==' ');
            switch (ch) {
                case '<':
                    encodedText.append("&lt;");
                    break;
                case '>':
                    encodedText.append("&gt;");
                    break;
                case '&':
                    encodedText.append("&amp;");
                    break;
                case '"':
                    encodedText.append("&quot;");
                    break;
                case '\t':
                    encodedText.append("&nbsp; &nbsp; &nbsp;");
                    break;
                case '\n':
                    encodedText.append("<br>");
                    break;
                default: {
                    if (ch < 128)
                        encodedText.append(ch);
                    else // non-ASCII character
                        encodedText.append("&#").append((int)ch).append(";");
                }
            }
        }

        return encodedText.toString();
    }

    /**
     * For example, 3723004 gives "1:02:03.004" and 61500 gives "01:01.5". The hours field is left
     * out when zero.
     */
    public static String formatTimestamp(long timestampMs) {
        StringBuilder res = new StringBuilder();

        long milliseconds = timestampMs % 1000;
        long totalSeconds = timestampMs / 1000;
        long seconds = totalSeconds % 60;
        long totalMinutes = totalSeconds / 60;
        long minutes = totalMinutes;
        long hours = totalMinutes/60;

        if(hours>0){
            minutes -= 60 * hours;
            res.append(hours).append(":");
        }
        // Append minutes, seconds and milliseconds
        res.append(String.format("%02d:%02d.%03d", minutes, seconds, milliseconds));

        // Trim trailing zeros, keeping at least one digit after the decimal point
        for(int i = res.length()-1; i > 0; i--) {
            if(res.charAt(i) == '0') {
                res.deleteCharAt(i);
            } else if (res.charAt(i) == '.') {
                // An all-zero fraction keeps one digit, so 60000 gives "01:00.0".
                res.append('0');
                break;
            } else {
                break;
            }
        }

        return res.toString();
    }

    public static boolean isCastSessionConnected(CastSession castSession) {
        return castSession != null && castSession.isConnected();
    }

    /**
     * Two nulls are equal. Otherwise the result depends on a.equals, so it is symmetric only if
     * that equals is.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Order follows the map's entry iteration order; null keys and values are copied as they are.
     */
    public static <T, E> List<Pair<T, E>> toPairList(@NonNull Map<T, E> map) {
        List<Pair<T, E>> result = new ArrayList<>();
        for (Map.Entry<T, E> entry : map.entrySet()) {
            result.add(Pair.create(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * Applies a selection override to a track selector, or clears the override if it is not valid
     * for the given track groups.
     */
    @NonNull
    public static DefaultTrackSelector.ParametersBuilder applySelectionOverride(DefaultTrackSelector.ParametersBuilder parametersBuilder,
                                     @NonNull TrackGroupArray trackGroups,
                                     int rendererIndex,
                                     @NonNull DefaultTrackSelector.SelectionOverride override) {
        // The override is applied only when its group index is in range. One whose data is 1 also
        // needs more than one track group; otherwise the renderer's override is cleared.
        if (override.groupIndex >= 0 && override.groupIndex < trackGroups.length && (override.data != 1 || trackGroups.length > 1)){
            parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            parametersBuilder.clearSelectionOverride(rendererIndex, trackGroups);
        }
        return parametersBuilder;
    }

    /**
     * Null input or an out-of-range group gives null. An in-range group gives a new override with
     * the same group and no specific tracks.
     */
    @Nullable
    public static DefaultTrackSelector.SelectionOverride validateSelectionOverride(DefaultTrackSelector.SelectionOverride selectionOverride, TrackGroupArray trackGroups) {

        if (selectionOverride == null) {
            return null;
        }

        if (selectionOverride.groupIndex >= 0 && selectionOverride.groupIndex < trackGroups.length) {
            // the same groupIndex, without any specific tracks
            return createSelectionOverride(selectionOverride.groupIndex);
        }

        return null;
    }

    /**
     * No track indices, with data 1, which applySelectionOverride checks against the group count.
     */
    public static DefaultTrackSelector.SelectionOverride createSelectionOverride(int groupIndex) {
        return new DefaultTrackSelector.SelectionOverride(groupIndex, new int[0], 2, 1);
    }

    /**
     * Removes at most one matching character from each end. For example, "/a/" gives "a", "//a"
     * gives "/a" and "/" gives "". str must not be empty.
     */
    public static String trimCharacter(String str, char character) {
        int startIndex = 0;
        if (str.charAt(0) == character) startIndex = 1;
        if (str.charAt(str.length()-1) == character) return str.substring(startIndex, Math.max(startIndex, str.length()-1));
        return str.substring(startIndex);
    }

    public static double toSeconds(long millis) {
        return millis / 1000.0;
    }

    /**
     * Truncates toward zero. For example, 1.9999 gives 1999.
     */
    public static long toMillis(double secondsValue) {
        return (long) (secondsValue * 1000);
    }

    /**
     * For example, 2500000 gives 2.5.
     */
    public static double microsToSeconds(long micros) {
        return micros / 1E06;
    }
}
