/** 百度 Frontia SDK 的替身 (stand-in): 应用基类, 只是一个普通的 Application */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
