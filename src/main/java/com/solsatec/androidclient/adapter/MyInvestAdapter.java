/*
 * Binds rows of the user's investments, with child views from ViewHolderUtil's tag cache and "-"
 * in place of most empty values. The repay style code chooses the repayment text, and the project
 * type relabels the captions. The dividend flag chooses how the rate is shown, and the time unit
 * chooses days or months for the term.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.InvestModel;
import com.solsatec.androidclient.util.Utils;

public class MyInvestAdapter extends BaseListAdapter<InvestModel>{

	public MyInvestAdapter(Activity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvestModel item = getItem(position);
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_of_myinvest_list, null);
		}
		TextView investProject = ViewHolderUtil.findCachedView(convertView, R.id.invest_project);//投资项目
		TextView investTime = ViewHolderUtil.findCachedView(convertView, R.id.invest_time);//投资时间
		TextView interestNum = ViewHolderUtil.findCachedView(convertView, R.id.interest_num);//预期利率
		TextView deadline = ViewHolderUtil.findCachedView(convertView, R.id.deadline);//投资期限
		TextView receivable = ViewHolderUtil.findCachedView(convertView, R.id.receivable);//投资本金
		TextView cashReceivable = ViewHolderUtil.findCachedView(convertView, R.id.cash_receivable);//预期收益
		TextView cashReceivable1 = ViewHolderUtil.findCachedView(convertView, R.id.cash_receivable1);//还款方式
		TextView rewardCash = ViewHolderUtil.findCachedView(convertView, R.id.reward_cash);//投资奖励
		
		
		// Codes "3", "2", "1" and "0" each set a fixed text; any other code leaves the text the
		// recycled row last showed.
		if("3".equals(item.getRepayStyle())){
		    cashReceivable1.setText("到期还本按月付息");//预期还款提示语
		}else if("2".equals(item.getRepayStyle())){
		    cashReceivable1.setText("到期还款");
		}else if("1".equals(item.getRepayStyle())){
		    cashReceivable1.setText("按季分期");
		}else if("0".equals(item.getRepayStyle())){
		    cashReceivable1.setText("等额本息");
		}
		// Only "thend" and "investing" rewrite the captions; for other project types the captions
		// keep what the layout or the recycled row last held.
		if ("thend".equals(item.getProjectType())){//项目状态
		    TextView receivablename = ViewHolderUtil.findCachedView(convertView, R.id.receivable_name);
		    TextView interestReceivable = ViewHolderUtil.findCachedView(convertView, R.id.interest_receivable);
		    receivablename.setText("已收本金:");
		    interestReceivable.setText("已收利息:");
		}
		if ("investing".equals(item.getProjectType())){
		    TextView timeNameView= ViewHolderUtil.findCachedView(convertView, R.id.time_name);
		    TextView receivableNameView= ViewHolderUtil.findCachedView(convertView, R.id.receivable_name);//投资本金
		    TextView interestReceivableView= ViewHolderUtil.findCachedView(convertView, R.id.interest_receivable);//预期收益
		    timeNameView.setText("投标日期:");
		    receivableNameView.setText("投资本金:");
		    interestReceivableView.setText("预期收益:");
		}
		investProject.setText(item.getProjectName());
		String timeV = item.getInvestTime();
		// An empty or null invest time shows the awaiting-review text instead of a formatted date.
		investTime.setText(TextUtils.isEmpty(timeV) ? "满标待审核":Utils.formatDate(timeV));
		
        //投资利率
        if ("1".equals(item.getDividendFlag())){//是否分红标
            // Missing rates fall back to "0", and a zero base rate shows "-"; otherwise both are
            // printed as floats, so "8" and "1.5" become "8.0+1.5%". A value that fails to parse,
            // an empty vip rate included, is caught and leaves the rate text unchanged.
            try {
                float vipRate = Float.parseFloat(item.getVipRate()==null?"0":item.getVipRate());
                float interestRate = Float.parseFloat(TextUtils.isEmpty(item.getInterestRate())?"0":item.getInterestRate());
                if (interestRate == 0){
                    interestNum.setText("-");
                }else {
                    interestNum.setText(interestRate+"+"+vipRate+"%");
                }
            } catch (Exception e) {
            }
            
         }else{
            // Without the dividend flag, the raw rate string gets "%" appended, with no number
            // formatting.
            interestNum.setText(TextUtils.isEmpty(item.getInterestRate()) ? "-" :(item.getInterestRate()+("%")));
        }
        //投资期限
        String borrowTimeUnit = item.getTimeUnit();
        // Unit "1" reads borrowDays and unit "0" reads borrowPeriod; any other unit leaves the
        // term view unchanged.
        if ("1".equals(borrowTimeUnit)){//按天
            String day = item.getBorrowDays();
            deadline.setText(TextUtils.isEmpty(day)?"-": day+"天");
        }else if("0".equals(borrowTimeUnit)){
            String month = item.getBorrowPeriod();
            deadline.setText(TextUtils.isEmpty(month)?"-": month+"个月");
        }
		//投资本金
		receivable.setText(TextUtils.isEmpty(item.getPrincipal())? "-" : item.getPrincipal() + "元");
		//预期收益
		cashReceivable.setText(TextUtils.isEmpty(item.getExpectedIncome())? "-" : item.getExpectedIncome() + "元");
		//投资奖励
		rewardCash.setText(TextUtils.isEmpty(item.getReward())? "-" : item.getReward() + "元");
		return convertView;
	}

}
