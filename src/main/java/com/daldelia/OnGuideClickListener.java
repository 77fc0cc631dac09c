/*
 * Callbacks that GuideView pages use to advance a page or leave the guide.
 */
package com.daldelia;

interface OnGuideClickListener {
    void goToMain();
    void next();
}
