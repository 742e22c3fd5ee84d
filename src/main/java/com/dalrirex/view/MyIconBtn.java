/*
 * Builds a compound button from a layout holding an icon and a text view, configured from the
 * MyIconBtn styleable attributes given in XML. The constructor obtains the attribute array once,
 * inflates the layout into this view and looks up both children. It then applies the background,
 * icon and text settings in that order, each step reading the shared styledAttrs field. Every
 * optional attribute is read with -9999 as its absent marker, and only values that differ from it
 * are applied. Margin and padding attributes are comma-separated strings in top, right, bottom,
 * left order.
 */
package com.dalrirex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dalrirex.R;

/**
 * 自定义按钮样式
 * 
 * @parent 整体样式
 * 
 *         parent_bg 背景
 * 
 * @img 显示图标
 * 
 *      img_width 图标宽度
 *      img_height 图标高度
 *      img_margin 图标外边距，上右下左的顺序
 *      img_padding 图标内边距，上右下左的顺序
 * 
 * @txt 显示文字
 * 
 *      txt_width 文字宽度
 *      txt_height 文字高度
 *      txt_padding 文字内边距
 *      txt_margin 文字外边距
 *      txt_gravity 文字对齐方式
 * 
 * */
@SuppressLint("Recycle")
public class MyIconBtn extends LinearLayout {

    private Context context;
    private LinearLayout mBox;
    private AQuery mAq;
    /**
     * Kept in a field so setBox, setImg and setTxt can all read the attributes after the
     * constructor obtains them.
     */
    private TypedArray styledAttrs;
    /**
     * Public so callers can change the icon after construction; createImg sets it from the
     * inflated layout.
     */
    public ImageView mImg;
    public TextView mTxt;

