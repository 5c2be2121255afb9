/*
 * Shows a list of coaches with avatar, nickname and slogan, reusing rows through a ViewHolder kept
 * in the view's tag. Tapping the avatar or the appoint button reports to one caller-set listener
 * with the adapter, the row view, the tapped view, the position and an id of -1. nofity swaps in a
 * new list and redraws it.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.AttentionInfo;
import com.galtenor.coach.inte.SKOnItemClickListener;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointCoachListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AttentionInfo> data;
    /**
     * Read when a click happens, not at bind time, so a listener set after the rows are drawn
     * still receives clicks.
     */
    private SKOnItemClickListener mOnItemClickListener;

    public AppointCoachListAdapter(Context context, List<AttentionInfo> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void nofity(ArrayList<AttentionInfo> data) {
        this.data = data;
        // Replacing the reference and then notifying makes the list redraw from the new data; a
        // null list shows zero rows.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SKOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        // The holder is created only with a new view and stored as its tag, so recycled views skip
        // the findViewById lookups.
        ViewHolder vh = null;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.appoint_activity_coach_list_ls_item, null);
            vh = new ViewHolder();
            vh.iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            vh.tv_username = (TextView) itemView.findViewById(R.id.tv_username);
            vh.tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            vh.tv_appoint = (TextView) itemView.findViewById(R.id.tv_appoint);
            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }
        // Held in a final local so both click listeners can pass the row view to the callback.
        final View rootView = itemView;

        AttentionInfo item = data.get(position);
        ImageLoaderUtil.displaySrcImageView(vh.iv_user_icon, item.head,R.drawable.icon_def_head);
        vh.tv_username.setText(item.nick);
        vh.tv_desc.setText(item.solgan);

        vh.iv_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Both views report with the same arguments apart from the tapped view v, so
                    // the listener tells avatar and appoint taps apart by v.
                    mOnItemClickListener.onItemClick(AppointCoachListAdapter.this, rootView, v, position, -1L);
                }
            }
        });

        vh.tv_appoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AppointCoachListAdapter.this, rootView, v, position, -1L);
                }
            }
        });

        return itemView;
    }

    /**
     * Holds the four child views looked up once per inflated row.
     */
    class ViewHolder {
        ImageView iv_user_icon;
        TextView tv_username;
        TextView tv_desc;
        TextView tv_appoint;
    }
}
