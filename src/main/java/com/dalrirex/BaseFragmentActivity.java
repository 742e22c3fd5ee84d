/*
 * Hosts a set of fragments behind tabs with an optional header, as an abstract base for screens.
 * onCreate registers the activity with MainService and calls setAll so a subclass can overwrite
 * the mSet* fields. It then publishes this activity and its AQuery to the static BaseConf fields,
 * inflates the layout, hands the settings to a MyFr built on the view_fr_root view, and calls
 * myFr.init and initView last. MyFr reports a tab change as a Message whose what value reaches
 * tabClick, and changeTab drives a switch the other way.
 */
package com.dalrirex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.dalrirex.service.MainService;
import com.dalrirex.view.MyFr;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public AQuery aq;
    public Activity act;

    public FragmentTransaction ft;
    // 开始设置内容!!!
    /**
     * 继承并重载此方法来设置各项值
     */
    abstract protected void setAll();

    // 继承并重载此方法来初始化
    abstract protected void initView();

    protected int mSetLayoutid = R.layout.a_fragment;// 外层布局{fragmet|tab}
    protected int mSetFragmentViewId = R.id.view_fragment;// Fragment内容布局,与布局文件中的FrameLayout的id一致
    protected int mSetTabLayoutId = R.id.view_fragment_tab;// 包含Tab及触发操作的布局,与布局文件中的LinearLayout的id一致

    protected String[] mSetTabTitle;// 显示文字
    protected String mSetPageTitle;
    protected boolean mSetShowHeader = false;//是否显示布局
    protected boolean mSetShowHeaderBtnBack = true;//是否显示返回按钮
    protected BaseFragment[] mSetFragments;

    protected Handler mSetHandlerTabClick;

    // 结束设置内容!!!
    // 声明变量
    protected int mCurShow = 0;

    private MyFr myFr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainService.addActivity(this);
        super.onCreate(savedInstanceState);
        // setAll must run before any mSet* field is read below, since the values declared on the
        // fields are only defaults for the subclass to replace here.
        setAll();
        aq = new AQuery(this);
        act = this;
        BaseConf.aq = aq;
        BaseConf.act = this;
        BaseConf.c = this;
        //设置layout布局 mSetLayoutid
        if (-1 != mSetLayoutid) {
            setContentView(mSetLayoutid);
        }

        myFr=new MyFr(this,findViewById(R.id.view_fr_root));
        // A null array or title or a zero id is not passed on, so MyFr keeps its own value for
        // that setting.
        if (mSetFragments != null) myFr.setFragments(mSetFragments);
        if (mSetTabLayoutId != 0) myFr.setTabLayoutId(mSetTabLayoutId);
        if (mSetFragmentViewId != 0) myFr.setFragmentViewId(mSetFragmentViewId);
        if (mSetPageTitle != null) myFr.setPageTitle(mSetPageTitle);
        if (mSetTabTitle != null) myFr.setTabTitle(mSetTabTitle);
        myFr.setShowHeader(mSetShowHeader);
        myFr.setShowHeaderBtnBack(mSetShowHeaderBtnBack);
        // The handler turns each message from MyFr into a tabClick call, with msg.what as the tab
        // position.
        myFr.setHandler(new Handler() {
            public void handleMessage(Message msg) {
                tabClick(msg.what);
                super.handleMessage(msg);
            }
        });
        myFr.init();
        findViewById(R.id.btn_page_back).setVisibility(mSetShowHeaderBtnBack ? View.VISIBLE : View.GONE);
        // The back button and the page title share one listener, so tapping either one finishes
        // the activity.
        findViewById(R.id.btn_page_back).setOnClickListener(clickToBack);
        findViewById(R.id.tv_page_title).setOnClickListener(clickToBack);
        initView();

    }

    /**
     * Does nothing by default; a subclass overrides it to react to the position MyFr reports on a
     * tab change.
     */
    public void tabClick(int pos){
        //重载并处理触发changeTab时的状态值
    }

    public void changeTab(int pos){
        myFr.changeTab(pos);
    }

    @Override
    protected void onDestroy() {
        MainService.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    private View.OnClickListener clickToBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


}
