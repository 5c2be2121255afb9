/*
 * Builds the invite-code popup's content: it inflates pop_invite_code and fills it with the
 * current user's real name, slogan, head image and QR code image, all read from
 * UserInfo.getUserInfo() on each getView call, so the popup shows the user data held at that
 * moment.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.util.ImageLoaderUtil;

public class PopwinInviteCode extends PopwinAbstrat {

	public PopwinInviteCode(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		View popView = mInflater.inflate(R.layout.pop_invite_code, null);
		ImageView userImg = (ImageView) popView.findViewById(R.id.img_user_img);
		TextView name = (TextView) popView.findViewById(R.id.user_name);
		TextView sign = (TextView) popView.findViewById(R.id.user_sign);
		ImageView codeImg = (ImageView) popView.findViewById(R.id.img_code);
		name.setText(UserInfo.getUserInfo().getRealname());
		sign.setText(UserInfo.getUserInfo().getSolgan());
		ImageLoaderUtil.displaySrcImageView(userImg, UserInfo.getUserInfo().getHead(), 0);
		ImageLoaderUtil.displaySrcImageView(codeImg, UserInfo.getUserInfo().getQrcode(), 0);
		return popView;
	}
}
