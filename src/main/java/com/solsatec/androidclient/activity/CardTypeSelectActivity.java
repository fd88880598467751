/*
 * Lets the user pick a bank from the server's bank list and returns the choice to the caller. A
 * tap puts the BankCard into the result intent as "selected_bank" with RESULT_OK and closes the
 * screen. The activity serves as its own response callback. The list loads once from initEvents,
 * right after the bridge is created, so initViewState has nothing to do.
 */
package com.solsatec.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.ViewHolderUtil;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BankCard;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定银行卡之选择卡类型
 */
public class CardTypeSelectActivity extends BaseActivity implements
		ResponseCallback {

	PullToRefreshListView listView;
	BankCardAdapter adapter;

	private CallbackBridge bankListRequest;

	ArrayList<BankCard> bankCards = new ArrayList<BankCard>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_cardtype_select;
	}

	@Override
	public void initData() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	}

	@Override
	public void initEvents() {
		adapter = new BankCardAdapter(this);
		ListView actualListView = listView.getRefreshableView();
		actualListView.setAdapter(adapter);

		// Pull-to-refresh is turned off and the widget serves as a plain list, so the banks load
		// once each time the screen opens.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The item is read through the clicked list's adapter rather than the field, so
				// the position still lines up if the widget wraps the adapter with header views.
				BankCard bankCard = (BankCard) parent.getAdapter().getItem(position);
				intent.putExtra("selected_bank", bankCard);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Must exist before loadBankList, which sends through it.
		bankListRequest = new CallbackBridge(this, this);
		loadBankList();
	}

	@Override
	public void initViewState() {

	}

	@Override
	public void onStringLoaded(String content) {

	}

	@Override
	public void onJsonLoaded(JSONObject json) {
		ApiResponse apiResponse = new ApiResponse(json);
		if (apiResponse.isSuccess()) {
			JSONArray jsonArray = json.optJSONArray("list");
			if (jsonArray != null) {
				int size = jsonArray.length();
				// Each success replaces the whole list; a response without "list" leaves the
				// previous entries in place.
				bankCards.clear();
				for (int j = 0; j < size; j++) {
					BankCard bank = new BankCard();
					bank.setBankName(jsonArray.optJSONObject(j).optString(
							"bankname"));
					bank.setBankNum(jsonArray.optJSONObject(j).optString(
							"banknum"));
					bankCards.add(bank);
				}
				adapter.setItems(bankCards);
			}
		} else {
			showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
		}

	}

	@Override
	public void onError(String error) {
		// No loading indicator is shown for this request, so an error only needs the toast.
		showToast(error);
	}

	public void loadBankList() {
		String userId = PrefsManager.getInstance().getUser58SolsatecId();
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", userId);
		bankListRequest.sendRequest(
				ApiParams.buildUrl("port/get_bank_list.php"), Request.Method.POST, params);

	}

	public class BankCardAdapter extends BaseListAdapter<BankCard> {

		public BankCardAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; a recycled row just gets
			// its text replaced.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_card_type_select, null);
			}
			TextView name = ViewHolderUtil.findCachedView(convertView,
					R.id.bank_name);
			BankCard type = getItem(position);

			name.setText(type.getBankName());
			return convertView;
		}

	}
}
