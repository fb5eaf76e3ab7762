/*
 * RelativeLayout subclass with only the attribute-taking constructor, so it is meant to be built
 * from layout XML.
 */
package com.valvivo.borrowmanagement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout; the app's layouts give it no percent attributes.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
