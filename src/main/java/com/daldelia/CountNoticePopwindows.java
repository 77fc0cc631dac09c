/*
 * A PopupWindow subclass that adds nothing beyond the platform constructor.
 */
package com.daldelia;

import android.content.Context;
import android.widget.PopupWindow;

public class CountNoticePopwindows extends PopupWindow {
    public CountNoticePopwindows(Context context) {
        super(context);
    }
}
