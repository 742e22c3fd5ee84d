/*
 * Checks for a newer app version. isNew encodes the installed versionName with ver, asks the
 * server for its latest version, size and notes, and stores them in BaseConf.voVerson. It shows a
 * confirm dialog when the server's number is larger. Confirming opens the download address through
 * versonClick.
 */
package com.dalrirex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dalrirex.BaseConf;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;

import java.util.HashMap;

public class ModelVerson {
	private Context mContext;
	public ModelVerson(Context c) {
		mContext =c;
	}
	public void isNew(final boolean showNoNewMsg) {
		String pkName = mContext.getPackageName();
		// If the package lookup fails, v stays 0, so any server version above 0 brings up the
		// update dialog.
		int v = 0;
		try {
			BaseConf.voVerson.thisVer = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
			v = ver(BaseConf.voVerson.thisVer);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final int versonThis = v;
		MainService.getInstance().newTask(CodeUrl.GET_VERSON, new HashMap<String, Object>(), new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				HashMap<String, Object> hm=(HashMap<String, Object>) msg.obj;
				BaseConf.voVerson.newVer=hm.get("ver").toString();
				BaseConf.voVerson.size=hm.get("size").toString();
				BaseConf.voVerson.content=hm.get("msg").toString();
				int versonLast = ver(BaseConf.voVerson.newVer);
				// With showNoNewMsg false, an up-to-date app stays silent.
				if(versonLast>versonThis){
					new MyAlertDialog(mContext).showComfirm(
							"【虾游】又更新版本了..",
							"当前版本：v"+BaseConf.voVerson.thisVer
							+"\n新版本：　v"+BaseConf.voVerson.newVer+" ("+BaseConf.voVerson.size+")"
							+"\n\n"+BaseConf.voVerson.content
							,versonClick);
				}else if(showNoNewMsg){
					Msg.show("当前是最新版本！");
				}
				super.handleMessage(msg);
			}
		});
	}
	// 版本号逐段比较：前三段各占三位，如 1.10.2 → 1010002，2.0 → 2000000
	private static int ver(String s) {
		int n = 0, k = 0;
		// Appending two zero segments pads short versions, so 2 becomes 2.0.0, and segments past
		// the third are ignored.
		for (String p : (s + ".0.0").split("\\.")) {
			if (k++ < 3) n = n * 1000 + Integer.valueOf(p);
		}
		return n;
	}

	// Opens the download address of the new version
	private Handler versonClick = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Uri uri = Uri.parse("https://apps.example/client.apk");
			Intent it  = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
			// The cast requires mContext to be an Activity.
			Utils.setOverridePendingTransition((Activity)mContext);
		}
	};
}
