/*
 * Binds account-ledger rows. Child views come from ViewHolderUtil's tag cache, and the amount is
 * signed and coloured by the record's type code. Types in the first list show as "+" in orange-red
 * and types in the second as "-" in blue. Any other type falls back to statusType, and if that
 * matches nothing too, the raw amount is shown in dark grey with no sign.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.AccountItem;
import com.solsatec.androidclient.util.Utils;

public class FundsDetailAdapter extends BaseListAdapter<AccountItem>{

	public FundsDetailAdapter(Activity act){
		super(act);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_of_funds_detail, null);
		}
		AccountItem item = getItem(position);
		TextView typeView = ViewHolderUtil.findCachedView(convertView, R.id.typetitle);
		TextView moneyView = ViewHolderUtil.findCachedView(convertView, R.id.money);
		TextView remarkView = ViewHolderUtil.findCachedView(convertView, R.id.remark);
		TextView timeView = ViewHolderUtil.findCachedView(convertView, R.id.time);
		String typeName = item.getTypeName();
		// A null type name or remark is skipped, so a recycled row keeps the text it showed
		// before.
		if (typeName != null) {
			typeView.setText(typeName);
		}
		String type = item.getType();
		if ( "award_add".equals(type) || "invest_false".equals(type) || "invest_repayment".equals(type)
		     || "recharge_award".equals(type) || "ticheng".equals(type) || "interest_coupon_use".equals(type)
		     || "interest_manage_back".equals(type) ||"invest_repayment_front".equals(type) 
		     || "manualbidaward_gs".equals(type) || "manualbidaward_mb".equals(type) ||"manualbidaward_ss".equals(type) 
		     || "manul_bid_award".equals(type) || "recharge".equals(type) || "vipaward".equals(type)) {
			moneyView.setTextColor(0xffff6651);
			moneyView.setText("+" + item.getMoney());
		} else if ( "award_lower".equals(type) || "debt_fee".equals(type)
		     || "fee".equals(type) || "interest_manage".equals(type) || "invest".equals(type)
		     || "recharge_fee".equals(type) ||"recharge_success".equals(type) 
		     || "repayment".equals(type) || "system_add".equals(type) 
		     || "system_cut".equals(type) || "tender_mange".equals(type) || "vip".equals(type)) {
			moneyView.setTextColor(0xff1a98ff);
			moneyView.setText("-" + item.getMoney());
		} else {
			// Example: a type found in neither list, with statusType "cash_frost" and money "50",
			// is shown as "-50" in blue.
			String status_type = item.getStatusType();
			if("recharge".equals(status_type))
			{
				moneyView.setTextColor(0xffff6651);
				moneyView.setText("+" + item.getMoney());//充值
			}
			else if("cash_frost".equals(status_type))
			{
				moneyView.setTextColor(0xff1a98ff);
				moneyView.setText("-" + item.getMoney());//冻结提现
			}
			else
			{
				moneyView.setTextColor(0xff333333);
				moneyView.setText(item.getMoney());
			}
		}
		String remark = item.getRemark();
		if (remark != null) {
			remarkView.setText(remark);
		}
		timeView.setText(Utils.formatDateTime(item.getTime()));
		return convertView;
	}

}
