/*
 * An AlertDialog that shows a loading layout: when created, it inflates layout_custom_loadingview
 * using the constructor's context and makes that view its whole content.
 */
package com.umeng.soexample;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solsatec.androidclient.R;

/**
 * 自定义dialog
 */
public class ShareProgressDialog extends AlertDialog
{
	private Context mContext;

	public ShareProgressDialog(Context con)
	{
		super(con);
		this.mContext=con;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view is inflated with no parent, so the dialog window, not a container, decides its
		// placement.
		View contentView=((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_loadingview,null);
		setContentView(contentView);
	}

}