    public MyIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mAq = new AQuery(context);
        styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyIconBtn);
        // setBox must run first because it inflates the layout that createImg and createTxt
        // search. setImg runs before setTxt so that an explicit txt_padding can override the zero
        // padding setImg gives the text when there is no icon.
        setBox();
        createImg();
        createTxt();
        setImg();
        setTxt();
    }

    // 创建文字
    private void createTxt() {
        mTxt = (TextView) mBox.findViewById(R.id.myview_txt);
    }

    // 创建图标
    private void createImg() {
        mImg = (ImageView) mBox.findViewById(R.id.myview_img);
    }

    /**
     * 最外层的父布局
     * 
     * */
    private void setBox() {
        // With attachToRoot true, inflate returns the root passed in, so mBox is this view and the
        // children are added directly to it.
        mBox = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_myiconbtn, this, true);
        int bg = styledAttrs.getResourceId(R.styleable.MyIconBtn_box_background, -9999);
        int color = styledAttrs.getColor(R.styleable.MyIconBtn_box_backgroundColor, -9999);
        // A background colour wins over a background resource: with both box_backgroundColor and
        // box_background set, bg is reset to the marker and only the colour is painted.
        if (color != -9999) {
            bg = -9999;
            setBackgroundColor(color);
        }
        // With neither attribute set, the button falls back to the btn_red drawable.
        if (bg == -9999 && color == -9999) {
            bg = R.drawable.btn_red;
        }
        if (bg != -9999) {
            setBackgroundResource(bg);
        }
    }

    /**
     * 图标
     * 
     * */
    private void setImg() {
        /**
         * 背景图
         * 
         * */
        int img_background = styledAttrs.getResourceId(R.styleable.MyIconBtn_img_background, -9999);
        /**
         * 图标
         * 
         * */
        int img_src = styledAttrs.getResourceId(R.styleable.MyIconBtn_img_src, -9999);
        /**
         * 宽
         * 
         * */
        int img_width = styledAttrs.getDimensionPixelSize(R.styleable.MyIconBtn_img_width, -9999);
        /**
         * 长
         * 
         * */
        int img_height = styledAttrs.getDimensionPixelSize(R.styleable.MyIconBtn_img_height, -9999);
        /**
         * 外边距
         * 
         * */
        String img_margin = styledAttrs.getString(R.styleable.MyIconBtn_img_margin);
        /**
         * 内边距
         * 
         * */
        String img_padding = styledAttrs.getString(R.styleable.MyIconBtn_img_padding);

        if (img_background != -9999) {
            mImg.setBackgroundResource(img_background);
        }
        if (img_src != -9999) {
            mImg.setImageResource(img_src);
        }
        // Height is applied only together with width, so an img_height given alone is ignored.
        if (img_width != -9999) {
            LayoutParams lp = (LayoutParams) mImg.getLayoutParams();
            lp.width = img_width;
            if (img_height != -9999) lp.height = img_height;
        }
        if (img_margin != null) {
            String[] arr = img_margin.split(",");
            // The string is read as top,right,bottom,left and reordered into AQuery's
            // left,top,right,bottom: "1,2,3,4" gives left 4, top 1, right 2, bottom 3. Fewer than
            // four parts throws ArrayIndexOutOfBoundsException, and a non-integer part, including
            // one with spaces, throws NumberFormatException.
            int[] margin = new int[] { Integer.valueOf(arr[3]), Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]) };
            mAq.id(mImg).margin(margin[0], margin[1], margin[2], margin[3]);
        }
        if (img_padding != null) {
            String[] arr = img_padding.split(",");
            // Same reordering as the margin, into setPadding's left, top, right, bottom order.
            mImg.setPadding(Integer.valueOf(arr[3]), Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
        }
        // With neither a background nor an image, the icon is removed from layout and the text's
        // padding is cleared.
        if (img_background == -9999 && img_src == -9999) {
            mImg.setVisibility(View.GONE);

            mTxt.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Reads the text attributes with the same -9999 absent marker and applies each one that is
     * present.
     */
    private void setTxt() {

        /**
         * 宽
         * 
         * */
        int txt_width = styledAttrs.getDimensionPixelSize(R.styleable.MyIconBtn_txt_width, -9999);
        /**
         * 长
         * 
         * */
        int txt_height = styledAttrs.getDimensionPixelSize(R.styleable.MyIconBtn_txt_height, -9999);
        /**
         * 文字颜色
         * 
         * */
        int txt_color = styledAttrs.getColor(R.styleable.MyIconBtn_txt_color, -9999);
        /**
         * 文字
         * 
         * */
        String str = (String) styledAttrs.getText(R.styleable.MyIconBtn_txt_str);
        /**
         * 外边距
         * 
         * */
        String txt_margin = styledAttrs.getString(R.styleable.MyIconBtn_txt_margin);
        /**
         * 内边距
         * 
         * */
        String txt_padding = styledAttrs.getString(R.styleable.MyIconBtn_txt_padding);
        /**
         * 内部对齐方式
         * 
         * */
        String txt_gravity = styledAttrs.getString(R.styleable.MyIconBtn_txt_gravity);

        // As for the icon, height takes effect only when width is also given.
        if (txt_width != -9999) {
            LayoutParams lp = (LayoutParams) mTxt.getLayoutParams();
            lp.width = txt_width;
            if (txt_height != -9999) lp.height = txt_height;
        }
        if (txt_color != -9999) {
            mTxt.setTextColor(txt_color);
        }
        if (str != null) {
            mTxt.setText(str);
        }
        if (txt_margin != null) {
            String[] arr = txt_margin.split(",");
            // Same top,right,bottom,left reordering as the icon margin.
            int[] margin = new int[] { Integer.valueOf(arr[3]), Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]) };
            mAq.id(mTxt).margin(margin[0], margin[1], margin[2], margin[3]);
        }
        if (txt_padding != null) {
            String[] arr = txt_padding.split(",");
            mTxt.setPadding(Integer.valueOf(arr[3]), Integer.valueOf(arr[0]), Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
        }
        // Accepts single codes only, not combinations, and any string other than these seven
        // leaves the layout's own gravity in place.
        if (txt_gravity != null) {
            if (txt_gravity.equals("c")) {
                mTxt.setGravity(Gravity.CENTER);
            } else if (txt_gravity.equals("r")) {
                mTxt.setGravity(Gravity.RIGHT);
            } else if (txt_gravity.equals("b")) {
                mTxt.setGravity(Gravity.BOTTOM);
            } else if (txt_gravity.equals("t")) {
                mTxt.setGravity(Gravity.TOP);
            } else if (txt_gravity.equals("ch")) {
                mTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (txt_gravity.equals("cv")) {
                mTxt.setGravity(Gravity.CENTER_VERTICAL);
            } else if (txt_gravity.equals("l")) {
                mTxt.setGravity(Gravity.LEFT);
            }
        }
    }

}
