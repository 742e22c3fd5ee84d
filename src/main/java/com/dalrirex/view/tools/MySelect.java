/*
 * Shows a list of strings in a MyDialog and reports which entry was tapped. Strings go through
 * setData into mData, which MyAdapter renders. init builds the ListView, then the adapter, then
 * the dialog, so it must run before show or setSelected. On a tap, the listener copies the title
 * into the bound TextView if there is one, sends the position and title to the Handler if there is
 * one, then dismisses the dialog. show clears the marked positions and re-marks the row whose
 * title equals the bound TextView's current text.
 */
package com.dalrirex.view.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.dialog.MyDialog;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoListviewItem;

import java.util.ArrayList;

/**
 * 列表选择弹窗
 */
public class MySelect {
  /**
   * Shared across calls to getInstance; it is replaced whenever a different Context object is
   * passed in.
   */
  private static MySelect instance;

  private Context c;
  private ArrayList<VoListviewItem> mData = new ArrayList<VoListviewItem>();
  private MyAdapter mAda;
  private MyDialog dialog;

  private TextView mView;// 可改变值控件
  private ListView listview;
  private Handler mHandler;// 点击事件绑定

  /**
   * Row positions in mData whose check image is shown; rebuilt on each show.
   */
  private ArrayList<Integer> selected = new ArrayList<Integer>();// 已选择ID
  private int max = 1;// 一次最大可选择数量 1 为单选

  public MySelect(Context c) {
    this.c = c;
  }

  /**
   * Contexts are compared by identity, so the same Activity gets back the same object with its
   * data, view and handler still set.
   */
  public static final MySelect getInstance(Context c) {
    if (instance == null || instance.c != c) {
      instance = new MySelect(c);
    }
    return instance;
  }

  /** 设置最大可选择数量 */
  public final MySelect setMax(int max) {
    this.max = max;
    return this;
  }

  /** 初始化,并设置默认选中项 */
  public final MySelect init(String title, String[] arr, TextView tv) {
    // The title argument is not read here; only arr becomes the rows.
    mView = tv;
    setData(arr, null, null);
    init();
    return this;
  }


  /** 初始化 */
  public final MySelect init(String datas) {
    setData(datas);
    return init();
  }

  /** 初始化,并设置默认选中项 */
  public final MySelect init(String title, String[] arr, int viewid) {
    // Casts the Context to Activity, so this overload needs an instance created with an Activity.
    TextView tv = (TextView) ((Activity) c).findViewById(viewid);
    return init(title, arr, tv);
  }

  /** 初始化,并设置handler */
  public final MySelect init(String title, String[] arr, Handler handler) {
    mHandler = handler;
    setData(arr, null, null);
    init();
    return this;
  }

  /** 设置视图 */
  public final MySelect setView(TextView tv) {
    mView = tv;
    return this;
  }

  /** 设置视图 */
  public final MySelect setView(String str) {
    // Resolves the id name through Utils.getResId before looking the view up in the Activity.
    int id = Utils.getResId(str, Utils.RESID_ID);
    return setView((TextView) ((Activity) c).findViewById(id));
  }

  /** 设置点击事件 */
  public final MySelect setHandler(Handler handler) {
    mHandler = handler;
    return this;
  }

  /**
   * The adapter needs the ListView to exist, and the dialog is built around that same ListView, so
   * the order matters.
   */
  public final MySelect init() {
    initListView();
    initAda();
    initDialog();
    return this;
  }

  /** 设置默认选中 */
  public final MySelect setSelected(String def) {
    // Linear search for the first row whose title equals def. With duplicate titles only the first
    // is marked, and an unknown title leaves the selection as it was. listview is used, so init
    // must have run.
    int pos = -1;
    for (int i = 0; i < mData.size(); i++) {
      if (mData.get(i).title.equals(def)) {
        pos = i;
        break;
      }
    }
    if (pos != -1) {
      selected.add(pos);
      notifyDataSetChanged();
      listview.setSelection(pos);
    }
    return this;
  }

