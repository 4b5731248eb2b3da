/*
 * Keeps a TextView's text size fitted. create() attaches a text watcher and a layout listener that
 * both call refit(), and the setters call it too. refit() measures the displayed text with a
 * private copy of the view's paint; if the largest size doesn't fit, it binary-searches between
 * the smallest and largest for the biggest size that does. apply() writes the result to the view
 * in pixels and tells the listener, while the fitting flag stops that write from being taken as a
 * new largest size. All sizes are held in pixels.
 */
package com.evvato.amxremit.widgets;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks a TextView's text, between its maximum (the size the view was given) and a minimum, to
 * the largest size at which it fits the view's width in its maximum number of lines; refits when
 * the text or the width changes.
 */
public class AutofitHelper {
    /**
     * Converted to pixels with the display metrics in the constructor, so this floor scales with
     * the user's font-scale setting.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;
    /**
     * The search stops once its interval is no wider than this, so the fitted size can sit up to
     * this many pixels below the true largest fit.
     */
    private static final float DEFAULT_PRECISION_PX = 0.5f;

    private final TextView textView;
    /**
     * Scratch paint for measuring. fits() copies the view's paint into it, so trial sizes never
     * touch the view's own paint.
     */
    private final TextPaint paint = new TextPaint();
    private float minTextSize;
    private float maxTextSize;
    private float precision = DEFAULT_PRECISION_PX;
    private int maxLines;
    private boolean sizeToFit = true;
    /**
     * True only while apply() is setting the view's size.
     */
    private boolean fitting;
    private OnAutofitSizeChangeListener listener;

    /** Told the text size before and after each fit that changed it, in pixels. */
    public interface OnAutofitSizeChangeListener {
        void onAutofitSizeChange(float oldSize, float newSize);
    }

    private AutofitHelper(TextView textView) {
        this.textView = textView;
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                textView.getResources().getDisplayMetrics());
        // getTextSize() is already in pixels, so the view's starting size becomes the largest one
        // without conversion.
        maxTextSize = textView.getTextSize();
        // getMaxLines() gives -1 when no line limit is set, which fits() treats as no limit.
        maxLines = textView.getMaxLines();
    }

    /**
     * A helper fitting the view's text from now on. The attributes are the view's; the helper
     * reads none of its own.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                helper.refit();
            }
        });
        // Only a width change refits. Height changes, including those a new text size causes, are
        // ignored, which keeps a size change from looping back into refit().
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) {
                helper.refit();
            }
        });
        return helper;
    }

    public void setOnSizeChangeListener(OnAutofitSizeChangeListener listener) {
        this.listener = listener;
    }

    /** In pixels. */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /** In pixels. */
    public float getMinTextSize() {
        return minTextSize;
    }

    /** How close, in pixels, the fitted size comes to the largest that fits. */
    public float getPrecision() {
        return precision;
    }

    /** The largest size, in sp. */
    public void setMaxTextSize(float size) {
        // Goes through setTextSize, so it becomes the new largest size and refits, unless a fit is
        // under way.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converted from the given unit to pixels and refitted at once; the new minimum is used as it
     * is, with no comparison against the largest size.
     */
    public void setMinTextSize(int unit, float size) {
        minTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        refit();
    }

    public void setPrecision(float precision) {
        this.precision = precision;
        refit();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        refit();
    }

    /** Turning fitting off gives the text its largest size back. */
    public void setSizeToFit(boolean sizeToFit) {
        this.sizeToFit = sizeToFit;
        if (sizeToFit) {
            refit();
        } else {
            // With fitting off, the text goes straight back to the largest size without any
            // measuring.
            apply(maxTextSize);
        }
    }

    /** A size set on the view becomes the largest one; the helper's own changes are ignored. */
    public void setTextSize(int unit, float size) {
        if (fitting) {
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        refit();
    }

    private void refit() {
        // The width left for text after padding and compound drawables. Before the first layout it
        // is 0, so refit() waits for the layout listener to call it again.
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (!sizeToFit || width <= 0) {
            return;
        }
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        // Measures the text as it is displayed, after any transformation such as all caps or
        // password dots.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        float size = maxTextSize;
        // Text that fits at the largest size keeps that size and skips the search.
        if (!fits(text, size, width)) {
            float low = minTextSize;
            float high = maxTextSize;
            // low is never tested, so text that doesn't fit even at the smallest size still gets
            // it. With min 20, max 40 and precision 0.5: 30 fits, so low = 30; 35 fails, so high =
            // 35; 32.5 fits, so low = 32.5; and so on until the gap is at most 0.5, and the size
            // is low.
            while (high - low > precision) {
                float middle = (low + high) / 2;
                if (fits(text, middle, width)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            size = low;
        }
        apply(size);
    }

    private boolean fits(CharSequence text, float size, int width) {
        paint.set(textView.getPaint());
        paint.setTextSize(size);
        // A single line is judged by its width alone, with no wrapping.
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // Wraps the text at the width with normal line spacing and font padding included, then
        // counts the lines.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        // Without a positive line limit every size fits, so a multi-line view with no limit keeps
        // its largest size.
        return maxLines <= 0 || layout.getLineCount() <= maxLines;
    }

    private void apply(float size) {
        float oldSize = textView.getTextSize();
        // An unchanged size writes nothing and doesn't notify the listener.
        if (size == oldSize) {
            return;
        }
        // Set around the write, so setTextSize returns early if the view passes the call on to it,
        // instead of taking the fitted size as the new largest.
        fitting = true;
        // The unit is pixels, because every size here is already converted.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        fitting = false;
        if (listener != null) {
            listener.onAutofitSizeChange(oldSize, size);
        }
    }
}
