/*
 * Checks that a one-line AutofitTextView measured at exactly 300 px wide shrinks long text until
 * it fits inside its padding. It also checks that the starting size is kept as maxTextSize and
 * that the view returns to that size when short text is set. The native graphics mode gives Paint
 * real glyph widths to measure.
 */
package com.evvato.amxremit.widgets

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutofitTextViewTest {
    @Test
    fun longTextShrinksToFitItsWidth() {
        val view = AutofitTextView(RuntimeEnvironment.getApplication())
        view.maxLines = 1
        view.textSize = 20f
        val maxSize = view.textSize
        view.text = "Transfer money to 12 countries from any branch or kiosk"
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST))
        view.layout(0, 0, 300, view.measuredHeight)

        assertTrue(view.textSize < maxSize)
        assertTrue(view.paint.measureText(view.text.toString()) <= 300 - view.totalPaddingLeft - view.totalPaddingRight)
        assertEquals(maxSize, view.maxTextSize)

        view.text = "Kiosk"
        // No new measure pass runs here, so setting the text alone restores the size.
        assertEquals(maxSize, view.textSize)
    }
}
