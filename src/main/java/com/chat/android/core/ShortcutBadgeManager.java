/*
 * Clears the launcher icon's badge count through the ShortcutBadger library, using the context
 * given at construction.
 */
package com.chat.android.core;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon.
 */
public class ShortcutBadgeManager {

    private final Context context;

    public ShortcutBadgeManager(Context context) {
        this.context = context;
    }

    public void clearBadgeCount() {
        ShortcutBadger.removeCount(context);
    }
}
