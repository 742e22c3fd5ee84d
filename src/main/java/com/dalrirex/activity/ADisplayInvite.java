/*
 * Shows one invitation's details in a single fragment with the tab strip hidden; the header back
 * button closes the page and the add button opens AAddInvite with a transition.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.view.View;

import com.dalrirex.BaseFragment;
import com.dalrirex.BaseFragmentActivity;
import com.dalrirex.R;
import com.dalrirex.fragment.FrDisplayInvite;
import com.dalrirex.tools.Utils;

public class ADisplayInvite extends BaseFragmentActivity implements
		View.OnClickListener {

	private int mInviteid = 0;

	@Override
	protected void setAll() {
		// Falls back to 0 when the intent has no "inviteid" extra; the fragment receives this id
		// and the activity.
		mInviteid = getIntent().getIntExtra("inviteid", 0);
		mSetFragments = new BaseFragment[] { new FrDisplayInvite(mInviteid,
				this) };
		mSetPageTitle = "邀约详情";
		mSetShowHeader = true;
		mSetTabTitle = new String[] { "邀约介绍" };
	}

	@Override
	protected void initView() {
		aq.id(R.id.btn_page_back).visible().clicked(this);
		aq.id(R.id.btn_page_add).visible().clicked(this);
		// Only one fragment exists, so the tab strip is hidden.
		aq.id(mSetTabLayoutId).gone();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_page_back:
			finish();
			break;
		case R.id.btn_page_add:
			intent = new Intent(act, AAddInvite.class);
			break;
		default:
			break;
		}

		// Only the add button sets an intent, so back and unknown ids start nothing here.
		if (intent != null) {
			startActivity(intent);
			Utils.setOverridePendingTransition(this);
		}
	}
}
