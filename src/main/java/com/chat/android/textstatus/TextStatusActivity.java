package com.chat.android.textstatus;

import com.chat.android.core.CoreActivity;

/**
 * The text status editor; the status tab opens it to add a text status.
 */
public class TextStatusActivity extends CoreActivity {
}
