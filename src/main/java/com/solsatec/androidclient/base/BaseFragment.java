/*
 * Base fragment that inflates its layout from getLayoutId, then in onActivityCreated wires the
 * back button, adds a loading overlay to the host activity and calls initData, initEvents and
 * initViewState in that order. It also offers a tip dialog that may open the login screen on
 * close, and toasts. Both fall back to the application context when getActivity() returns null.
 * onStop dismisses any open dialog, and the dismiss listener resets the dialog state.
 */
package com.solsatec.androidclient.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.LoadingView;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only in onCreateView when getLayoutId is nonzero; onActivityCreated looks up the back
     * view through it.
     */
    protected View contentView;
    private LoadingView loadingView;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private android.support.v7.app.AlertDialog dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a zero id, the view comes from the Fragment superclass instead.
        if (getLayoutId() != 0) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            return contentView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化Back键监听器，设置成默认操作Finish当前Activity
        View backView = contentView.findViewById(R.id.back);
        // The back button closes the whole host activity at once, with no keyboard handling or
        // delay.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        // The overlay is attached to the activity's content with MATCH_PARENT, so when visible it
        // covers the whole activity window, not just this fragment.
        loadingView = new LoadingView(getActivity());
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The loading view is added through getActivity(), not inside contentView.
        getActivity().addContentView(loadingView, loadingParams);
        hideLoading();
        // Runs after the view and overlay exist, so the hooks can find views and use showLoading.
        initData();
        initEvents();
        initViewState();

    }

    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initData();

    /**
     * 所有的点击事件和其他事件写在这个方法里面 为了使代码结构清晰，思路分明
     */
    public abstract void initEvents();

    /**
     * 在设置完点击事件之后，处理UI界面的事件
     */
    public abstract void initViewState();

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showTipDialog(String message, final int code) {
        // While a dialog is showing, the call is ignored and the message is dropped.
        if (dialog == null || !dialog.isShowing()) {
            // Falls back to the application context when getActivity() returns null.
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity() == null ? MyApplication.getInstance()
                    .getApplicationContext() : getActivity());
            dialogBuilder.setCancelable(false);
            View dialogContentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_custom_dialog, null);
            TextView msgView = (TextView) dialogContentView.findViewById(R.id.tip_msg);
            msgView.setText(message);
            TextView opView = (TextView) dialogContentView.findViewById(R.id.tip_op);
            opView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    goLoginIfConfirmed(code);
                }
            });
            dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back event counts, so a held key does not trigger the login
                    // check twice; returning false leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        goLoginIfConfirmed(code);
                    }
                    return false;
                }
            });

            dialogBuilder.setView(dialogContentView);

            // A dialog is created and shown only when none exists.
            if (dialog == null) {
                dialog = dialogBuilder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dismissed) {
                        dialogBuilder = null;
                        // Both fields are cleared on every dismiss, which lets the next
                        // showTipDialog call build a new dialog.
                        dialog = null;
                    }
                });
                // The dialog is not shown while the host activity is finishing.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    public void goLoginIfConfirmed(int code) {
        // Only a code equal to DialogInterface.BUTTON_POSITIVE (-1) opens the login screen.
        if (code == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    public void showToast(String message) {
        // Uses the same application-context fallback as showTipDialog when getActivity() returns null.
        Utils.showToast(getActivity() == null ? MyApplication.getInstance().getApplicationContext() : getActivity(), message,
                Toast.LENGTH_LONG);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing runs the listener above, so no dialog reference remains after the fragment
        // stops.
        if (dialog != null)
            dialog.dismiss();
    }

}
