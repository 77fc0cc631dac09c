/*
 * A splash-screen mini game: after a three-second countdown, bubbles with random rewards fall down
 * the screen for a ten-second round, and each tap adds that bubble's reward to a running total.
 * Tapping start runs autoStart, which calls startGame. startGame runs two loops on one main-thread
 * Handler: a one-second clock that counts timeLeft down, and a bubble spawner that calls
 * onTimeOver once timeLeft reaches zero. onTimeOver shows a play-again popup while rounds remain,
 * and otherwise a share/install/register popup. rewardAll, timeLeft and playableTimes are shared
 * by these loops, the bubble-click callback and the popups.
 */
package com.daldelia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Random;

public class SplashGameActivity extends AppCompatActivity implements View.OnClickListener, BubllePacketView.BubbleClickListener {

    /**
     * Static, so every instance of this activity shares it; it is handed to each new bubble
     * through init.
     */
    public static boolean clickEnable = true;
    public final int DEFAULT_AUTO_START_COUNTDOWN_TIME = 3;

    /**
     * Round length in seconds; the clock loop in startGame takes one second off it per tick.
     */
    public final int ONE_ROUND_TIMES = 10;
    /**
     * Applied to the whole AnimatorSet, which gives each child animation this length. The rise and
     * the fade run one after the other, so the notice takes 400 ms in total.
     */
    private final int NOTICE_DURATION = 200;
    private final int RAIN_DURATION = 300;
    /**
     * Rounds left. startGame lowers it when a round begins, so with 3 the third round ends at 0
     * and onTimeOver goes to the share popup.
     */
    private int playableTimes = 3;
    /**
     * Counts 3, 2, 1, 0 during autoStart, then is put back to the default so a replay counts from
     * 3 again.
     */
    private int autoStartCountdownTime = DEFAULT_AUTO_START_COUNTDOWN_TIME;
    /**
     * Three decimal places, e.g. 0.5 shows as "0.500".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    private int timeLeft = ONE_ROUND_TIMES;
    /**
     * Stream ID returned by play, not a sound ID; onTimeOver needs it to stop the looping music.
     */
    private int nowBGMid;

    /**
     * Running total, built up in steps of reward/1000 by onBubbleClicked.
     */
    private float rewardAll;
    private int heightPixels;
    private int widthPixels;
    private Handler mainThreadHandler;
    private TextView tvStart;
    private RelativeLayout rlMaskNotice;
    private TextView tvRewardNotice;
    private TextView tvCountTimer;
    private TextView tvRewardAll;
    private TextView tvTimeClock;
    private CustomPopWindow popWindowCountNotice;
    private TextView popTvRewardAll;
    private TextView popTvWithdrawNow;
    private TextView popTvPlayAgain;
    private CustomPopWindow popWindowShare;
    private LinearLayout popLlShare;
    private LinearLayout popLlInstall;
    private LinearLayout popLlRegister;
    private ImageView imgClose;
    private TextView popTvShareRewardAll;
    private TextView popTvGuideNotice;
    private TextView tvInstall;
    private AnimatorSet animatorSets;

