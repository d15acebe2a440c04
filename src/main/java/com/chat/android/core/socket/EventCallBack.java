/*
 * Declares one callback, onMessageEvent, which receives a SendMessageEvent.
 */
package com.chat.android.core.socket;

import com.chat.android.core.model.SendMessageEvent;

public interface EventCallBack {

    public void onMessageEvent(SendMessageEvent event);

}
