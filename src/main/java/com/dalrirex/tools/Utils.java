/*
 * Static helpers for an Android app's screens. They cover input focus and the soft keyboard,
 * server JSON replies turned into string maps, form checks, resource ids looked up by name,
 * launching helper activities with fixed request codes, building media URLs, converting between
 * numeric codes and label text, and deriving age and table positions from a birthday string. Most
 * helpers reach the application through BaseConf.c, so that context must be set before clipboard,
 * preference or intent helpers run. The drag helper is the only instance method: it keeps the
 * screen bounds in two instance fields that its touch listener reads on every move.
 */
package com.dalrirex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.activity.ADisplayVideo;
import com.dalrirex.activity.AImageCrop;
import com.dalrirex.activity.ASelectMap;
import com.dalrirex.activity.ASelectPhoto;
import com.dalrirex.activity.AVideoRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat", "NewApi" })
public class Utils
{

    static ProgressDialog progressDialog;

    // Focuses the field, optionally selects its text, then shows or hides the keyboard through
    // setKeyBoardShowHide. The work is posted 100 ms later on the view's own queue rather than run
    // at once, so it runs after the caller has returned.
    public static void focus(final EditText ed, final boolean selectAll, final boolean showKeyboard)
    {
        ed.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // setSelectAllOnFocus must be set before requestFocus so that gaining focus
                // already selects the text; the explicit selectAll below covers a field that was
                // focused before the call.
                if (selectAll)
                    ed.setSelectAllOnFocus(true);// 全选
                ed.setFocusable(true);
                ed.requestFocus();
                if (selectAll)
                    ed.selectAll();// 全选
                setKeyBoardShowHide(ed, showKeyboard);// 显示键盘
            }
        }, 100);
    }

    // Pairs comma-separated key names with the varargs values by position, e.g.
    // getHashMap("id,name", 5, "x") gives {id=5, name=x}.
    public static HashMap<String, Object> getHashMap(String keys, Object... params)
    {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        // Keys are not trimmed, so "id, name" yields a key with a leading space. A repeated key
        // keeps the later value. Fewer values than keys throws ArrayIndexOutOfBoundsException.
        // Extra values are ignored.
        String[] key = keys.split(",");
        for (int i = 0; i < key.length; i++)
            hm.put(key[i], params[i]);
        return hm;
    }

    public static void copyText(String txt)
    {
        // Uses the clipboard service of the shared BaseConf.c context, so no activity is needed.
        ClipboardManager cmb = (ClipboardManager) BaseConf.c.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(txt);
    }

    // Converts metres to a kilometre string: whole values have no decimals, other values are cut,
    // not rounded, to one decimal place.
    public static String getKM(double m)
    {
        double km = m / 1000;
        String s;
        // Example: 5000 m gives km 5.0, which equals (int) 5, so the result is "5".
        if (km == (int) km)
        { // 判断有无小数位
            s = String.valueOf((int) km); // 有整数的小数位
        }
        else
        {
            // toPlainString avoids exponent notation, so indexOf(".") always finds the point in a
            // fractional value.
            String n = java.math.BigDecimal.valueOf(km).toPlainString(); // 不用科学计数法
            // Example: 1299 m gives "1.299"; keeping up to one character after the point returns
            // "1.2".
            s = n.substring(0, n.indexOf(".") + 2);
        }
        return s;
    }

    /**
     * 处理性别和年龄函数
     * 
     * @param sex
     * @param age
     * @return
     */
    private static String getUserSexAge(int sex, int age)
    {
        // Sex code 1 gives the male symbol; every other value, including 0, falls to the female
        // symbol.
        return sex == 1 ? "♂" + age : "♀" + age;
    }

    // Sets the symbol-and-age text and picks the blue box for code 1 or the red box otherwise,
    // matching the branch in getUserSexAge.
    public static void setUserSexAge(int sex, int age, TextView view)
    {
        view.setText(getUserSexAge(sex, age));
        int resid = sex == 1 ? R.drawable.radius_blue_box : R.drawable.radius_red_box;
        view.setBackgroundResource(resid);
    }

    /**
     * 赋予用户等级的样式
     * 
     * @param ex
     * @param view
     */
    public static void setUserLv(int ex, TextView view)
    {
        // The background drawable is resolved by name through getResId; if that name were missing,
        // getResId returns 0.
        int lv = getUserLv(ex);
        int resid = Utils.getResId("radius_red_box", Utils.RESID_DRAWABLE);
        view.setText("Lv" + lv);
        view.setBackgroundResource(resid);
    }

    /**
     * 处理用户的等级
     * 
     * @param ex
     * @return
     */
    private static int getUserLv(int ex)
    {
        // Returns 0 when ex does not exceed the first threshold in BaseConf.USER_LV.
        int lv = 0;
        int[] source = BaseConf.USER_LV;
        // Scans from the highest threshold down and stops at the first one ex strictly exceeds, so
        // the table must be ascending. With a table {0, 100, 500}, ex 150 stops at index 1 and
        // gives level 2, while ex 100 only passes index 0 and gives level 1.
        for (int i = source.length - 1; i >= 0; i--)
        {
            int min = source[i];
            if (ex > min)
            {
                lv = i + 1;
                break;
            }
        }
        return lv;
    }

    /**
     * 处理json成功和出错对象信息
     * 
     * @param text
     * @return
     */
    public static boolean showJsonMsg(Object text)
    {
        // Returns true when the reply counts as a failure, so callers continue only on false.
        boolean isError = false;
        // A null reply is treated as a failed request: a fixed error message is shown and any
        // loading indicator is dismissed.
        if (text == null)
        {
            isError = true;
            Msg.show("远程数据获取失败！", 1);
            Msg.dismissLoading();
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject(text.toString());
                // A reply without a "msg" or "exit" key throws JSONException and takes the failure
                // branch below.
                String msg = json.get("msg").toString();
                String exit = json.get("exit").toString();
                // A non-empty msg is shown even when the reply succeeds, so the server can send
                // success notices through the same field.
                if (!msg.equals(""))
                    Msg.show(msg);
                // Only the string "1" in exit marks a failure; any other value, including 0 or an
                // empty string, counts as success.
                if (exit.equals("1"))
                {
                    isError = true;
                    Msg.dismissLoading();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                isError = true; // 不是应答的格式：按失败处理
                Msg.show("远程数据获取失败！", 1);
                Msg.dismissLoading();
            }
        }
        return isError;
    }

    /**
     * 显示/隐藏键盘
     * 
     * @param focusView
     * @param isShow
     */
    public static void setKeyBoardShowHide(EditText focusView, boolean isShow)
    {
        // Both branches take the input method service from the field's own context; hiding needs
        // the field's window token, so the view must be attached for it to work.
        if (isShow)
            ((InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focusView, 0);
        else
            ((InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示/隐藏键盘
     * 
     * @param v
     * @param isShow
     */
    public static void setKeyBoardShowHide2(View v, boolean isShow)
    {
        // Works on any View, not only an EditText.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The state is toggled first and then shown or hidden explicitly, so the final state
        // follows isShow rather than the toggle.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (isShow)
            imm.showSoftInput(v, 0); // 显示
        else
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏

    }

    /**
     * 修复listview锯齿（防抖动）
     * 
     * @param listviewid
     */
    public static void fixListview(int listviewid)
    {
        // BaseConf.aq is asked for the list view by id for each call. A cache colour hint of 0 is
        // fully transparent.
        BaseConf.aq.id(listviewid).getListView().setCacheColorHint(0);
        BaseConf.aq.id(listviewid).getListView().setAlwaysDrawnWithCacheEnabled(true);
    }

    /**
     * 获取包内的版本号
     */
    public static String getVerson(Activity _act)
    {

        String ver = "";
        try
        {
            // Any lookup failure is swallowed and the empty string set above is returned.
            ver = _act.getPackageManager().getPackageInfo("com.dalrirex", 0).versionName;

        }
        catch (Exception e)
        {
        }
        return ver;
    }

    /**
     * 模拟点击屏幕
     * 
     * @param v
     *            要点击的layout对象
     * @param x
     * @param y
     */
    @SuppressLint("Recycle")
    public static void mouseClick(View v, int x, int y)
    {
        // Builds a down and an up event at view coordinates (x, y) with downTime and eventTime 0.
        // They are handed straight to the view's onTouchEvent, so parent views and touch listeners
        // never see them.
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Same as the view overload, but the events go to Activity.onTouchEvent, which the platform
    // calls only for touches that no view consumed.
    @SuppressLint("Recycle")
    public static void mouseClick(Activity act, int x, int y)
    {
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * 验证email正确否
     * 
     * @param email
     * @return
     */
    public static boolean checkMail(String email)
    {

        boolean tag = true;

        Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher mat = pattern.matcher(email);

        if (!mat.find())
        {
            tag = false;
        }
        return tag;
    }

    /**
     * 验证nickname正确否
     * 
     * @param nickname
     * @return
     */
    public static boolean checkNickname(String nickname)
    {
        boolean tag = true;

        // Allows 2 to 10 characters of any kind except line terminators, since '.' does not match
        // them; with the anchors, find() tests the whole string.
        Pattern pattern = Pattern.compile("^.{2,10}$");
        Matcher mat = pattern.matcher(nickname);

        if (!mat.find())
        {
            tag = false;
        }
        return tag;
    }

    /**
     * 验证mobile正确否
     * 
     * @param mobile
     * @return
     */
    public static boolean checkMobile(String mobile)
    {

        boolean tag = true;

        // Accepts exactly 11 digits beginning with 13, 15 or 18; spaces, a "+" prefix or a country
        // code make it fail.
        Pattern pattern = Pattern.compile("^13[0-9]{1}[0-9]{8}$|^15[0-9]{1}[0-9]{8}$|^18[0-9]{1}[0-9]{8}$");
        Matcher mat = pattern.matcher(mobile);

        if (!mat.find())
        {
            tag = false;
        }
        return tag;
    }

    /**
     * 验证password正确否
     * 
     * @param password
     * @return
     */
    public static boolean checkPassword(String password)
    {

        boolean tag = true;

        // Allows 6 to 20 characters of any kind except line terminators.
        Pattern pattern = Pattern.compile("^.{6,20}$");
        Matcher mat = pattern.matcher(password);

        if (!mat.find())
        {
            tag = false;
        }
        return tag;
    }

    /**
     * 验证password正确否
     * 
     * @param password
     * @return
     */
    public static boolean checkPasswordForTip(String password, String tip)
    {
        boolean tag = true;

        // Same length rule as checkPassword; on failure it also shows a message that starts with
        // tip, so the caller names the field.
        Pattern pattern = Pattern.compile("^.{6,20}$");
        Matcher mat = pattern.matcher(password);

        if (!mat.find())
        {
            tag = false;
        }
        if (tag == false)
        {
            Msg.show(tip + "格式不正确，长度必须限制在6-20内");
        }
        return tag;
    }

    /**
     * json对象转JsonArray
     * 
     * @param json
     *            远程json对象
     * @param tag
     *            指定某一段 例如 data:{list:[{aaa},{bbb}]}
     * @return
     */
    public static JSONArray StringBuilder2JsonArray(String json, String tag)
    {
        // Returns null when json is not a valid object or tag is missing or not an array; callers
        // must check for null.
        JSONArray jsonArray = null;
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            jsonArray = jsonObject.getJSONArray(tag);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * json对象转HashMap
     * 
     * @param json
     *            远程json对象
     * @return
     */
    public static HashMap<String, String> Json2map(String json)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        try
        {
            // Values are read with getString, so numbers and nested objects or arrays come back as
            // their JSON text.
            JSONObject jo = new JSONObject(json.toString());
            Iterator<?> it = jo.keys();
            while (it.hasNext())
            {
                String key = it.next().toString();
                String value = jo.getString(key);
                map.put(key, value);
            }
            return map;
        }
        catch (Exception e)
        {
            // Any failure, including a null argument, gives an empty map; keys already read before
            // the failure are dropped.
            map = new HashMap<String, String>();
        }
        return map;
    }

    /**
     * json对象转HashMap list对象 例如 data:[{a:b},{c:d}]
     * 
     * @param json
     *            远程json对象
     * @return ArrayList<HashMap<String, String>>
     */
    public static ArrayList<HashMap<String, String>> Json2mapArray(String json)
    {
        ArrayList<HashMap<String, String>> ret;
        // A null or empty reply gives an empty list, never null.
        if (json == null || json.equals(""))
        {
            ret = new ArrayList<HashMap<String, String>>();
        }
        else
        {
            ret = new ArrayList<HashMap<String, String>>();
            // Only the top-level "data" array is read; if it is missing or the text is not valid
            // JSON, the list stays empty.
            JSONArray ja = StringBuilder2JsonArray(json, "data");
            if (ja != null)
            {
                for (int i = 0; i < ja.length(); i++)
                    try
                    {
                        // Each element must be a JSON object; its keys become map keys and its
                        // values are read as strings.
                        JSONObject jo = ja.getJSONObject(i);
                        Iterator<?> it = jo.keys();
                        HashMap<String, String> hm = new HashMap<String, String>();
                        while (it.hasNext())
                        {
                            String key = it.next().toString();
                            String value = jo.getString(key);
                            hm.put(key, value);
                        }
                        // Index i always equals the current list size here, so this appends.
                        ret.add(i, hm);
                    }
                    catch (Exception e)
                    {
                        // A single element that is not an object discards the whole result and
                        // returns null, unlike the empty list used for the other failures.
                        return null;
                    }
            }
            else
            {
                ret = new ArrayList<HashMap<String, String>>();
            }
        }
        return ret;
    }

    // Screen bounds written by dragObj and read by its listener; the usable height has the
    // caller's title height subtracted.
    int screenWidth;

    int screenHeight;

    // Lets the user drag v with a finger while keeping it inside the screen bounds computed here.
    // Because those bounds live in instance fields, each Utils instance should drive one draggable
    // view.
    public void dragObj(Activity act, final View v, final int actTitleHeight)
    {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - actTitleHeight;
        v.setOnTouchListener(new View.OnTouchListener() {
            int lastX;
            int lastY; // 记录移动的最后的位置
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Raw coordinates are screen-based, so the deltas stay correct while the view
                // itself moves under the finger.
                int ea = event.getAction();
                log(getClass(),"Touch:" + ea);
                switch (ea)
                {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();
                    break;
                // 在屏幕上单点触摸，相当于在鼠标单击，Android没有双击事件接口
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The view is shifted by how far the finger moved since the last event, not
                    // since the down event; the last position is updated after each move.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // Each edge is clamped while the width and height are kept. Example: screen
                    // width 1080, view width 200, right computed as 1100 is set to 1080 and left
                    // to 880.
                    if (left < 0) {
                      left = 0;
                      right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                      right = screenWidth;
                      left = right - v.getWidth();
                    }
                    if (top < 0) {
                      top = 0;
                      bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                      bottom = screenHeight;
                      top = bottom - v.getHeight();
                    }
                     // layout() moves the view directly without changing its layout parameters.
                     v.layout(left, top, right, bottom);
                    log(getClass(),"position" + left + ", " + top + ", " + right + ", " + bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                }
                // Returning false lets the view's own onTouchEvent run as well; further MOVE
                // events only reach this listener while that handling claims the gesture, as a
                // clickable view does.
                return false;
            }
        });
    }

    /**
     * 获得sharepreferences
     * 
     * @return sp
     */
    public static SharedPreferences getSharedPreferences(String name)
    {
        // Each name is its own private preference file, created on first use.
        return BaseConf.c.getSharedPreferences(name, Context.MODE_PRIVATE);

    }

    /**
     * 设置sharedpreferences
     * 
     */
    public static void setValue(String name, String key, String value)
    {
        SharedPreferences sp = getSharedPreferences(name);
        // commit() writes synchronously on the calling thread and returns only after the write.
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取sharedpreferences
     * 
     */
    public static String getValue(String name, String key, String def)
    {
        SharedPreferences sp = getSharedPreferences(name);
        // def is returned when the key is absent.
        return sp.getString(key, def);
    }

    /**
     * 获取sharedpreferences
     * 
     */
    public static String getValue(String name, String key)
    {
        // A missing key reads as the empty string, so a stored empty value and no value look the
        // same.
        return getValue(name, key, "");
    }

    // Selectors for getResId, one for each generated resource class it searches.
    public static final int RESID_ID = 1;

    public static final int RESID_LAYOUT = 2;

    public static final int RESID_DRAWABLE = 3;

    public static final int RESID_COLOR = 4;

    public static final int RESID_DIMEN = 5;

    public static final int RESID_STYLE = 6;

    /**
     * 动态加载资源
     * 
     * @param resName
     * @param resType
     * @return
     */
    public static int getResId(String resName, int resType)
    {
        // Stays 0 when the type code is unknown or the name is not found; 0 is never a valid
        // generated resource id.
        int re = 0;
        switch (resType)
        {
        case RESID_ID:
            try
            {
                // Looks up the public static int field named resName in the generated class, e.g.
                // "radius_red_box" under the drawable selector. The instance passed to getInt is
                // ignored because the field is static.
                Field field = R.id.class.getField(resName);
                re = field.getInt(new R.id());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        case RESID_LAYOUT:
            try
            {
                Field field = R.layout.class.getField(resName);
                re = field.getInt(new R.layout());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        case RESID_DRAWABLE:
            try
            {
                Field field = R.drawable.class.getField(resName);
                re = field.getInt(new R.drawable());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        case RESID_COLOR:
            try
            {
                Field field = R.color.class.getField(resName);
                re = field.getInt(new R.color());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        case RESID_DIMEN:
            try
            {
                Field field = R.dimen.class.getField(resName);
                re = field.getInt(new R.dimen());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        case RESID_STYLE:
            try
            {
                Field field = R.style.class.getField(resName);
                re = field.getInt(new R.style());
            }
            catch (NoSuchFieldException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
            break;
        }
        return re;
    }

    // Inflates without a parent, so the root layout's parameters are not applied and the view is
    // not attached.
    public static View incView(Context c, int layout_id)
    {
        return incView(c, layout_id, null);
    }

    public static View incView(Context c, int layout_id, ViewGroup root)
    {
        // With a non-null root, LayoutInflater attaches the new view to root and returns root
        // rather than the inflated view.
        return LayoutInflater.from(c).inflate(layout_id, root);
    }

    /**
     * 打开本地相册
     */
    public static void activityPhotoSelect(Activity act)
    {
        // Opens the system picker for any image type. The reply arrives in onActivityResult with
        // request code 100, which the caller must match.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(intent, "请选择“相册”完成图片选择..");
        act.startActivityForResult(chooser, 100);
        setOverridePendingTransition(act);
    }

    /**
     * 打开自定义相册
     */
    public static void activityCustomPhotoSelect(Activity act, int maxSelect)
    {
        // The maximum selection count is passed as the "max" extra; the result comes back with
        // request code 101.
        Intent intent = new Intent(BaseConf.c, ASelectPhoto.class);
        intent.putExtra("max", maxSelect);
        act.startActivityForResult(intent, 101);
        setOverridePendingTransition(act);
    }

    /**
     * 打开视频录制
     */
    public static void activityVideoRecord(Activity act)
    {
        // The result comes back with request code 115.
        Intent intent = new Intent(BaseConf.c, AVideoRecord.class);
        act.startActivityForResult(intent, 115);
        setOverridePendingTransition(act);
    }

    /**
     * 打开视频播放
     */
    public static void activityDisplayVideo(Activity act, String url)
    {
        // Started without expecting a result; the video address is passed as the "url" extra.
        Intent intent = new Intent(act, ADisplayVideo.class);
        intent.putExtra("url", url);
        act.startActivity(intent);
    }

    /**
     * 跳转到地图选择选择
     * 
     */
    public static void activitySelectMap(Activity act)
    {
        // The result comes back with request code 114.
        Intent intent = new Intent(act, ASelectMap.class);
        act.startActivityForResult(intent, 114);
    }

    /**
     * 调用剪切图片
     * 
     * @param url
     *            图片源地址
     */
    public static void activityCutPic(Activity act, String url, int cropWidth, int cropHeight, boolean customCrop)
    {

        Intent intent = new Intent(act, AImageCrop.class);
        // With a null url the crop screen is started with no extras at all, not even "type".
        if (url != null)
        {
            intent.putExtra("path", url);
            intent.putExtra("cropWidth", cropWidth);
            intent.putExtra("cropHeight", cropHeight);
            intent.putExtra("customCrop", customCrop);
            intent.putExtra("type", "crop");
        }
        // The result comes back with request code 110.
        act.startActivityForResult(intent, 110);
        setOverridePendingTransition(act);
    }

    /**
     * 获取替换后的星号密码
     * 
     * @param text
     *            原始字符串密码
     * @param start
     *            开始替换的id，从1开始
     * @param length
     *            需要替换的长度，注意不要替换到结束
     * @return
     */
    public static String getPassStr(String text, int start, int length)
    {
        // Masks length characters from the 1-based position start. Example: "13812345678", start
        // 4, length 4 keeps "138" and "5678" and returns "138****5678".
        if (!text.equals(""))
        {
            String s1 = text.substring(0, start - 1);
            // start + length - 1 must not exceed the text length, or substring throws
            // StringIndexOutOfBoundsException.
            String s2 = text.substring(start + length - 1);
            String sp = "";
            for (int i = 0; i < length; i++)
                sp += "*";
            return s1 + sp + s2;
        }
        else
        {
            return "";
        }
    }

    /**
     * 头像、单一图片、用此方法
     * 
     * @param url
     * @return String
     */
    public static String getPhotoUrl(String url)
    {
        // Default square size of 80 by 80 pixels.
        return getPhotoUrl(url, 80, 80);
    }

    /**
     * 图片用此方法
     * 
     * @param url
     * @param width
     *            图片宽度
     * @param height
     *            图片高度
     * @return String
     */
    public static String getPhotoUrl(String url, int width, int height)
    {
        // A null, empty or literal "null" value falls back to a fixed default image passed through
        // the thumbnail builder at the requested width.
        if (url == null || url.equals("") || url.equals("null"))
        {
            url = "http://myeducs.cn/uploadfile/200905/10/2A133241973.png";
            url = Utils.getImageUrl(url, width);
        }
        else if (url.indexOf("http://") != 0 && url.indexOf("/") != 0)
        {
            String size = "?imageView2/1/w/" + width + "/h/" + height + "/interlace/1";
            // A width of 0 requests the unresized original by dropping the query.
            if (width == 0)
                size = "";
            url = CodeUrl.MEDIA + url + size;
        }
        return url;
    }

    /**
     * 百度缩略图url
     * 
     * @param url
     *            原图url
     * @param w
     *            宽
     * @param h
     *            高
     * @param quality
     *            质量 5-100（ 默认80）
     * @return String
     */
    public static String getImageUrl(String url, int w, int h, int quality)
    {
        // Builds a thumbnail-service URL that centres and resizes the source to w by h at the
        // given quality; src is appended as given.
        return "http://webmap1.map.bdimg.com/maps/services/thumbnails?width=" + w + "&height=" + h + "&quality=" + quality + "&align=middle,middle&src=" + url;
    }

    public static String getImageUrl(String url, int w)
    {
        // Square thumbnail at the default quality of 80.
        return Utils.getImageUrl(url, w, w, 80);
    }

    /**
     * 音频地址：非 http 地址加上云端存储前缀
     * 
     * @param url
     * @return String
     */
    public static String getSoundUrl(String url)
    {
        String u = url;
        // Unlike getPhotoUrl, a path starting with "/" also gets the media prefix here.
        if (url.indexOf("http://") != 0)
        {
            u = CodeUrl.MEDIA + url;
        }
        return u;
    }

    /**
     * 视频地址：非 http 地址加上云端存储前缀
     * 
     * @param url
     * @return String
     */
    public static String getVideoUrl(String url)
    {
        String u = url;
        // Same prefix rule as getSoundUrl.
        if (url.indexOf("http://") != 0)
        {
            u = CodeUrl.MEDIA + url;
        }
        return u;
    }

    /**
     * 获取星座名称的函数
     */
    public static String getConName(int con)
    {
        String s;
        // Codes are 1-based and 0 means unset; a code outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException.
        if (con == 0)
        {
            s = "";
        }
        else
        {
            String[] data = "摩羯|水瓶|双鱼|白羊|金牛|双子|巨蟹|狮子|处女|天秤|天蝎|射手".split("\\|");
            s = data[con - 1];
        }
        return s;
    }

    public static String getConName(String con)
    {
        // A string that is not an integer throws NumberFormatException.
        return getConName(Integer.valueOf(con));
    }

    /**
     * 获取星座序号的函数
     */
    public static int getConPos(String con)
    {
        // Returns the 0-based index, or -1 for an unknown name, so getConName(getConPos(name) + 1)
        // returns the same name.
        String[] data = "摩羯|水瓶|双鱼|白羊|金牛|双子|巨蟹|狮子|处女|天秤|天蝎|射手".split("\\|");
        int re = -1;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i].equals(con))
            {
                re = i;
                break;
            }
        }
        return re;
    }

    /**
     * 获取属相名称的函数
     */
    public static String getLookingName(int looking)
    {
        String s;
        if (looking == 0)
        {
            s = "";
        }
        else
        {
            String[] data = "鼠|牛|虎|兔|龙|蛇|马|羊|猴|鸡|狗|猪".split("\\|");
            // Same 1-based code scheme as getConName, over the twelve animal names.
            s = data[looking - 1];
        }
        return s;
    }

    public static String getLookingName(String looking)
    {
        return getLookingName(Integer.valueOf(looking));
    }

    /**
     * 获取属相序号的函数
     */
    public static int getLookingPos(String looking)
    {
        String[] data = "鼠|牛|虎|兔|龙|蛇|马|羊|猴|鸡|狗|猪".split("\\|");
        int re = -1;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i].equals(looking))
            {
                re = i;
                break;
            }
        }
        return re;
    }

    /**
     * 获取性别名称的函数
     */
    public static String getSexName(int sex)
    {
        String s;
        if (sex == 0)
        {
            s = "";
        }
        else
        {
            String[] data = "帅哥|美女".split("\\|");
            // Only codes 1 and 2 are valid; 0 gives the empty string.
            s = data[sex - 1];
        }
        return s;
    }

    public static String getSexName(String sex)
    {
        return getSexName(Integer.valueOf(sex));
    }

    /**
     * 获取性别序号的函数
     */
    public static int getSexPos(String sex)
    {
        String[] data = "帅哥|美女".split("\\|");
        int re = -1;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i].equals(sex))
            {
                // Unlike the other Pos methods, this returns the 1-based code, so its result feeds
                // getSexName directly.
                re = i + 1;
                break;
            }
        }
        return re;
    }

    /**
     * 获取感情名称的函数
     */
    public static String getFeelingName(int feeling)
    {
        String s;
        if (feeling == 0)
        {
            s = "";
        }
        else
        {
            String[] data = "保密|单身|热恋中|已婚|同性".split("\\|");
            // Five entries, so valid codes are 1 to 5.
            s = data[feeling - 1];
        }
        return s;
    }

    public static String getFeelingName(String feeling)
    {
        return getFeelingName(Integer.valueOf(feeling));
    }

    /**
     * 获取感情序号的函数
     */
    public static int getFeelingPos(String feeling)
    {
        String[] data = "保密|单身|热恋中|已婚|同性".split("\\|");
        int re = -1;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i].equals(feeling))
            {
                re = i;
                break;
            }
        }
        return re;
    }

    /**
     * 获取职业名称的函数
     */
    public static String getJobName(int job)
    {
        String s;
        if (job == 0)
        {
            s = "";
        }
        else
        {
            String[] data = "计算机/互联网/通信|生产/工艺/制造|商业/服务业/个性经营|金融/银行/投资/保险|文化/广告/传媒|娱乐/艺术/表演|医疗/护理/制药|律师/法务|教育/培训|公务员/事业单位|学生|无".split("\\|");
            // Twelve entries, so valid codes are 1 to 12; entries contain '/', which is safe
            // because only '|' separates them.
            s = data[job - 1];
        }
        return s;
    }

    public static String getJobName(String job)
    {
        return getJobName(Integer.valueOf(job));
    }

    /**
     * 获取职业序号的函数
     */
    public static int getJobPos(String job)
    {
        String[] data = "计算机/互联网/通信|生产/工艺/制造|商业/服务业/个性经营|金融/银行/投资/保险|文化/广告/传媒|娱乐/艺术/表演|医疗/护理/制药|律师/法务|教育/培训|公务员/事业单位|学生|无".split("\\|");
        int re = -1;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i].equals(job))
            {
                re = i;
                break;
            }
        }
        return re;
    }

    // c must be an Activity, or the cast on the next call throws ClassCastException.
    public static void startActivity(Context c, Intent intent)
    {
        c.startActivity(intent);
        setOverridePendingTransition((Activity) c, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivityForResult(Activity c, int requestCode, Intent intent)
    {
        // Argument order differs from Activity.startActivityForResult: the request code comes
        // before the intent.
        c.startActivityForResult(intent, requestCode);
        setOverridePendingTransition(c);
    }

    public static void setOverridePendingTransition(Activity act, int ani1, int ani2)
    {
    }

    public static void setOverridePendingTransition(Activity act)
    {
        setOverridePendingTransition(act, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 提取原始字符串
     * 
     * @param html
     *            原数据
     * @param s1
     *            分割标示 例如 class="list"
     * @param s2
     *            结束标示 例如 <
     * @param startCount
     *            从第几个开始取索引以0开始
     * @return String
     */
    public static String getBody(String html, String s1, String s2, int startCount)
    {
        // Both markers are regular expressions, so characters such as '.', '|' or '(' must be
        // escaped. Example: html "a<li>x</li>", s1 "<li>", s2 "<", startCount 1 gives "x"; index 0
        // is the text before the first marker.
        String[] arr = html.split(s1);
        // A startCount at or beyond the number of pieces throws ArrayIndexOutOfBoundsException.
        String[] arr2 = arr[startCount].split(s2);
        return arr2[0];
    }

    /**
     * 提取原始字符串并添加前后附加值
     * 
     * @param html
     *            原数据
     * @param s1
     *            分割标示 例如 class="list"
     * @param s2
     *            结束标示 例如 <
     * @param unorder
     *            是否倒序
     * @param startStr
     *            前附加值
     * @param endStr
     *            后附加值
     * @return ArrayList<String>
     */
    public static ArrayList<String> getBody2(String html, String s1, String s2, boolean unorder, String startStr, String endStr)
    {
        ArrayList<String> list = new ArrayList<String>();
        String[] arr = html.split(s1);
        // The text before the first marker is also included as the first item, so callers that
        // want only the marked sections skip index 0.
        for (String part : arr)
        {
            String[] parts = part.split(s2);
            list.add(startStr + parts[0] + endStr);
        }
        // Reversal happens after wrapping, so each item keeps its startStr and endStr.
        if (unorder)
            Collections.reverse(list);
        return list;
    }

    /**
     * 计算年龄
     * 
     * @param brithday
     * @return
     */
    public static int getAgeByBirthday(String brithday)
    {
        // Returns 0 if the string cannot be parsed.
        int age = 0;
        try
        {
            Date birthday = MyDate.getInstanceDate().str2date(brithday);
            Date today = new Date();
            // Date.getYear is offset from 1900 for both values, so the offsets cancel in the
            // difference.
            age = today.getYear() - birthday.getYear();
            // One year is subtracted while this year's birthday is still ahead; Date.getDate is
            // the day of the month.
            if (today.getMonth() < birthday.getMonth() || (today.getMonth() == birthday.getMonth() && today.getDate() < birthday.getDate()))
                age--; // 今年生日还没到
        }
        catch (Exception e)
        {

        }
        return age;
    }

    /**
     * 计算属相
     * 
     * @param birthday
     * @return
     */
    public static int getLookingPosByBirthday(String birthday)
    {
        int re = -1;
        if (birthday != null && !birthday.equals(""))
        {
            // Ordered so that year % 12 indexes it directly: a year with remainder 4 picks the
            // fifth entry.
            String[] zodiacArr = { "猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊" };
            Date date = MyDate.getInstanceDate().str2date(birthday);
            // Uses the calendar year only, so a birthday early in the year takes the same animal
            // as the rest of that year. The found name is then mapped to its position in the table
            // used by getLookingName, e.g. remainder 4 gives index 0.
            int zodiac = (date.getYear() + 1900) % 12;// 生肖
            String zodiacName = zodiacArr[zodiac];
            String[] data = "鼠|牛|虎|兔|龙|蛇|马|羊|猴|鸡|狗|猪".split("\\|");
            for (int i = 0; i < data.length; i++)
            {
                if (zodiacName.equals(data[i]))
                {
                    re = i;
                }
            }
        }
        return re;
    }

    /**
     * 计算星座
     * 
     * @param birthday
     * @return
     */
    public static int getConPosByBirthday(String birthday)
    {
        int re = -1;
        if (birthday != null && !birthday.equals(""))
        {
            String[] constellationArr = { "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯" };
            // 星座时间段：
            // 白羊座 3/21―4/20
            // 金牛座 4/21―5/20
            // 双子座 5/21―6/21
            // 巨蟹座 6/22―7/22
            // 狮子座 7/23―8/22
            // 处女座 8/23―9/22
            // 天秤座 9/23―10/22
            // 天蝎座 10/23―11/21
            // 射手座 11/22―12/21
            // 魔羯座 12/22－1/19
            // 水瓶座 1/20―2/18
            // 双鱼座 2/19―3/20
            Date date = MyDate.getInstanceDate().str2date(birthday);
            // getMonth is 0-based and indexes both constellationArr and the edge-day table: entry
            // m is the sign that begins in month m, and the edge day is the first day of that
            // sign.
            int month = date.getMonth();
            int day = date.getDate();
            int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
            // Before the edge day the previous month's sign applies. Example: month index 2, day
            // 10 is below 21, so index 1 is used and gives the second name; day 25 keeps index 2.
            if (day < constellationEdgeDay[month])
            {
                month = month - 1;
            }
            String conName;
            // Month index -1 only happens in the first month before day 20 and wraps to the last
            // entry.
            if (month >= 0)
            {
                conName = constellationArr[month];
            }
            else
            {
                conName = constellationArr[11];
            }
            // Converts the name to its 0-based position in the table that getConName uses.
            String[] data = "摩羯|水瓶|双鱼|白羊|金牛|双子|巨蟹|狮子|处女|天秤|天蝎|射手".split("\\|");
            for (int i = 0; i < data.length; i++)
            {
                if (conName.equals(data[i]))
                {
                    re = i;
                    break;
                }
            }
        }
        return re;
    }

    public static void log(Class<?> cls, Object msg)
    {
        // Logs at verbose level with a tag made of a fixed prefix and the caller's simple class
        // name; msg must be non-null.
        Log.v("aaaaa" + cls.getSimpleName(), msg.toString());
    }

}