    private SoundPool soundPool;
    private int soundBGM;
    private int soundEndWin;
    private int soundGameStart;
    private int soundGameCountDown;
    private int soundBubbleBroken;
    private RelativeLayout rlBublleContainer;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_game);

        // goToMain finishes the activity, yet onCreate carries on and still sets up the data and
        // views below.
        if (getSharedPreferences("first_login", Context.MODE_PRIVATE).getString("is_first", "0").equals("1")) {
            goToMain();
        }
        ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // First child of the content frame; both popups use it as the anchor view for
        // showAtLocation.
        rootView = contentView.getChildAt(0);
        // Must run before initView, because the popups are built at the screen size measured here.
        initData();
        initView();
    }

    public void goToMain() {
        Intent mainIntent = new Intent(SplashGameActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void initData() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;
        // Created on the main thread, so the countdown, clock and spawner runnables all run on the
        // UI thread and can touch views directly.
        mainThreadHandler = new Handler();

        loadSound();
    }

    private void loadSound() {
        // Up to 10 streams can play at once on the music stream. load returns sound IDs at once
        // but decodes in the background.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundBGM = soundPool.load(getApplicationContext(), R.raw.music_bg, 1);
        soundBubbleBroken = soundPool.load(getApplicationContext(), R.raw.bubble_broken, 1);
        soundEndWin = soundPool.load(getApplicationContext(), R.raw.end_win, 1);
        soundGameCountDown = soundPool.load(getApplicationContext(), R.raw.game_count_down, 1);
        soundGameStart = soundPool.load(getApplicationContext(), R.raw.game_start, 1);
    }

    private void initView() {
        tvStart = findViewById(R.id.tvStart);
        tvStart.setOnClickListener(this);
        tvInstall = findViewById(R.id.tvInstall);
        tvInstall.setOnClickListener(this);
        rlBublleContainer = findViewById(R.id.rlBublleContainer);
        rlMaskNotice = findViewById(R.id.rlMaskNotice);
        tvRewardNotice = findViewById(R.id.tvRewardNotice);
        tvCountTimer = findViewById(R.id.tvCountTimer);
        tvRewardAll = findViewById(R.id.tvRewardAll);
        tvRewardAll.setOnClickListener(this);
        tvTimeClock = findViewById(R.id.tvTimeClock);
        tvTimeClock.setOnClickListener(this);
        // Shows "0.000 ABE" before any round has been played.
        tvRewardAll.setText(decimalFormat.format(rewardAll) + " ABE");
        tvTimeClock.setText(timeLeft + "S");
        initCountPopView();
        initSharePopView();
    }

    private void initCountPopView() {
        View popCountLayout = LayoutInflater.from(this).inflate(R.layout.pop_count_layout, null, false);
        popTvRewardAll = popCountLayout.findViewById(R.id.popTvRewardAll);
        popTvWithdrawNow = popCountLayout.findViewById(R.id.popTvWithdrawNow);
        popTvPlayAgain = popCountLayout.findViewById(R.id.popTvPlayAgain);

        popTvPlayAgain.setOnClickListener(this);
        popTvWithdrawNow.setOnClickListener(this);

        // Full-screen popup that outside touches don't close; together with onBackPressed, the
        // player can leave it only through its buttons.
        popWindowCountNotice = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(popCountLayout)
                .setFocusable(true)
                .enableOutsideTouchableDissmiss(false)
                .size(widthPixels, heightPixels)
                .create();
        // Fills in the total and rounds-left text before the first show; onBubbleClicked and
        // onTimeOver refresh it later.
        updateCountPopView();
    }

    private void initSharePopView() {
        View popShareLayout = LayoutInflater.from(this).inflate(R.layout.pop_share_layout, null, false);
        popLlShare = popShareLayout.findViewById(R.id.popLlShare);
        popLlShare.setOnClickListener(this);
        popLlInstall = popShareLayout.findViewById(R.id.popLlInstall);
        popLlInstall.setOnClickListener(this);
        popLlRegister = popShareLayout.findViewById(R.id.popLlRegister);
        popLlRegister.setOnClickListener(this);
        imgClose = popShareLayout.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        popTvShareRewardAll = popShareLayout.findViewById(R.id.popTvShareRewardAll);
        popTvGuideNotice = popShareLayout.findViewById(R.id.popTvGuideNotice);

        popWindowShare = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(popShareLayout)
                .setFocusable(true)
                .enableOutsideTouchableDissmiss(false)
                .size(widthPixels, heightPixels)
                .create();
        updateSharePopView();
    }

    private void updateCountPopView() {
        popTvRewardAll.setText(String.format(getString(R.string.str_reward_all_abe), decimalFormat.format(rewardAll)));
        // Shows playableTimes, which startGame has already lowered for the round just played.
        popTvPlayAgain.setText(String.format(getString(R.string.str_play_again_times), playableTimes));
    }

    private void updateSharePopView() {
        popTvShareRewardAll.setText(String.format(getString(R.string.str_reward_all_abe), decimalFormat.format(rewardAll)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvStart) {
            // Hides the intro mask and starts the countdown that leads into the first round.
            rlMaskNotice.setVisibility(View.GONE);
            autoStart();
        } else if (id == R.id.tvInstall) {
            installApp();
        } else if (id == R.id.popTvPlayAgain) {
            popWindowCountNotice.dissmiss();
            autoStart();
        } else if (id == R.id.popTvWithdrawNow) {
            popWindowCountNotice.dissmiss();
            showSharePop();
            // Set after showing the share popup, so that when the user comes back from the share
            // chooser or store, onResume swaps the share option for register.
            canClose = true;
        } else if (id == R.id.popLlShare) {
            shareUrl();
        } else if (id == R.id.popLlInstall) {
            installApp();
        } else if (id == R.id.popLlRegister) {
            registerClicked();
        } else if (id == R.id.imgClose) {
            popWindowShare.dissmiss();
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Read only in onResume; once true, every resume shows the register variant of the share
     * popup.
     */
    public boolean canClose = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, e.g. after the store or the share chooser closes,
        // so the popup changes while it is still showing.
        if (canClose) {
            popLlShare.setVisibility(View.GONE);
            popLlRegister.setVisibility(View.VISIBLE);
            popTvGuideNotice.setText(getString(R.string.str_register_notice));
            popTvGuideNotice.setTextColor(Color.BLACK);
        }
    }
    /**
     * 点击注册用户
     */
    private void registerClicked() {
        // Same steps as goToMain: open MainActivity and close this screen.
        Intent mainIntent = new Intent(SplashGameActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void installApp() {
        // ACTION_VIEW on the store link lets the system pick an app that handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
    }

    private void shareUrl() {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app&launch=true");
        // The chooser asks the user each time which app receives the plain-text link.
        startActivity(Intent.createChooser(share_intent, "share"));
    }

    /**
     * 开始游戏
     */
    private void startGame() {
        // A loop count of -1 repeats the music until onTimeOver stops this stream.
        nowBGMid = soundPool.play(soundBGM, 1.0f, 1.0f, 1, -1, 1f);

        popWindowCountNotice.dissmiss();
        playableTimes--;
        // Reset for the new round; the spawner below stops once the clock brings this back to
        // zero.
        timeLeft = ONE_ROUND_TIMES;
        tvRewardAll.setText(decimalFormat.format(rewardAll) + " ABE");
        // Clock loop: the first tick comes after 1 s and takes 10 to 9. It re-posts only while
        // timeLeft is at least 1, so it stops after setting 0 at the tenth second.
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeLeft--;
                tvTimeClock.setText(timeLeft + "S");
                if (timeLeft >= 1) {
                    mainThreadHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // Spawner loop: it starts at once and checks the clock before each bubble. The first run
        // after the clock hits 0 calls onTimeOver and does not re-post, so a round ends exactly
        // once.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeLeft <= 0) {
                    onTimeOver();
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Keeps bubbles off the side edges. With a width of 1080, x=100 becomes 300, and
                // x=1000 leaves only 80 px, so it becomes 800.
                int x = (int) (new Random().nextFloat() * widthPixels);
                if (x < 200) {
                    x += 200;
                }
                if (widthPixels - x < 200) {
                    x -= 200;
                }
                layoutParams.leftMargin = x;
                // A negative top margin starts each bubble above the top edge, so it drops into
                // view.
                layoutParams.topMargin = -200;
                BubllePacketView bublles = new BubllePacketView(SplashGameActivity.this);
                // Reward from 0 to 999. Values 801 to 999, about one bubble in five, get the
                // second drawable.
                int rewardValue = new Random().nextInt(1000);
                BubbleBean bubbleBean = BubbleBean.newBuilder()
                        .setReward(rewardValue)
                        .setBgRes(rewardValue > 800 ? R.drawable.bublle_anim_2 : R.drawable.bublle_anim_1)
                        .build();
                bublles.init(bubbleBean, clickEnable);
                rlBublleContainer.addView(bublles, layoutParams);
                bublles.setBubbleClickListener(SplashGameActivity.this);
                // Makes the bubble fall the full screen height.
                bublles.startTranslateAnim(heightPixels);
                // The next bubble comes 50 to 499 ms later.
                mainThreadHandler.postDelayed(this, new Random().nextInt(450) + 50);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while either popup is open, so the round-end choices can't be skipped.
        if (!popWindowCountNotice.isShowing() && !popWindowShare.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the round's loops, whose end would show a popup on this closed screen.
        mainThreadHandler.removeCallbacksAndMessages(null);
        // Frees all loaded sounds; the activity plays none after this.
        soundPool.release();
    }

    private void onTimeOver() {
        // Stops only the looping background stream saved in startGame; the win sound starts fresh.
        soundPool.stop(nowBGMid);
        soundPool.play(soundEndWin, 1.0f, 1.0f, 1, 0, 1.0f);
        // playableTimes was lowered at round start, so a value above 0 means another round can
        // still be offered.
        if (playableTimes > 0) {
            updateCountPopView();
            popWindowCountNotice.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else {
            showSharePop();
        }
    }

    private void showSharePop() {
        updateSharePopView();
        popWindowShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBubbleClicked(BubbleBean clickBean) {
        // Converts the integer reward to a fraction, e.g. 850 adds 0.85 and the total shows "0.850
        // ABE".
        float rewardThisTime = clickBean.getReward() / 1000f;
        rewardAll += rewardThisTime;

        tvRewardAll.setText(decimalFormat.format(rewardAll) + " ABE");
        // Keeps the play-again popup's total current even though the popup is hidden during play.
        updateCountPopView();
        // The animator set is built on the first tap only and reused for later taps.
        if (animatorSets == null) {
            ObjectAnimator transYAnim = ObjectAnimator.ofFloat(tvRewardNotice, "translationY", 0, -200);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tvRewardNotice, "Alpha", 1.0f, 0);
            animatorSets = new AnimatorSet();
            animatorSets.setDuration(NOTICE_DURATION);
            // The notice first rises 200 px, then fades out, and is hidden when the set ends.
            animatorSets.playSequentially(transYAnim, alphaAnim);
            animatorSets.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvRewardNotice.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The break sound is tied to the animation start, so it plays once per tap at
                    // half volume.
                    soundPool.play(soundBubbleBroken, 0.5f, 0.5f, 1, 0, 1f);
                }
            });
        }
        // Shows only this bubble's share, e.g. "+ 0.850".
        tvRewardNotice.setText("+ " + decimalFormat.format(rewardThisTime));
        tvRewardNotice.setVisibility(View.VISIBLE);
        animatorSets.start();
    }

    /**
     * 开始倒计时，自动开局
     */
    private void autoStart() {
        // The countdown shows 3, 2 and 1 with alpha 1, 0.667 and 0.333, playing a tick each time,
        // one second apart. The fourth run sets "0" at alpha 0, drops the counter to -1, plays the
        // start sound and calls startGame.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                tvCountTimer.setVisibility(View.VISIBLE);
                tvCountTimer.setText("" + autoStartCountdownTime);
                tvCountTimer.setAlpha(autoStartCountdownTime * 1.0f / DEFAULT_AUTO_START_COUNTDOWN_TIME);
                autoStartCountdownTime--;
                if (autoStartCountdownTime >= 0) {
                    soundPool.play(soundGameCountDown, 1.0f, 1.0f, 1, 0, 1f);
                    mainThreadHandler.postDelayed(this, 1000);
                } else {
                    soundPool.play(soundGameStart, 1.0f, 1.0f, 1, 0, 1f);
                    tvCountTimer.setVisibility(View.GONE);
                    // Must be reset before startGame so the play-again button counts down from 3
                    // again.
                    autoStartCountdownTime = DEFAULT_AUTO_START_COUNTDOWN_TIME;
                    startGame();
                }
            }
        });
    }
}
