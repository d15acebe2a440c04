/*
 * Checks that Constants.getAppStoreLink, given the application context, returns the exact invite
 * message, including the line break before the download link.
 */
package com.chat.android.core.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void inviteTextNamesAppAndItsStoreListing() {
        assertEquals("Hey, check out TrueMobile messenger to connect instantly. \nDownload: "
                        + "https://play.google.com/store/apps/details?id=com.truemobile",
                Constants.getAppStoreLink(RuntimeEnvironment.getApplication()));
    }
}
