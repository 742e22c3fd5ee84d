/*
 * Shows one record's detail page: the page title, a join or cancel button, a grid of avatars for
 * joined users, and a list of replies. initView reads id and typeid from the arguments, builds the
 * views, attaches listeners, then requests the record through MainService. The response handler
 * calls setData, which assigns mData, mDataUser and mDataBack before setInfo, setJoinList and
 * setBackList render from them. Joining and sending a reply each run their own task, update the
 * matching list, then clear and rebuild that container. onResume turns a non-empty contact
 * selection in BaseConf.mListHashmap into an SMS invite screen.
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

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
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

public class FrDisplayWantAlreadyGo extends BaseFragment implements

View.OnClickListener, AdapterView.OnItemClickListener
{
	private LinearLayout mListviewJoin;
	private LinearLayout mListviewBack;
	private MyRelativeLayout mRoot;
	private MyMessageEditor mEditor;

	private int mId = 0;
	private int mTypeid = 0;
	/**
	 * Sent as backtouserid with every reply. A value of 0 is what setBackItemData treats as a
	 * reply with no target user.
	 */
	private int mBackToUserid = 0;
	/**
	 * setJoinList takes the avatar count modulo this value, so it must be at least 1. For example,
	 * w = 720 gives 7 avatars per row.
	 */
	private int mJoinLines = BaseConf.w / 100; // 每行显示的头像数

	/**
	 * Replies, newest first once a sent reply is inserted. setData replaces this list, and
	 * onBtnSendClick prepends to it.
	 */
	private List<HashMap<String, Object>> mDataBack = new ArrayList<HashMap<String, Object>>();
	/**
	 * Joined entries. Each entry holds a "user" map for its avatar and a "userid" used when
	 * cancelling.
	 */
	private List<HashMap<String, Object>> mDataUser = new ArrayList<HashMap<String, Object>>();

	@Override
	public void setLayoutid()
	{
		mLayoutId = R.layout.fr_display_invite;
	}

	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrDisplayWantAlreadyGo()
	{
	}

	/**
	 * The values also go into the arguments Bundle, because initView rereads them from there. A
	 * recreated instance built with the empty constructor then ends up with the same id and
	 * typeid.
	 */
	public FrDisplayWantAlreadyGo(int id, int typeid)
	{
		mId = id;
		mTypeid = typeid;
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putInt("typeid", typeid);
		setArguments(b);
	}

	@Override
	protected void initView()
	{
		mId = getArguments().getInt("id");
		mTypeid = getArguments().getInt("typeid");
		// The order matters: _2_listen uses mRoot, which _1_view assigns, and rendering later uses
		// the editor that _1_view creates.
		_1_view();
		_2_listen();
		_3_data();
	}

	private void _1_view()
	{
		mListviewJoin = (LinearLayout) findViewById(R.id.view_joinlist);
		mListviewBack = (LinearLayout) findViewById(R.id.view_backlist);
		mRoot = (MyRelativeLayout) findViewById(R.id.view_myroot);

		// 不要下拉与更多
		findViewById(R.id.view_back).findViewById(R.id.listview_x)
				.setVisibility(View.GONE);
		// The whole fragment view stays hidden until setInfo reveals it, once the data has
		// arrived.
		v.setVisibility(View.GONE);
		aq.id(findViewById(R.id.view_backview)).visible();

		// 初始化编辑器
		mEditor = new MyMessageEditor(v.getContext());
		mEditor.init(v);
		mEditor.setCanPlus(false);
		mEditor.setCanVoice(false);
		mEditor.setOnBtnSendClick(onBtnSendClick);
		// The editor starts hidden. Only the btn_back click shows it, and a keyboard-hide event
		// hides it again.
		mEditor.hideEditor();
	}

	private void _2_listen()
	{
		aq.id(findViewById(R.id.btn_join)).clicked(this);
		aq.id(findViewById(R.id.btn_invite)).clicked(this);
		aq.id(findViewById(R.id.btn_back)).clicked(this);
		// Closing the soft keyboard also closes the reply editor.
		mRoot.setOnKeyboardStateChangedListener(onKeyboardStateChangedListener);
	}

	private void _3_data()
	{
		getData();
	}

	private HashMap<String, Object> mData;

	private void getData()
	{
		// The loading indicator is dismissed in setData after rendering.
		Msg.loading("正在加载数据，请稍等..");
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("id", mId);
		// The anonymous Handler binds to the looper of the thread calling getData, so setData runs
		// on that thread.
		MainService.getInstance().newTask(

		CodeUrl.DISPLAY_WANTALREADYGO, hm, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				setData((HashMap<String, Object>) msg.obj);
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * The response map must carry "user", "back", "name" and "isJoin". The lists must be assigned
	 * before the three renderers run, because each renderer reads the fields.
	 */
	private void setData(HashMap<String, Object> hm)
	{
		mData = hm;
		mDataUser = (List<HashMap<String, Object>>) hm.get("user");
		mDataBack = (List<HashMap<String, Object>>) hm.get("back");
		setInfo();
		setJoinList();
		setBackList();
		Msg.dismissLoading();
	}

	/**
	 * Any isJoin other than "0" means the current user has already joined, so the button offers
	 * cancellation instead.
	 */
	private void setInfo()
	{
		// 标题为地点名称（页头在 Activity 里）
		aq.id(act.findViewById(R.id.tv_page_title)).text(mData
				.get("name").toString());
		// 按钮
		if (!mData.get("isJoin").toString().equals("0"))
		{
			aq.id(findViewById(R.id.btn_join)).text("取消报名");
		}
		v.setVisibility(View.VISIBLE);
		Msg.dismissLoading();
	}

	/**
	 * Lays avatars into horizontal rows of mJoinLines and only appends, so callers clear
	 * mListviewJoin first. With mJoinLines = 7 and 9 users, avatar 1 starts a row (item is null,
	 * count 0), avatar 8 sees count 7 % 7 == 0 and starts a second row, giving rows of 7 and 2.
	 */
	private void setJoinList()
	{
		LinearLayout item = null;
		for (int i = 0; i < mDataUser.size(); i++)
		{
			HashMap<String, Object> user = (HashMap<String, Object>) mDataUser
					.get(i).get("user");
			String url = Utils.getPhotoUrl(user.get("pic").toString(), 100, 100);

			ImageOptions io = new ImageOptions();
			io.round = 10;
			ImageView userface = new ImageView(act);
			userface.setBackgroundResource(R.drawable.userface);
			userface.setLayoutParams(new ViewGroup.LayoutParams(90, 90));
			userface.setPadding(5, 5, 5, 5);
			userface.setOnClickListener(this);
			// The shared img_userface id plus the user id tag route a click through onClick to
			// that user's profile page.
			userface.setId(R.id.img_userface);
			userface.setTag(user.get("id").toString());
			aq.id(userface).image(url, io);

			int count = 0;
			if (item != null)
				count = item.getChildCount();
			if (count % mJoinLines == 0)
			{
				item = new LinearLayout(act);
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				item.setOrientation(LinearLayout.HORIZONTAL);
				mListviewJoin.addView(item);
			}
			item.addView(userface);
		}
	}

	/**
	 * Each reply becomes a vertical box holding the inflated reply row and a 1px divider. Rows are
	 * only appended, so callers clear mListviewBack before calling this again.
	 */
	private void setBackList()
	{
		for (int i = 0; i < mDataBack.size(); i++)
		{
			LinearLayout box = new LinearLayout(act);
			box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			box.setOrientation(LinearLayout.VERTICAL);

			LinearLayout item = (LinearLayout) Utils.incView(act,
					R.layout.listview_share_back);
			box.addView(item);

			item.setBackgroundColor(Color.WHITE);
			mListviewBack.addView(box);

			// 分割线
			View sp = new View(act);
			sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			sp.setBackgroundColor(0x20000000);
			box.addView(sp);

			setBackItemData(item, i);
		}
	}

	/**
	 * Fills one reply row from mDataBack at pos.
	 */
	private void setBackItemData(LinearLayout item, int pos)
	{
		HashMap<String, Object> hm = mDataBack.get(pos);
		HashMap<String, Object> user = (HashMap<String, Object>) hm.get("user");
		HashMap<String, Object> touser = new HashMap<String, Object>();
		// touser is only read below when backtouserid's text is not "0". Otherwise the target name
		// and connector are hidden and the empty map is never touched.
		if (!hm.get("backtouserid").equals("0"))
			touser = (HashMap<String, Object>) hm.get("touser");

		ImageView userface = (ImageView) item.findViewById(R.id.img_userface);
		ImageView good = (ImageView) item.findViewById(R.id.img_good);
		TextView showname = (TextView) item.findViewById(R.id.tv_showname);
		TextView showname2 = (TextView) item.findViewById(R.id.tv_showname2);
		TextView usertouser = (TextView) item.findViewById(R.id.tv_usertouser);
		TextView time = (TextView) item.findViewById(R.id.tv_time);
		EmoticonsTextView content = (EmoticonsTextView) item
				.findViewById(R.id.tv_content);

		ImageOptions io = new ImageOptions();
		io.round = 10;
		aq.id(userface).image(
				Utils.getPhotoUrl(user.get("pic").toString()), io).tag(user
				.get("id").toString()).clicked(this);
		// The inflated layout's params are changed in place to 80x80 pixels, so the row's view
		// must already have layout params.
		ViewGroup.LayoutParams lp = userface.getLayoutParams();
		lp.width = 80;
		lp.height = 80;

		showname.setText(user.get("showname").toString());
		showname.setTag(user.get("id").toString());
		showname.setOnClickListener(this);

		if (hm.get("backtouserid").toString().equals("0"))
		{
			usertouser.setVisibility(View.GONE);
			showname2.setVisibility(View.GONE);

		} else
		{
			usertouser.setVisibility(View.VISIBLE);
			showname2.setVisibility(View.VISIBLE);
			showname2.setText(touser.get("showname").toString());
			showname2.setTag(touser.get("id").toString());
			showname2.setOnClickListener(this);
		}

		// createtime is shown as a relative time text, not as the raw value.
		String datediff = MyDate.getInstance().diff(hm.get("createtime")
				.toString());
		time.setText(datediff);

		content.setText(hm.get("content").toString());
		content.setVisibility(View.VISIBLE);
		good.setVisibility(View.GONE);

	}

	/**
	 * The button is disabled with a busy label until the response arrives, which blocks repeat
	 * requests.
	 */
	private void join()
	{
		aq.id(findViewById(R.id.btn_join)).text("处理中..").enabled(false);
		MainService.getInstance().newTask(

		CodeUrl.ADD_INVITE_JOIN,

		Utils.getHashMap("inviteid", mId), new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				// In this response, a non-"0" isJoin is handled as a cancellation. Every entry
				// whose userid text equals BaseConf.userid is removed. Otherwise the response map
				// itself is inserted at the front, so it must carry a "user" map for setJoinList.
				if (!hm.get("isJoin").toString().equals("0"))
				{
					aq.id(findViewById(R.id.btn_join)).text("马上报名")
							.enabled(true);
					List<HashMap<String, Object>> t = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < mDataUser.size(); i++)
					{
						if (!mDataUser.get(i).get("userid").toString()
								.equals(String.valueOf(BaseConf.userid)))
							t.add(mDataUser.get(i));
					}
					mDataUser = t;
					Msg.show("已取消报名！");
				} else
				{
					aq.id(findViewById(R.id.btn_join)).text("取消报名")
							.enabled(true);
					mDataUser.add(0, hm);
					Msg.show("报名成功！");
				}
				// setJoinList only appends rows, so the old avatars have to be removed first.
				mListviewJoin.removeAllViews();

				setJoinList();
				super.handleMessage(msg);
			}
		});
	}

	// 邀请伙伴
	private void invite()
	{
		// Only after the user confirms is the contact picker opened, with request code 112.
		// onResume then reads the picked contacts from BaseConf.mListHashmap.
		new MyAlertDialog(act)
				.showComfirm("本操作需要您从手机联系人选择进行邀约。\n确定打开联系人选择界面吗？",
						new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								Intent intent = new Intent(act,
										ASelectContacts.class);
								startActivityForResult(intent, 112);
								super.handleMessage(msg);
							}
						});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_invite:
			invite();
			break;
		case R.id.img_userface:
		case R.id.tv_showname:
		case R.id.tv_showname2:
			// All three clickable kinds carry the user id as a string tag. Integer.valueOf fails
			// if a tag is not numeric.
			ModelUser.viewPage(Integer.valueOf(v.getTag().toString()));
			break;
		case R.id.btn_join:
			join();
			break;
		case R.id.btn_back:
			// The editor is shown and the keyboard raised together. When the keyboard later hides,
			// onKeyboardStateChangedListener closes the editor.
			mEditor.showEditor();
			mEditor.setKeyBoardShow();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3)
	{
		int userid = Integer.valueOf(mDataUser.get(pos).get("userid")
				.toString());
		ModelUser.viewPage(userid);
	}

	/********************* 其它重要动作 ****************************/

	Handler onBtnSendClick = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String content = mEditor.mEetTextDitorEditer.getText().toString();
			// Only an exactly empty string is rejected, so whitespace-only text is still sent. On
			// rejection the keyboard stays up for another try.
			if (content.equals(""))
			{
				Msg.show("您还是说点什么吧！");
				mEditor.setKeyBoardShow();
			} else
			{
				mEditor.setKeyBoardHide();
				mEditor.mBtnTextDitorSend.setText("发送中");
				// The send button stays disabled until the reply task answers, which prevents
				// duplicate replies.
				mEditor.mBtnTextDitorSend.setEnabled(false);
				MainService
						.getInstance()
						.newTask(
								CodeUrl.ADD_INVITE_BACK,

								Utils.getHashMap(
										"inviteid,content,backtouserid", mId,
										content, mBackToUserid), new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										Msg.show("回复成功！");
										mEditor.mEetTextDitorEditer
												.setText("");
										mEditor.mBtnTextDitorSend
												.setText("发送");
										mEditor.mBtnTextDitorSend
												.setEnabled(true);
										// The server's reply map goes to the front so it renders
										// first. The list is then cleared and rebuilt, because
										// setBackList only appends.
										mDataBack.add(0,
												(HashMap<String, Object>) msg.obj);

										mListviewBack.removeAllViews();
										setBackList();
									}
								});
			}
		}
	};

	MyRelativeLayout.IOnKeyboardStateChangedListener onKeyboardStateChangedListener = new MyRelativeLayout.IOnKeyboardStateChangedListener()
	{

		@Override
		public void onKeyboardStateChanged(int state)
		{
			switch (state)
			{
			// Only the hide state is handled. Other keyboard states leave the editor as it is.
			case MyRelativeLayout.KEYBOARD_STATE_HIDE:
				mEditor.hideEditor();
				break;
			}
		}
	};

	@Override
	public void onResume()
	{
		// 从选择联系人界面返回的结果（同邀约页）：短信邀请
		if (BaseConf.mListHashmap.size() > 0)
		{
			// The parallel arrays keep index i matched across both. For example, two picked
			// contacts give two mobiles and two nicknames, passed to ASendSms with a fixed invite
			// text.
			String[] mobiles = new String[BaseConf.mListHashmap.size()];
			String[] nicknames = new String[mobiles.length];
			for (int i = 0; i < mobiles.length; i++)
			{
				mobiles[i] = BaseConf.mListHashmap.get(i).get("mobile").toString();
				nicknames[i] = BaseConf.mListHashmap.get(i).get("name").toString();
			}
			startActivity(new Intent(act, ASendSms.class).putExtra("mobiles", mobiles)
					.putExtra("nicknames", nicknames).putExtra("content", "我想去一个地方，你看看你感兴趣不。"));
		}
		super.onResume();
	}
}
