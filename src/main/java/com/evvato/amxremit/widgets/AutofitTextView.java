/*
 * Text view that hands automatic text shrinking to an AutofitHelper and applies a typeface chosen
 * by a layout attribute. Each constructor ends in initAutofit, which creates the helper, registers
 * the view as the helper's size listener and then reads the fontType attribute. The line-count and
 * text-size overrides call the superclass first and then forward the same values to the helper, so
 * fitting uses the current limits.
 */
package com.evvato.amxremit.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.modernexchnage.omn.R;
import com.evvato.amxremit.utils.TypefaceUtils;

public class AutofitTextView extends AppCompatTextView implements AutofitHelper.OnAutofitSizeChangeListener {
    private AutofitHelper autofitHelper;

    public AutofitTextView(Context context) {
        super(context);
        initAutofit(context, null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutofit(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutofit(context, attrs, defStyleAttr);
    }

    private void initAutofit(Context context, AttributeSet attrs, int defStyle) {
        this.autofitHelper = AutofitHelper.create(this, attrs, defStyle);
        this.autofitHelper.setOnSizeChangeListener(this);

        TypedArray attributes = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);

        int typefaceType;
        try {
            // When the layout sets no fontType, type 2 is passed to TypefaceUtils; the finally
            // block recycles the TypedArray even if the read throws.
            typefaceType = attributes.getInteger(R.styleable.CustomTextView_fontType, 2);
        } finally {
            attributes.recycle();
        }
        setTypeface(TypefaceUtils.getTypeface(context, typefaceType));
    }

    public AutofitHelper getAutofitHelper() {
        return this.autofitHelper;
    }

    public float getMaxTextSize() {
        return this.autofitHelper.getMaxTextSize();
    }

    public float getMinTextSize() {
        return this.autofitHelper.getMinTextSize();
    }

    public float getPrecision() {
        return this.autofitHelper.getPrecision();
    }

    @Override
    public void onAutofitSizeChange(float oldSize, float newSize) {
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // The TextView constructor can call this override while it applies XML attributes, before
        // initAutofit has assigned the helper, hence the null check; setMaxLines and setTextSize
        // guard for the same reason.
        if (this.autofitHelper != null) {
            this.autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        if (this.autofitHelper != null) {
            this.autofitHelper.setMaxLines(maxlines);
        }
    }

    public void setMaxTextSize(float maxTextSize) {
        this.autofitHelper.setMaxTextSize(maxTextSize);
    }

    /**
     * The integer is taken as scaled pixels, so a value of 12 means 12sp whatever the display
     * density.
     */
    public void setMinTextSize(int minTextSize) {
        this.autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public void setPrecision(float precision) {
        this.autofitHelper.setPrecision(precision);
    }

    public void setSizeToFit(boolean sizeToFit) {
        this.autofitHelper.setSizeToFit(sizeToFit);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (this.autofitHelper != null) {
            this.autofitHelper.setTextSize(unit, size);
        }
    }
}
