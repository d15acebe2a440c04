/*
 * Subclasses Firebase's messaging service without adding or overriding anything.
 */
package com.chat.android.core.socket;

import com.google.firebase.messaging.FirebaseMessagingService;

public class BaseService extends FirebaseMessagingService {
}
