package com.chat.android.core.message;

import android.content.Context;

/**
 * Makes the message builder for a message type.
 */
public class MessageFactory {

    public static final int text = 0;

    /**
     * Gives the builder for the type: a TextMessage for text (0), else null.
     */
    public static Object getMessage(int type, Context context) {
        return type == text ? new TextMessage(context) : null;
    }
}
