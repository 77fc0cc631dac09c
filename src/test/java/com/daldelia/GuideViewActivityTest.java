/*
 * Checks GuideViewActivity under Robolectric. Each test builds the activity, drains the main
 * looper, then inspects the pages through the private mViewList field and the ViewPager. The tests
 * cover locale-specific page images and tapping through the three pages to buttons that start
 * MainActivity. They also cover a swallowed back key, and bitmaps freed as pages leave the pager
 * or when recycleAll runs.
 */
package com.daldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {

    private GuideViewActivity startGuide() {
        GuideViewActivity activity = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
        // Idling the main looper runs whatever the activity posted during setup, so assertions see
        // its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<GuideView> pages(GuideViewActivity activity) {
        // The field is read by name, so renaming mViewList in the activity breaks these tests only
        // at run time.
        return ReflectionHelpers.getField(activity, "mViewList");
    }

    private static ViewPager pager(GuideViewActivity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    private static void assertShows(GuideView page, int image) {
        Bitmap shown = ((BitmapDrawable) page.findViewById(R.id.img_background).getBackground()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(page.getResources(), image);
        // Only the top-left pixel is compared, with the same mask ORed into both values so the
        // bits it sets are ignored.
        assertEquals(expected.getPixel(0, 0) | 0xFF070307, shown.getPixel(0, 0) | 0xFF070307);
    }

    @Test
    public void showsThreeEnglishPagesDecodedFromTheirImages() {
        GuideViewActivity activity = startGuide();
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertShows(pages(activity).get(0), R.drawable.guide_en_01);
        assertShows(pages(activity).get(1), R.drawable.guide_en_02);
        // The third page is checked by its stored resource id rather than by a decoded bitmap.
        assertEquals(R.drawable.guide_en_03, (int) ReflectionHelpers.getField(pages(activity).get(2), "bgResourceId"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aChineseLocaleShowsTheChinesePages() {
        GuideViewActivity activity = startGuide();
        assertShows(pages(activity).get(0), R.drawable.guide_zh_01);
        assertEquals(R.drawable.guide_zh_03, (int) ReflectionHelpers.getField(pages(activity).get(2), "bgResourceId"));
    }

    @Test
    public void tappingPagesLeadsToTheLastPageWhoseButtonsOpenTheWebApp() {
        // Each button gets a fresh activity because clicking one finishes it.
        for (int button : new int[]{R.id.start_pipcamera, R.id.start_hand}) {
            GuideViewActivity activity = startGuide();
            List<GuideView> pages = pages(activity);
            // On pages 0 and 1 both end controls stay hidden, and a tap on page i's background
            // moves the pager to i + 1: 0 to 1, then 1 to 2.
            for (int i = 0; i < 2; i++) {
                assertEquals(View.GONE, pages.get(i).findViewById(button).getVisibility());
                assertEquals(View.GONE, pages.get(i).findViewById(R.id.div_view_end).getVisibility());
                pages.get(i).findViewById(R.id.img_background).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(i + 1, pager(activity).getCurrentItem());
            }
            View last = pages.get(2);
            assertEquals(View.VISIBLE, last.findViewById(R.id.div_view_end).getVisibility());
            assertEquals(View.VISIBLE, last.findViewById(button).getVisibility());

            last.findViewById(button).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backIsSwallowedAndPagesLeavingThePagerAreRecycled() {
        GuideViewActivity activity = startGuide();
        // Down and up are both sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        GuideView first = pages(activity).get(0);
        // The bitmap is taken before the jump because the view's background is cleared once the
        // page is destroyed.
        Bitmap bitmap = ((BitmapDrawable) first.findViewById(R.id.img_background).getBackground()).getBitmap();
        // Jumping from page 0 to page 2 puts page 0 beyond the ViewPager's default one-page
        // offscreen limit, so the adapter removes it from the pager.
        pager(activity).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getParent());
        assertTrue(bitmap.isRecycled());
        assertNull(first.findViewById(R.id.img_background).getBackground());

        ((GuideViewPager) pager(activity).getAdapter()).recycleAll();
        for (GuideView page : pages(activity)) {
            assertNull(page.findViewById(R.id.img_background).getBackground());
        }
    }
}
