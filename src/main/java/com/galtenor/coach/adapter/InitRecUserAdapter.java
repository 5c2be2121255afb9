/*
 * Lists recommended users with avatar, nick, slogan and a follow button whose background shows
 * isAttention == 1 as followed. Only clicks on the button, not on the row, go to the
 * SKOnItemClickListener. The listener receives this adapter, the row view, the button, the
 * position and id -1. nofity swaps in a new list and redraws.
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
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.inte.SKOnItemClickListener;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 推荐用户列表：头像、昵称、签名和关注按钮（R.id.btAttention），按钮的点击交给
 * SKOnItemClickListener
 */
public class InitRecUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SuperMember> data;
	private SKOnItemClickListener mOnItemClickListener;

	public InitRecUserAdapter(Context context, List<SuperMember> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Replaces the backing list reference and redraws. Passing null shows an empty list.
	 */
	public void nofity(List<SuperMember> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(SKOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder vh;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.item_rec_user, null);
			vh = new ViewHolder();
			vh.head = (ImageView) itemView.findViewById(R.id.item_rec_user_head);
			vh.nick = (TextView) itemView.findViewById(R.id.item_rec_user_nick);
			vh.desc = (TextView) itemView.findViewById(R.id.item_rec_user_desc);
			vh.btAttention = (TextView) itemView.findViewById(R.id.btAttention);
			itemView.setTag(vh);
		} else {
			vh = (ViewHolder) itemView.getTag();
		}
		// The row is captured so the click callback can report the row it was bound for.
		final View rootView = itemView;

		SuperMember item = data.get(position);
		Member member = item.member;
		// When member is null, the avatar, nick and slogan are not set. A recycled row then keeps
		// whatever those views showed before.
		if (member != null) {
			ImageLoaderUtil.displaySrcImageView(vh.head, member.head, R.drawable.icon_def_head);
			vh.nick.setText(member.nick);
			vh.desc.setText(member.solgan);
		}
		vh.btAttention.setBackgroundResource(item.isAttention == 1 ? R.drawable.focused_small_icon
				: R.drawable.focus_small_icon);
		// A new listener is set on every bind, so the captured position matches the row's current
		// item after recycling. mOnItemClickListener is read at click time, so a listener set
		// after binding still takes effect.
		vh.btAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(InitRecUserAdapter.this, rootView, v, position, -1L);
				}
			}
		});
		return itemView;
	}

	class ViewHolder {
		ImageView head;
		TextView nick;
		TextView desc;
		TextView btAttention;
	}
}
