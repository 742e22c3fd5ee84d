/*
 * Main screen with five bottom tabs backed by fragments. onCreate builds the fragments, collects
 * the TextView children of view_tabs, attaches badges to the second and fourth, and wires an
 * AdapterFragmentTab whose selection callback restyles every tab through setRadioButtonAll. A
 * background thread starts the push service and fetches new notifications. onResume reads the
 * shared BaseConf.finishState: 1 sends the task to the background, 2 tears down and exits the
 * process, and any other value returns to AMain when no user is logged in.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.dalrirex.AppManager;
import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.home.A1;
import com.dalrirex.activity.home.A2;
import com.dalrirex.activity.home.A3;
import com.dalrirex.activity.home.A4;
import com.dalrirex.ada.AdapterFragmentTab;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.fragment.FrDisplayUser;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.ModelVerson;
import com.dalrirex.push.PushUtils;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyBadge;

import java.util.ArrayList;
import java.util.List;

public class A extends FragmentActivity {

    public BaseFragment a1, a2, a3, a4, a5;
    public List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * mLabel, mImg and mImg_s are indexed by tab position and need at least as many entries as
     * view_tabs has children; an empty label, as at index 2, marks a tab drawn only as a
     * background image.
     */
    public String[] mLabel = {"附近", "虾找", "", "虾聊", "我的"};
    public int[] mImg = {R.drawable.icon_home_2, R.drawable.icon_home_1, R.drawable.icon_home_3, R.drawable.icon_home_4, R.drawable.icon_home_5};
    public int[] mImg_s = {R.drawable.icon_home_2s, R.drawable.icon_home_1s, R.drawable.icon_home_3s, R.drawable.icon_home_4s, R.drawable.icon_home_5s};
    /**
     * Index 0 is the text color of unselected tabs and index 1 that of the selected tab, both
     * ARGB.
     */
    public int[] mTxtColor = {0xffd4d4d4, 0xffffffff};

    public LinearLayout group;
    private TextView[] item;
    public MyBadge mBadge2, mBadge4;

    private AdapterFragmentTab tabAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        MainService.addActivity(this);

        ModelVerson modelVerson=new ModelVerson(this);
        modelVerson.isNew(false);

        a1 = new A1();
        a2 = new A2();
        a3 = new A3();
        a4 = new A4(this);
        a5 = new FrDisplayUser(BaseConf.userid);

        fragments.add(a1);
        fragments.add(a2);
        fragments.add(a3);
        fragments.add(a4);
        fragments.add(a5);

        group = (LinearLayout) findViewById(R.id.view_tabs);
        // item gets one entry per child of view_tabs, and every child is cast to TextView.
        item = new TextView[group.getChildCount()];
        for (int i = 0; i < item.length; i++)
            item[i] = (TextView) group.getChildAt(i);
        mBadge2 = new MyBadge(this, item[1], 1, 2, "0 0 25 0");
        mBadge4 = new MyBadge(this, item[3], 2, 2, "0 0 20 0");

        tabAdapter = new AdapterFragmentTab(this, fragments, R.id.tab_content, item);

        tabAdapter.setOnRgsExtraCheckedChangedListener(new AdapterFragmentTab.OnRgsExtraCheckedChangedListener() {
            public void OnRgsExtraCheckedChanged(int index) {
                setRadioButtonAll(index);
            }
        });

        // Highlights tab 0 at start, before the adapter reports any selection.
        setRadioButtonAll(0);
        CodeNotifyNum.setAll();//初始化角标

        //初始化推送
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(group.getContext(), "api_key"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取新通知
                MyNotify.getNewNotify("");
            }
        }).start();

    }

    /**
     * Resets every tab to its plain icon and the gray text color, then styles only the chosen one.
     * For index 2, item[2] gets icon_home_3s as its background, and no text color is applied
     * because mLabel[2] is empty.
     */
    private void setRadioButtonAll(int index) {
        for (int i = 0; i < item.length; i++) {
            setRadioButtonImg(item[i], mLabel[i], mImg[i], mTxtColor[0]);
        }
        setRadioButtonImg(item[index], mLabel[index], mImg_s[index], mTxtColor[1]);
    }

    private void setRadioButtonImg(TextView rb, String txt, int resid, int textColor) {
        Drawable drawable = getResources().getDrawable(resid);

        if (!txt.equals("")) {
            // setCompoundDrawables requires bounds, so the icon is sized to its minimum width and
            // height and placed above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rb.setCompoundDrawables(null, drawable, null, null);
            rb.setTextColor(textColor);
            rb.setText(txt);
        } else {
            rb.setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Tears down the cache, push service and both badges when the activity is destroyed.
        AQUtility.cleanCacheAsync(this);//清理缓存
        PushManager.stopWork(getApplicationContext());
        mBadge2.onDestory();
        mBadge4.onDestory();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // When onBackKey returns false the adapter did not consume the key, so the whole task is
        // moved to the background instead of finishing this activity.
        if (!tabAdapter.onBackKey()){
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        switch (BaseConf.finishState){
            case 1:
                moveTaskToBack(true);
                // Resetting finishState to -1 means the next resume runs the login check in the
                // default branch.
                BaseConf.finishState=-1;
                break;
            case 2:
                //退出程序
                PushManager.stopWork(getApplicationContext());
                AQUtility.cleanCacheAsync(this);
                MainService.removeActivity(this);
                mBadge2.onDestory();
                mBadge4.onDestory();
                BaseConf.finishState=-1;
                System.exit(0);
                break;
            default:
                //默认登录状态判断
                if(!ModelUser.isLogin()){
                    AppManager.getAppManager().finishAllActivity();
                    Intent intent=new Intent(this,AMain.class);
                    startActivity(intent);
                    Utils.setOverridePendingTransition(this);
                    finish();
                }
        }


    }

}
