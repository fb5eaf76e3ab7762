/*
 * LinearLayout subclass with only the attribute-taking constructor, so it is meant to be built
 * from layout XML.
 */
package com.valvivo.borrowmanagement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A plain LinearLayout; the app's layouts give it no percent attributes.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
