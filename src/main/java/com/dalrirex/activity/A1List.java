/*
 * Shows a title-less screen whose root layout is handed to IncNearList to fill, then hides the
 * shared page header and clears the root's margins so the list spans the whole window.
 */
package com.dalrirex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dalrirex.R;
import com.dalrirex.include.IncNearList;

public class A1List extends Activity {


    private AQuery aq;
    private IncNearList mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call
        // precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_1);
        initView();
    }

    protected void initView() {
        aq=new AQuery(this);

        mList=new IncNearList();
        mList.init((LinearLayout) findViewById(R.id.view_myroot));
        aq.id(R.id.view_page_header).gone();
        aq.id(R.id.view_myroot).margin(0,0,0,0);
    }

}
