/*
 * Shows one invitation's details. It fetches the invitation by id, fills in the header, a grid of
 * joined users' avatars and a list of replies, and lets the user join or cancel, reply, or invite
 * phone contacts by SMS. initView must set up the views, then wire the listeners, then request the
 * data, because the later steps use views found in _1_view. Server answers arrive as HashMaps on
 * Handlers. setData stores them in mData, mDataJoin and mDataBack, which the join and reply
 * handlers later update and redraw from. Contacts picked for inviting come back through the shared
 * BaseConf.mListHashmap, which onResume reads.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayInvite;
import com.dalrirex.activity.ASelectContacts;
import com.dalrirex.activity.ASendSms;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.model.ModelUser;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyMessageEditor;
import com.dalrirex.view.MyRelativeLayout;
import com.dalrirex.view.message.EmoticonsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 邀约的详情
 */
public class FrDisplayInvite extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private int mInviteid=0;// 邀约的id
	/**
	 * Sent as backtouserid with every reply; nothing in this class changes it from 0.
	 */
	private int mBackToUserid=0;// 邀约回复给某个人

	private HashMap<String, Object> mData;
	/**
	 * mDataJoin and mDataBack are replaced by the server's lists in setData, so these empty lists
	 * are only used before the response arrives.
	 */
	private List<HashMap<String, Object>> mDataBack = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> mDataJoin = new ArrayList<HashMap<String, Object>>();

	private MyMessageEditor mEditor;
	private LinearLayout mListviewJoin, mListviewBack;
	private MyRelativeLayout mRoot;
	/**
	 * Number of avatars per row, using integer division; for example, a BaseConf.w of 720 gives 7
	 * avatars per row.
	 */
	private int mJoinLines = BaseConf.w / 100;
	/**
	 * Host activity, used to close the page when the invitation no longer exists.
	 */
	private ADisplayInvite mFr;// 所在的Activity
	
	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrDisplayInvite() {
	}

	/**
	 * Storing the id in the arguments lets initView recover it even when the system rebuilt the
	 * fragment through the no-argument constructor.
	 */
	public FrDisplayInvite(int inviteid, ADisplayInvite aDisplayInvite) {
		this.mInviteid=inviteid;
		this.mFr=aDisplayInvite;
		Bundle b = new Bundle();
		b.putInt("inviteid", inviteid);
		setArguments(b);
	}
	
	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.fr_display_invite;
	}

	@Override
	protected void initView() {
		// Reading the arguments rather than the field works for both constructors; the cast
		// requires the host activity to be an ADisplayInvite.
		mInviteid = getArguments().getInt("inviteid");
		mFr = (ADisplayInvite) getActivity();
		_1_view();
		_2_listen();
		_3_data();
	}

	@SuppressWarnings("deprecation")
	private void _1_view() {
		mListviewJoin = (LinearLayout) findViewById(R.id.view_joinlist);
		mListviewBack = (LinearLayout) findViewById(R.id.view_backlist);
		mRoot = (MyRelativeLayout) findViewById(R.id.view_myroot);

		// 隐藏localButton
		findViewById(R.id.view_back).findViewById(R.id.listview_x).setVisibility(View.GONE);

		v.setVisibility(View.GONE);// 需要加载完信息之后,才显示出来

		aq.id((View) findViewById(R.id.view_backview)).visible();
		// The editor stays hidden until btn_back is pressed; its send button is handled by
		// onBtnSendClick.
		mEditor = new MyMessageEditor(v.getContext());
		mEditor.init(v);
		mEditor.setCanPlus(false);// true为有加加按钮
		mEditor.setCanVoice(false);// true为有语音按钮
		mEditor.setOnBtnSendClick(onBtnSendClick);
		mEditor.hideEditor();
	}


	private void _2_listen() {
		aq.id(findViewById(R.id.btn_join)).clicked(this);
		aq.id(findViewById(R.id.btn_invite)).clicked(this);
		aq.id(findViewById(R.id.btn_back)).clicked(this);
		// Hiding the keyboard also hides the editor, so the editor is only on screen while typing.
		mRoot.setOnKeyboardStateChangedListener(onKeyboardStateChangedListener);
	}

	// 处理页面的数据
	private void _3_data() {
		getData();
	}

	private void getData() {
		// The loading indicator is dismissed at the end of setInfo, or in setData's
		// missing-invitation branch.
		Msg.loading("正在加载数据，请稍等..");

		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("inviteid", mInviteid);

		// The Handler is created here on the UI thread, so handleMessage runs there and may touch
		// views directly.
		MainService.getInstance().newTask(CodeUrl.DISPLAY_INVITE, hm, new Handler() {
			public void handleMessage(android.os.Message msg) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				setData(hm);
				super.handleMessage(msg);
			};
		});

	}

	@SuppressWarnings("unchecked")
	private void setData(HashMap<String, Object> hm) {
		// A response with no title means the invitation is missing; the page closes and returns
		// before any other field is read.
		if(hm.get("title")==null){
			// 不存在的Inviteid
			Msg.show("该内容已不存在！");
			Msg.dismissLoading();
			mFr.finish();
			return;
		}
		
		this.mData = hm;
		// The response must carry "join" and "back" lists, because setJoinList and setBackList
		// call size() on them.
		this.mDataJoin = (List<HashMap<String, Object>>) hm.get("join");
		this.mDataBack = (List<HashMap<String, Object>>) hm.get("back");

		setInfo();
		setJoinList();
		setBackList();
	}

	private void setInfo() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> user = (HashMap<String, Object>) mData.get("user");

		// Every field is read with toString(), so each key used here must be present in the
		// response and in its nested "user" map.
		aq.id(findViewById(R.id.tv_title)).text(mData.get("title").toString());
		aq.id(findViewById(R.id.tv_users)).text("预计人数：" + mData.get("users").toString() + "人");
		aq.id(findViewById(R.id.tv_playtime)).text(
				"出玩时间：" + MyDate.getInstanceDateTime().long2str(mData.get("playTime").toString()));
		aq.id(findViewById(R.id.tv_addr)).text("出玩地点：【" + mData.get("city").toString() + "】" + mData.get("addr").toString());
		aq.id(findViewById(R.id.tv_content)).text(mData.get("content").toString());

		// 用户头像
		ImageOptions io = new ImageOptions();
		io.round = 10;
		aq.id(findViewById(R.id.img_userface)).image(Utils.getPhotoUrl(user.get("pic").toString()), io)
				.tag(user.get("id").toString()).clicked(this);

		aq.id(findViewById(R.id.tv_showname)).text(user.get("showname").toString()).tag(user.get("id").toString())
				.clicked(this);
		// sex is cast straight to Integer, while age and ex are parsed from their string forms.
		Utils.setUserSexAge((Integer) user.get("sex"), Integer.valueOf(user.get("age").toString()),
				(TextView) findViewById(R.id.tv_sex));
		Utils.setUserLv(Integer.valueOf(user.get("ex").toString()), (TextView) findViewById(R.id.tv_userlv));

		String datediff = MyDate.getInstance().diff(mData.get("createtime").toString());
		aq.id(findViewById(R.id.tv_time)).text(datediff);

		// 如果内容为0人，就是不限定人数
		if (mData.get("users").toString().equals("0")) {
			aq.id(findViewById(R.id.tv_users)).gone();
		}

		// 如果图片不为空，就设置，如果为空，就隐藏
		if (mData.get("pic").toString().equals("")) {
			aq.id(findViewById(R.id.img_banner)).gone();
		} else {
			aq.id(findViewById(R.id.img_banner)).image(Utils.getPhotoUrl(mData.get("pic").toString(), 500, 500));
		}
		// 按钮
		if (!mData.get("isJoin").toString().equals("0")) {
			aq.id(findViewById(R.id.btn_join)).text("取消报名");
		}

		// The page becomes visible only once every field above has been filled.
		v.setVisibility(View.VISIBLE);// 显示出来
		Msg.dismissLoading();
	}

	/**
	 * 头像列表的处理
	 */
	private void setJoinList() {
		// This method only appends, so callers clear mListviewJoin before rebuilding it.
		LinearLayout item = null;
		for (int i = 0; i < mDataJoin.size(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> user = (HashMap<String, Object>) mDataJoin.get(i).get("user");
			String url = Utils.getPhotoUrl(user.get("pic").toString(), 100, 100);
			ImageOptions io = new ImageOptions();
			io.round = 10;

			ImageView userface = new ImageView(act);
			// 设置默认的头像背景样式
			userface.setBackgroundResource(R.drawable.userface);
			// The size is given in pixels, not density-independent units.
			userface.setLayoutParams(new ViewGroup.LayoutParams(90, 90));
			userface.setPadding(5, 5, 5, 5);// 内边框
			userface.setOnClickListener(this);
			// Reusing the img_userface id sends these clicks through the same onClick case as the
			// header avatar, which opens the user whose id is in the tag.
			userface.setId(R.id.img_userface);
			userface.setTag(user.get("id").toString());

			aq.id(userface).image(url, io);

			// A new row starts when the current row's child count is a multiple of mJoinLines.
			// With 7 per row, avatars 1 to 7 fill the first row; at the eighth, the count is 7 and
			// 7 % 7 == 0, so a second row starts. For the first avatar, item is null and count
			// stays 0, which also opens a row.
			int count = 0;
			if (item != null)
				count = item.getChildCount();
			if (count % mJoinLines == 0) {// 如果展示的数量到了最后一个,重新加载
				item = new LinearLayout(act);
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				item.setOrientation(LinearLayout.HORIZONTAL);
				mListviewJoin.addView(item);
			}
			item.addView(userface);
		}
	}

	/**
	 * 回复列表的处理，
	 * 不需要返回哪些条数的回复
	 */
	private void setBackList() {
		// Replies are shown in list order, so entries inserted at index 0 appear at the top.
		for (int i = 0; i < mDataBack.size(); i++) {
			// 创建一个白色背景的容器，来装载内容
			LinearLayout box = new LinearLayout(act);
			box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			box.setOrientation(LinearLayout.VERTICAL);
			// 想里面加载模板
			LinearLayout item = (LinearLayout) Utils.incView(act, R.layout.listview_share_back);
			box.addView(item);

			item.setBackgroundColor(Color.WHITE);
			mListviewBack.addView(box);

			// 在下面再加一个1px的分隔线
			View sp = new View(act);
			sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
			sp.setBackgroundColor(0x20000000);
			box.addView(sp);

			setBackItemData(item, i);
		}
	}

	/**
	 * 回复列表内容的处理
	 */
	@SuppressWarnings("unchecked")
	private void setBackItemData(LinearLayout item, int pos) {
		// touser is filled only for replies aimed at another user; otherwise the empty map is left
		// unread.
		HashMap<String, Object> hm = mDataBack.get(pos);
		HashMap<String, Object> user = (HashMap<String, Object>) hm.get("user");
		HashMap<String, Object> touser = new HashMap<String, Object>();
		if (!hm.get("backtouserid").equals("0"))
			touser = (HashMap<String, Object>) hm.get("touser");

		// 获取控件
		ImageView userface = (ImageView) item.findViewById(R.id.img_userface);
		ImageView good = (ImageView) item.findViewById(R.id.img_good);
		TextView showname = (TextView) item.findViewById(R.id.tv_showname);
		TextView showname2 = (TextView) item.findViewById(R.id.tv_showname2);
		TextView usertouser = (TextView) item.findViewById(R.id.tv_usertouser);
		TextView time = (TextView) item.findViewById(R.id.tv_time);
		EmoticonsTextView content = (EmoticonsTextView) item.findViewById(R.id.tv_content);

		// 数据设置
		ImageOptions io = new ImageOptions();
		io.round = 10;
		aq.id(userface).image(Utils.getPhotoUrl(user.get("pic").toString()), io).tag(user.get("id").toString())
				.clicked(this);
		// This edits the template avatar's existing layout params in place, shrinking it to 80x80
		// pixels.
		ViewGroup.LayoutParams lp = userface.getLayoutParams();
		lp.width = 80;
		lp.height = 80;
		showname.setText(user.get("showname").toString());
		showname.setTag(user.get("id").toString());
		showname.setOnClickListener(this);
		// "0" marks a reply to the invitation itself, so the "to" label and the second name are
		// hidden.
		if (hm.get("backtouserid").toString().equals("0")) {
			usertouser.setVisibility(View.GONE);
			showname2.setVisibility(View.GONE);
		} else {
			usertouser.setVisibility(View.VISIBLE);
			showname2.setVisibility(View.VISIBLE);
			showname2.setText(touser.get("showname").toString());
			showname2.setTag(touser.get("id").toString());
			showname2.setOnClickListener(this);
		}
		String datediff = MyDate.getInstance().diff(hm.get("createtime").toString());
		time.setText(datediff);

		content.setText(hm.get("content").toString());
		content.setVisibility(View.VISIBLE);
		// The like icon is always hidden in this list.
		good.setVisibility(View.GONE);
	}

	// 处理报名的请求
	private void join() {
		// The button stays disabled until the response arrives, which blocks repeated taps; both
		// branches below re-enable it.
		aq.id(findViewById(R.id.btn_join)).text("处理中..").enabled(false);

		MainService.getInstance().newTask(CodeUrl.ADD_INVITE_JOIN,
				Utils.getHashMap("inviteid", mInviteid), new Handler() {
					public void handleMessage(android.os.Message msg) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
						// 按钮
						if (!hm.get("isJoin").toString().equals("0")) {
							aq.id(findViewById(R.id.btn_join)).text("马上报名").enabled(true);
							// 在报名列表中删除该id
							List<HashMap<String, Object>> t = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < mDataJoin.size(); i++) {
								if (!mDataJoin.get(i).get("userid").toString().equals(BaseConf.userid + ""))
									t.add(mDataJoin.get(i));
							}
							mDataJoin = t;
							Msg.show("已取消报名！");
						} else {
							aq.id(findViewById(R.id.btn_join)).text("取消报名").enabled(true);
							// 将当前用户，插入第一个
							mDataJoin.add(0, hm);
							Msg.show("报名成功！");
						}

						// The grid is cleared before being rebuilt, because setJoinList only
						// appends.
						mListviewJoin.removeAllViews();
						setJoinList();
						super.handleMessage(msg);
					};
				});

	}

	// 处理邀约的请求，会通过发短信的方式
	private void invite() {
		new MyAlertDialog(act).showComfirm("本操作需要您从手机联系人选择进行邀约。\n确定打开联系人选择界面吗？", new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 确定点击
				Intent intent = new Intent(act, ASelectContacts.class);
				// Request code 112 is not checked anywhere in this class.
				startActivityForResult(intent, 112);// 结果会通过onResume来处理
				super.handleMessage(msg);
			};
		});
	}

	@Override
	public void onClick(View v) {
		// For the avatar and name cases, the view's tag holds the user id string set by setInfo,
		// setJoinList or setBackItemData.
		switch (v.getId()) {
		case R.id.btn_invite:
			invite();
			break;
		//点击底下的头像消息展示
		case R.id.img_userface:
		case R.id.tv_showname:
		case R.id.tv_showname2:
			ModelUser.viewPage(Integer.valueOf(v.getTag().toString()));
			break;
		case R.id.btn_join:
			join();
			break;
		case R.id.btn_back:
			// The editor is shown first, then the keyboard; the keyboard listener hides the editor
			// again once the keyboard closes.
			mEditor.showEditor();
			mEditor.setKeyBoardShow();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// pos indexes mDataJoin directly, so it must match the list's order.
		int userid = Integer.valueOf(mDataJoin.get(pos).get("userid").toString());
		ModelUser.viewPage(userid);
	}

	// //处理发消息的操作
	Handler onBtnSendClick = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Text is read from the editor's public field; an empty string sends nothing and keeps
			// the keyboard open for typing.
			String content = mEditor.mEetTextDitorEditer.getText().toString();

			if (content.equals("")) {
				Msg.show("您还是说点什么吧！");
				mEditor.setKeyBoardShow();
			} else {
				mEditor.setKeyBoardHide();
				// The send button stays disabled until the response handler restores its label and
				// enables it.
				mEditor.mBtnTextDitorSend.setText("发送中");
				mEditor.mBtnTextDitorSend.setEnabled(false);

				MainService.getInstance().newTask(CodeUrl.ADD_INVITE_BACK,
						Utils.getHashMap("inviteid,content,backtouserid", mInviteid, content, mBackToUserid),
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
								Msg.show("回复成功！");
								mEditor.mEetTextDitorEditer.setText("");
								mEditor.mBtnTextDitorSend.setText("发送");
								mEditor.mBtnTextDitorSend.setEnabled(true);
								// The reply from the response goes first, so it must contain every
								// key that setBackItemData reads.
								mDataBack.add(0, hm);
								mListviewBack.removeAllViews();// 先清空，再重新设置
								setBackList();
							};
						});
			}

		};
	};

	// 自定义键盘检测改变的函数
	MyRelativeLayout.IOnKeyboardStateChangedListener onKeyboardStateChangedListener = new MyRelativeLayout.IOnKeyboardStateChangedListener() {
		@Override
		public void onKeyboardStateChanged(int state) {
			// Only the hide state is handled; the editor is shown explicitly from btn_back.
			switch (state) {
			case MyRelativeLayout.KEYBOARD_STATE_HIDE:// 键盘隐藏
				mEditor.hideEditor();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// 从选择联系人界面返回的结果
		if (BaseConf.mListHashmap.size() > 0) {
			String[] mobiles = new String[BaseConf.mListHashmap.size()];
			String[] nicknames = new String[BaseConf.mListHashmap.size()];

			// The two arrays are parallel: nicknames[i] belongs to mobiles[i], and each entry
			// needs both "mobile" and "name".
			for (int i = 0; i < mobiles.length; i++) {
				mobiles[i] = BaseConf.mListHashmap.get(i).get("mobile").toString();
				nicknames[i] = BaseConf.mListHashmap.get(i).get("name").toString();
			}

			// 发送短信
			sendSms(mobiles, nicknames, "我想参加一个活动，你看看你感兴趣不。\nhttp://invite.example?vid=" + mInviteid);

		}

		super.onResume();
	}

	//发送短信到
	private void sendSms(String[] mobiles, String[] nicknames, String content) {
		// The arrays and the text are passed to ASendSms under the extras "mobiles", "nicknames"
		// and "content".
		Intent intent = new Intent(act, ASendSms.class);
		intent.putExtra("mobiles", mobiles);
		intent.putExtra("nicknames", nicknames);
		intent.putExtra("content", content);
		startActivity(intent);
	}
}
