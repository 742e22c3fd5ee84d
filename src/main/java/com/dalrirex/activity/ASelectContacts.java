/*
 * Shows the phone's contacts in a pull-to-refresh list, lets the user pick entries, and stores the
 * picked ones in the static BaseConf.mListHashmap before closing. A refresh loads contacts through
 * MyContacts, and its handler replaces the adapter data. Tapping a row, select-all and invert each
 * edit the adapter's list of selected row indices, then update the count on the done button. Done
 * copies those rows out.
 */
package com.dalrirex.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.ada.AdapterContacts;
import com.dalrirex.tools.MyContacts;
import com.dalrirex.view.xlistview.XListView;
import com.dalrirex.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ASelectContacts extends BaseActivity implements OnClickListener {

	private XListView listview;
	private AdapterContacts mAda;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_display_invite_contacts;
		mPageTitle = "手机通讯录";
	}

	@Override
	protected void initView() {
		listview = (XListView) findViewById(R.id.listview_x);
		mAda = new AdapterContacts(this, listview, findViewById(R.id.root));
		listview.setAdapter(mAda);
		listview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				new MyContacts().getData(act, new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						// The handler casts msg.obj to a list of maps, which is the adapter's data
						// type.
						mAda.setData((List<HashMap<String, Object>>) msg.obj);
						listview.refreshBothStop();
						super.handleMessage(msg);
					}
				});
			}

			@Override
			public void onLoadMore() {

			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position 0 is the list header
				if (position != 0) {
					// The header shifts positions by one, so tapping position 3 toggles data row
					// 2.
					int index = position - 1;
					boolean is = mAda.mSelected.contains(index);
					if (is) {
						// The Integer cast makes remove() drop the value rather than the element
						// at that index. With selected [3, 0], removing 0 leaves [3], while
						// remove(0) would have dropped the 3.
						mAda.mSelected.remove((Integer) index);
					} else {
						mAda.mSelected.add(index);
					}
					aq.id(R.id.btn_ok).text("完成(" + mAda.mSelected.size() + ")");
					mAda.notifyDataSetChanged();
				}
			}
		});
		aq.id(R.id.btn_chkall).clicked(this);
		aq.id(R.id.btn_rechk).clicked(this);
		aq.id(R.id.btn_ok).clicked(this);

		listview.refreshHeader();
	}

	private void ok() {
		List<HashMap<String, Object>> al = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mAda.mSelected.size(); i++) {
			// Rows come out in the order they were selected, not in list order.
			al.add(mAda.mData.get(mAda.mSelected.get(i)));
		}
		BaseConf.mListHashmap = al;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chkall:
			mAda.mSelected.clear();
			for (int i = 0; i < mAda.mData.size(); i++) {
				mAda.mSelected.add(i);
			}
			mAda.notifyDataSetChanged();
			aq.id(R.id.btn_ok).text("完成(" + mAda.mSelected.size() + ")");
			break;
		case R.id.btn_rechk:
			// Invert builds the complement. With 4 rows and [1, 3] selected, the new list is [0,
			// 2], and it replaces the adapter's list object.
			List<Integer> l = new ArrayList<Integer>();
			for (int i = 0; i < mAda.mData.size(); i++) {
				if (!mAda.mSelected.contains(i)) {
					l.add(i);
				}
			}
			mAda.mSelected.clear();
			mAda.mSelected = l;
			mAda.notifyDataSetChanged();
			aq.id(R.id.btn_ok).text("完成(" + mAda.mSelected.size() + ")");
			break;
		case R.id.btn_ok:
			ok();
			break;
		default:
			break;
		}

	}
}
