package com.solsatec.androidclient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.FindJpwActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.RegisterSecondActivity;
import com.solsatec.androidclient.activity.SafeCenterActivity;
import com.solsatec.androidclient.activity.SettingAppActivity;
import com.solsatec.androidclient.activity.UserSettingActivity;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.lock.CreateGesturePasswordActivity;
import com.solsatec.androidclient.lock.GesturePasswordHelper;
import com.solsatec.androidclient.lock.UnlockGesturePasswordActivity;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * No seeded user has this phone, so registration with it can succeed and the trade-password
     * reset refuses it as unregistered.
     */
    private static final String NEW_PHONE = "13612345678";
    /** The cells of the gesture 0-1-2-4 (row * 3 + column). */
    private static final int[] HOOK = {0, 1, 2, 4};
    /**
     * Tests read SMS codes and user records back from this server to check what the screens sent.
     */
    private final StandInServer server;

    /** A fresh stand-in for each test. */
    public AccountTest() throws Exception {
        server = AppDriver.startServer();
    }

    /** Taps the button of the dialog that shows. */
    private static void confirm() throws InterruptedException {
        // Only the newest dialog is used, so when two dialogs show, the newer one's tip_op is
        // pressed; waitForAnswers then lets a request started by the tap finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_op).performClick();
        AppDriver.waitForAnswers();
    }

    /** Types the phone, taps 获取验证码, confirms the answer and returns the code that the stand-in sent. */
    private String requestCode(Activity screen, String phone) throws InterruptedException {
        // The code exists on the server only after this request succeeded, and the on-screen
        // message proves that before the code is read back.
        assertTrue(submit(screen, R.id.phone, phone, R.id.getcode).contains("验证码已发送至" + phone));
        confirm();
        // smsCode gives null for a phone that got no code, as the registration test checks.
        return server.smsCode(phone);
    }

    /** Taps the view with the id and opens the screen that the tap starts. */
    private static Activity follow(Activity screen, int id) throws Exception {
        AppDriver.click(screen, id);
        return AppDriver.followNext(screen);
    }

    /** Types the value into the field, taps the button and returns what shows. */
    private static String submit(Activity screen, int field, String value, int button) throws InterruptedException {
        AppDriver.type(screen, field, value);
        AppDriver.click(screen, button);
        // Returns the whole screen text, so callers can check a message shown either in a dialog
        // or on the page.
        return AppDriver.screen(screen);
    }

    /** Types the new password into both fields of the register or reset screen. */
    private static void typeTwice(Activity screen, int first, int second, String password) {
        AppDriver.type(screen, first, password);
        AppDriver.type(screen, second, password);
    }

    /** Logs the user in, opens the settings as the 我的 tab does for the user, then its 安全中心. */
    private Activity safeCentre(String name) throws Exception {
        AppDriver.logIn(name, "abc123");
        JSONObject user = server.userNamed(name);
        // The extras copy the fields of the server's user record, so the statuses that the
        // security centre shows later come from the seeded data.
        Intent intent = new Intent().putExtra("phone_number", user.getString("phone"))
                .putExtra("real_name", user.getString("realname")).putExtra("card_id", user.getString("card_id"))
                .putExtra("real_status", user.getString("real_status"))
                .putExtra("phone_status", user.getString("phone_status"));
        SettingAppActivity settings = AppDriver.open(SettingAppActivity.class, intent);
        return follow(settings, R.id.my_safe);
    }

    /** Starts the app anew (after the guide was seen) and returns the screen after the splash. */
    private static Activity restart() throws Exception {
        // Clearing the logged-in flag and storing the current version code make the launch a
        // return visit: the guide is skipped, and any login must come from the saved credentials.
        MyApplication.getInstance().setLoggedIn(false);
        PrefsManager.getInstance().putInt("version_code", Utils.getVersionCode(MyApplication.getInstance()));
        return AppDriver.afterSplash(AppDriver.launch());
    }

    @Test
    public void logInKeepsTheSessionAndTheNextStartLogsInSilently() throws Exception {
        LoginActivity login = AppDriver.logIn("zhangsan", "abc123");
        assertTrue(AppDriver.screen(login).contains("登录成功，是否设置手势密码？"));
        PrefsManager prefs = PrefsManager.getInstance();
        assertEquals("1001", prefs.getUser58SolsatecId());
        String session = prefs.getPhpSessId();
        assertFalse(session.isEmpty());

        assertEquals(MainActivity.class, restart().getClass());
        assertTrue(MyApplication.getInstance().isLoggedIn());
        // The silent login on restart must get a new session from the server; an unchanged value
        // would mean that the old session was only kept.
        assertNotEquals(session, prefs.getPhpSessId());
    }

    @Test
    public void logInRefusesAWrongPasswordALockedUserAndAnEmptyName() throws Exception {
        // A wrong password, a locked account and an empty name are all refused, and none of the
        // three leaves a session or a logged-in flag behind.
        assertTrue(AppDriver.screen(AppDriver.logIn("zhangsan", "abc124")).contains("用户名密码错误"));
        assertTrue(AppDriver.screen(AppDriver.logIn("wangwu", "abc123")).contains("该用户已锁定"));
        assertTrue(AppDriver.screen(AppDriver.logIn("", "abc123")).contains("请输入用户名"));
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertEquals("", PrefsManager.getInstance().getPhpSessId());
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndLogsInWithTheChosenPassword() throws Exception {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent());
        Activity register = follow(login, R.id.my_register);
        // requestCode runs first as an argument, so the code is typed only after it has been sent
        // and confirmed.
        AppDriver.type(register, R.id.verifycode, requestCode(register, NEW_PHONE));
        Activity second = follow(register, R.id.next);
        typeTwice(second, R.id.first_pwd, R.id.second_pwd, "mypass1");
        AppDriver.click(second, R.id.register);
        assertTrue(AppDriver.screen(second).contains("恭喜您注册成功"));

        // Confirming the success dialog starts the login screen, which is followed and used with
        // the new phone as the user name.
        confirm();
        Activity again = AppDriver.followNext(second);
        AppDriver.type(again, R.id.userId, NEW_PHONE);
        submit(again, R.id.userPwd, "mypass1", R.id.login);
        JSONObject user = server.userNamed(NEW_PHONE);
        assertEquals(user.getString("id"), PrefsManager.getInstance().getUser58SolsatecId());
        assertEquals("mypass1", user.getString("paypassword"));
    }

    @Test
    public void registeringRefusesAKnownPhoneAndACodeNotSent() throws Exception {
        Activity register = AppDriver.open(LoginActivity.class, new Intent());
        register = follow(register, R.id.my_register);
        // This phone belongs to a seeded user, so the request is refused and no code is stored for
        // it.
        assertTrue(submit(register, R.id.phone, "13800138000", R.id.getcode).contains("该手机号已注册"));
        assertNull(server.smsCode("13800138000"));

        // The second step is opened directly with a code that the server never sent.
        Intent intent = new Intent().putExtra("register_username", NEW_PHONE).putExtra("register_phone", NEW_PHONE)
                .putExtra("register_code", "123456").putExtra("register_invite", "");
        RegisterSecondActivity second = AppDriver.open(RegisterSecondActivity.class, intent);
        // Only the first password field is filled, so the mismatch is caught; filling the second
        // field gets past that check, the server rejects the unsent code, and no user is created.
        assertTrue(submit(second, R.id.first_pwd, "mypass1", R.id.register).contains("两次密码输入不一致"));
        confirm();
        assertTrue(submit(second, R.id.second_pwd, "mypass1", R.id.register).contains("验证码错误"));
        assertNull(server.userNamed(NEW_PHONE));
    }

    @Test
    public void aForgottenLoginPasswordIsResetAndTheStoredOldOneIsDroppedOnTheNextStart() throws Exception {
        // Logging in first leaves the old password stored, which the restart below must discard.
        LoginActivity login = AppDriver.logIn("zhangsan", "abc123");
        Activity find = follow(login, R.id.my_forgot_pwd);
        AppDriver.type(find, R.id.verifycode, requestCode(find, "13800138000"));
        typeTwice(find, R.id.first_pwd, R.id.second_pwd, "reset1");
        AppDriver.click(find, R.id.findPwd);
        assertTrue(AppDriver.screen(find).contains("恭喜您找回密码成功"));

        // After the reset the stored old password no longer works, so the restart shows the main
        // screen logged out and clears the stored password; the new one then logs in.
        assertEquals(MainActivity.class, restart().getClass());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertEquals("", PrefsManager.getInstance().getUserPwd());
        AppDriver.logIn("zhangsan", "reset1");
        assertTrue(MyApplication.getInstance().isLoggedIn());
    }

    @Test
    public void aForgottenTradePasswordIsResetOnlyWithTheCodeSentToARegisteredPhone() throws Exception {
        FindJpwActivity find = AppDriver.open(FindJpwActivity.class, new Intent());
        // An unregistered phone is refused before any code is sent; confirm closes the tip so the
        // same screen can be used again.
        assertTrue(submit(find, R.id.phone, NEW_PHONE, R.id.getcode).contains("该手机号未注册"));
        confirm();

        // This phone belongs to the user whose trade password is checked at the end.
        String code = requestCode(find, "13900139000");
        typeTwice(find, R.id.first_pwd, R.id.second_pwd, "trade2");
        // Appending a digit makes a wrong code; the same screen then succeeds with the real code,
        // so a failed try does not use up the code.
        assertTrue(submit(find, R.id.verifycode, code + "1", R.id.findPwd).contains("验证码错误"));
        confirm();
        assertTrue(submit(find, R.id.verifycode, code, R.id.findPwd).contains("恭喜您找回密码成功"));
        assertEquals("trade2", server.userNamed("lisi").getString("paypassword"));
    }

    @Test
    public void theSecurityCentreChangesTheLoginPasswordAfterTheRightOldOneAndTheTradePassword() throws Exception {
        Activity safe = safeCentre("zhangsan");
        Activity modify = follow(safe, R.id.loginpwdlayout);
        // The new password is typed once, and only the old password is resubmitted, so the second
        // attempt differs from the first in that field alone.
        typeTwice(modify, R.id.firstnew_pwd, R.id.secondnew_pwd, "newpw1");
        assertTrue(submit(modify, R.id.old_pwd, "abc124", R.id.submit).contains("原登录密码错误"));
        confirm();
        assertTrue(submit(modify, R.id.old_pwd, "abc123", R.id.submit).contains("登录密码设置成功"));
        // A successful change updates both the stored password and the server's record.
        assertEquals("newpw1", PrefsManager.getInstance().getUserPwd());
        assertEquals("newpw1", server.userNamed("zhangsan").getString("password"));

        // Following from the same security centre opens the trade-password screen with the same
        // field ids.
        modify = follow(safe, R.id.paypwdlayout);
        typeTwice(modify, R.id.firstnew_pwd, R.id.secondnew_pwd, "pay456");
        assertTrue(submit(modify, R.id.old_pwd, "pay123", R.id.submit).contains("交易密码设置成功"));
        assertEquals("pay456", server.userNamed("zhangsan").getString("paypassword"));
    }

    @Test
    public void realNameVerificationRefusesABadOrTakenIdCardAndClosesWhenDone() throws Exception {
        Activity safe = safeCentre("lisi");
        // This user is not yet verified, so the centre shows 未认证.
        assertTrue(AppDriver.screen(safe).contains("实名认证\n  未认证"));
        Activity realName = follow(safe, R.id.renzhenlayout);
        AppDriver.type(realName, R.id.renzhengName, "李四");
        // This number has 17 characters, one short of an 18-character ID, and is refused as
        // malformed; the next one is well formed but already verified in another record.
        String bad = submit(realName, R.id.renzhengCardId, "11010119920202345", R.id.renzheng);
        assertTrue(bad.contains("请输入正确的身份证号码"));
        confirm();
        String taken = submit(realName, R.id.renzhengCardId, "110101199001011237", R.id.renzheng);
        assertTrue(taken.contains("该身份证号码已被认证"));
        confirm();

        // The accepted number ends in X; after the confirm the screen finishes with RESULT_OK, and
        // the server's record shows the name and real_status "1".
        assertTrue(submit(realName, R.id.renzhengCardId, "11010119920202345X", R.id.renzheng).contains("实名认证成功"));
        confirm();
        assertTrue(realName.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(realName).getResultCode());
        JSONObject user = server.userNamed("lisi");
        assertEquals("1", user.getString("real_status"));
        assertEquals("李四", user.getString("realname"));
    }

    @Test
    public void theSecurityCentreShowsTheStatusesAndOpensThePhoneScreen() throws Exception {
        Activity safe = safeCentre("zhangsan");
        // Tapping pwdmanagerlayout opens the password rows on the same screen; the assertion
        // message is the whole text, so a failure shows what was on screen.
        AppDriver.click(safe, R.id.pwdmanagerlayout);
        String screen = AppDriver.screen(safe);
        assertTrue(screen, screen.contains("实名认证\n  已认证\n  手机认证\n  已认证\n"));
        assertTrue(screen, screen.contains("修改登录密码\n  修改交易密码\n  手势密码\n  未开启\n"));

        // The phone is masked to its first four and last four digits: 13800138000 becomes
        // 1380***8000.
        assertTrue(AppDriver.screen(follow(safe, R.id.phonerenzhenlayout)).contains("已认证\n  1380***8000\n"));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        SettingAppActivity settings = AppDriver.open(SettingAppActivity.class, new Intent());
        AppDriver.click(settings, R.id.my_clear);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        AppDriver.click(settings, R.id.loginout);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        PrefsManager prefs = PrefsManager.getInstance();
        // Joining the four stored values tests that all are empty in one assertion; any non-empty
        // one breaks the equality.
        assertEquals("", prefs.getUserId() + prefs.getUserPwd() + prefs.getUser58SolsatecId() + prefs.getPhpSessId());
        // The default passed is true, so false proves that logging out wrote the flag.
        assertFalse(prefs.getBoolean("auto_login", true));
    }

    @Test
    public void theProfileUploadsThePickedCroppedAvatarAndRenamesToAFreeName() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        UserSettingActivity profile = AppDriver.open(UserSettingActivity.class,
                new Intent().putExtra("user_name", "zhangsan"));
        AppDriver.click(profile, R.id.change_logo);
        // The first activity started for a result is the picker; answering it with a content URI
        // makes the screen start the crop, whose EXTRA_OUTPUT names the file the screen then
        // reads.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No real crop runs under Robolectric, so the test writes a 300 × 300 PNG to that file
        // itself; mkdirs creates the folder in case it is missing.
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        AppDriver.waitForAnswers();
        assertTrue(AppDriver.screen(profile).contains("头像修改成功"));
        // Only the prefix is fixed, the user id and an underscore; the rest of the stored path
        // varies.
        assertTrue(server.userNamed("zhangsan").getString("avatar").startsWith("/data/avatar/1001_"));
        confirm();

        // A taken name is refused; after a free name is accepted, the ids show that this user kept
        // 1001 and the other user still has 1002.
        rename(profile, "lisi");
        assertTrue(AppDriver.screen(profile).contains("该用户名已存在"));
        confirm();
        rename(profile, "zhang3");
        assertTrue(AppDriver.screen(profile).contains("用户名修改成功"));
        assertEquals("1002", server.userNamed("lisi").getString("id"));
        assertEquals("1001", server.userNamed("zhang3").getString("id"));
    }

    /**
     * The tap opens an input dialog; the latest dialog is that same dialog both times, first for
     * the text and then for its sure button.
     */
    private static void rename(Activity profile, String name) throws InterruptedException {
        AppDriver.click(profile, R.id.change_username);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_inputEdt)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        AppDriver.waitForAnswers();
    }

    /** Draws the cells with the finger on the lock pattern view of the screen. */
    private static void draw(Activity screen, int id, int... cells) {
        // The view must be laid out, or its size is 0 and every point falls at the corner.
        View view = screen.findViewById(id);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // cell % 3 is the column and cell / 3 the row, and the 0.5 aims at the cell's centre;
            // for cell 4 on a 300 px view, x = (1 + 0.5) × 300 / 3 = 150, and y is 150 as well.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            // One DOWN starts the stroke and MOVEs visit the later cells; the UP after the loop
            // ends it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Logs in, takes the offer to set a gesture and draws it twice. */
    private static void logInAndSetTheGesture() throws Exception {
        LoginActivity login = AppDriver.logIn("zhangsan", "abc123");
        // Taking the offer in the login dialog starts the screen that creates the gesture.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Activity create = AppDriver.followNext(login);
        assertEquals(CreateGesturePasswordActivity.class, create.getClass());
        // The first draw records the gesture and the second confirms it; both use HOOK, which the
        // later tests draw to unlock.
        draw(create, R.id.gesturepwd_create_lockview, HOOK);
        draw(create, R.id.gesturepwd_create_lockview, HOOK);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
    }

    @Test
    public void theGestureSetAtLogInLocksTheReturningAppFiveWrongTriesWaitAndForgettingLogsOut() throws Exception {
        logInAndSetTheGesture();
        // the app leaves the foreground (no screen of it stays started) and comes back
        Field started = BaseActivity.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        ActivityController<SafeCenterActivity> back = Robolectric.buildActivity(SafeCenterActivity.class).setup();
        // Cycling through pause, stop, restart, start and resume restarts the screen with the
        // count at zero, which starts the unlock screen.
        back.pause().stop().restart().start().resume();
        Intent next = shadowOf(back.get()).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity unlock = AppDriver.open(UnlockGesturePasswordActivity.class, next);
        for (int i = 0; i < 5; i++) {
            // 8-7-6-4 is not HOOK, so all five draws are wrong, and the fifth triggers the wait.
            draw(unlock, R.id.gesturepwd_unlock_lockview, 8, 7, 6, 4);
        }
        assertEquals("您已5次输错密码，请30秒后再试", ShadowToast.getTextOfLatestToast());
        // The lock view is still disabled after 3 s of main-looper time and enabled again 30 s
        // later, so the wait ends between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(unlock.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(unlock.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());

        // Forgetting the gesture logs out: the login screen opens, the stored password is cleared
        // and no gesture remains.
        AppDriver.click(unlock, R.id.gesturepwd_unlock_forget);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals(LoginActivity.class, AppDriver.followNext(unlock).getClass());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertEquals("", PrefsManager.getInstance().getUserPwd());
        assertFalse(GesturePasswordHelper.getInstance(unlock).hasGesturePassword());
    }

    @Test
    public void thePasswordManagerSwitchesTheGestureOffWithItAndChangesIt() throws Exception {
        logInAndSetTheGesture();
        SafeCenterActivity safe = AppDriver.open(SafeCenterActivity.class, new Intent());
        AppDriver.click(safe, R.id.pwdmanagerlayout);
        // The gesture set at login shows as 已开启 in the password rows.
        assertTrue(AppDriver.screen(safe).contains("手势密码\n  已开启"));
        Activity manager = follow(safe, R.id.gesture_pwd);
        assertTrue(AppDriver.screen(manager).contains("修改手势密码"));

        // Switching the gesture off first asks for the current one; drawing HOOK closes the unlock
        // screen and stores user_gesture_pwd as false, which the default of true in the read makes
        // visible.
        Activity unlock = follow(manager, R.id.gesture_switch);
        draw(unlock, R.id.gesturepwd_unlock_lockview, HOOK);
        assertTrue(unlock.isFinishing());
        assertFalse(PrefsManager.getInstance().getBoolean("user_gesture_pwd", true));

        // Changing the gesture also asks for the current one first, and only then opens the create
        // screen.
        unlock = follow(manager, R.id.shoushimimalayout1);
        draw(unlock, R.id.gesturepwd_unlock_lockview, HOOK);
        assertEquals(CreateGesturePasswordActivity.class, AppDriver.followNext(unlock).getClass());
    }
}
