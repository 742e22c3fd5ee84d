/*
 * Searches users by a typed key and shows the results with avatar, nickname, sex and age, level
 * and content, grouped under letter headers. The search button calls refreshHeader, and the list's
 * refresh and load-more callbacks call search, which sends the whole key to LIST_SEARCH_USER.
 * setData replaces mData with the result, runs the pinyin step on nicknames and rebuilds the
 * letter bar with MyLetter. Tapping a row opens that user's page by id.
 */
package com.dalrirex.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.model.ModelUser;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyPinYin;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyEdittext;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.tools.MyLetter;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrSearchUser extends BaseFragment implements View.OnClickListener,
AdapterView.OnItemClickListener {
	/**
	 * Rows come straight from mData. getItem and getItemId return placeholders, so onItemClick
	 * indexes mData itself.
	 */
	class MyAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = Utils.incView(aq.getContext(),
						R.layout.listview_user);
				holder = new ViewHolder();
				holder.userface = (ImageView) convertView
						.findViewById(R.id.img_userface);
				holder.showname = (TextView) convertView
						.findViewById(R.id.tv_showname);
				holder.sex = (TextView) convertView.findViewById(R.id.tv_sex);
				holder.lv = (TextView) convertView.findViewById(R.id.tv_userlv);
				holder.content = (EmoticonsTextView) convertView
						.findViewById(R.id.tv_content);
				// 字母分组栏
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setView(holder, position);
			return convertView;
		}

		/**
		 * Each user map must hold non-null pic, id, nickname, sex, age, ex, content and py. sex
		 * must already be an Integer, while age and ex are parsed from their string form.
		 */
		void setView(ViewHolder holder, int pos) {
			Map<String, Object> user = mData.get(pos);
			ImageOptions options = new ImageOptions();
			// Avatars load through AQuery with rounded corners and are tagged with the user id.
			options.round = 10;
			aq.id(holder.userface)
			.image(Utils.getPhotoUrl(user.get("pic").toString()),
					options).tag(user.get("id").toString());
			holder.showname.setText(user.get("nickname").toString());
			Utils.setUserSexAge((Integer) user.get("sex"),
					Integer.valueOf(user.get("age").toString()), holder.sex);
			// 用户等级
			Utils.setUserLv(Integer.valueOf(user.get("ex").toString()),
					holder.lv);

			holder.content.setText(user.get("content").toString());

			// 字母分组栏-----------------
			String currentStr = user.get("py").toString();
			// The first row compares against a single space, so it always gets a letter header.
			// Later rows get one only when py differs from the row above; for example, A, A, B
			// puts headers on rows 0 and 2.
			String previewStr = " ";
			if (pos > 0) {
				previewStr = mData.get(pos - 1).get("py").toString();
			}

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}
	}

	class ViewHolder {
		TextView showname, sex, lv, alpha;// 字母栏
		EmoticonsTextView content;
		ImageView userface;

	}

	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private MyAdapter mAda;
	private XListView listview;
	private MyLetter mMyletter;
	/**
	 * The search box is public, so code outside this fragment can read or set the key.
	 */
	public MyEdittext mEdit;
	private View mBtnSearch;

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.fr_search_user;
	}

	@Override
	protected void initView() {
		_1_view();
		_2_listen();
		_3_data();
	}

	private void _1_view() {
		mBtnSearch = findViewById(R.id.btn_search);
		mEdit = (MyEdittext) findViewById(R.id.ed_search);
		mMyletter = new MyLetter();
		listview = (XListView) findViewById(R.id.listview_x);
	}

	private void _2_listen() {
		mBtnSearch.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				search();
			}

			@Override
			public void onLoadMore() {
				search();
			}
		});
	}

	private void _3_data() {
		mAda = new MyAdapter();
		listview.setAdapter(mAda);

	}

	private void search() {
		String key = mEdit.mEdit.getText().toString();
		// Only an exactly empty key is refused; a key of spaces is still sent. On refusal,
		// refreshing is stopped here because no response will stop it.
		if (key.equals("")) {
			Msg.show("请输入查询条件！");
			listview.refreshBothStop();
		} else {
			// Load-more sends the same key with no page number, so it fetches the same results
			// again and replaces the list.
			MainService.getInstance().newTask(CodeUrl.LIST_SEARCH_USER,
					Utils.getHashMap("key", key), new Handler() {
						@SuppressWarnings("unchecked")
						public void handleMessage(Message msg) {
							setData((List<HashMap<String, Object>>) msg.obj);
							super.handleMessage(msg);
						}
					});
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	private void setData(List<HashMap<String, Object>> data) {
		// The results replace the list instead of being appended to it.
		mData = data;
		// 设置数据添加拼音
		MyPinYin py = new MyPinYin();
		// Nickname is the field passed to the pinyin step; setView later reads each row's py for
		// the letter headers.
		py.setDataPy(mData, "nickname");
		// 加载字母导航
		mMyletter.init(v, listview, mData, 90, 0, true);
		listview.refreshBothStop();
	}

	/**
	 * The v parameter hides the fragment's v field. The click only starts a header refresh, and
	 * the search itself runs from the refresh callback.
	 */
	@Override
	public void onClick(View v) {
		// 搜索
		listview.refreshHeader();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 is the header row, so row pos maps to mData entry pos - 1. The id is parsed
		// as an integer and throws if it is not numeric.
		if (pos != 0) {
			int codeid = Integer.valueOf(mData.get(pos - 1).get("id")
					.toString());
			ModelUser.viewPage(codeid);
		}

	}

}
