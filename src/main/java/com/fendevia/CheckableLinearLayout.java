/*
 * A LinearLayout subclass whose only constructor passes the context and XML attributes to
 * LinearLayout, so it can be declared in layout files.
 */
package com.fendevia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout {

    private static final int CHECKABLE_CHILD_INDEX = 2;

    private Checkable child;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
}
