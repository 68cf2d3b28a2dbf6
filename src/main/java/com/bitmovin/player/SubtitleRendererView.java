package com.bitmovin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

/**
 * Base class for views that render subtitles.
 */
public abstract class SubtitleRendererView extends FrameLayout {
    /**
     * Constructor for creating the view in code. It passes null attributes, so the same
     * FrameLayout setup runs as for the two-argument form.
     */
    public SubtitleRendererView(Context context) {
        this(context, null);
    }

    /**
     * Used when inflating from layout XML, and by the one-argument constructor with attrs set to
     * null. This class keeps no subtitle state of its own. The player, style, text size and
     * padding live only in the subclass that implements the abstract setters.
     */
    public SubtitleRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Associates a player with this view, or dissociates the previously set player if {@code null}
     * is provided.
     * @param player The player to associate this view with, or {@code null} to disassociate.
     */
    public abstract void setPlayer(BitmovinPlayer player);

    /**
     * Sets the styling options used by this view.
     * @param style A style object containing style options for characters in the text.
     */
    public abstract void setStyle(CaptionStyleCompat style);

    /**
     * Sets text size scaling factor. Equals the height of the view multiplied by the fraction.
     * @param fraction Text size scaling parameter (0.0f ... 1.0f). E.g. 0.06f
     */
    public abstract void setFractionalTextSize(float fraction);

    /**
     * Sets text size scaling factor. Equals the height of the view multiplied by the fraction.
     * @param fraction Text size scaling parameter (0.0f ... 1.0f). E.g. 0.06f
     * @param ignorePadding set to true if top/bottom padding should be ignored for
     *     scaling.
     */
    public abstract void setFractionalTextSize(float fraction, boolean ignorePadding);

    /**
     * Sets the caption text size to a fixed size.
     *
     * @param unit The desired unit for {@code size}, one of the {@code TypedValue.COMPLEX_UNIT_*}
     *     constants.
     * @param size A size in the unit specified by {@code unit}.
     */
    public abstract void setFixedTextSize(int unit, float size);

    /**
     * Sets the bottom padding fraction to apply when {@link #setFractionalTextSize} is used.
     *
     * @param bottomPaddingFraction The fraction.
     */
    public abstract void setBottomPaddingFraction(float bottomPaddingFraction);

    /**
     * Updates styling to the user's default caption style.
     */
    public abstract void setUserDefaultStyle();

    /**
     * Updates the text size to the user's default caption text size.
     */
    public abstract void setUserDefaultTextSize();

    /**
     * Sets whether styling embedded within the captions should be applied.
     *
     * @param applyEmbeddedStyles Whether styling embedded within the captions should be applied.
     */
    public abstract void setApplyEmbeddedStyles(boolean applyEmbeddedStyles);

    /**
     * Sets whether font sizes embedded within the captions should be applied.
     *
     * @param applyEmbeddedFontSizes Whether font sizes embedded within the captions should
     *                               be applied.
     */
    public abstract void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes);
}
