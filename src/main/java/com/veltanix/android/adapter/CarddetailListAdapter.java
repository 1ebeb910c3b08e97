/*
 * Binds maps of string values to detail rows, showing the jkje amount behind a currency sign, the
 * jkrq value and the zffs value, with row views recycled through a ViewBoard holder kept as the
 * view tag.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

import java.util.HashMap;
import java.util.List;

public class CarddetailListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HashMap<String, String>> adapterData = null; // 数据源

    public CarddetailListAdapter(Context context, List<HashMap<String, String>> adapterData) {
        mInflater = LayoutInflater.from(context);
        this.adapterData = adapterData;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewBoard viewBoard;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_style_detail, null);
            viewBoard = new ViewBoard();

            // id is set only on first inflation, so a recycled view keeps the position it was
            // created for.
            viewBoard.id = position;
            viewBoard.tvMoney = (TextView) convertView.findViewById(R.id.detail_momey_textView);
            viewBoard.tvTime = (TextView) convertView.findViewById(R.id.detail_time_textView);
            viewBoard.tvState = (TextView) convertView.findViewById(R.id.detail_state_textView);
            viewBoard.tvYHLSH = (TextView) convertView.findViewById(R.id.detail_cardNo_textView);

            convertView.setTag(viewBoard);
        } else {

            viewBoard = (ViewBoard) convertView.getTag();
        }

        // The escape is the fullwidth yen sign ￥, placed before jkje: jkje 12.50 gives ￥12.50, and
        // a missing jkje gives ￥null through string concatenation.
        viewBoard.tvMoney.setText((String.valueOf('\uffe5')) + adapterData.get(position).get("jkje"));
        viewBoard.tvTime.setText(adapterData.get(position).get("jkrq"));

        // zffs is shown exactly as stored, with no mapping to a label.
        String zffs = adapterData.get(position).get("zffs");
        viewBoard.tvState.setText(zffs);

        return convertView;
    }

    final class ViewBoard {
        public int id;
        public TextView tvMoney;
        public TextView tvState;
        public TextView tvTime;
        public TextView tvYHLSH;
    }
}
