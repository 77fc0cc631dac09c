/*
 * A popup whose dismiss() closes it only when outside-touch dismissal was enabled through its
 * builder, while dissmiss() always closes it. PopupWindowBuilder makes the window in its own
 * constructor, and every setter changes that same instance, so create() just hands it back.
 */
package com.daldelia;

import android.content.Context;
import android.view.View;

public class CustomPopWindow extends CountNoticePopwindows {
    /**
     * Starts false, so unless the builder enables it, dismiss() does nothing.
     */
    private boolean outsideTouchableDissmiss;

    private CustomPopWindow(Context context) {
        super(context);
    }

    /**
     * Closes the popup. Only this closes one that was built without outside touch dismissal:
     * the back key and outside touches then leave it showing.
     */
    public void dissmiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (outsideTouchableDissmiss) {
            super.dismiss();
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow popWindow;

        public PopupWindowBuilder(Context context) {
            popWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            popWindow.setContentView(view);
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            popWindow.setFocusable(focusable);
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dissmiss) {
            // The gate for dismiss() and the window's outside touchability come from the same
            // argument, so they stay in step.
            popWindow.outsideTouchableDissmiss = dissmiss;
            popWindow.setOutsideTouchable(dissmiss);
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            popWindow.setWidth(width);
            popWindow.setHeight(height);
            return this;
        }

        public CustomPopWindow create() {
            // Each call returns the same instance, and setters used after create() still change
            // it.
            return popWindow;
        }
    }
}
