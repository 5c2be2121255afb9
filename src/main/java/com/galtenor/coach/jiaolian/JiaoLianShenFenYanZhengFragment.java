package com.galtenor.coach.jiaolian;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtenor.coach.base.BaseFragment;
import com.galtenor.coach.entity.IdentyEntity;

import java.util.ArrayList;

/**
 * 身份验证 tab of JiaoLianMessageActivity: lists the identity entries of memberDetail's
 * identyList, one row each.
 */
public class JiaoLianShenFenYanZhengFragment extends BaseFragment {
	private ArrayList<IdentyEntity> identyList;

	/** For the framework when it recreates the tab: an empty list. */
	public JiaoLianShenFenYanZhengFragment() {
		this(new ArrayList<IdentyEntity>());
	}

	public JiaoLianShenFenYanZhengFragment(ArrayList<IdentyEntity> identyList) {
		this.identyList = identyList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// IdentyEntity has no fields yet, so a row names its entry by number.
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < identyList.size(); i++) {
			rows.add("认证资料 " + (i + 1));
		}
		ListView lv = new ListView(act);
		lv.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, rows));
		return lv;
	}
}
