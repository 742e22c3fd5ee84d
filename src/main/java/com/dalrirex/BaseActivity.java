package com.dalrirex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.dalrirex.activity.AAddShare;
import com.dalrirex.model.ModelUser;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Utils;

/**
 * @title:所有页面基类
 */
public abstract class BaseActivity extends Activity{

	/**
	 * 页面标题
	 */
	protected String mPageTitle;

	/**
	 * 页面分块对象
	 */
	public AQuery aq;

	/**
	 * 页面对象 子类中可直接使用
	 */ 
	public BaseActivity act;

	/**
	 * 页面名称 可直接使用
	 */ 
	public String act_name;

	public ImageButton btn_back;
	public ImageButton btn_logo;
	public ImageButton btn_search;
	public ImageButton btn_menu;
	public ImageButton btn_more;
	public ImageButton btn_camera;
	public ImageButton btn_set;
	public Button 	   btn_txtbtn;
	public ImageButton btn_ok;
	public ImageButton btn_add;
	public ImageButton btn_list;
	public ImageButton btn_filter;
	public ImageButton btn_rote;
	/**
	 * 当前用户信息
	 */ 
	public ModelUser	user;
	protected Bundle mBunble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and removed again in onDestroy, so MainService holds
		// this page for its whole lifetime.
		MainService.addActivity(this);
		super.onCreate(savedInstanceState);

		// Kept for subclasses; null when the page starts fresh rather than being restored.
		mBunble = savedInstanceState;
		//子类可在父类执行前重写父类参数,如Layoutid,pageTitle
		setLayout();
		// setLayout runs before this line, so an override of setLayout must not touch aq, act,
		// act_name or user, which are still null there.
		aq = new AQuery(this);
		//放一份供子类可以直接使用
		act = this;
		// BaseConf keeps static references to the most recently created page; onResume sets them
		// again, so they follow the page in front.
		BaseConf.aq = aq;
		BaseConf.act= this;
		BaseConf.c = this;
		//放一份供子类可以直接使用
		act_name  = getClass().toString();
		// Short name used by setPageHeaderBtn, e.g. "class com.dalrirex.activity.AUserSet" becomes
		// "AUserSet". Classes in other packages keep their full name without "class ".
		act_name  = act_name.replace("com.dalrirex.activity.", "").replace("class ", "");
		//放一份供子类可以直接使用
		user =  new ModelUser();

		//子类的BaseActivity 不是固定的布局,所以也可以没有layoutid,但携带则由父类进行加载
		if(-1 != mLayoutid){
			// Only loaded when setLayout changed mLayoutid from -1; otherwise the subclass sets
			// its own content.
			setContentView(mLayoutid);
		}

		//自动控制是否执行
		if( findViewById(R.id.tv_page_title) != null ){
			//自动在有TITLE的BAR中获取参数值
			setPageTitle();
			//子类的BaseActivity 不是固定的TITLE,所以也可以不显示
			setPageHeaderBtn();
		}

