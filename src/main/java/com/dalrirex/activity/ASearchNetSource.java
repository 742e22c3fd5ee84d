/*
 * Searches typed text against the local CodeData.CITY list and the remote SEARCH_QUNAR service,
 * splitting results across five tabs. Every non-empty text change sends a request, and a reply is
 * dropped if the input has changed since. An accepted reply becomes mDataSource, tab titles get
 * match counts, and mData is refiltered for the shown tab. The adapter renders mData, and tapping
 * a row returns that entry to the caller.
 */
package com.dalrirex.activity;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.code.CodeData;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoCity;
import com.dalrirex.vo.VoSearchQunar;

import java.util.ArrayList;
import java.util.List;

public class ASearchNetSource extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener

{
	private EditText mEdit;
	private ListView mListview;
	/**
	 * mData holds the rows for the shown tab; mDataSource holds the last accepted remote reply,
	 * with every type mixed.
	 */
	private List<VoSearchQunar> mData = new ArrayList<VoSearchQunar>();
	private List<VoSearchQunar> mDataSource = new ArrayList<VoSearchQunar>();
	
	private MyAdapter mAda;
	private MyTabs mTab;
	// result type per tab; 0 means the local city list
	private int[] mType = new int[]{0,4,5,3,2};
	/**
	 * Switching tabs only refilters the data already held; no request is sent.
	 */
	private Handler mTabClick = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setDataForTab();
		}
	};
	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_search_net_source;
		mPageTitle = getIntent().getStringExtra("pageTitle");
	}

	@Override
	protected void initView() {
		mTab = new MyTabs(new String[]{"城市","景点","美食","购物","酒店"}, (LinearLayout) findViewById(R.id.view_fragment_tab),mTabClick);
		_1_view();
		_2_listen();
		_3_data();
	}

	private void _1_view() {
		mEdit = (EditText) findViewById(R.id.ed);
		mListview = (ListView) findViewById(R.id.listview);
		// Focus is delayed 100 ms so the keyboard opens after the layout is shown.
		new  Handler().postDelayed(new Runnable() { 
            public void run() {
            	Utils.focus(mEdit, true, true);
            }
        }, 100); 
	}

	private void _2_listen() {
		mEdit.addTextChangedListener(this);
		mListview.setOnItemClickListener(this);
	}

	private void _3_data() {
		mAda = new MyAdapter();
		mListview.setAdapter(mAda);
	}
	private void search(String str){
		MainService.getInstance().newTask(CodeUrl.SEARCH_QUNAR, Utils.getHashMap("q,get",str,true), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!str.equals(mEdit.getText().toString())) return;// str 仍是这次搜的词：已不是当前输入的，结果不用
				// From here str is the raw reply, shadowing the search term.
				String str = msg.obj.toString();
				mDataSource = (List<VoSearchQunar>)Vo.str2listVo(str, VoSearchQunar.class);
				setTabTipNum();
				setDataForTab();
				super.handleMessage(msg);
			}
		});
	}
	private void setTabTipNum(){
		int n;
		// Each title gets its count appended, e.g. "美食-3" when three type-5 items came back.
		for(int i = 0;i < mTab.mTabTitle.length;i++){
			n = 0;
			// The city tab counts local cities whose title contains the input as a substring; the
			// other tabs count remote items of that tab's type.
			if(i == 0){
				for (VoCity item:CodeData.CITY) {
					if(item.title.indexOf(mEdit.getText().toString())!=-1)n++;
				}
			}else{
				for (VoSearchQunar vo:mDataSource) {
					if(vo.type == mType[i])n++;
				}
			}
			mTab.setTabTitle(i, mTab.mTabTitle[i]+"-"+n);
		}
	}
	private void setDataForTab(){
		mData.clear();
		// Empty input shows an empty list.
		if (mEdit.getText().toString().equals("")) {
			mAda.notifyDataSetChanged();
			return;
		}
		int type = mType[mTab.mCurShow];
		// City matches are wrapped as VoSearchQunar so one adapter serves every tab: the title
		// becomes name and parent becomes city.
		if(type == 0){
			VoSearchQunar vo;
			for (VoCity item:CodeData.CITY) {
				if(item.title.indexOf(mEdit.getText().toString())!=-1){
					vo = new VoSearchQunar();
					vo.name = item.title;
					vo.city = item.parent;
					mData.add(vo);
				}
			}
		}else{
			for (VoSearchQunar vo:mDataSource) {
				if(vo.type == type)mData.add(vo);
			}
		}
		mAda.notifyDataSetChanged();
	}
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// Empty text sends nothing; fast typing sends one request per change, and the check in
		// search keeps only the reply for the current text.
		if(str.length()>0){
			search(str);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// pos indexes mData, the same list the adapter draws from.
		VoSearchQunar vo = mData.get(pos);
		Intent intent=new Intent();
        Bundle b = new Bundle();
        b.putSerializable("vo", vo);
        intent.putExtras(b);
		// Result code 1 carries the chosen entry as the serializable "vo" extra.
		setResult(1, intent);
		finish();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem and getItemId are stubs; getView and onItemClick read mData by position instead.
		 */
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
			ViewHolder holder;
			// A recycled row reuses the holder kept in its tag instead of repeating findViewById.
			if (vv == null) {
				vv = Utils.incView(act, R.layout.listview_search_net_source);
				holder = new ViewHolder();
				holder.tv1 = (TextView) vv.findViewById(R.id.txt);
				holder.tv2 = (TextView) vv.findViewById(R.id.content);
				vv.setTag(holder);
			} else {
				holder = (ViewHolder) vv.getTag();
			}
			VoSearchQunar vo = mData.get(position);
			holder.tv1.setText(vo.name);
			holder.tv2.setText(vo.city);
			return vv;
		}
	}

	class ViewHolder {
		TextView tv1, tv2;
	}
}
