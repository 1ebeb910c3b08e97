/*
 * A plain ListView subclass with only the XML-inflation constructor and no added behaviour.
 */
package com.veltanix.android.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 简单列表（智能导诊的部位列表）
 */
public class SimpleListView extends ListView {

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
