/*
 * Adds only the XML-inflation constructor to the library view, so layouts can declare it under the
 * app's own package.
 */
package com.chat.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round picture: de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
