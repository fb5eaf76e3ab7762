/*
 * Turns a chosen suggestion into the field's text.
 */
package com.valvivo.borrowmanagement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Map;

/**
 * AutoCompleteTextView over a SimpleAdapter of maps: a picked drop-down item puts its "txt"
 * value in the field.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Every adapter item must be a Map whose "txt" value is a CharSequence; any other item
        // type throws ClassCastException, and a missing key gives null.
        return (CharSequence) ((Map<?, ?>) selectedItem).get("txt");
    }
}
