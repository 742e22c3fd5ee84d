/*
 * Builds one single-line gray TextView row per VoSearchQunar place entry inside a caller-supplied
 * LinearLayout, and can read those rows back as one string. Hashmap lists are converted to VOs,
 * passed to the list method, and each VO goes to setWantAlreadyGoByVo. In delete mode each row's
 * tag holds its parent layout and VO, and a click removes the row; otherwise the tag is the VO and
 * a click opens ADisplayWantAlreadyGo with its id. getWantgoAlreadygoData expects the delete-mode
 * Object[] tag, so the rows it reads must be built with isDel true.
 */
package com.dalrirex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.activity.ADisplayWantAlreadyGo;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoSearchQunar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelWantAlreadyGo {
	private Context mContext;
	public ModelWantAlreadyGo(Context c) {
		mContext=c;
	}
	public void setWantAlreadyGoByListVo(List<VoSearchQunar> list,LinearLayout setView,boolean isDel){
		for (VoSearchQunar vo : list) {
			setWantAlreadyGoByVo(vo, setView, isDel);
		}
	}
	public void setWantAlreadyGoByVo(VoSearchQunar vo,LinearLayout setView,boolean isDel){
		TextView item = new TextView(mContext);
		item.setSingleLine(true);
		item.setPadding(10, 5, 0, 5);
		item.setGravity(Gravity.RIGHT);
		item.setTextColor(0xff999999);
		item.setTextSize(14);
		if(isDel){
			item.setText("["+vo.city+"]"+vo.name+" ");
			item.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.icon_gray_del),null);
			item.setTag(new Object[]{setView,vo});
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index 0 is the layout the row was added to, so the row removes itself from
					// its own parent.
					Object[] obj=(Object[]) v.getTag();
					((LinearLayout)obj[0]).removeView(v);
				}
			});
		}else{
			item.setText("["+vo.city+"]"+vo.name+" ("+vo.c+") ");
			item.setTag(vo);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VoSearchQunar vo=(VoSearchQunar) v.getTag();
					Intent it=new Intent(mContext,ADisplayWantAlreadyGo.class);
					it.putExtra("id", vo.id);
					mContext.startActivity(it);
					// The cast requires the Context given to the constructor to be an Activity.
					Utils.setOverridePendingTransition((Activity)mContext);
				}
			});
		}
		setView.addView(item);
	}
	public void setWantAlreadyGoByListHashmap(List<HashMap<String,Object>> list,LinearLayout setView,boolean isDel){
		// In display mode the layout is cleared so the new rows replace the old ones; in delete
		// mode rows are appended to whatever is already there.
		if(!isDel)setView.removeAllViews();
		List<VoSearchQunar> al=new ArrayList<VoSearchQunar>();
		for (HashMap<String,Object> hm : list) {
			al.add((VoSearchQunar) Vo.hashmap2vo(hm, VoSearchQunar.class));
		}
		setWantAlreadyGoByListVo(al, setView, isDel);
	}
	
	public String getWantgoAlreadygoData(LinearLayout view){
		String str="";
		int count=view.getChildCount();
		// The loop starts at 1, so the child at index 0 is never cast or serialized.
		for(int i=1;i<count;i++){
			TextView tv=(TextView) view.getChildAt(i);
			VoSearchQunar vo=(VoSearchQunar) ((Object[])tv.getTag())[1];
			str+="|||"+Vo.vo2str(vo);
		}
		// Each entry was prefixed with "|||", so the first three characters are dropped; for two
		// rows serializing to a and b the result is "a|||b", and with no rows it stays empty.
		if(!str.equals("")){
			str=str.substring(3);
		}
		return str;
	}
}
