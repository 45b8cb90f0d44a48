/*
 * A span that forces a specific Typeface object onto text, both for drawing and for measuring, so
 * spanned text renders in a font loaded from a file rather than a named family.
 */
package com.allarel.onyphone.utils;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private Typeface typeface;

    public CustomTypefaceSpan(String family) {
        super(family);
    }

    public CustomTypefaceSpan(Parcel src) {
        super(src);
    }

    public CustomTypefaceSpan(Typeface typeface) {
        // passing an empty string as we are overriding updateDrawState and updateMeasure
        super("");
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after super so the stored typeface overrides what the family-based span applied; a
        // null typeface resets the paint to the default.
        ds.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measurement uses the same typeface as drawing so that the computed widths match the
        // rendered glyphs.
        super.updateMeasureState(paint);
        paint.setTypeface(typeface);
    }
}
