/*
 * Shake-to-draw screen. A shake sensor, running while the activity is resumed, triggers a lottery
 * request together with a sound, a vibration and an animation that moves two image halves apart
 * and back. After a 2200 ms delay the server reply appears in one of three ways: an award dialog
 * chosen by award_type, a notice dialog that either finishes the activity or lets the user shake
 * again, or a silent restart of the sensor. The sensor is stopped on each shake and restarted by a
 * result path, a dialog button or onResume. The award confirm button and quitting notices finish
 * the activity through goLoginIfConfirmed(-6).
 */
package com.solsatec.androidclient.activity;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.ShakeSensor;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class SharkItActivity extends BaseActivity {

    /**
     * Created in initEvents and null before that, which is why the lifecycle methods check it.
     */
    private ShakeSensor shakeSensor = null;
    private RelativeLayout shakeUpImage;
    private RelativeLayout shakeDownImage;
    private ProgressBar progressBar;
    private TextView moneyTitle;
    private ImageView shakeBgImage;

    private TextView lotteryCountText;
    /**
     * Shared by every sound-and-vibrate call; it is cancelled on pause, on destroy and at the
     * start of each delayed result.
     */
    private Vibrator vibrator;
    /**
     * Built once in initViewState and reused for every shake's lottery request.
     */
    private CallbackBridge lotteryRequest;

    /**
     * Holds whichever award or notice dialog was built last. Both dialog builders overwrite it,
     * and onDestroy dismisses it if it is still showing.
     */
    private Dialog awardDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shark_it;
    }

    @Override
    public void initData() {
        vibrator = (Vibrator) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        shakeUpImage = (RelativeLayout) findViewById(R.id.shakeImgUp);
        shakeDownImage = (RelativeLayout) findViewById(R.id.shakeImgDown);
        progressBar = (ProgressBar) findViewById(R.id.money_pb);
        moneyTitle = (TextView) findViewById(R.id.money_title);
        shakeBgImage = (ImageView) findViewById(R.id.shakeBg);
        lotteryCountText = (TextView) findViewById(R.id.num_lottery);
    }

    @Override
    public void initEvents() {
        shakeSensor = new ShakeSensor(this);
        shakeSensor.setOnShakeListener(new ShakeSensor.OnShakeListener() {
            @Override
            public void onShake() {
                // Stopping the sensor first makes further shakes do nothing until something starts
                // it again. The request, the feedback and the animation then start together.
                shakeSensor.stop();
                requestLottery();
                playSoundAndVibrate(R.raw.shake_sound_male);
                startSplitAnimation();
            }
        });
        lotteryCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count text opens the record screen with type lottery_record.
                Intent intent = new Intent(SharkItActivity.this, BidDebtRecordActivity.class);
                intent.putExtra("type_record", "lottery_record");
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViewState() {
        lotteryRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String data) {
            }

            @Override
            public void onJsonLoaded(JSONObject root) {
                // award_type is read from the raw JSON; it matters only on success, where it picks
                // the award image.
                ApiResponse apiResponse = new ApiResponse(root);
                String awardType = root.optString("award_type");
                // On success the award dialog appears after the delay and the reply's message
                // becomes the title.
                if (apiResponse.isSuccess()) {
                    showAwardAfterDelay(awardType, apiResponse.getMessage());
                } else if (apiResponse.getCode() == 3
                        || apiResponse.getCode() == 4
                        || apiResponse.getCode() == 5
                        || apiResponse.getCode() == 6
                        || apiResponse.getCode() == 7
                        || apiResponse.getCode() == 8) {
                    // Codes 3 to 8 show a notice whose confirm button finishes the activity.
                    showResultAfterDelay(apiResponse.getMessage(), true, true);
                } else if (apiResponse.getCode() == 9) {
                    // Code 9 also shows the notice, but its confirm button restarts shaking
                    // instead of finishing the activity.
                    showResultAfterDelay(apiResponse.getMessage(), true, false);
                } else {
                    // Any other code shows no notice from the delayed path, which only restarts
                    // sensing. The base tip dialog appears at once, and the title and progress bar
                    // are reset immediately.
                    showResultAfterDelay(apiResponse.getMessage(), false, true);
                    showTipDialog(apiResponse.getMessage(), apiResponse.getResultCode());
                    moneyTitle.setText("新年摇一摇");
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Network errors take the same restart path as an unknown code, plus a toast.
                showResultAfterDelay(errorMsg, false, true);
                moneyTitle.setText("新年摇一摇");
                progressBar.setVisibility(View.GONE);
                showToast(errorMsg);
            }
        });
    }

    /**
     * The delay is 2200 ms, and the split animation ends at 1800 ms, so the award appears after
     * both halves are back in place.
     */
    private void showAwardAfterDelay(final String result, final String memo) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrator.cancel();
                showAwardDialog(result);
                moneyTitle.setText(memo);
                progressBar.setVisibility(View.GONE);
            }
        }, 2200);
    }

    /**
     * showResult chooses between a notice dialog and restarting the sensor. finish is passed to
     * the notice and decides whether its confirm button closes the activity. Example: code 9 calls
     * this with (message, true, false), so the notice shows and its confirm restarts the sensor.
     */
    private void showResultAfterDelay(final String result, final boolean showResult, final boolean finish) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrator.cancel();
                playSoundAndVibrate(R.raw.shake_match);
                if (showResult) {
                    showNoticeDialog(result, finish);
                    moneyTitle.setText(result);
                    progressBar.setVisibility(View.GONE);
                } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // A paused or closed screen does not sense; onResume starts the sensor again.
                    shakeSensor.start();
                }
            }
        }, 2200);
    }

    /**
     * Shows the waiting title and progress bar, then runs the split animation on both halves and a
     * shake animation on the background.
     */
    public void startSplitAnimation() {
        moneyTitle.setText("鸡年吉祥好运来...");
        progressBar.setVisibility(View.VISIBLE);
        AnimationSet upAnimationSet = new AnimationSet(true);
        TranslateAnimation y1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.5f);
        y1.setDuration(1000);
        TranslateAnimation y2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        y2.setDuration(1000);
        // The return move starts at 800 ms and overlaps the last 200 ms of the outward move. The
        // two translations add up (-0.5 then +0.5 of its own height), so the upper half ends where
        // it began at 800 + 1000 = 1800 ms.
        y2.setStartOffset(800);
        upAnimationSet.addAnimation(y1);
        upAnimationSet.addAnimation(y2);
        shakeUpImage.startAnimation(upAnimationSet);

        AnimationSet downAnimationSet = new AnimationSet(true);
        TranslateAnimation yDown1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);
        yDown1.setDuration(1000);
        TranslateAnimation yDown2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.5f);
        yDown2.setDuration(1000);
        yDown2.setStartOffset(800);
        downAnimationSet.addAnimation(yDown1);
        downAnimationSet.addAnimation(yDown2);
        // The lower half mirrors the upper one, moving down and then back, so the two halves part
        // and close together.
        shakeDownImage.startAnimation(downAnimationSet);
        Animation shakeBg = AnimationUtils.loadAnimation(this, R.anim.shake_more);
        shakeBgImage.startAnimation(shakeBg);
    }

    private void playSoundAndVibrate(int sound) {
        // A new player is made for each call, so overlapping sounds, such as the shake sound and a
        // later result sound, each play on their own player.
        MediaPlayer mediaPlayer = MediaPlayer.create(SharkItActivity.this, sound);
        mediaPlayer.setLooping(false);
        // Each sound has its own player, released once it has played.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
        // In vibrate(long[], int) the first value is a delay: wait 300 ms, vibrate 200, pause 300,
        // vibrate 200, about one second in all; -1 plays the pattern once without repeating.
        long[] pattern = {300, 200, 300, 200};
        vibrator.vibrate(pattern, -1);
    }

    private void requestLottery() {
        String userId = PrefsManager.getInstance().getUser58SolsatecId();
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        // Posts the stored user id with the default parameters to port/lottery.php; the reply
        // arrives in the callback built in initViewState.
        lotteryRequest.sendRequest(ApiParams.buildUrl("port/lottery.php"), Request.Method.POST, params);
    }

    private void showAwardDialog(final String result) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_lottery_dialog, null);
        awardDialog = new Dialog(this, R.style.selectorFullDialog);
        awardDialog.setContentView(view);
        ImageView reminder = (ImageView) view.findViewById(R.id.reminder_home);

        // Each of the five award keys picks its own drawable and the lucky sound. Any other value,
        // including a missing award_type, falls to the last branch with the match sound.
        if ("1award".equals(result)) {
            playSoundAndVibrate(R.raw.shakelucky_ad_logo_clicked);
            Utils.setImageFromResource(this, reminder, R.drawable.money_five);
        } else if ("2award".equals(result)) {
            playSoundAndVibrate(R.raw.shakelucky_ad_logo_clicked);
            Utils.setImageFromResource(this, reminder, R.drawable.money_two);
        } else if ("3award".equals(result)) {
            playSoundAndVibrate(R.raw.shakelucky_ad_logo_clicked);
            Utils.setImageFromResource(this, reminder, R.drawable.money_fifty_eight);
        } else if ("4award".equals(result)) {
            playSoundAndVibrate(R.raw.shakelucky_ad_logo_clicked);
            Utils.setImageFromResource(this, reminder, R.drawable.money_thirty);
        } else if ("5award".equals(result)) {
            playSoundAndVibrate(R.raw.shakelucky_ad_logo_clicked);
            Utils.setImageFromResource(this, reminder, R.drawable.money_twenty);
        } else {
            playSoundAndVibrate(R.raw.shake_match);
            Utils.setImageFromResource(this, reminder, R.drawable.money_thank_you);
        }

        ImageView intoButton = (ImageView) view.findViewById(R.id.into_reminder);
        intoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awardDialog != null && awardDialog.isShowing()) {
                    awardDialog.dismiss();
                    // Confirming an award closes the activity through code -6 in
                    // goLoginIfConfirmed.
                    goLoginIfConfirmed(-6);
                }
            }
        });
        ImageView cancelButton = (ImageView) view.findViewById(R.id.reminder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awardDialog != null && awardDialog.isShowing()) {
                    // Cancelling restarts sensing so the user can shake again.
                    shakeSensor.start();
                    awardDialog.dismiss();
                }
            }
        });
        // The delayed callback can run after the user has left, so a finishing activity gets no
        // dialog. A shown dialog is stretched to the display's full width and height.
        if (awardDialog != null && !awardDialog.isShowing() && !isFinishing()) {
            awardDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = awardDialog.getWindow().getAttributes();
            params.width = display.getWidth();
            params.height = display.getHeight();
            awardDialog.getWindow().setAttributes(params);
        }
        // The confirm button shakes sideways. This runs even when the dialog was not shown.
        Animation shake = AnimationUtils.loadAnimation(SharkItActivity.this, R.anim.shake_x);
        intoButton.startAnimation(shake);
    }

    /**
     * Uses the same full-screen style and sizing as the award dialog, with the message as text;
     * enforceQuit decides whether confirming finishes the activity or resumes shaking.
     */
    private void showNoticeDialog(final String tipMsg, final boolean enforceQuit) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_no_normal, null);
        awardDialog = new Dialog(this, R.style.selectorFullDialog);
        awardDialog.setContentView(view);
        TextView reminderName = (TextView) view.findViewById(R.id.reminder_name);
        reminderName.setText(tipMsg);

        ImageView intoButton = (ImageView) view.findViewById(R.id.into_reminder);
        intoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awardDialog != null && awardDialog.isShowing()) {
                    awardDialog.dismiss();
                    if (enforceQuit) {
                        goLoginIfConfirmed(-6);
                    } else {
                        shakeSensor.start();
                    }
                }
            }
        });
        ImageView cancelButton = (ImageView) view.findViewById(R.id.reminder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awardDialog != null && awardDialog.isShowing()) {
                    shakeSensor.start();
                    awardDialog.dismiss();
                }
            }
        });
        if (awardDialog != null && !awardDialog.isShowing() && !isFinishing()) {
            awardDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = awardDialog.getWindow().getAttributes();
            params.width = display.getWidth();
            params.height = display.getHeight();
            awardDialog.getWindow().setAttributes(params);
        }
        Animation shake = AnimationUtils.loadAnimation(SharkItActivity.this, R.anim.shake_x);
        intoButton.startAnimation(shake);
    }

    @Override
    public void goLoginIfConfirmed(int code) {
        super.goLoginIfConfirmed(code);
        // -6 is the code the confirm buttons pass. The base handling runs first, then the activity
        // finishes.
        if (code == -6) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Sensing runs only while the screen is resumed: it is started here and stopped in
        // onPause, along with any vibration.
        super.onResume();
        if (shakeSensor != null) {
            shakeSensor.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shakeSensor != null) {
            shakeSensor.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shakeSensor != null) {
            shakeSensor.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Dismisses a still-showing dialog so it does not outlive the activity's window.
        if (awardDialog != null && awardDialog.isShowing()) {
            awardDialog.dismiss();
        }
    }
}
