/*
 * Builds feedback chat rows and chooses the layout by sender type: "1" inflates the head layout
 * and "0" the plain item layout. A fresh view is inflated on every call and convertView is never
 * used. Message type "1" treats the content as an image path and loads it through ImageLoader with
 * memory and disk caching; any other type shows the content as text.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.FeedbackItem;
import com.solsatec.androidclient.util.UserInfo;
import com.solsatec.androidclient.util.Utils;

public class FeedbackAdapter extends BaseListAdapter<FeedbackItem>{

    public FeedbackAdapter(Activity act){
        super(act);
    }
    
    /**
     * This is a field, not a local, so a sender type other than "0" or "1" returns the view
     * inflated for an earlier row again.
     */
    private View itemView;    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedbackItem item = getItem(position);
        if("1".equals(item.getSenderType())){
                itemView = activity.getLayoutInflater().inflate(R.layout.layout_feedback_head, null);
        }else if("0".equals(item.getSenderType())){
            itemView = activity.getLayoutInflater().inflate(R.layout.item_of_feedback, null);
        }
        
        ImageView logoView = (ImageView) itemView.findViewById(R.id.send_logo);
        TextView timeView = (TextView) itemView.findViewById(R.id.updatetime);
        TextView nameView = (TextView) itemView.findViewById(R.id.send_name);    
        TextView msgView = (TextView) itemView.findViewById(R.id.send_msg);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.send_img);

        if("1".equals(item.getMessageType())){
            imageView.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("https://old.app.example" + item.getContent(), imageView,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
        }else {
            imageView.setVisibility(View.GONE);
            msgView.setVisibility(View.VISIBLE);                
            msgView.setText(item.getContent());    
        }
        
        // For sender type "0" the avatar and name come from the UserInfo singleton, not from the
        // item, so every such row shows the current user's picture and name.
        if ("0".equals(item.getSenderType())){
            ImageLoader.getInstance().displayImage("https://old.app.example" + UserInfo.getInstance().getAvatar(), logoView,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
            nameView.setText(UserInfo.getInstance().getUserName());           
        }
        // A null update time leaves the time view as the layout inflated it.
        if (item.getUpdateTime()!=null){
            timeView.setText(Utils.formatDate(item.getUpdateTime()));
        }
        
        return itemView;
    }
}
