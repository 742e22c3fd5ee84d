/*
 * Global settings screen that shows the app version and the cache size. Its buttons open settings
 * sub-screens, clear the cache, run a version check, or open an exit selector. The selector stores
 * the chosen option in BaseConf.finishState: option 0 logs out, and the others finish this screen.
 * onResume shows or hides account-only buttons according to login state.
 */
package com.dalrirex.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodePath;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.ModelVerson;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MySelect;

public class ASet extends BaseActivity implements View.OnClickListener {

	private MySelect mSelect;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_set;
		mPageTitle = "全局设置";
	}

	@Override
	protected void initView() {

		// Options are pipe-separated, and the chosen index arrives as msg.what. Index 0 logs out,
		// while 1 and 2 both finish this screen, with finishState recording which one was picked.
		mSelect = new MySelect(act).init().setData(
				"退出当前帐号|关闭虾游 (接收虾友消息)|关闭虾游 (不接收虾友消息)")
				.setHandler(new Handler() {
					public void handleMessage(android.os.Message msg) {
						BaseConf.finishState = msg.what;
						switch (msg.what) {
						case 0:
							user.logout(act);
							Msg.show("您已经安全退出登录了！");
							break;
						default:
							finish();
							super.handleMessage(msg);
							break;
						}
					}
				});
		// Both versions are shown when they differ. For example, thisVer 1.2 and newVer 1.3 give
		// "v1.2 > v1.3", and equal versions give just "v1.2".
		String ver = "v" + BaseConf.voVerson.thisVer;
		if (!BaseConf.voVerson.thisVer.equals(BaseConf.voVerson.newVer)) {
			ver = "v" + BaseConf.voVerson.thisVer + " > v" + BaseConf.voVerson.newVer;
		}
		aq.id(findViewById(R.id.tv_verson)).text(ver);

		aq.id(R.id.tv_cache).text(MyFile.formetFileSize(MyFile.getDirSize(CodePath.CACHE)));
	}

	@Override
	public void onClick(View v) {
		// Stays null for actions handled in place (cache, version, logout), so only navigation
		// buttons start an activity below.
		Intent intent = null;
		switch (v.getId()) {

		case R.id.btn_msg:
			intent = new Intent(act, ASetPush.class);
			break;

		case R.id.btn_safe:
			intent = new Intent(act, AUserSafe.class);
			break;

		case R.id.btn_hide:
			intent = new Intent(act, ASetHide.class);
			break;

		case R.id.btn_black:
			intent = new Intent(act, ABlack.class);
			break;

		case R.id.btn_report:
			intent = new Intent(act, AReport.class);
			break;
		case R.id.btn_cache:
			new MyAlertDialog(act).showComfirm("确定清空缓存吗？", new Handler() {
				public void handleMessage(android.os.Message msg) {
					// The cache directory is deleted and then createAllDir recreates the app
					// directories, so later cache writes still have a folder. The size label is
					// reset to "0" without being measured again.
					MyFile.delete(CodePath.CACHE);
					MyFile.createAllDir();
					aq.id(R.id.tv_cache).text("0");
					Msg.show("成功清除缓存！");
					super.handleMessage(msg);
				}
			});
			break;
		case R.id.btn_verson:
			new ModelVerson(act).isNew(true);
			break;

		case R.id.btn_logout:
			mSelect.show();
			
			break;

		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
			Utils.setOverridePendingTransition(this);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so a login or logout done elsewhere changes which
		// buttons are shown.
		if (!ModelUser.isLogin()) {
			aq.id(findViewById(R.id.btn_safe)).gone();
			aq.id(findViewById(R.id.btn_bind)).gone();
		} else {
			aq.id(findViewById(R.id.btn_safe)).visible();
		}
		super.onResume();
	}

}
