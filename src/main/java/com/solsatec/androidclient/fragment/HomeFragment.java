/*
 * Home tab that routes three entry tiles through one click handler: logged-out users are always
 * sent to LoginActivity, and logged-in users go to the notice, red-packet or coupon list. Login
 * state comes from MyApplication's in-memory flag.
 */
package com.solsatec.androidclient.fragment;

import android.content.Intent;
import android.view.View;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.HongbaoListActivity;
import com.solsatec.androidclient.activity.JXQListActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.TongGaoListActivity;
import com.solsatec.androidclient.base.BaseFragment;

/**
 * 首页：公告、红包和加息券的入口，未登录时先去登录
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_of_home;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvents() {
        contentView.findViewById(R.id.home_notice).setOnClickListener(this);
        contentView.findViewById(R.id.home_hongbao).setOnClickListener(this);
        contentView.findViewById(R.id.home_jxq).setOnClickListener(this);
    }

    @Override
    public void initViewState() {
    }

    @Override
    public void onClick(View v) {
        // The check comes before the switch, so no tile opens its list without a login; after
        // logging in, the user must tap the tile again.
        if (!MyApplication.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // An id other than the three tiles matches no case and does nothing.
        switch (v.getId()) {
            case R.id.home_notice:
                startActivity(new Intent(getActivity(), TongGaoListActivity.class));
                break;
            case R.id.home_hongbao:
                startActivity(new Intent(getActivity(), HongbaoListActivity.class));
                break;
            case R.id.home_jxq:
                startActivity(new Intent(getActivity(), JXQListActivity.class));
                break;
        }
    }
}
