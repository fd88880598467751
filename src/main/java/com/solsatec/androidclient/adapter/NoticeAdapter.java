/*
 * Binds DataRecord notices to rows that show a title, a subtitle and a red dot for unread items.
 * The read status is the string "0" for unread and "1" for read. setSelectedPosition does not
 * refresh the list, so the chosen row only turns read the next time getView runs for that
 * position.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.DataRecord;

public class NoticeAdapter extends BaseListAdapter<DataRecord> {

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * -1 matches no row, because positions start at 0.
     */
    private int selectedPosition = -1;

    public NoticeAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRecord item = getItem(position);
        if (convertView == null) {
            // The row layout is inflated only when no recycled view is passed in. Its child views
            // are then looked up through ViewHolderUtil.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_of_tonggao_list, null);
        }
        TextView textView = ViewHolderUtil.findCachedView(convertView, R.id.tg_content);
        ImageView redPoint = ViewHolderUtil.findCachedView(convertView, R.id.read_msg);
        TextView time = ViewHolderUtil.findCachedView(convertView, R.id.tg_time);
        // Selecting a row writes "1" into the item's read status, which marks it read. The mark stays
        // on the item after the selection moves elsewhere.
        if(selectedPosition == position) {
            item.setReadStatus("1");
        }
        // A status that is neither "0" nor "1" changes nothing here, so a recycled row keeps the
        // previous item's dot and colors.
        if ("0".equals(item.getReadStatus())) {
            redPoint.setVisibility(View.VISIBLE);
            textView.setTextColor(0xFF333333);
            time.setTextColor(0xFF333333);
        } else if ("1".equals(item.getReadStatus())) {
            redPoint.setVisibility(View.INVISIBLE);
            textView.setTextColor(0xFF999999);
            time.setTextColor(0xFF999999);
        }
        // A null title or subtitle leaves the existing text in place, which on a recycled row is
        // the previous item's text.
        if (item.getTitle() != null) {
            textView.setText(item.getTitle());
        }
        if (item.getSubtitle() != null) {
            time.setText(item.getSubtitle());
        }
        return convertView;
    }
}
