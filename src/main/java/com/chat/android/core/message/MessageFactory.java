/*
 * Holds the text message type code and the backup directory, and maps a type code to its message
 * builder.
 */
package com.chat.android.core.message;

import android.content.Context;
import android.os.Environment;

/**
 * Makes the message builder for a message type.
 */
public class MessageFactory {

    public static final int text = 0;
    /**
     * Where the chat DB's backup archive is built before it is uploaded.
     */
    public static final String DATABASE_PATH = Environment.getExternalStorageDirectory() + "/Chat/Backup";

    /**
     * Gives the builder for the type: a TextMessage for text (0), else null.
     */
    public static Object getMessage(int type, Context context) {
        // The return type is Object, so callers must cast the result to TextMessage themselves.
        return type == text ? new TextMessage(context) : null;
    }
}
