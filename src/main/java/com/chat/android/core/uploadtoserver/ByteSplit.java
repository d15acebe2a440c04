package com.chat.android.core.uploadtoserver;

/**
 * Helper class that contain bytes and its final byte or not
 */
public class ByteSplit {
    /**
     * Set on the last chunk of a split byte sequence.
     */
    public boolean isFinalByte;
    public byte[] bytes;
}
