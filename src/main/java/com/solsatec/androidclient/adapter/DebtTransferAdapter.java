/*
 * Binds rows of the debt-transfer lists. getView inflates or reuses a row and keeps its child
 * views in a ViewHolder stored as the row's tag. It then chooses one of four branches by the
 * item's state string (kezhuan, zhuanrangzhong, wancheng, chengjie) to fill the amount columns and
 * the state button. Only the kezhuan and zhuanrangzhong branches put a click handler on the state
 * area, and both handlers call the DetailListener.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.listener.DetailListener;
import com.solsatec.androidclient.model.DebtTransferItem;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;

public class DebtTransferAdapter extends BaseListAdapter<DebtTransferItem>{
	
    /**
     * 债权转让、承接、待转让列表
     */
	public DebtTransferAdapter(Activity act){
		super(act);
	}
	/**
	 * The click handlers read this field when a click happens, not when the row is bound, so a
	 * listener set after the rows are drawn still receives the clicks.
	 */
	public void setListener(DetailListener listener){
		this.listener = listener;
	}

	private DetailListener listener;
	/**
	 * Overwritten on every getView call, so it only ever holds the state of the row bound most
	 * recently.
	 */
	private String state;
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
	    final DebtTransferItem item = getItem(position);
	    ViewHolder holder = null;
	    // A null convertView means no recycled row exists, so the layout is inflated and its child
	    // lookups are saved once in the tag; a recycled row takes the holder from its tag and
	    // skips findViewById.
	    if(convertView == null){
	        convertView = activity.getLayoutInflater().inflate(R.layout.item_debt_transfer_list, null);
	        holder = new ViewHolder();
	        holder.nameView = (TextView) convertView.findViewById(R.id.borrow_name);
	        holder.cashView = (TextView) convertView.findViewById(R.id.debt_cash);
	        holder.timeView = (TextView) convertView.findViewById(R.id.cash_time);
	        holder.incomeView = (TextView) convertView.findViewById(R.id.income);
	        holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.state_layout);
	        holder.stateView = (TextView) convertView.findViewById(R.id.state);	        
	        convertView.setTag(holder);
	       }else{
	           holder = (ViewHolder) convertView.getTag();
	       }
	    //读底层数据
	    state = item.getState();
	    holder.nameView.setText(item.getBorrowName());
	    holder.cashView.setText(item.getDebtCash()+"元");
	    // The constant is compared first, so a null state matches no branch instead of throwing; a
	    // row matching none of the four sets only the name and cash text.
	    if("kezhuan".equals(state)){//待转让
	        
	        holder.timeView.setText(Utils.formatDate(item.getCashTime()));
            holder.incomeView.setText(item.getIncome()+"元");
            holder.stateLayout.setBackgroundResource(R.drawable.item_debt_press);
            holder.stateView.setTextColor(0xff0BAFFE);
            holder.stateView.setText("转让");
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {            
                @Override
                public void onClick(View arg0) {
                   // A null debt amount ignores the click; otherwise the amount, borrower name,
                   // debt id and pwdStatus go to onDetail.
                   if (item.getDebtCash()!=null){
                       listener.onDetail(item.getDebtCash(),item.getBorrowName(),item.getDebtId(),item.getPwdStatus());
                   }                
                }
            });
            
	    }else  if("zhuanrangzhong".equals(state)){//转让中
	        String restBid = item.getRestBid();
	        // In this state the time column shows the restBid amount with a currency suffix
	        // instead of a date.
	        holder.timeView.setText(restBid+"元");
	        holder.incomeView.setText(item.getIncome()+"元");
	        holder.stateLayout.setBackgroundResource(R.drawable.item_debt_press_orange);
	        holder.stateView.setTextColor(0xffFF6600);
	        holder.stateView.setText("撤销");
	        holder.stateLayout.setOnClickListener(new View.OnClickListener() {            
                @Override
                public void onClick(View arg0) {
                   // Only rows with a debt id call onNotice, passing that id and the restBid
                   // amount.
                   if (item.getDebtId()!=null){
                       listener.onNotice(item.getDebtId(),item.getRestBid());
                   }                
                }
            });

	    }else if("wancheng".equals(state)){//完成
	        holder.timeView.setText(item.getTransferAmount()+"元");
	        holder.incomeView.setText(item.getIncome()+"元");
	        //根据status判断转让中、已转让、已撤销各种状态的显示
	        String stateNameW = "";
	        //状态值 0转让中 1已转让 2已撤销
	        if ("0".equals(item.getStatus())){
	        	stateNameW = "转让中";
	        }
	        else if ("1".equals(item.getStatus())){
	        	stateNameW = "已转让";
	        }
	        else if ("2".equals(item.getStatus())){
	        	stateNameW = "已撤销";
	        }
	        holder.stateLayout.setBackgroundResource(R.color.white);
	        holder.stateView.setText(stateNameW);
	        Logger.log("stateNameW:", stateNameW);
	    }else if("chengjie".equals(state)){//承接
	        holder.timeView.setText(item.getTransferAmount()+"元");
	        holder.incomeView.setText(item.getIncome()+"元");
	        //根据status判断转让中、已转让、已撤销各种状态的显示
	        String stateNameC = "";
	        //状态值 0转让中 1已转让 2已撤销
	        if ("0".equals(item.getStatus())){
	        	stateNameC = "转让中";
	        }
	        else if ("1".equals(item.getStatus())){
	        	stateNameC = "已转让";
	        }
	        else if ("2".equals(item.getStatus())){
	        	stateNameC = "已撤销";
	        }
	        holder.stateLayout.setBackgroundResource(R.color.white);
	        holder.stateView.setText(stateNameC);
	        Logger.log("stateNameC:", stateNameC);
	    }
	    
	    return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so later binds of the same recycled view
	 * reuse them.
	 */
	static class ViewHolder {
	    TextView nameView;//标题
	    TextView cashView;//债权金额
	    TextView timeView;//剩余债权/转让时间
	    TextView stateView;//转让/撤销/状态
	    TextView incomeView;//预期收益
	    LinearLayout stateLayout;
	}

}
