package com.pelralia.camera;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

final class InvalidCharInputFilter implements InputFilter {

    private final String invalidChars;
    private final TextView view;

    InvalidCharInputFilter(String chars, TextView textView) {
        this.invalidChars = chars;
        this.view = textView;
    }

    /**
     * A character contained in invalidChars cuts the inserted text off just before it and shows
     * view. With "/", typing "ab/c" inserts "ab". Returning null keeps the input, and the view is
     * never hidden here.
     */
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (this.invalidChars.contains(String.valueOf(source.charAt(i)))) {
                this.view.setVisibility(View.VISIBLE);
                return source.subSequence(start, i);
            }
        }
        return null;
    }
}
