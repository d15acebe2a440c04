/*
 * StatusAdapter uses this one callback for both row taps and filter results; the meaning of the
 * arguments tells the two apart.
 */
package com.chat.android.status.controller.interfaces;

/**
 * Hears taps on a list row (o is the row's item), and a list's filter result (o is the list type,
 * position the count).
 */
public interface OnListClickListener {
    void onItemClick(int position, Object o, boolean muteClick);
}
