/*
 * A thin subclass of WhatsappStatusCircle that only exposes setTotal under the name
 * setPortionsCount; all drawing is done by the parent.
 */
package com.chat.android.textstatus.CircleView;

import android.content.Context;
import android.util.AttributeSet;

import com.chat.android.app.utils.WhatsappStatusCircle;

/**
 * The ring around a text status: one arc per status, drawn by WhatsappStatusCircle.
 */
public class CircularStatusView extends WhatsappStatusCircle {

    public CircularStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPortionsCount(int count) {
        setTotal(count);
    }
}
