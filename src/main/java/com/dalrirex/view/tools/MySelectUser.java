/*
 * Keeps one lazily created shared instance that opens the user-selection activity for a result,
 * passing the maximum selection count and applying a transition.
 */
package com.dalrirex.view.tools;

import android.content.Intent;

import com.dalrirex.BaseConf;
import com.dalrirex.activity.ASelectUser;
import com.dalrirex.tools.Utils;

/**
 * 选择联系人视图
 */
public class MySelectUser {
  private static MySelectUser mInstance;

  public static MySelectUser getInstance() {
    if (mInstance == null) {
      mInstance = new MySelectUser();
    }
    return mInstance;
  }

  public void show(int max) {
    Intent intent = new Intent(BaseConf.c, ASelectUser.class);
    intent.putExtra("max", max);
    // The selection comes back through BaseConf.act's onActivityResult under request code 111.
    BaseConf.act.startActivityForResult(intent, 111);
    Utils.setOverridePendingTransition(BaseConf.act);
  }
}
