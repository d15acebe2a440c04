package com.chat.android.textstatus;

import com.chat.android.core.CoreActivity;

/**
 * A plain screen: its own work is not part of these files.
 */
public class TextStatusActivity extends CoreActivity {
}
