/*
 * Hosts the paged main screen built from MainPagerAdapter and NavigationBar, and checks for an app
 * update when the view state is set up. Selecting page 3 while logged out opens LoginActivity with
 * request code 18, and a RESULT_OK reply returns the pager to page 0. The update-check callback
 * shows at most one full-screen dialog, all through the shared updateDialog field: an update
 * prompt; otherwise a one-time invite for logged-in users; otherwise a lottery notice. Back must
 * be pressed twice within 2 seconds to close the screen.
 */
package com.solsatec.androidclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.MainPagerAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.net.listener.LogCallback;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.NavigationBar;

import me.weltarix.updateapp.UpdateService;

/**
 * 程序主页面.
 */
public class MainActivity extends BaseActivity {

    private ViewPager contentPager;
    private NavigationBar navigationBar;
    // Dialog变量
    private Dialog updateDialog;

    private MainPagerAdapter pagerAdapter;

    /**
     * A time in milliseconds. Starting at 0 makes the first Back press always count as the first,
     * since the current time minus 0 is far above 2000.
     */
    private long lastBackPressTime = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override public void initData() {
        contentPager = (ViewPager) findViewById(R.id.content_viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        navigationBar = (NavigationBar) findViewById(R.id.navigationbar);

        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // kept when the user switches pages.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setAdapter(pagerAdapter);
        //初始化导航条
        navigationBar.setViewPager(contentPager);
        navigationBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        //监听viewpager
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageSelected(int position) {
                // 第四页需要登录
                if (3 == position && !MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 18);
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override public void initEvents() {
        // Turns off the swipe-back gesture of the layout that BaseActivity provides.
        swipeBackLayout.setEnableGesture(false);
    }

    /**
     * 初始化界面状态
     */
    @Override public void initViewState() {
        //检查更新
        me.weltarix.updateapp.UpdateChecker.checkUpdate(this, new LogCallback() {

            @Override public void logInfo(int type, Object... info) {
                // Only type 0 is handled; info[0] is cast to UpdateInfo.
                if (type == 0) {
                    final me.weltarix.updateapp.UpdateInfo updateInfo = (me.weltarix.updateapp.UpdateInfo) info[0];
                    // 是否需要升级
                    if (updateInfo.isNeedUpdate()) {
                        // 版本更新弹出页面
                        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_upgrade_news,
                            null);
                        updateDialog = new Dialog(MainActivity.this, R.style.selectorFullDialog);
                        updateDialog.setContentView(view);
                        updateDialog.setCanceledOnTouchOutside(false);
                        final ImageView closeV = (ImageView) view.findViewById(R.id.version_close);
                        String isUpdate;
                        // A null or empty flag counts as "0". With "0", the close icon is made
                        // visible and the dialog can be cancelled; any other value, such as "1",
                        // makes the dialog impossible to cancel, and the close icon keeps its
                        // layout visibility.
                        if (updateInfo.getUpdateFlag() == null || "".equals(updateInfo.getUpdateFlag())) {
                            isUpdate = "0";
                        } else {
                            isUpdate = updateInfo.getUpdateFlag();
                        }
                        Logger.log("isUpdate", "" + isUpdate);
                        if (!"0".equals(isUpdate)) {
                            updateDialog.setCancelable(false);
                        } else {
                            closeV.setVisibility(View.VISIBLE);
                            updateDialog.setCancelable(true);
                        }
                        TextView contentTxtV = (TextView) view.findViewById(R.id.upgrade_content);
                        contentTxtV.setText(updateInfo.getContent()
                            + "\n"
                            + "更新时间："
                            + Utils.formatDate(updateInfo.getAddTime()));
                        // 去更新
                        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                if (updateDialog != null && updateDialog.isShowing()) {
                                    updateDialog.dismiss();
                                }
                                Utils.showToast(MainActivity.this, "正在下载中...", Toast.LENGTH_SHORT);
                                // A toast first, then UpdateService is built with the download
                                // link from UpdateInfo.
                                UpdateService.Builder.create(updateInfo.getDownlink()).build(MainActivity.this);
                            }
                        });

                        // 取消更新
                        closeV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                if (updateDialog != null && updateDialog.isShowing()) {
                                    updateDialog.dismiss();
                                }
                                Utils.showToast(MainActivity.this, "您取消了下载新版本哦", Toast.LENGTH_SHORT);
                            }
                        });

                        // The window size is set after show to the display's full width and
                        // height, so the dialog covers the screen.
                        if (updateDialog != null && !updateDialog.isShowing()) {
                            updateDialog.show();

                            Display d = getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
                            p.width = d.getWidth();
                            p.height = d.getHeight();
                            updateDialog.getWindow().setAttributes(p);
                        }
                    } else if (MyApplication.getInstance().isLoggedIn()
                        && PrefsManager.getInstance().getPopupOnce() == 0) {
                        // 邀请好友弹出页面
                        View view =
                            LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_invite_friends, null);
                        // Reached only when no update is needed, the user is logged in and the
                        // stored popup flag is 0.
                        updateDialog = new Dialog(MainActivity.this, R.style.selectorFullDialog);
                        updateDialog.setContentView(view);
                        updateDialog.setCanceledOnTouchOutside(false);
                        updateDialog.setCancelable(true);

                        ImageView cancelV = (ImageView) view.findViewById(R.id.invite_cancel);
                        ImageView intoInviteV = (ImageView) view.findViewById(R.id.into_invite);
                        // 关闭弹窗
                        cancelV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                if (updateDialog != null && updateDialog.isShowing()) {
                                    updateDialog.dismiss();
                                }
                            }
                        });
                        intoInviteV.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                if (updateDialog != null && updateDialog.isShowing()) {
                                    updateDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("external_url",
                                    "https://www.lending.example/activity/main.html?q=app_invite_award");
                                startActivity(intent);
                            }
                        });

                        // Shown with the same full-screen sizing as the update prompt. The popup
                        // flag is then set to 1, so this branch is not taken again.
                        if (updateDialog != null && !updateDialog.isShowing()) {
                            updateDialog.show();
                            Display d = getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
                            p.width = d.getWidth();
                            p.height = d.getHeight();
                            updateDialog.getWindow().setAttributes(p);
                        }
                        // 更改弹出标记位
                        PrefsManager.getInstance().setPopupOnce(1);
                    } else if ("1".equals(updateInfo.getLotteryStatus())) {
                        // The lottery notice appears only when neither earlier branch was taken
                        // and the lottery status is "1".
                        showLotteryDialog();
                    }
                }
            }

            // Update-check errors are ignored, and no dialog or toast is shown.
            @Override public void logError(int type, Object... error) {
                // 不提示
            }

        });
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With presses at 10000 ms and 11500 ms, the gap is 1500, which is not above 2000, so
            // the app exits. A second press at 13000 ms after 10000 ms gives 3000, which resets
            // the time and shows the toast again. Returning true consumes the key either way.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出示例应用", Toast.LENGTH_SHORT).show();
            } else {
                exitApp();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only finishes this activity.
     */
    private void exitApp() {
        finish();
    }

    /**
     * Replaces whatever dialog updateDialog held with the lottery notice.
     */
    private void showLotteryDialog() {
        // 转盘通知弹框
        View lotteryView = LayoutInflater.from(this).inflate(R.layout.layout_yao_yi_yao, null);
        updateDialog = new Dialog(this, R.style.selectorFullDialog);
        updateDialog.setContentView(lotteryView);
        final ImageView intoLotteryView = (ImageView) lotteryView.findViewById(R.id.into_lottery);

        intoLotteryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When logged out, LoginActivity starts without a request code, so
                // onActivityResult is not involved, and the dialog stays open. When logged in, the
                // dialog is dismissed and SharkItActivity opens.
                if (!MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    Utils.showToast(MainActivity.this, "请先登录或注册哦", Toast.LENGTH_SHORT);
                    startActivity(intent);
                } else {

                    if (updateDialog != null && updateDialog.isShowing()) {

                        updateDialog.dismiss();
                    }

                    Intent intent = new Intent(MainActivity.this, SharkItActivity.class);
                    startActivity(intent);
                }
            }
        });

        if (updateDialog != null && !updateDialog.isShowing()) {
            updateDialog.show();

            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
            p.width = d.getWidth();
            p.height = d.getHeight();
            updateDialog.getWindow().setAttributes(p);
        }
        // 左右摇动入口图标
        final TranslateAnimation shakeAnimation =
            new TranslateAnimation(-50f, 50f, 0f, 0f);
        // Each pass moves from -50 to 50 pixels sideways in 280 ms. With 12 repeats the pass runs
        // 13 times, reversing each time, for about 3640 ms.
        shakeAnimation.setDuration(280);
        shakeAnimation.setRepeatCount(12);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        intoLotteryView.setAnimation(shakeAnimation);
        shakeAnimation.start();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Codes 17 and 18 both return to tab 0, and only on RESULT_OK. Code 18 comes from the
            // pager listener; this class never starts a request with code 17.
            if (requestCode == 17) {
                selectTab(0);
            } else if (requestCode == 18) {
                //登录成功更新界面
                selectTab(0);
            }
        }
    }

    /**
     * Indexes of 3 and above are ignored, so this cannot jump to the login-gated page 3. Passing
     * false skips the smooth scroll.
     */
    public void selectTab(int location) {
        if (location < 3) {
            contentPager.setCurrentItem(location, false);
        }
    }
}