		//子级必须由InitView进行,需要在最后执行
		initView();
	}

	
	/**
	 * @description:在自动注入视图的方案中有TITLE的BAR则子类可直接使用或重写此方法
	 * @return void
	 */ 
	protected void setPageTitle(){
		if(null != mPageTitle) aq.id(R.id.tv_page_title).text(mPageTitle);
	}

	/**
	 * @description:在自动注入视图的方案中有TITLE的BAR则子类可直接使用或重写此方法
	 * @return void
	 */ 
	protected void setPageHeaderBtn(){
		// A layout with tv_page_title must also hold btn_page_back and btn_page_camera, because
		// initBtnView sets listeners on them directly. Every listed id must also match the cast
		// type.
		initBtnView();
		if( act_name.equals("A1List") ){
			showView(btn_filter);

		}else if( act_name.equals("AUserSet") ){
			showView(btn_ok);

		}else if( act_name.equals("AUserSafe") || act_name.equals("AUserBind") ){

		}else if( act_name.equals("AUserShare") || act_name.equals("AShare") ){
			showView(btn_camera);

		}else if( act_name.equals("AAddShare") ){
			showView(btn_ok);

		}else if( act_name.equals("ASelectUser") ){
			showView(btn_txtbtn);

		}else if( act_name.equals("AImageCrop") ){
			showView(btn_rote);

		}else if( act_name.equals("AInvite") ){
			showView(btn_add);

		}else if( act_name.equals("AAddInvite") ){
			showView(btn_ok);
		}

		// Every page except "A" shows the back button.
		if( !act_name.equals("A")){
			showView(btn_back);
		}
	}

	void initBtnView(){
		btn_logo   = (ImageButton) aq.id(R.id.btn_page_logo).getView();
		btn_menu   = (ImageButton) aq.id(R.id.btn_page_menu).getView();
		btn_back   = (ImageButton) aq.id(R.id.btn_page_back).getView();
		btn_set    = (ImageButton) aq.id(R.id.btn_page_set).getView();
		btn_search = (ImageButton) aq.id(R.id.btn_page_search).getView();
		btn_more   = (ImageButton) aq.id(R.id.btn_page_more).getView();
		btn_ok     = (ImageButton) aq.id(R.id.btn_page_ok).getView();
		btn_camera = (ImageButton) aq.id(R.id.btn_page_camera).getView();
		btn_txtbtn = (Button) aq.id(R.id.btn_page_txtbtn).getView();
		btn_list   = (ImageButton) aq.id(R.id.btn_page_list).getView();
		btn_filter = (ImageButton) aq.id(R.id.btn_page_filter).getView();
		btn_rote   = (ImageButton) aq.id(R.id.btn_page_rote).getView();
		btn_add    = (ImageButton) aq.id(R.id.btn_page_add).getView();

		//默认点击事件
		btn_back.setOnClickListener(onHeaderBtnClick);
		btn_camera.setOnClickListener(onHeaderBtnClick);
		aq.id(R.id.tv_page_title).clicked(onHeaderBtnClick);
	}

	/**
	 * Back button and title both close this page; camera opens AAddShare with the shared
	 * transition.
	 */
	View.OnClickListener onHeaderBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = null;
			switch ( v.getId() ) {
			case R.id.btn_page_back:
			case R.id.tv_page_title:
				((BaseActivity) aq.getContext()).finish();//关闭当前的activity界面
				break;
			case R.id.btn_page_camera:
				i = new Intent(act, AAddShare.class);
				break;
			default:
				break;
			}
			if(i!=null){
				startActivity(i);
				Utils.setOverridePendingTransition(act);
			}
		}
	};

	/**
	 * showView makes a view VISIBLE; hideView uses gone, so the hidden view also gives up its
	 * layout space.
	 */
	public void showView(View btn){
		btn.setVisibility(View.VISIBLE);
	}
	public void showView(int viewid){
		showView(aq.id(viewid).getView());
	}
	public void hideView(View btn){
		aq.id(btn).gone();
	}
	public void hideView(int viewid){
		hideView(aq.id(viewid).getView());
	}

	public AQuery setTxt(View view,String str){
		return aq.id(view).text(str);
	}
	public AQuery setTxt(int viewid,String str){
		return setTxt(aq.id(viewid).getView(),str);
	}
	public String getTxt(View view){
		return aq.id(view).getText().toString();
	}
	public String getTxt(int viewid){
		return getTxt(aq.id(viewid).getView());
	}

	protected abstract void setLayout();
	/**
	 * -1 means no layout; set it in setLayout to have onCreate load one.
	 */
	protected int mLayoutid = -1;


	protected abstract void initView();

	@Override
	protected void onDestroy() {
		MainService.removeActivity(this);
		super.onDestroy();
	}

	public void  resume(){

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so BaseConf points to the page being resumed; the resume()
		// hook then runs after the framework call.
		BaseConf.aq = aq;
		BaseConf.act= this;
		BaseConf.c = this;
		super.onResume();
		resume();
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}
}