  /** 显示 */
  public final MySelect show() {
    // A fresh list drops marks from earlier openings before the current text is matched; e.g. text
    // "B" over rows A,B,C marks position 1.
    selected = new ArrayList<Integer>();
    if (mView != null) {
      setSelected(mView.getText().toString());
    }
    dialog.show();
    return this;
  }

  /** 关闭 */
  public final MySelect dismiss() {
    dialog.dismiss();
    return this;
  }

  public final MySelect initListView() {
    listview = (ListView) Utils.incView(c, R.layout.inc_listview);
    listview.setOnItemClickListener(listener);
    return this;
  }

  public final MySelect initAda() {
    mAda = new MyAdapter();
    listview.setAdapter(mAda);
    return this;
  }

  /**
   * 设置数据源
   */
  public final MySelect setData(String[] title, String[] content,
      Drawable[] drawable) {
    // Replaces all rows. title sets the row count, and content and drawable, when given, are read
    // at the same indexes.
    mData.clear();
    for (int i = 0; i < title.length; i++) {
      VoListviewItem vo = new VoListviewItem();
      if (title != null) {
        vo.title = title[i];
      }
      if (content != null) {
        vo.content = content[i];
      }
      if (drawable != null) {
        vo.drawable = drawable[i];
      }
      mData.add(vo);
    }
    // Does nothing until initAda has created the adapter.
    notifyDataSetChanged();
    return this;
  }

  /**
   * 设置数据源，以"|"分隔
   */
  public final MySelect setData(String datas) {
    // Splits on a literal pipe; e.g. "A|B|C" gives three rows titled A, B and C.
    return setData(datas.split("\\|"), null, null);
  }

  public final MySelect initDialog() {
    dialog = new MyDialog(c);
    dialog.builder(listview);
    return this;
  }

  public final MySelect notifyDataSetChanged() {
    if (mAda != null)
      mAda.notifyDataSetChanged();
    return this;
  }

  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      String str = mData.get(position).title;
      if (mView != null) {
        mView.setText(str);
      }
      if (mHandler != null) {
        // Both what and arg1 carry the tapped position, and obj carries the title string.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = position;
        msg.what = position;
        msg.obj = str;
        mHandler.sendMessage(msg);
      }
      dismiss();
    }
  };

  /**
   * 弹窗内容适配器
   */
  class MyAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder h;
      // A row is inflated once and its three views are cached in a ViewHolder tag, so recycled
      // rows skip findViewById.
      if (convertView == null) {
        convertView = Utils.incView(c, R.layout.listview_item);
        h = new ViewHolder();
        h.img = (ImageView) convertView.findViewById(R.id.img);
        h.txt = (TextView) convertView.findViewById(R.id.txt);
        h.content = (TextView) convertView.findViewById(R.id.content);
        convertView.setTag(h);
      } else {
        h = (ViewHolder) convertView.getTag();
      }
      setView(h, position);
      return convertView;
    }

    /**
     * 设置数据
     * 
     * @param v
     * @param pos
     */
    void setView(ViewHolder v, int pos) {
      VoListviewItem vo = mData.get(pos);

      v.txt.setText(vo.title);

      v.content.setText(vo.content);
      // Rows without content hide that line so the title stands alone. VISIBLE is set explicitly
      // because a recycled row may have been hidden before.
      if (vo.content == null) {
        v.content.setVisibility(View.GONE);
      }
      else {
        v.content.setVisibility(View.VISIBLE);
      }

      if (vo.drawable != null) {
        v.img.setBackgroundDrawable(vo.drawable);
      }

      // 判断是否已选择
      v.img.setVisibility(View.INVISIBLE);
      for (int i = 0; i < selected.size(); i++) {
        if (selected.get(i) == pos) {
          v.img.setVisibility(View.VISIBLE);
          break;
        }
      }
    }

  }

  class ViewHolder {
    ImageView img;
    TextView txt, content;
  }

}
