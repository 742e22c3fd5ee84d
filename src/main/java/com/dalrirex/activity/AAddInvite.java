/*
 * Builds a form for publishing an invite, then validates it and submits it to the ADD_INVITE task.
 * onClick routes each button to a picker, a popup editor or a full-screen text editor. Tapping OK
 * disables the button and calls ok, which checks the fields and fills postParams. If a banner is
 * set, ok uploads it first and the upload reports to postData; otherwise ok posts to postData
 * directly. onActivityResult stores the edited content or the cropped banner for ok to read later.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyDateView;
import com.dalrirex.dialog.MyLoading;
import com.dalrirex.dialog.MyPopEditText;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.tools.MySelect;
import com.dalrirex.view.tools.MySelectCity;

import java.util.Date;
import java.util.HashMap;

public class AAddInvite extends BaseActivity implements View.OnClickListener {
    /**
     * The same dialog is shared by ok, the upload and postData, so its message changes from step
     * to step.
     */
    private MyLoading mLoading;
    /**
     * Local path of the cropped banner; null means ok skips the upload.
     */
    private String mBanner;
    private EditText mEdTitle;
    private EmoticonsTextView mEdContent;
    private MySelect selectUsers;
    private MyDateView selectTime;
    /**
     * Filled by ok and read later by postData, which adds "pic" only when an upload URL arrives.
     */
    private HashMap<String, Object> postParams = new HashMap<String, Object>();

    @Override
    protected void setLayout() {
        mLayoutid = R.layout.a_add_invite;
        mPageTitle = "发布邀约";
    }

    @Override
    protected void initView() {
        _1_view();
        _2_listen();
        _3_data();
    }

    void _1_view() {
        mLoading = new MyLoading(act);
        mEdTitle = (EditText) findViewById(R.id.ed_title);
        mEdContent = (EmoticonsTextView) findViewById(R.id.ed_content);
        // Builds "1人|2人|…|99人", and substring(1) drops the leading separator, giving 99 options.
        String users = "";
        for (int i = 1; i < 100; i++)
            users += "|" + i + "人";
        selectUsers = new MySelect(act).init(users.substring(1)).setView("tv_users");
        // Date.getYear counts from 1900, so the picker range runs from the current year to the
        // next.
        selectTime = new MyDateView(act).setMinDate(new Date().getYear() + 1900).setMaxDate(new Date().getYear() + 1901);
    }

    void _2_listen() {
        aq.id(R.id.btn_page_ok).clicked(this);
        aq.id(R.id.ed_content).clicked(this);//添加点击事件
    }

    void _3_data() {
    }

    @Override
    public void onClick(View v) {
        // takein stays false on every branch below, so the block after the switch does not start
        // an activity.
        Intent intent = null;
        boolean takein = false;
        switch (v.getId()) {
            case R.id.img_banner:
                Utils.activityCustomPhotoSelect(act, 1);
                break;
            case R.id.btn_time:
                selectTime.showDateTime((TextView) findViewById(R.id.tv_time));
                break;
            case R.id.btn_users:
                selectUsers.show();
                break;
            case R.id.btn_city:
                new MySelectCity().init(act, R.id.tv_city).show();
                break;
            case R.id.btn_addr:
                new MyPopEditText(this).init("出玩地点", aq.id(R.id.tv_addr).getTextView());
                break;
            // Opens the editor with the current text under request code 113, then returns so the
            // code after the switch is skipped.
            case R.id.ed_content:
                intent = new Intent(act, AEdittext.class);
                intent.putExtra("pageTitle", "详细介绍");
                intent.putExtra("content", mEdContent.getText());
                startActivityForResult(intent, 113);
                Utils.setOverridePendingTransition(this);
                return;//不用跳转了
            case R.id.btn_page_ok:
                // Disabling blocks a second submit; ok re-enables the button when validation
                // fails.
                v.setEnabled(false);
                ok(v);
                break;
            default:

                break;
        }
        if (takein) {
            startActivity(intent);
            Utils.setOverridePendingTransition(this);
        }
    }

    /**
     * Checks fields in this order: title, content, time, city, address. The first empty one shows
     * a prompt and stops. The participant count is sent but never checked.
     */
    void ok(final View v) {
        String title = mEdTitle.getText().toString();
        String content = mEdContent.getText().toString();
        String time = aq.id(R.id.tv_time).getText().toString();
        String users = aq.id(R.id.tv_users).getText().toString();
        String addr = aq.id(R.id.tv_addr).getText().toString();
        String city = aq.id(R.id.tv_city).getText().toString();

        if (title.equals("")) {
            Msg.show("【标题】还没有填写呢！");
            v.setEnabled(true);
        } else if (content.equals("")) {
            Msg.show("【详细介绍】还没有填写呢！");
            v.setEnabled(true);
        } else if (time.equals("")) {
            Msg.show("【出玩时间】还没有填写呢！");
            v.setEnabled(true);
        } else if (city.equals("")) {
            Msg.show("【出玩城市】还没有填写呢！");
            v.setEnabled(true);
        } else if (addr.equals("")) {
            Msg.show("【出玩地点】还没有填写呢！");
            v.setEnabled(true);
        } else {
            mLoading.show("正在提交数据，请稍等..", true);
            postParams.put("mPageTitle", title);
            postParams.put("content", content);
            postParams.put("playTime", time);
            postParams.put("users", users);
            postParams.put("addr", addr);
            postParams.put("city", city);
            // The banner is shrunk with setThumb and then uploaded, and postData receives the
            // result.
            if (mBanner != null) {
                mLoading.show("正在上传宣传图，请稍等..", false);
                mBanner = new MyImage().setThumb(mBanner, 1000, 1000, 50);
                MyQiniu.getInstance(act, "invite-img").upload(mBanner, "", mLoading, postData);
            } else postData.sendEmptyMessage(0);
        }
    }

    /**
     * Expects msg.obj to be a String array whose first entry is the uploaded picture URL, or null.
     */
    Handler postData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url[] = (String[]) msg.obj;
            if (url != null) {
                postParams.put("pic", url[0]);
            }
            mLoading.show("正在提交数据，请稍等..", true);
            // The reply handler closes the dialog, reports success and closes the screen without
            // reading msg.
            MainService.getInstance().newTask(CodeUrl.ADD_INVITE, postParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mLoading.dismiss();
                    Msg.show("邀约发布成功!");
                    finish();
                    super.handleMessage(msg);
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data){
        // Creates the app directories before any result is handled.
        MyFile.createAllDir();//创建文件目录
        // A null intent is ignored entirely, and super is not called in that case.
        if(data!=null){
            switch (requestCode) {
                // Takes the first selected picture, shrinks it and passes it to the crop screen.
                case 101:
                    String[] url=data.getStringArrayExtra("selected");
                    if(url==null || url.length==0)return;
                    url[0]=new MyImage().setThumb(url[0],1000,1000,100);//压缩图片
                    //图片裁切
                    Utils.activityCutPic(act,url[0], 200, 60, false);
                    break;
                // The crop result becomes the banner that ok later uploads, and is also shown as a
                // preview.
                case 110:
                    String path = data.getStringExtra("path");
                    mBanner = path;
                    aq.id(R.id.img_banner).image(path);
                    break;
                // Returns the text edited in the screen opened with request code 113.
                case 113:
                    mEdContent.setText(data.getCharSequenceExtra("content"));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
