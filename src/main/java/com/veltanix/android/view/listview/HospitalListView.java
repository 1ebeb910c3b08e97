/*
 * A plain ListView subclass with only the XML-inflation constructor and no added behaviour.
 */
package com.veltanix.android.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 选择医院界面的列表（医院分组 / 分组下的医院）
 */
public class HospitalListView extends ListView {

    public HospitalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
