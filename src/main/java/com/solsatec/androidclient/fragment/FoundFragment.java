package com.solsatec.androidclient.fragment;

import android.content.Intent;
import android.support.v7.a.c;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.AboutUsActivity;
import com.solsatec.androidclient.activity.SolsatecServiceActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MonitoringActivity;
import com.solsatec.androidclient.activity.MsgPublicActivity;
import com.solsatec.androidclient.activity.MyMessageListActivity;
import com.solsatec.androidclient.activity.WebViewActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.net.listener.LogCallback;
import com.solsatec.androidclient.util.Utils;

import me.weltarix.updateapp.UpdateService;

/**
 * description: 发现里的内容界面，包含帮助中心，消息中心等
 */
public class FoundFragment extends BaseFragment implements View.OnClickListener{

    private View usView;
    private View helpsView;
    private View messageView;
    private View belleView;
    private View updatesView;

    private View publicMsgView;

    private View monitorView;
    private View securityView;
    private TextView versionText;

    /**
     * Kept as a field so a later update check can see whether a prompt is already on screen, and
     * so the prompt's own buttons can dismiss it.
     */
    private c promptDialog;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_of_found;
    }

    @Override
    public void initData() {
        usView = contentView.findViewById(R.id.found_us);
        helpsView = contentView.findViewById(R.id.found_helps);
        messageView = contentView.findViewById(R.id.found_message);
        belleView = contentView.findViewById(R.id.found_belle);
        updatesView = contentView.findViewById(R.id.found_updates);

        publicMsgView = contentView.findViewById(R.id.msg_public);
        monitorView = contentView.findViewById(R.id.time_monitor);
        versionText = (TextView)contentView.findViewById(R.id.version_text);
        securityView = contentView.findViewById(R.id.security_protect);
    }

    @Override
    public void initEvents() {
        // The label is filled once, when the events are set up, and is not refreshed afterwards.
        versionText.setText("当前版本："+ Utils.getVersionName(c()));


        usView.setOnClickListener(this);
        helpsView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        belleView.setOnClickListener(this);
        updatesView.setOnClickListener(this);

        publicMsgView.setOnClickListener(this);
        monitorView.setOnClickListener(this);
        securityView.setOnClickListener(this);
    }

    @Override
    public void initViewState() {

    }

    @Override
    public void onClick(View v) {
        // One listener serves every entry, dispatched by view id. Each id handled here must also
        // get setOnClickListener in initEvents, or its case is never reached.
        switch (v.getId()){
            case R.id.found_us:
                Intent aboutUsIntent = new Intent();
                aboutUsIntent.setClass(c(), AboutUsActivity.class);
                a(aboutUsIntent);
                break;
            case R.id.found_helps:
                Intent intent =new Intent();
                intent.setClass(c(),WebViewActivity.class);
                // The help center is a web page. The extra key must match what WebViewActivity
                // looks up.
                intent.putExtra("external_url", "http://m.lending.example/question/main.html");
                a(intent);
                break;
            case R.id.found_message:
                // Messages need a session. Without one, the user is sent to LoginActivity and the
                // message list is not opened, so the user has to tap again after logging in.
                if(!MyApplication.getInstance().isLoggedIn()) {
                    Intent loginIntent =new Intent();
                    loginIntent.setClass(c(),LoginActivity.class);
                    a(loginIntent);
                    return;
                }
                Intent meIntent =new Intent();
                meIntent.setClass(c(),MyMessageListActivity.class);
                c().startActivity(meIntent);
                break;
            case R.id.found_belle:
                // Same login gate as the message entry.
                if(!MyApplication.getInstance().isLoggedIn()) {
                    Intent loginIntent =new Intent();
                    loginIntent.setClass(c(),LoginActivity.class);
                    a(loginIntent);
                    return;
                }
                Intent serviceIntent =new Intent();
                serviceIntent.setClass(c(),SolsatecServiceActivity.class);
                c().startActivity(serviceIntent);
                break;
            case R.id.found_updates:
                checkUpdate();
                break;


            case R.id.msg_public:
                Intent msgPublicIntent =new Intent();
                msgPublicIntent.setClass(c(), MsgPublicActivity.class);
                c().startActivity(msgPublicIntent);
                break;
            case R.id.time_monitor:
                Intent monitorIntent =new Intent();
                monitorIntent.setClass(c(),MonitoringActivity.class);
                c().startActivity(monitorIntent);
                break;
            // Same activity as the about-us entry, which passes no extra. Only the about_type
            // extra tells the two apart.
            case R.id.security_protect:
                Intent securityIntent =new Intent();
                securityIntent.setClass(c(), AboutUsActivity.class);
                securityIntent.putExtra("about_type","solsatec");
                c().startActivity(securityIntent);
            default:
                break;
        }
    }

    /**
     * Asks for the latest version and reports through LogCallback. Only code 0 in logInfo and code
     * 1 in logError are acted on; any other code is ignored without feedback.
     */
    private void checkUpdate(){

        me.weltarix.updateapp.b.a(c(), new LogCallback() {
            @Override
            public void logInfo(int i, Object... objects) {
                // 0：检查成功，objects[0] 为版本信息
                if(i == 0) {
                    final me.weltarix.updateapp.c updateInfo = (me.weltarix.updateapp.c) objects[0];
                    if (updateInfo.c()) {
                        // Repeated taps while a prompt is showing build no second dialog. A prompt
                        // that was dismissed is replaced by a new one.
                        if (promptDialog == null || !promptDialog.isShowing()) {
                            c.a builder = new c.a(c());
                            builder.a(false);
                            View v = LayoutInflater.from(c()).inflate(R.layout.item_prompt, null);
                            TextView msgText = (TextView) v.findViewById(R.id.prom_msg);
                            msgText.setText("发现新版本");
                            TextView confirmBtn = (TextView) v.findViewById(R.id.comfirm);
                            confirmBtn.setText("立即更新");
                            TextView denyBtn = (TextView) v.findViewById(R.id.deny);
                            denyBtn.setText("稍后");
                            confirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (promptDialog != null && promptDialog.isShowing()) {
                                        promptDialog.dismiss();
                                    }
                                    Toast.makeText(c(), "正在下载中...", Toast.LENGTH_SHORT).show();
                                    // updateInfo is final so this listener can capture it. The
                                    // prompt is closed and the toast shown before the download is
                                    // started.
                                    UpdateService.a.a(updateInfo.e())
                                            .a(c());
                                }
                            });
                            denyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // promptDialog is assigned before show(), so it is already set
                                    // when this button can be tapped.
                                    promptDialog.dismiss();
                                }
                            });
                            builder.b(v);
                            promptDialog = builder.b();
                            promptDialog.show();
                        }
                    } else {
                        // Shown only when the check succeeded but found nothing newer.
                        Utils.showToast(c(), "当前已是最新版本", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void logError(int i, Object... objects) {
                // 1：检查失败，objects[0] 为错误信息
                if(i == 1){
                    // A missing or non-String objects[0] throws here and is swallowed, so no toast
                    // appears for that error.
                    try {
                        String err_msg = (String) objects[0];
                        showToast(err_msg);
                    }catch (Exception e){}
                }
            }
        });
    }
}
