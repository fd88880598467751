/*
 * Builds the discovery screen: a set of entry rows that each open another screen, plus a version
 * label and an update check. initData looks up the views from contentView. initEvents shows the
 * current version name and registers this fragment as the click listener for all eight rows, and
 * onClick routes each tap by view id. The message and service rows need a logged-in user and send
 * anyone else to the login screen instead. The update row runs checkUpdate, which either offers a
 * download in a dialog or reports that the app is current.
 */
package com.solsatec.androidclient.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
     * Kept so that another update check does not stack a second prompt on one that is already
     * showing.
     */
    private AlertDialog promptDialog;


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
        versionText.setText("当前版本："+ Utils.getVersionName(getActivity()));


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
        // Each case matches a row id registered in initEvents. An unlisted id reaches default and
        // does nothing.
        switch (v.getId()){
            case R.id.found_us:
                Intent aboutUsIntent = new Intent();
                aboutUsIntent.setClass(getActivity(), AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.found_helps:
                Intent intent =new Intent();
                intent.setClass(getActivity(),WebViewActivity.class);
                // Help opens in the in-app web view, with a fixed page address passed as the
                // external_url extra.
                intent.putExtra("external_url", "http://m.lending.example/question/main.html");
                startActivity(intent);
                break;
            case R.id.found_message:
                // Without a login, the user is sent to the login screen and the message list is
                // not opened. The early return replaces the break.
                if(!MyApplication.getInstance().isLoggedIn()) {
                    Intent loginIntent =new Intent();
                    loginIntent.setClass(getActivity(),LoginActivity.class);
                    startActivity(loginIntent);
                    return;
                }
                Intent meIntent =new Intent();
                meIntent.setClass(getActivity(),MyMessageListActivity.class);
                getActivity().startActivity(meIntent);
                break;
            case R.id.found_belle:
                if(!MyApplication.getInstance().isLoggedIn()) {
                    Intent loginIntent =new Intent();
                    loginIntent.setClass(getActivity(),LoginActivity.class);
                    startActivity(loginIntent);
                    return;
                }
                // Reached only when logged in, like the message row above.
                Intent serviceIntent =new Intent();
                serviceIntent.setClass(getActivity(),SolsatecServiceActivity.class);
                getActivity().startActivity(serviceIntent);
                break;
            case R.id.found_updates:
                checkUpdate();
                break;


            case R.id.msg_public:
                Intent msgPublicIntent =new Intent();
                msgPublicIntent.setClass(getActivity(), MsgPublicActivity.class);
                getActivity().startActivity(msgPublicIntent);
                break;
            case R.id.time_monitor:
                Intent monitorIntent =new Intent();
                monitorIntent.setClass(getActivity(),MonitoringActivity.class);
                getActivity().startActivity(monitorIntent);
                break;
            case R.id.security_protect:
                Intent securityIntent =new Intent();
                // Opens the same about screen as the about-us row, differing only by the
                // about_type extra.
                securityIntent.setClass(getActivity(), AboutUsActivity.class);
                securityIntent.putExtra("about_type","solsatec");
                getActivity().startActivity(securityIntent);
            default:
                break;
        }
    }

    /**
     * Only code 0 in logInfo and code 1 in logError are acted on; any other code produces no
     * dialog or toast.
     */
    private void checkUpdate(){

        me.weltarix.updateapp.UpdateChecker.checkUpdate(getActivity(), new LogCallback() {
            @Override
            public void logInfo(int code, Object... objects) {
                // 0：检查成功，objects[0] 为版本信息
                if(code == 0) {
                    final me.weltarix.updateapp.UpdateInfo updateInfo = (me.weltarix.updateapp.UpdateInfo) objects[0];
                    if (updateInfo.isNeedUpdate()) {
                        // A dialog is built only if none exists yet or the last one is no longer
                        // showing, so repeated checks while it is visible add nothing.
                        if (promptDialog == null || !promptDialog.isShowing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The dialog is not cancelable, so it closes only through its two
                            // buttons.
                            builder.setCancelable(false);
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_prompt, null);
                            TextView msgText = (TextView) layout.findViewById(R.id.prom_msg);
                            msgText.setText("发现新版本");
                            TextView confirmBtn = (TextView) layout.findViewById(R.id.comfirm);
                            confirmBtn.setText("立即更新");
                            TextView denyBtn = (TextView) layout.findViewById(R.id.deny);
                            denyBtn.setText("稍后");
                            confirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (promptDialog != null && promptDialog.isShowing()) {
                                        promptDialog.dismiss();
                                    }
                                    Toast.makeText(getActivity(), "正在下载中...", Toast.LENGTH_SHORT).show();
                                    // Dismisses the prompt first, then starts the download service
                                    // with the link taken from UpdateInfo.
                                    UpdateService.Builder.create(updateInfo.getDownlink())
                                            .build(getActivity());
                                }
                            });
                            denyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // promptDialog is assigned before show is called, so it is set
                                    // by the time this button can be tapped.
                                    promptDialog.dismiss();
                                }
                            });
                            builder.setView(layout);
                            promptDialog = builder.create();
                            promptDialog.show();
                        }
                    } else {
                        // Shown when the check succeeds but reports that no update is needed.
                        Utils.showToast(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void logError(int code, Object... objects) {
                // 1：检查失败，objects[0] 为错误信息
                if(code == 1){
                    // A missing or non-string objects[0] throws here and is caught, so no toast
                    // appears.
                    try {
                        String err_msg = (String) objects[0];
                        showToast(err_msg);
                    }catch (Exception e){}
                }
            }
        });
    }
}
