/*
 * One precompiled Base64 pattern and the check that uses it.
 */
package com.chat.android.core.scimbohelperclass;

import java.util.regex.Pattern;

/**
 * Regular expressions the app checks texts against.
 */
public class ScimboRegularExp {

    private static final Pattern BASE64 =
            Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");

    /**
     * True for a non-empty text made of whole Base64 groups, with its padding.
     */
    public static boolean isEncodedBase64String(String text) {
        // The pattern alone also matches an empty text, which is why isEmpty is checked. abcd and
        // ab== pass, while abc fails because its length is not a multiple of 4.
        return text != null && !text.isEmpty() && BASE64.matcher(text).matches();
    }
}
