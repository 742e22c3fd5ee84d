/*
 * Presents the city list from CodeData.CITY in a MyDialog, with a letter strip for jumping between
 * groups of cities that share a pinyin initial. init wires up the list, the letter strip, a
 * floating letter overlay and the dialog. show and close open and shut the dialog and keep mIsShow
 * in step. Touching a letter scrolls to the first city of that group and shows the letter in the
 * overlay, which a delayed Runnable hides again. Tapping a city writes its title into the TextView
 * found through BaseConf.aq and closes the dialog.
 */
package com.dalrirex.view.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeData;
import com.dalrirex.dialog.MyDialog;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyLetterListView;
import com.dalrirex.vo.VoCity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市选择
 */
public class MySelectCity {
  private TextView setView;// 控件
  private TextView overlay;// 遮罩层
  private OverlayThread overlayThread;// 遮罩层动画
  private Handler handler;// 遮罩层动画
  /**
   * Maps each pinyin initial to the first list position that has it; ListAdapter fills it.
   */
  private HashMap<String, Integer> alphaIndexer;
  /**
   * Indexed by list position; it holds the initial only at the first row of each group and null
   * elsewhere.
   */
  private String[] sections;

  private View view;
  private ListView mCityLit;
  private MyLetterListView letterListView;
  private BaseAdapter adapter;
  private ArrayList<VoCity> mCityNames;
  /**
   * Changed only by show and close.
   */
  private boolean mIsShow = false;

  private MyDialog dialog;

  public MySelectCity init(Context c, int setView_id) {
    // Any exception during setup is printed, and this is still returned.
    try {
      // The target TextView is found by id through the shared BaseConf.aq object, not through c.
      setView = BaseConf.aq.id(setView_id).getTextView();
      view = Utils.incView(c, R.layout.inc_city_list);
      mCityLit = (ListView) view.findViewById(R.id.city_list);
      letterListView = (MyLetterListView) view
          .findViewById(R.id.cityLetterListView);
      mCityNames = CodeData.CITY;
      letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
      alphaIndexer = new HashMap<String, Integer>();
      handler = new Handler();
      overlayThread = new OverlayThread();
      initOverlay(c);
      setAdapter(mCityNames);
      mCityLit.setOnItemClickListener(new CityListOnItemClick());
      // Letters shown on the strip. A letter with no city group has no entry in alphaIndexer and
      // is ignored on touch.
      letterListView.mData = "A,B,C,D,E,F,G,H,J,K,L,M,N,P,Q,R,S,T,W,X,Y,Z"
          .split(",");
      dialog = new MyDialog(c).builder(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public void show() {
    mIsShow = true;
    dialog.show();
  }

  void initAni() {
    // Slides the view from 300 pixels above its place into rest over 200 ms.
    TranslateAnimation aa = new TranslateAnimation(0, 0, -300, 0);
    aa.setDuration(200);
    view.setAnimation(aa);
    view.startAnimation(aa);
  }

  private void initOverlay(Context c) {
    overlay = (TextView) Utils.incView(c, R.layout.inc_word_overlay);
    overlay.setVisibility(View.INVISIBLE);
    // Not focusable and not touchable, so the overlay floats over the app without taking input
    // meant for the list.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        PixelFormat.TRANSLUCENT);
    // The overlay is added through the window service of BaseConf.c rather than the passed
    // Context.
    WindowManager windowManager = (WindowManager) BaseConf.c
        .getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(overlay, lp);
  }

  private void setAdapter(ArrayList<VoCity> list) {
    if (list != null) {
      adapter = new ListAdapter(BaseConf.c, list);
      mCityLit.setAdapter(adapter);
    }
  }

  // ListView 的点击事件
  class CityListOnItemClick implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
      setView.setText(mCityNames.get(pos).title);
      close();
    }
  }

  private class LetterListViewListener implements
      MyLetterListView.OnTouchingLetterChangedListener {
    @Override
    public void onTouchingLetterChanged(final String s) {
      // Only letters found in alphaIndexer react. The position found is always a group start, so
      // sections[position] is set there.
      if (alphaIndexer.get(s) != null) {
        int position = alphaIndexer.get(s);
        mCityLit.setSelection(position);
        overlay.setText(sections[position]);
        overlay.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the timer on each new letter, so the overlay
        // stays up while the finger keeps moving.
        handler.removeCallbacks(overlayThread);
        // 延迟1.5秒后执行，让overlay为不可见
        handler.postDelayed(overlayThread, 1500);
      }
    }
  }

  // 设置overlay不可见
  private class OverlayThread implements Runnable {
    @Override
    public void run() {
      overlay.setVisibility(View.GONE);
    }
  }

  private class ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<VoCity> list;

    public ListAdapter(Context context, ArrayList<VoCity> list) {
      this.inflater = LayoutInflater.from(context);
      this.list = list;

      // Rebuilds the index for this list, replacing the map created in init.
      alphaIndexer = new HashMap<String, Integer>();
      sections = new String[list.size()];

      for (int i = 0; i < list.size(); i++) {
        // 当前汉语拼音首字母
        String currentStr = list.get(i).py;
        // 上一个汉语拼音首字母，如果不存在为" "
        String previewStr = (i - 1) >= 0 ? list.get(i - 1).py : " ";
        // A new group starts when the initial differs from the previous row's. E.g. initials A,A,B
        // give alphaIndexer {A=0, B=2}, sections[0]="A" and sections[2]="B". The first row is
        // compared against a space.
        if (!previewStr.equals(currentStr)) {
          String name = list.get(i).py;
          alphaIndexer.put(name, i);
          sections[i] = name;
        }
      }
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.listview_city, null);
        holder = new ViewHolder();
        holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      holder.name.setText(list.get(position).title);
      String currentStr = list.get(position).py;
      String previewStr = (position - 1) >= 0 ? list.get(position - 1).py
          : " ";
      // Same group test as the constructor, so the header letter shows only on the first row of
      // each group. It is set to GONE otherwise because rows are recycled.
      if (!previewStr.equals(currentStr)) {
        holder.alpha.setVisibility(View.VISIBLE);
        holder.alpha.setText(currentStr);
      } else {
        holder.alpha.setVisibility(View.GONE);
      }
      return convertView;
    }

    private class ViewHolder {
      TextView alpha;
      TextView name;
    }
  }

  /**
   * Clears the flag before dismissing, so isShow reports false from here on.
   */
  public void close() {
    mIsShow = false;
    dialog.dismiss();
  }

  public boolean isShow() {
    return mIsShow;
  }
}
