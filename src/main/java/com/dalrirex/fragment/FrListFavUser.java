/*
 * Lists the users tied to mUserid for a given type, with pull-to-refresh, a letter index and a
 * name search box. initView builds the page only once, guarded by listview being null. _3_data
 * attaches the adapter and calls refreshHeader, and both refresh and load-more call getData. The
 * response goes to setData, which replaces mData, feeds mDataSearch and mMyletter, stops the
 * indicators and turns off the cache flag. Typing replaces mData with the search result. The
 * adapter and onItemClick read mData directly, so they always use the list assigned last.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.model.ModelFavUser;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.MyDataSearch;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyEdittext;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.tools.MyLetter;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrListFavUser extends BaseFragment implements AdapterView.OnItemClickListener
{
	private MyEdittext mEdSearch;
	private String mType;
	private int mUserid;

	private MyLetter mMyletter;
	private XListView listview;
	private MyAdapter mAda;
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private MyDataSearch mDataSearch = new MyDataSearch();
	
	/**
	 * True only for the first request. setData clears it, so every later refresh passes false to
	 * ModelFavUser.
	 */
	private boolean mGetCache = true;
	
	@Override
	public void setLayoutid()
	{
		mLayoutId = R.layout.fr_list_fav_user;
	}

	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrListFavUser()
	{
	}

	/**
	 * type and userid are also stored in the arguments Bundle, because initView rereads both from
	 * there.
	 */
	public FrListFavUser(String type, int userid)
	{
		mType = type;
		mUserid = userid;
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putInt("userid", userid);
		setArguments(b);
	}

	@Override
	protected void initView()
	{
		mType = getArguments().getString("type");
		mUserid = getArguments().getInt("userid");
		// The arguments are reread every time, but views, listeners and the data request are set
		// up only on the first call.
		if (listview == null)
		{
			_1_view();
			_2_listen();
			_3_data();
		}
	}

	private void _1_view()
	{
		mMyletter = new MyLetter();
		mEdSearch = (MyEdittext) v.findViewById(R.id.ed_search);
		listview = (XListView) findViewById(R.id.listview_x);
		// The keyboard is hidden for the search field after a 300 ms delay rather than at once.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Utils.setKeyBoardShowHide(mEdSearch.mEdit, false);
			}
		}, 300);
	}

	private void _2_listen()
	{
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				getData();
			}

			@Override
			public void onLoadMore()
			{
				// Load-more reloads the whole list like a refresh, since getData takes no page
				// argument.
				getData();
			}
		});

		mEdSearch.mEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The filtered list replaces mData, so positions in onItemClick and the letter
				// headers refer to the filtered rows.
				mData = mDataSearch.search("showname", s.toString());
				mAda.notifyDataSetChanged();
			}
		});

	}

	private void _3_data()
	{
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		listview.refreshHeader();
	}

	private void getData()
	{
		new ModelFavUser().getList(mUserid, mType, mGetCache, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				List<HashMap<String, Object>> al = (List<HashMap<String, Object>>) msg.obj;
				setData(al);
			}
		});
	}

	private void setData(List<HashMap<String, Object>> al)
	{
		// The same list becomes the display data and the search source, so later searches filter
		// this response.
		mData = al;
		mDataSearch.setDataSource(al);
		mMyletter.init(v, listview, mData, 40, 0, true);

		// Stops both the header and footer loading indicators.
		listview.refreshBothStop();
		
		mGetCache = false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3)
	{
		// Position 0 is the list header, so data rows are shifted by one. For example, pos 3 reads
		// mData.get(2). The "fans" type takes the id from "userid", and every other type from
		// "codeid".
		if (pos == 0) return;

		HashMap<String, Object> hm = mData.get(pos - 1);
		int userid = Integer.valueOf(hm.get("codeid").toString());
		if (mType.equals("fans"))
			userid = Integer.valueOf(hm.get("userid").toString());

		ModelUser.viewPage(userid);
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View vv, ViewGroup parent)
		{
			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only once per row view.
			ViewHolder hh = null;
			if (vv == null)
			{
				vv = Utils.incView(aq.getContext(), R.layout.listview_user);
				hh = new ViewHolder();
				hh.userface = (ImageView) vv.findViewById(R.id.img_userface);
				hh.showname = (TextView) vv.findViewById(R.id.tv_showname);
				hh.sex = (TextView) vv.findViewById(R.id.tv_sex);
				hh.lv = (TextView) vv.findViewById(R.id.tv_userlv);
				hh.content = (EmoticonsTextView) vv
						.findViewById(R.id.tv_content);
				hh.time = (TextView) vv.findViewById(R.id.tv_time);
				hh.alpha = (TextView) vv.findViewById(R.id.alpha);
				vv.setTag(hh);
			}
			else
				hh = (ViewHolder) vv.getTag();
			setView(hh, position);
			return vv;
		}

		void setView(ViewHolder hh, int pos)
		{
			Map<String, Object> hm = mData.get(pos);
			Map<String, Object> user = (Map<String, Object>) hm.get("user");
			ImageOptions io = new ImageOptions();
			io.round = 10;
			aq.id(hh.userface).image(
					Utils.getPhotoUrl(user.get("pic").toString()), io).tag(user
					.get("id").toString());
			hh.showname.setText(user.get("showname").toString());
			hh.showname.setTag(user.get("id").toString());
			// sex must already be an Integer in the map, while age and ex are parsed from their
			// text.
			Utils.setUserSexAge((Integer) user.get("sex"), Integer.valueOf(user.get("age").toString()), hh.sex);
			Utils.setUserLv(Integer.valueOf(user.get("ex").toString()), hh.lv);
			hh.content.setText(user.get("content").toString());
			String time = "";
			// favType "3" shows the mutual-follow label. Any other value sets an empty string,
			// which also clears text left on a recycled row.
			if (user.get("favType").toString().equals("3"))
				time = "双方关注　";
			hh.time.setText(time);

			// 设置字母显示
			String currentStr = hm.get("py").toString();
			// A letter header shows when py differs from the previous row's. Row 0 compares
			// against " ", so it shows a header unless its py is " ". For py values A, A, B,
			// headers appear on rows 0 and 2. Setting the header GONE explicitly matters because
			// rows are recycled.
			String previewStr = " ";
			if (pos > 0)
				previewStr = mData.get(pos - 1)
						.get("py").toString();
			if (!previewStr.equals(currentStr))
			{
				hh.alpha.setVisibility(View.VISIBLE);
				hh.alpha.setText(currentStr);
			}
			else
				hh.alpha.setVisibility(View.GONE);

			hh.userface.setTag(user.get("id"));
			// A new listener is set on every bind. It parses the id tag and opens ADisplayUser
			// directly with that userid.
			hh.userface.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(v.getContext(),
							ADisplayUser.class);
					intent.putExtra("userid",
							Integer.valueOf(v.getTag().toString()));
					v.getContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Holds a row's child views so that getView can rebind a recycled row without calling
	 * findViewById again.
	 */
	class ViewHolder
	{
		ImageView userface;
		TextView showname;
		TextView sex;
		TextView lv;
		EmoticonsTextView content; // 描述
		TextView time; // 时间
		TextView alpha;
	}

}
