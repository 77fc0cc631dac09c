/*
 * Checks SplashGameActivity's bubble game under Robolectric. Tapping Start runs a three-second
 * countdown, then a ten-second round in which bubbles fall and taps add their rewards to a total.
 * Each round ends in a count popup that allows two replays before the share popup, whose buttons
 * share, register, install or open MainActivity. Every test starts a fresh activity in startGame
 * with frames paused and moves time only through idle. The tests reach the popups and the sound
 * pool through their private fields by name.
 */
package com.daldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashGameActivityTest {
    /**
     * Kept so tests can drive later lifecycle steps, such as restarting after a share or
     * destroying mid-round.
     */
    private ActivityController<SplashGameActivity> controller;
    private SplashGameActivity activity;
    private ShadowLooper looper;

    @Before
    public void startGame() {
        // Frames follow the looper's clock, so that a running animation doesn't play out at once.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume, so the start screen is
        // showing.
        controller = Robolectric.buildActivity(SplashGameActivity.class).setup();
        activity = controller.get();
        looper = shadowOf(Looper.getMainLooper());
    }

    /** Lets time pass in short steps, as frames need the clock to pass each of them. */
    private void idle(long millis) {
        // Time passes in 20 ms steps and rounds up: idle(500) runs 25 steps, while idle(50) runs
        // three, at 0, 20 and 40, so 60 ms pass.
        for (long passed = 0; passed < millis; passed += 20) {
            looper.idleFor(Duration.ofMillis(20));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CustomPopWindow popup(String name) {
        // The popups are private fields read by name, popWindowCountNotice and popWindowShare.
        return ReflectionHelpers.getField(activity, name);
    }

    private ShadowSoundPool sounds() {
        // The shadow records every play, so tests can ask whether a sound resource was played and
        // with which loop setting.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    private ViewGroup bubbles() {
        return activity.findViewById(R.id.rlBublleContainer);
    }

    private void click(String popup, int id) {
        popup(popup).getContentView().findViewById(id).performClick();
    }

    /** Taps Start and plays the countdown and a whole round, up to its popup. */
    private void playRound() {
        activity.findViewById(R.id.tvStart).performClick();
        // 15 s covers the 3 s countdown and the 10 s round with time to spare.
        idle(15_000);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startCountsDownThenRunsATenSecondRoundOfFallingBubbles() {
        // Before any round the total is zero and the clock shows the full ten seconds.
        assertEquals("0.000 ABE", text(R.id.tvRewardAll));
        assertEquals("10S", text(R.id.tvTimeClock));

        activity.findViewById(R.id.tvStart).performClick();
        // Half a second in, the start mask is gone and the countdown shows 3 with its sound.
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.rlMaskNotice).getVisibility());
        assertEquals("3", text(R.id.tvCountTimer));
        assertTrue(sounds().wasResourcePlayed(R.raw.game_count_down));
        idle(1_000);
        assertEquals("2", text(R.id.tvCountTimer));
        idle(1_000);
        assertEquals("1", text(R.id.tvCountTimer));
        // The start sound waits for the countdown to end at three seconds.
        assertFalse(sounds().wasResourcePlayed(R.raw.game_start));
        idle(1_000);
        assertEquals(View.GONE, activity.findViewById(R.id.tvCountTimer).getVisibility());
        assertTrue(sounds().wasResourcePlayed(R.raw.game_start));
        // A loop value of -1 makes SoundPool repeat the background music until it is stopped.
        assertEquals(-1, sounds().getResourcePlaybacks(R.raw.music_bg).get(0).loop);
        assertTrue(bubbles().getChildCount() > 0);

        idle(1_000);
        // At 4.5 s, one second into the round, the clock has dropped from 10S to 9S.
        assertEquals("9S", text(R.id.tvTimeClock));
        View bubble = bubbles().getChildAt(0);
        // Half a second later the same bubble has moved further down.
        float top = bubble.getTranslationY();
        idle(500);
        assertTrue(bubble.getTranslationY() > top);
        // Each bubble's reward is 0-999, and only rewards over 800 take the second drawable.
        for (int i = 0; i < bubbles().getChildCount(); i++) {
            BubbleBean bean = ReflectionHelpers.getField(bubbles().getChildAt(i), "dataBean");
            assertTrue(bean.getReward() >= 0 && bean.getReward() < 1000);
            assertEquals(bean.getReward() > 800 ? R.drawable.bublle_anim_2 : R.drawable.bublle_anim_1, bean.getBgRes());
        }
        // At 14 s, eleven seconds into the round, the clock reads 0S.
        idle(9_000);
        assertEquals("0S", text(R.id.tvTimeClock));
    }

    @Test
    public void tappingABubbleBurstsItAndAddsItsReward() {
        activity.findViewById(R.id.tvStart).performClick();
        // Four seconds gets past the three-second countdown into the round, when at least two
        // bubbles are on screen.
        idle(4_000);
        BubllePacketView tapped = (BubllePacketView) bubbles().getChildAt(0);
        BubllePacketView untouched = (BubllePacketView) bubbles().getChildAt(1);
        BubbleBean bean = ReflectionHelpers.getField(tapped, "dataBean");
        // Rewards are in thousandths, so 850 gives "0.850"; Locale.US keeps the dot whatever the
        // default locale.
        String reward = String.format(Locale.US, "%.3f", bean.getReward() / 1000f);

        tapped.performClick();
        // A tap hides the bubble's own reward text at once and adds the reward to the total and to
        // the notice.
        assertEquals(View.INVISIBLE, tapped.findViewById(R.id.tvReward).getVisibility());
        assertEquals(reward + " ABE", text(R.id.tvRewardAll));
        assertEquals("+ " + reward, text(R.id.tvRewardNotice));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRewardNotice).getVisibility());
        // After a short idle the burst sound has played and the notice has started rising above
        // its place.
        idle(50);
        assertTrue(sounds().wasResourcePlayed(R.raw.bubble_broken));
        assertTrue(activity.findViewById(R.id.tvRewardNotice).getTranslationY() < 0);
        // The rise and the fade take 400 ms between them, and each starts on a frame.
        idle(500);
        // By then the tapped bubble has left the container and the notice is hidden, while an
        // untouched bubble stays until it is removed later.
        assertNull(tapped.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRewardNotice).getVisibility());
        assertTrue(untouched.getParent() != null);
        idle(3_000);
        assertNull(untouched.getParent());
    }

    @Test
    public void aBubbleShowsTheBeanItIsGivenAndRewardsAddUp() {
        // 850 + 120 = 970 thousandths, so the total reads 0.970, while the notice shows only the
        // last reward.
        int[] rewards = {850, 120};
        for (int reward : rewards) {
            BubllePacketView bubble = new BubllePacketView(activity);
            bubble.init(BubbleBean.newBuilder().setReward(reward).setBgRes(R.drawable.bublle_anim_2).build());
            bubble.setBubbleClickListener(activity);
            bubble.startTranslateAnim(1000);
            // Both rewards have three digits, so "0." + reward gives the shown text; for example,
            // 850 shows as "0.850".
            assertEquals("0." + reward, ((TextView) bubble.findViewById(R.id.tvReward)).getText().toString());
            bubble.performClick();
            // A second tap while it bursts adds nothing more.
            bubble.performClick();
        }
        assertEquals("0.970 ABE", text(R.id.tvRewardAll));
        assertEquals("+ 0.120", text(R.id.tvRewardNotice));
    }

    @Test
    public void roundsEndWithTheCountPopupTwiceThenTheSharePopup() {
        playRound();
        // The round's end plays the win sound and shows the count popup, with two replays left and
        // the total so far.
        assertTrue(sounds().wasResourcePlayed(R.raw.end_win));
        CustomPopWindow count = popup("popWindowCountNotice");
        assertTrue(count.isShowing());
        TextView playAgain = count.getContentView().findViewById(R.id.popTvPlayAgain);
        assertEquals(activity.getString(R.string.str_play_again_times, 2), playAgain.getText().toString());
        assertEquals(activity.getString(R.string.str_reward_all_abe, "0.000"),
                ((TextView) count.getContentView().findViewById(R.id.popTvRewardAll)).getText().toString());

        playAgain.performClick();
        // Playing again closes the popup and starts another round, after which the popup returns
        // with one replay left.
        assertFalse(count.isShowing());
        idle(15_000);
        assertTrue(count.isShowing());
        assertEquals(activity.getString(R.string.str_play_again_times, 1), playAgain.getText().toString());

        playAgain.performClick();
        idle(15_000);
        // After the second replay the count popup doesn't come back and the share popup shows
        // instead, so there are three rounds in all.
        assertFalse(count.isShowing());
        assertTrue(popup("popWindowShare").isShowing());
    }

    @Test
    public void withdrawSharesThenOffersRegisterThatOpensTheWebApp() {
        playRound();
        // Withdraw skips the remaining replays and moves from the count popup to the share popup.
        click("popWindowCountNotice", R.id.popTvWithdrawNow);
        assertFalse(popup("popWindowCountNotice").isShowing());
        CustomPopWindow share = popup("popWindowShare");
        assertTrue(share.isShowing());
        View content = share.getContentView();
        assertEquals(activity.getString(R.string.str_reward_all_abe, "0.000"),
                ((TextView) content.findViewById(R.id.popTvShareRewardAll)).getText().toString());

        content.findViewById(R.id.popLlShare).performClick();
        Intent chooser = nextStarted();
        // Sharing goes through a chooser whose wrapped send intent carries the store link with
        // launch=true added.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app&launch=true",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Coming back to the activity after sharing switches the share popup to its register
        // state: the share row hides, and the register row and notice show.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, content.findViewById(R.id.popLlShare).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.popLlRegister).getVisibility());
        assertEquals(activity.getString(R.string.str_register_notice),
                ((TextView) content.findViewById(R.id.popTvGuideNotice)).getText().toString());

        content.findViewById(R.id.popLlRegister).performClick();
        // Register starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheSharePopupOpensTheWebApp() {
        playRound();
        click("popWindowCountNotice", R.id.popTvWithdrawNow);
        // Closing the share popup also leads to MainActivity.
        click("popWindowShare", R.id.imgClose);
        assertFalse(popup("popWindowShare").isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installOpensTheStorePage() {
        String store = "https://play.google.com/store/apps/details?id=com.example.app";
        // The install link on the start screen opens the store page through ACTION_VIEW.
        activity.findViewById(R.id.tvInstall).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getDataString());

        // The share popup's content already exists before any round, so its install row can be
        // clicked without the popup showing, and it opens the same page.
        click("popWindowShare", R.id.popLlInstall);
        assertEquals(store, nextStarted().getDataString());
    }

    @Test
    public void backIsIgnoredWhileAPopupShows() {
        playRound();
        CustomPopWindow count = popup("popWindowCountNotice");
        // The popup's own window root gets the back key, so this tests the popup's handling, not
        // the activity's.
        View popupWindow = count.getContentView().getRootView();
        popupWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popupWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the popup leaves it open, and back on the activity doesn't finish it while the
        // popup shows.
        assertTrue(count.isShowing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Once Play again closes the popup, back finishes the activity even mid-round.
        click("popWindowCountNotice", R.id.popTvPlayAgain);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving mid-round stops the round, so its end shows no popup on the closed screen.
        controller.pause().stop().destroy();
        idle(15_000);
        assertFalse(count.isShowing());
    }

    @Test
    public void aReturningPlayerGoesStraightToTheWebApp() {
        // is_first "1" marks a returning player, the value MainActivity writes on its first
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_login", Context.MODE_PRIVATE)
                .edit().putString("is_first", "1").commit();
        // Both entry screens check the flag on start and hand over to MainActivity, finishing
        // themselves.
        for (Class<?> start : new Class<?>[]{SplashGameActivity.class, GuideViewActivity.class}) {
            Activity opened = Robolectric.buildActivity(start.asSubclass(Activity.class)).setup().get();
            Intent next = shadowOf(opened).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(opened.isFinishing());
        }
    }
}
