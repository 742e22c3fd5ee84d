/*
 * Lists the phone's contacts, grouped under letter headers, and gives each one a follow button or
 * an SMS invite button. MyContacts loads the contacts asynchronously. setData then sends all their
 * mobile numbers in one LIST_USER_FAVTYPE request and merges the returned id, nickname and favType
 * into the contact maps whose number matches. Rows that received a favType get a follow button
 * labelled by follow state; the others get an invite button that opens ASendSms. Per-row progress
 * is stored in the same maps under isFav and isSms, and setView reads it on every bind, so
 * changing a map and calling notifyDataSetChanged is how a row's button gets updated.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ASendSms;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyContacts;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MyLetter;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrMyContacts extends BaseFragment {
	/**
	 * The adapter is also the click listener for both buttons on every row. It finds the row
	 * through the position stored in the clicked button's tag.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener {

		public List<Integer> mSelected = new ArrayList<Integer>();

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle. Its child views are
			// cached in a ViewHolder tag so later binds skip the lookups.
			if (convertView == null) {
				convertView = Utils.incView(c, R.layout.listview_contacts);
				holder = new ViewHolder();
				holder.userface = (ImageView) convertView
						.findViewById(R.id.img_userface);

				holder.showname = (TextView) convertView
						.findViewById(R.id.tv_showname);
				holder.mobile = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
				holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
				holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
				holder.box = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setView(holder, position);
			return convertView;
		}

		private void setView(final ViewHolder holder, int position) {
			final HashMap<String, Object> item = mData.get(position);
			// Both buttons are hidden first because a recycled view keeps the previous row's
			// visibility and labels. Each branch below then shows only the button this row needs.
			holder.btn1.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.GONE);
			// The current position is written to the tags on every bind, so a recycled button
			// reports the row it now shows, not the one it was inflated for.
			holder.btn1.setTag(position);
			holder.btn2.setTag(position);
			holder.btn1.setOnClickListener(this);
			holder.btn2.setOnClickListener(this);
			// Only contacts matched to a user in setData carry favType, so this branch separates
			// known users from contacts who can be invited.
			if (item.get("favType") != null) {
				// favType0未关注 --已未关注
				// favType1关注 --已关注
				// favType2对方关注 --未关注
				// favType3双方关注 --双方关注
				int favType = -1;
				// A missing or non-numeric favType leaves favType at -1. No case matches -1, so
				// btn1 stays hidden for that row.
				try {
					favType = Integer.valueOf(item.get("favType").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cases 0 and 2 leave the button enabled so the user can follow. Cases 1 and 3
				// show a disabled label, because the follow already exists.
				switch (favType) {
				case 0:
					setBtn(holder.btn1, "关注", true, true);
					break;
				case 1:
					setBtn(holder.btn1, "已关注", false, true);
					break;
				case 2:
					setBtn(holder.btn1, "关注(对方已关注)", true, true);

					break;
				case 3:
					setBtn(holder.btn1, "双方已关注", false, true);

					break;
				}
			} else {
				// 发送增进虾友信息邀请
				setBtn(holder.btn2, "邀请加入虾游", true, true);

			}
			// This check comes after the favType switch, so request progress wins over the server
			// state. "1" is written when a follow is sent and "2" when its response arrives; both
			// show a disabled btn1.
			if (item.get("isFav") != null) {
				if (item.get("isFav").toString().equals("1")) {
					setBtn(holder.btn1, "处理中..", false, true);

				} else if (item.get("isFav").toString().equals("2")) {
					setBtn(holder.btn1, "已关注", false, true);

				}

			}
			// When present, isSms overrides btn2's invite label in the same way: "1" and "2" each
			// show a disabled button.
			if (item.get("isSms") != null) {
				if (item.get("isSms").toString().equals("1")) {
					setBtn(holder.btn2, "发送中..", false, true);

				} else if (item.get("isSms").toString().equals("2")) {
					setBtn(holder.btn2, "已发送", false, true);

				}

			}

			holder.showname.setText(item.get("name").toString());
			holder.mobile.setText(item.get("mobile").toString());
			holder.userface.setImageBitmap((Bitmap) item.get("pic"));
			holder.chk.setVisibility(View.GONE);

			// 首字母分组
			String currentStr = item.get("py").toString();
			// The first row compares against a single space, so it always gets a header unless its
			// py is a space. Only adjacent rows are compared. For example, py values A, A, B put
			// headers on rows 0 and 2 only.
			String previewStr = " ";
			if (position > 0) {
				previewStr = mData.get(position - 1).get("py").toString();
			}

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}

		/**
		 * Buttons are also reconfigured by a later call in the same bind, so the last setBtn call
		 * for a button sets what it shows.
		 */
		private void setBtn(Button btn, String value, boolean enabled,
				boolean visible) {
			btn.setText(value);
			btn.setEnabled(enabled);
			btn.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		// 增进信息-------------------------------
		@Override
		public void onClick(View view) {

			int position = (Integer) view.getTag();
			HashMap<String, Object> item = mData.get(position);
			// The same favType test as in setView decides the action, so the follow and invite
			// buttons reach the matching handler.
			if (item.get("favType") != null) {// 关注
				addFav(item.get("id").toString(), position);
			} else {// 发短信
				sendSms(item, position);
			}
		}

		/**
		 * isFav is set to "1" and the list redrawn before the request, so the button is disabled
		 * at once and cannot be pressed twice. The response handler writes "2" whatever the
		 * message holds, and uses the position captured at click time.
		 */
		private void addFav(String userid, final int position) {
			mData.get(position).put("isFav", "1");
			notifyDataSetChanged();
			MainService.getInstance().newTask(CodeUrl.ADD_USER_FAV, Utils.getHashMap("userid", userid), 
					new Handler(){
				public void handleMessage(android.os.Message msg) {
						mData.get(position).put("isFav", "2");
						notifyDataSetChanged();
						super.handleMessage(msg);
					}
				}
						);

		}

		/**
		 * Passes one-element arrays of number and name, and the invite text, to ASendSms. Request
		 * code 1 is what onActivityResult tests for.
		 */
		private void sendSms(HashMap<String, Object> item, final int position) {
			Intent it = new Intent(act, ASendSms.class);
			it.putExtra("mobiles", new String[] { item.get("mobile").toString() });
			it.putExtra("nicknames", new String[] { item.get("name").toString() });
			it.putExtra("content", "我正在玩安卓的APP[虾游]，你看看你感兴趣不！\n" +
					"http://app.example");
			startActivityForResult(it, 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is tested, here against the 1 used by sendSms; resultCode and data
		// are not read.
		if (requestCode==1) {
			Msg.show("ok");
		}else {
			Msg.show("nook");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class ViewHolder {
		TextView showname, mobile, alpha;
		View box;
		CheckBox chk;
		ImageView userface;
		Button btn1, btn2;
	}

	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private MyAdapter mAda;
	private XListView listview;

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.a_display_invite_contacts;
	}

	@Override
	protected void initView() {
		// The listview field is set only by _1_view, so setup runs once per instance even if
		// initView is called again.
		if (listview == null) {
			_1_view();
			_2_listen();
			_3_data();
		}
	}

	// views------
	private void _1_view() {
		// Hides the page header and action bar that come with this layout, leaving just the list.
		aq.id(v.findViewById(R.id.view_page_header)).gone();
		aq.id(v.findViewById(R.id.view_actions)).gone();
		listview = (XListView) findViewById(R.id.listview_x);

	}

	// 监听--------------
	private void _2_listen() {
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

				// Refresh and load-more both reload the whole address book and replace mData, so
				// nothing is paged or appended.
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	// 数据--------------------------------------------------------------
	private void _3_data() {
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		listview.refreshHeader();

	}

	// 加载通讯录数据------------------------------------------------------
	private void getData() {
		new MyContacts().getData(act, new Handler() {
			public void handleMessage(android.os.Message msg) {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> contacts = (List<HashMap<String, Object>>) msg.obj;
				setData(contacts);
				super.handleMessage(msg);
			};
		});
	}

	private void setData(List<HashMap<String, Object>> contacts) {
		// The adapter reads the mData field, so this list is what the next notifyDataSetChanged
		// draws. The letter index is built on the same list object.
		mData = contacts;
		new MyLetter().init(v, listview, mData, 0, 0, true);
		// 加载虾友id---------------------

		// 获得手机号码,去请求用户信息接口
		String mobiles = "";
		for (int i = 0; i < mData.size(); i++) {
			mobiles += "," + mData.get(i).get("mobile").toString();
		}
		if (mobiles.equals("")) {
			Msg.show("没有加载到通讯录联系人!");
			mAda.notifyDataSetChanged();
			listview.refreshBothStop();
		} else {
			mobiles = mobiles.substring(1);
			MainService.getInstance().newTask(CodeUrl.LIST_USER_FAVTYPE,
					Utils.getHashMap("mobiles", mobiles), new Handler() {
						@SuppressWarnings("unchecked")
						public void handleMessage(Message msg) {
							List<HashMap<String, Object>> userList = (List<HashMap<String, Object>>) msg.obj;
							// Each returned user is checked against every contact, so all contacts
							// sharing that number are merged. Contacts with no matching user keep
							// no favType and show the invite button.
							for (HashMap<String, Object> user : userList) {
								for (int i = 0; i < mData.size(); i++) {
									String mobile = user.get("mobile")
											.toString();
									if (mData.get(i).get("mobile").toString()
											.equals(mobile)) {
										mData.get(i).put("mobile", mobile);
										mData.get(i).put("nickname",
												user.get("nickname").toString());
										mData.get(i).put("id",
												user.get("id").toString());
										mData.get(i).put("favType",
												user.get("favType").toString());
									}
								}
							}
							// The list redraws and refreshing stops only after the merge, so the
							// buttons appear with their final labels.
							mAda.notifyDataSetChanged();
							listview.refreshBothStop();
							super.handleMessage(msg);
						}
					});
		}
	}
}
