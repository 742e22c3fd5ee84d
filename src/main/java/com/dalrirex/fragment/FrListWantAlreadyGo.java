/*
 * Shows a paged list of places for one typeid, with each row's name, city and friend count, and
 * filters it through a search box. getData asks MainService for the next page. setData appends
 * each page to mDataSrouce, which holds every row loaded so far, and copies that list into mData,
 * which the adapter draws, unless the box holds a search. Typing runs search, which either
 * rebuilds mData from mDataSrouce or replaces mData with a separate server result for the key.
 * Pull-to-refresh resets the page counter and both lists, and tapping a row opens a detail screen
 * for that row's id.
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
import android.widget.TextView;

import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayWantAlreadyGo;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyEdittext;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrListWantAlreadyGo extends BaseFragment implements
AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Reads rows straight from mData. getItem and getItemId return placeholders, so onItemClick
	 * indexes mData itself instead of using the id argument.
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
			// A new row view is inflated only when there is none to recycle. Its child views are
			// looked up once and cached in a ViewHolder tag, so rebinding a recycled row skips
			// findViewById.
			if (convertView == null) {
				convertView = Utils.incView(aq.getContext(),
						R.layout.listview_wantalreadygo);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.city = (TextView) convertView
						.findViewById(R.id.tv_city);
				holder.friendCount = (TextView) convertView
						.findViewById(R.id.tv_c);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setView(holder, position);
			return convertView;
		}

		/**
		 * Each row map must hold non-null name, city and c values, or toString throws while the
		 * row is bound.
		 */
		void setView(ViewHolder holder, int pos) {
			Map<String, Object> item = mData.get(pos);

			holder.title.setText(item.get("name").toString());
			holder.city.setText(item.get("city").toString());
			holder.friendCount.setText("虾友数："+item.get("c").toString());
		}
	}

	class ViewHolder {
		TextView  title, friendCount,city;

	}

	/**
	 * This is the list the adapter shows. A search response replaces it outright, so it is not
	 * always a copy of mDataSrouce.
	 */
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Every page loaded so far, in arrival order. Only onRefresh clears it; searches never change
	 * it.
	 */
	private List<HashMap<String, Object>> mDataSrouce = new ArrayList<HashMap<String, Object>>();
	private MyAdapter mAda;
	private XListView listview;
	/**
	 * The last page number requested. It starts at 0 and getData increments it before each
	 * request, so the first request asks for page 1.
	 */
	private int mPage = 0;
	private int mTypeid;
	private MyEdittext mEdSearch;

	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrListWantAlreadyGo() {
	}

	/**
	 * The typeid is also stored in the arguments so that an instance rebuilt through the no-arg
	 * constructor still gets it in initView.
	 */
	public FrListWantAlreadyGo(int typeid) {
		this.mTypeid = typeid;
		Bundle b = new Bundle();
		b.putInt("typeid", typeid);
		setArguments(b);
	}
 
	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.fr_list_fav_user;
	}

	@Override
	protected void initView() {
		mTypeid = getArguments().getInt("typeid");
		// The listview field is set only by _1_view, so views, listeners and the adapter are built
		// once even if initView runs again on the same instance.
		if (listview == null) {

			_1_view();
			_2_listen();
			_3_data();
		}
	}

	private void _1_view() {
		// ---------------views------------------
		mEdSearch = (MyEdittext) v.findViewById(R.id.ed_search);
		mEdSearch.mEdit.setHint("请输入地点查找");

		listview = (XListView) findViewById(R.id.listview_x);
		// The keyboard is hidden after a 300 ms delay, posted on a Handler for the calling thread,
		// rather than right away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.setKeyBoardShowHide(mEdSearch.mEdit,
						false);
			}
		}, 300);

	}

	// ---监听-------
	private void _2_listen() {
		mEdSearch.mEdit.addTextChangedListener(this);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts over from page 1: the counter goes back to 0 and both lists are
				// emptied before the request.
				mPage = 0;
				mData.clear();
				mDataSrouce.clear();
				getData();
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps both lists and only asks for the next page number.
				getData();
			}
		});
	}

	// 数据------
	private void _3_data() {
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		listview.refreshHeader();
	}

	// 加载数据---------------------------------
	private void getData() {
		// The page is incremented before the request. For example, after a refresh mPage is 0 and
		// p=1 is sent; the next load-more sends p=2.
		mPage++;
		MainService.getInstance().newTask(CodeUrl.LIST_WANTALREADYGO,
				Utils.getHashMap("typeid,p", mTypeid, mPage), new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) msg.obj;
						setData(list);
					}
				});
	}

	private void setData(List<HashMap<String, Object>> list) {
		// Both refresh indicators stop and the footer shows again on every response. An empty page
		// then hides the footer, which marks the end of the data.
		listview.refreshBothStop();
		listview.showFooter();
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				mDataSrouce.add(list.get(i));
			}

			// 搜索中：新的一页只进原始列表，显示的还是（重新搜的）搜索结果
			if (mEdSearch.mEdit.getText().toString().trim().equals("")) {
				mData.clear();
				// With a blank search box, mData is rebuilt as a full copy of every page loaded so
				// far.
				for (int i = 0; i < mDataSrouce.size(); i++) {
					mData.add(mDataSrouce.get(i));
				}
			} else {
				// With text in the box, the new page goes only into mDataSrouce, and the search is
				// sent again with the current text.
				search(mEdSearch.mEdit.getText().toString());
			}
		} else {
			listview.hideFooter();
		}
		mAda.notifyDataSetChanged();
	}

	// 搜索框搜索---------
	private void search(final String strCome) {
		// A blank or whitespace-only key restores the full loaded list locally, without a request.
		if (strCome.trim().equals("")) {
			mData.clear();
			for (int i = 0; i < mDataSrouce.size(); i++) {
				mData.add(mDataSrouce.get(i));
			}
			mAda.notifyDataSetChanged();
		} else {
			// The search request sends key and typeid but no page number. Its result is shown in
			// place of the paged data and is never added to mDataSrouce.
			MainService.getInstance().newTask(CodeUrl.LIST_WANTALREADYGO,
					Utils.getHashMap("key,typeid", strCome, mTypeid),
					new Handler() {
						@SuppressWarnings("unchecked")
						public void handleMessage(Message msg) {
							if (!strCome.equals(mEdSearch.mEdit.getText().toString())) return;// 已不是当前的搜索
							mData = (List<HashMap<String, Object>>) msg.obj;
							mAda.notifyDataSetChanged();

							listview.refreshBothStop();
							super.handleMessage(msg);
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 is taken by the list's header row, so data rows are offset by one. For
		// example, a tap at pos 3 opens mData entry 2.
		if (pos != 0) {
			int index = pos - 1;
			Intent intent = new Intent(act, ADisplayWantAlreadyGo.class);
			// The id is parsed from its string form, so a non-numeric id throws
			// NumberFormatException here.
			intent.putExtra("id", Integer.valueOf(mData.get(index).get("id").toString()));
			intent.putExtra("typeid", mTypeid);
			startActivity(intent);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit runs search. Each non-blank change sends its own request, and the check
		// inside the response handler drops answers for text that is no longer in the box.
		search(s.toString());

	}
}
