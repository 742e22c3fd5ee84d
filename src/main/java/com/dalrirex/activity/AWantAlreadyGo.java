/*
 * Hosts two list fragments as tabs; the typeid intent extra picks the starting tab and page title,
 * and a tab click copies that tab's title into the page title.
 */
package com.dalrirex.activity;

import com.androidquery.AQuery;
import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.R;
import com.dalrirex.fragment.FrListWantAlreadyGo;

public class AWantAlreadyGo extends BaseFragmentActivity {

	// 初始显示的tab
	private int mTypeid = 0;

	@Override
	protected void setAll() {
		mTypeid = getIntent().getIntExtra("typeid", 0);
		mSetFragments = new BaseFragment[] {

		new FrListWantAlreadyGo(0), new FrListWantAlreadyGo(1) };

		mSetShowHeader = true;
		mSetTabTitle = new String[] { "大家想去的地方", "大家去过的地方" };

		if (mTypeid == 0) {
			mSetPageTitle = "大家想去的地方";
		} else {
			mSetPageTitle = "大家去过的地方";
		}
	}

	@Override
	public void tabClick(int pos) {
		aq.id(findViewById(R.id.tv_page_title)).text(mSetTabTitle[pos]);
		super.tabClick(pos);
	}

	@Override
	protected void initView() {
		// Only a positive typeid switches tabs here, while any nonzero value already chose the
		// second page title in setAll.
		if (mTypeid > 0) {
			changeTab(mTypeid);
		}
	}
}
