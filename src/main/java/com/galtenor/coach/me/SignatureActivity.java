package com.galtenor.coach.me;

import com.galtenor.coach.jiaolian.JiaoLianBaseMessageFragment;

/**
 * 修改签名: edits the "str" extra, saves it as baseInfo.solgan with manageCoach and returns it under
 * "solgan" with result JiaoLianBaseMessageFragment.to_SIGNATURE.
 */
public class SignatureActivity extends NickActivity {

	public SignatureActivity() {
		title = "个性签名";
		field = "solgan";
		result = JiaoLianBaseMessageFragment.to_SIGNATURE;
	}
}
