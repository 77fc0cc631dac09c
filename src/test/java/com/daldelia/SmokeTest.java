package com.daldelia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void splash() { Robolectric.buildActivity(SplashGameActivity.class).setup(); }
    @Test public void guide() { Robolectric.buildActivity(GuideViewActivity.class).setup(); }
    @Test public void main() { Robolectric.buildActivity(MainActivity.class).setup(); }
}
