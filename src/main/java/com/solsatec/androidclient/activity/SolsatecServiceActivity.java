/*
 * Customer-service screen whose four entries are dispatched by view id in a single onClick. They
 * copy the public account name, open a web page in WebViewActivity, open feedback, or confirm and
 * then dial the hotline. Copying shows a tip dialog with tag 1, and goLoginIfConfirmed reacts to
 * that tag by launching the app named in its ComponentName.
 */
package com.solsatec.androidclient.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.util.Utils;

public class SolsatecServiceActivity extends BaseActivity implements View.OnClickListener {
	private View weixinView;
	private View weiboView;
	private View callView;
	private View bottomLayoutView;
	/**
	 * Kept as a field so that the dialog's button listeners, created before create() is called,
	 * can dismiss the dialog once it exists.
	 */
	private AlertDialog callDialog;
	@Override
	public int getLayoutId() {
		return R.layout.activity_solsatec_service;
	}

	@Override
	public void initData() {
		weixinView = findViewById(R.id.weixin);
		weiboView = findViewById(R.id.weibo);
		callView = findViewById(R.id.call);
		bottomLayoutView = findViewById(R.id.bottomlayout);
	}

	@Override
	public void initEvents() {
		weixinView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		callView.setOnClickListener(this);
		bottomLayoutView.setOnClickListener(this);
	}

	@Override
	public void initViewState() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin:
			Utils.copyToClipboard("示例财富服务号", this);
			showTipDialog("公众号复制成功", 1);
			break;
		case R.id.weibo:
			Intent weiboIntent = new Intent();
			weiboIntent.setClass(this, WebViewActivity.class);
			weiboIntent.putExtra("external_url", "http://weibo.example/u/1000000000");
			startActivity(weiboIntent);
			break;
		case R.id.bottomlayout:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.call:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// This local callView shadows the field of the same name; only the inflated dialog
			// layout is used in this branch.
			View callView = LayoutInflater.from(this).inflate(R.layout.layout_call_dialog, null);
			callView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callDialog.dismiss();
					Intent callIntent = new Intent();
					// ACTION_DIAL only fills in the number in the dialer without placing a call,
					// and a device with no dialer is absorbed by the empty catch.
					callIntent.setAction(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:400-000-0000"));
					try {
						startActivity(callIntent);
					}catch (ActivityNotFoundException e){}
				}
			});
			callView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callDialog.dismiss();
				}
			});
			builder.setView(callView);
			callDialog = builder.create();
			callDialog.show();
			break;
		}
	}

	@Override
	public void goLoginIfConfirmed(int tag) {
		super.goLoginIfConfirmed(tag);
		// After the account name was copied, open WeChat
		if (tag == 1) {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK starts the other app in its own task rather than on top of this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			// If the target app is not installed, a tip with tag 2 is shown instead, and this
			// override takes no further action for that tag.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showTipDialog("未安装微信应用", 2);
			}
		}
	}
}
