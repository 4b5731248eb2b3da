/*
 * Maps a font type number to a sans-serif family and style by calling Typeface.create on each
 * request.
 */
package com.evvato.amxremit.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by the CustomTextView fontType value: 0 light, 1 medium, 2 regular, 3 bold.
 */
public final class TypefaceUtils {
    private TypefaceUtils() {
    }

    /** The typeface of the type; an unknown type gets the regular one. */
    public static Typeface getTypeface(Context context, int type) {
        // Type 2 has no case of its own, so it and any unknown value fall to the default regular
        // sans-serif. Bold is sans-serif with the BOLD style rather than a separate family.
        switch (type) {
            case 0:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case 1:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 3:
                return Typeface.create("sans-serif", Typeface.BOLD);
            default:
                return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }
}
