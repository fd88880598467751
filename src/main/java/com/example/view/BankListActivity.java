/*
 * Builds a fixed list of eight banks, shows it in a ListView created in code, and on a tap hands
 * the chosen code and name back to the caller as the activity result before closing.
 */
package com.example.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付银行，以bank_id和bank_name返回
 */
public class BankListActivity extends Activity {
	/**
	 * Each row is {bank code, display name}; the code is returned as bank_id and the name as
	 * bank_name.
	 */
	private static final String[][] BANKS = {{"ICBC", "工商银行"}, {"ABC", "农业银行"}, {"CCB", "建设银行"},
			{"BOC", "中国银行"}, {"BCOM", "交通银行"}, {"CMB", "招商银行"}, {"CIB", "兴业银行"}, {"PSBC", "中国邮政储蓄银行"}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<BankInfo> bankList = new ArrayList<BankInfo>();
		for (String[] bank : BANKS) {
			bankList.add(new BankInfo(bank[0], bank[1]));
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new BankListAdapter(this, bankList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position is used directly as an index into bankList, so the adapter must show
				// its rows in that list's order.
				intent.putExtra("bank_id", bankList.get(position).getBankId());
				intent.putExtra("bank_name", bankList.get(position).getBankName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		setContentView(listView);
	}
}
