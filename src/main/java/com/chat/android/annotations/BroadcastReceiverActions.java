/*
 * Declares an annotation kept at run time on types, so a receiver class's extra action strings can
 * be read back through reflection.
 */
package com.chat.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The broadcast actions a receiver listens for besides its main one; the manifest registers them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BroadcastReceiverActions {
    String[] value();
}
