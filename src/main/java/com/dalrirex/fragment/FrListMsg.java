package com.dalrirex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.activity.ATalk;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.model.ModelMsg;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.xlistview.XListView;
import com.dalrirex.vo.VoMsg;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FrListMsg extends BaseFragment {
	private List<VoMsg> mData = new ArrayList<VoMsg>();
	private HashMap<Integer, VoUser> mUser;
	private int mType = 0;// 0:所有消息 1:未读消息

	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrListMsg() {
	}

	public FrListMsg(int type) {
		mType = type;
		Bundle b = new Bundle();
		b.putInt("type", type);
		setArguments(b);
	}

	public void setLayoutid() {
		mLayoutId = R.layout.fr_list_msg;
	}

	protected void initView() {
		// Read back from the arguments so a rebuilt fragment keeps its tab.
		mType = getArguments().getInt("type");
		if (listview == null) {
			_1_initView();
			_2_initListen();
			_3_initData();
		}
	}

	void _1_initView() {
		listview = (XListView) findViewById(R.id.listview_x);
	}

	void _2_initListen() {
		listview.setOnItemClickListener(listener);
	}

	void _3_initData() {

		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			};
		});
		listview.refreshHeader();
	}

	// --------------------MAIN---------------------------------//

	void getData() {
		// 获取缓存数据
		ModelMsg.getInstance().getCacheList();
		
		switch (mType) {
		case 0:
			// mData points at the model's own list, not a copy, so clearing mDataNoRead in
			// onDestroy also empties this list.
			mData = ModelMsg.getInstance().mData;
			break;
		case 1:
			mData = ModelMsg.getInstance().mDataNoRead;
			break;
		default:
			break;
		}

		// 获取用户列表
		List<String> listUser = new ArrayList<String>();
		// Each sender id is collected once, as a string, for a single ModelUser.getRows lookup.
		for (VoMsg vo : mData) {
			if (!listUser.contains(String.valueOf(vo.userid))) {
				listUser.add(String.valueOf(vo.userid));
			}
		}
		ModelUser.getRows(listUser, new Handler() {
			public void handleMessage(Message msg) {
				// Runs after users load: stops both refresh indicators, redraws, then marks all
				// messages read and hides notification 100.
				mUser = (HashMap<Integer, VoUser>) msg.obj;
				listview.refreshBothStop();
				mAda.notifyDataSetChanged();
				
				// 设置为已读
				ModelMsg.getInstance().setAllRead();
				// 通知取消
				new MyNotify(act).hide(100);
				super.handleMessage(msg);
			};
		});

	}

	private MyAdapter mAda;
	private XListView listview;

	// 转到详情
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Position 0 is the header; pos-1 maps the tap back into mData.
			if(pos!=0){
				VoMsg vo = mData.get(pos-1);
				int type = vo.typeid;
				Intent intent = null;
				// typeid 0 opens the share by vo.arg, 1 opens a chat with the sender; any other
				// type does nothing.
				switch (type) {
				case 0:
					intent = new Intent(act,ADisplayShare.class);
					intent.putExtra("shareid", vo.arg);
					break;
				case 1:
					intent = new Intent(act,ATalk.class);
					intent.putExtra("userid", vo.userid);
					break;
				}
				
				if(intent!=null){
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Only the unread tab clears the unread cache; the message counter is reset for both tabs.
		if (mType == 1) {
			ModelMsg.getInstance().mDataNoRead.clear();
		}
		CodeNotifyNum.mMsg = 0;
		CodeNotifyNum.setMsg();
		super.onDestroy();
	}

	// -------------------------------Adapter--------------------------------//

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Stays 0 until the user map arrives, so setView never reads a null mUser.
			return mUser == null ? 0 : mData.size();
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
		public View getView(int position, View vv, ViewGroup parent) {
			ViewHolder hh = null;
			if (vv == null) {
				vv = Utils.incView(aq.getContext(), R.layout.listview_user);
				hh = new ViewHolder();
				hh.userface = (ImageView) vv.findViewById(R.id.img_userface);
				hh.showname = (TextView) vv.findViewById(R.id.tv_showname);
				hh.sex = (TextView) vv.findViewById(R.id.tv_sex);
				hh.lv = (TextView) vv.findViewById(R.id.tv_userlv);
				hh.content = (EmoticonsTextView) vv.findViewById(R.id.tv_content);
				hh.time = (TextView) vv.findViewById(R.id.tv_time);
				vv.setTag(hh);
			} else {
				hh = (ViewHolder) vv.getTag();
			}

			setView(hh, position);
			return vv;
		}

		void setView(ViewHolder hh, int pos) {
			VoMsg vo = mData.get(pos);
			// Every message's userid must be a key in mUser, or user is null here.
			VoUser user = mUser.get(vo.userid);
			
			ImageOptions io = new ImageOptions();
			io.round = 10;
			
			aq.id(hh.userface).image(Utils.getPhotoUrl(user.pic), io).tag(user.id);
			hh.showname.setText(user.showname);
			hh.showname.setTag(user.id);
			Utils.setUserSexAge(user.sex, user.age, hh.sex);
			Utils.setUserLv(user.ex, hh.lv);
			
			hh.content.setText(vo.content);
			String datediff = MyDate.getInstance().diff(vo.createtime);
			hh.time.setText(datediff);
		}
	}

	class ViewHolder {
		ImageView userface;
		TextView showname;
		TextView sex;
		TextView lv;
		EmoticonsTextView content;
		TextView time;
	}
}
