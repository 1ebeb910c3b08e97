/*
 * Builds report sections at runtime by appending views to this layout. Each add method takes a
 * list of domain records and adds nothing when the list is null or empty. Otherwise it adds a
 * black title TextView, then one padded container holding a block for each record. Records are
 * separated by 1-pixel divider views that appear only between consecutive items. Calls accumulate,
 * so calling a method twice adds its section twice. No shown code removes any view. Label text
 * comes from string resources, and value text comes from the records' getters.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanix.android.domain.Germ;
import com.veltanix.android.domain.Indicator;
import com.veltanix.mobile.hospital.ui.R;
import com.veltanix.utils.baseutil.DensityUtil;
import com.veltanix.utils.baseutil.StringUtil;

import java.util.Iterator;
import java.util.List;

public class ReportInfoView extends LinearLayout {
	/**
	 * View id for each row's label. Ids only need to be unique among the children of one
	 * RelativeLayout, and each row holds a single label, so the RIGHT_OF rule finds that row's
	 * label.
	 */
	private static final int ID1 = 0x1;
	private Context context;
	/**
	 * Fixed pixel width of the label column, so the values in every germ row start at the same
	 * horizontal offset.
	 */
	private int tvLength;

	public ReportInfoView(Context context) {
		super(context);
		this.context = context;
	}

	public ReportInfoView(Context context, AttributeSet asSet) {
		super(context, asSet);
		this.context = context;
		// 80dp converted to pixels for the current screen density.
		tvLength = DensityUtil.dip2px(context, 80);
	}

	/**
	 * 添加微生物检测信息
	 * 
	 * @param germList
	 */
	public void addGerms(List<Germ> germList) {
		// For a null or empty list nothing is added, not even the section title.
		if (germList == null || germList.isEmpty()) {
			// 如果为空，不添加任何内容
		} else {
			// 10dp in pixels, used for every padding in this section.
			int milliPx = DensityUtil.dip2px(context, 10);
			// One params instance, shared by every row container built in the loop.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			TextView title = new TextView(context);
			title.setPadding(milliPx, milliPx, milliPx, milliPx);
			title.setText(getResources().getString(R.string.report_germ_result));
			title.setTextSize(16f);
			title.setTextColor(getResources().getColor(android.R.color.black));
			// The title goes directly into this view, ahead of the card that is added after the
			// loop.
			this.addView(title);

			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(linearLayoutParams);
			ll.setPadding(milliPx, milliPx, milliPx, milliPx);
			ll.setBackgroundColor(getResources().getColor(android.R.color.white));

			for (Iterator<Germ> iterator = germList.iterator(); iterator
					.hasNext();) {
				Germ g = iterator.next();

				// Each germ produces three label/value rows: name, count and test result. Their
				// values come from getMc, getJl and getJg.
				RelativeLayout mRelativeLayout = new RelativeLayout(context);
				mRelativeLayout.setLayoutParams(mLayoutParams);
				// 第一行
				TextView tvLabel = new TextView(context);
				tvLabel.setText(getResources().getString(
						R.string.report_item_name));
				tvLabel.setTextSize(14f);
				tvLabel.setTextColor(getResources().getColor(
						R.color.global_dark_blue));
				tvLabel.setId(ID1);
				// The label is tvLength pixels wide, and the value placed RIGHT_OF it fills the
				// remaining width.
				mRelativeLayout.addView(tvLabel, tvLength,
						LayoutParams.WRAP_CONTENT);

				TextView tvText = new TextView(context);
				tvText.setText(g.getMc());
				tvText.setTextSize(14f);
				tvText.setTextColor(getResources().getColor(
						R.color.global_light_blue));
				// A new params object for each value view, so each view carries its own RIGHT_OF
				// rule that points at its own row's label.
				textLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						tvLabel.getId());
				mRelativeLayout.addView(tvText, textLayoutParams);
				ll.addView(mRelativeLayout);
				// 第二行
				RelativeLayout mRelativeLayout1 = new RelativeLayout(context);
				mRelativeLayout1.setLayoutParams(mLayoutParams);
				TextView tvLabel1 = new TextView(context);
				tvLabel1.setText(getResources().getString(
						R.string.report_germ_count));
				tvLabel1.setTextSize(14f);
				tvLabel1.setTextColor(getResources().getColor(
						R.color.global_dark_blue));
				tvLabel1.setId(ID1);
				mRelativeLayout1.addView(tvLabel1, tvLength,
						LayoutParams.WRAP_CONTENT);

				TextView tvText1 = new TextView(context);
				tvText1.setText(g.getJl());
				tvText1.setTextSize(14f);
				tvText1.setTextColor(getResources().getColor(
						R.color.global_light_blue));
				textLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						tvLabel1.getId());
				mRelativeLayout1.addView(tvText1, textLayoutParams);
				ll.addView(mRelativeLayout1);
				// 第三行
				RelativeLayout mRelativeLayout2 = new RelativeLayout(context);
				mRelativeLayout2.setLayoutParams(mLayoutParams);
				TextView tvLabel2 = new TextView(context);
				tvLabel2.setText(getResources().getString(
						R.string.report_test_result));
				tvLabel2.setTextSize(14f);
				tvLabel2.setTextColor(getResources().getColor(
						R.color.global_dark_blue));
				tvLabel2.setId(0x2);
				mRelativeLayout2.addView(tvLabel2, tvLength,
						LayoutParams.WRAP_CONTENT);

				TextView tvText2 = new TextView(context);
				tvText2.setText(g.getJg());
				tvText2.setTextSize(14f);
				tvText2.setTextColor(getResources().getColor(
						R.color.global_light_blue));
				textLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textLayoutParams.addRule(RelativeLayout.RIGHT_OF,
						tvLabel2.getId());
				mRelativeLayout2.addView(tvText2, textLayoutParams);
				ll.addView(mRelativeLayout2);

				// 分割线
				if (iterator.hasNext()) {
					// A divider is added only when another germ follows, so none trails the last
					// one. For example, three germs give two dividers.
					TextView tv = new TextView(context);
					// The height is fixed at 1 pixel, so the background color shows as a thin
					// line.
					tv.setHeight(1);
					tv.setBackgroundColor(getResources().getColor(
							R.color.report_item_divider));
					ll.addView(tv);
				}
			}
			// The card is attached only after all rows are built, so the rows appear below the
			// title.
			this.addView(ll);
		}
	}

	/**
	 * 添加耐药监测信息
	 * 
	 * @param indicatorList
	 */
	public void addDrugs(List<Indicator> indicatorList) {
		// For a null or empty list nothing is added, including the title.
		if (indicatorList == null || indicatorList.isEmpty()) {
			// 什么也不用做
		} else {
			// 10dp in pixels, used for padding on the card, the title and the dividers.
			int milliPx = DensityUtil.dip2px(context, 10);

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.setPadding(milliPx, milliPx, milliPx, milliPx);
			ll.setLayoutParams(linearLayoutParams);
			ll.setBackgroundResource(R.drawable.layout_common_radius_background);

			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textLayoutParams.weight = 1;

			TextView title = new TextView(context);
			title.setText(getResources().getString(
					R.string.report_indicator_result));
			title.setTextSize(16f);
			title.setTextColor(getResources().getColor(android.R.color.black));
			title.setPadding(milliPx, milliPx, milliPx, milliPx);
			// The title is added to this view before the card that holds the records.
			this.addView(title);

			for (Iterator<Indicator> iterator = indicatorList.iterator(); iterator
					.hasNext();) {
				Indicator indicator = iterator.next();

				// 项目名
				TextView tvItemName = new TextView(context);
				// The name and reference rows are skipped when StringUtil.isBlank reports them
				// blank. The result and tip rows below have no such check and are added for every
				// indicator.
				if (!StringUtil.isBlank(indicator.getMc())) {
					// Each value gets a trailing newline, which leaves an empty line below its
					// text.
					tvItemName.setText(indicator.getMc() + "\n");
					tvItemName.setTextSize(14f);
					tvItemName.setTextColor(getResources().getColor(
							R.color.global_light_blue));
					ll.addView(tvItemName);
				}
				// 参考结果
				TextView tvText = new TextView(context);
				if (!StringUtil.isBlank(indicator.getCkjg())) {
					tvText.setText(indicator.getCkjg() + "\n");
					tvText.setTextSize(14f);
					tvText.setTextColor(getResources().getColor(
							R.color.global_light_blue));
					ll.addView(tvText);
				}
				// 结果
				TextView tvText1 = new TextView(context);
				// No blank check here, unlike the two rows above.
				tvText1.setText(indicator.getJg() + "\n");
				tvText1.setTextSize(14f);
				tvText1.setTextColor(getResources().getColor(
						R.color.global_light_blue));
				ll.addView(tvText1);
				// 提示
				TextView tvText2 = new TextView(context);
				tvText2.setText(indicator.getTs() + "\n");
				tvText2.setTextSize(14f);
				tvText2.setTextColor(getResources().getColor(
						R.color.global_light_blue));
				ll.addView(tvText2);

				// 分割线
				if (iterator.hasNext()) {
					TextView tv = new TextView(context);
					tv.setHeight(1);
					tv.setBackgroundColor(getResources().getColor(
							R.color.report_item_divider));
					tv.setPadding(0, 0, 0, milliPx);
					ll.addView(tv);
				}
			}
			// The card is attached after the loop, so it always sits below its title.
			this.addView(ll);
		}
	}

	/**
	 * 添加检验观测信息
	 * 
	 * @param indicatorList
	 */
	public void addIndicators(List<Indicator> indicatorList) {
		if (indicatorList == null || indicatorList.isEmpty()) {
			// 什么也不用做
		} else {
			// 10dp in pixels, used for the card padding, the row bottom padding and the result's
			// left padding.
			int milliPx = DensityUtil.dip2px(context, 10);

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ll.setPadding(milliPx, milliPx, milliPx, milliPx);
			ll.setLayoutParams(linearLayoutParams);
			ll.setBackgroundResource(R.drawable.layout_common_radius_background);

			// Width MATCH_PARENT with weight 1. This params object is shared by each row and its
			// left column. Inside the horizontal row, this lets the name column take the width
			// that remains after the wrap-content result view.
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textLayoutParams.weight = 1;

			TextView title = new TextView(context);
			title.setText(getResources().getString(
					R.string.report_indicator_result));
			title.setTextSize(16f);
			title.setTextColor(getResources().getColor(android.R.color.black));
			title.setPadding(milliPx, milliPx, milliPx, milliPx);
			this.addView(title);

			for (Iterator<Indicator> iterator = indicatorList.iterator(); iterator
					.hasNext();) {
				Indicator indicator = iterator.next();
				// 项目名
				LinearLayout llTemp = new LinearLayout(context);
				llTemp.setLayoutParams(textLayoutParams);
				llTemp.setPadding(0, 0, 0, milliPx);
				llTemp.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout llTemp2 = new LinearLayout(context);
				llTemp2.setLayoutParams(textLayoutParams);
				llTemp2.setOrientation(LinearLayout.VERTICAL);

				TextView tvItemName = new TextView(context);
				tvItemName.setText(indicator.getMc());
				tvItemName.setTextSize(16f);
				tvItemName.setTextColor(getResources().getColor(
						R.color.global_light_blue));

				llTemp2.addView(tvItemName);

				// 参考结果

				TextView tvText = new TextView(context);
				// HTML font tags give separate colors to the fixed prefix, the reference range
				// from getCkjg, and the unit from getDw.
				tvText.setText(Html
						.fromHtml("<font color='#2d9695'>参考范围 </font><font color='#2979BE'>"
								+ indicator.getCkjg()
								+ " </font><font color='#888888'>"
								+ indicator.getDw()));
				tvText.setTextSize(14f);
				tvText.setTextColor(getResources().getColor(
						R.color.global_light_katype));

				llTemp2.addView(tvText);
				llTemp.addView(llTemp2);

				TextView tvText1 = new TextView(context);
				// The tip stays empty when getTs equals z. Any other value is appended after the
				// result and turns the item name orange.
				String ts="";
				if (!"z".equals(indicator.getTs())) {
					ts = indicator.getTs();
					tvItemName.setTextColor(getResources().getColor(
							R.color.global_orange));
				}
				// The text is the result, a space, the unit, a space, then the tip.
				SpannableString ss = new SpannableString(indicator.getJg() + " "+indicator.getDw() + " "
						+ ts);
				// The gray span covers the space and the unit. For example, with result 5.2, unit
				// mg and tip H, the text is 5.2 mg H and the span runs from 3 to 3+2+1=6, covering
				// " mg". Both getJg and getDw must be non-null because their lengths are read
				// here.
				ss.setSpan(new ForegroundColorSpan(Color.GRAY), indicator.getJg().length(), indicator.getJg().length()+indicator.getDw().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvText1.setText(ss);
				tvText1.setTextSize(14f);
				tvText1.setTextColor(getResources().getColor(  R.color.global_light_blue));
				// Left padding keeps the result from touching the name column.
				tvText1.setPadding(milliPx, 0, 0, 0);
				LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				tvText1.setLayoutParams(textLayoutParams2);
				// Centers the result text within the view's bounds.
				tvText1.setGravity(Gravity.CENTER);
				llTemp.addView(tvText1);

				// The row joins the card only after both of its columns are filled.
				ll.addView(llTemp);

				// 分割线
				if (iterator.hasNext()) {
					// As in the other sections, a divider is added only between rows, never after
					// the last row.
					TextView tv = new TextView(context);
					tv.setHeight(1);
					tv.setBackgroundColor(getResources().getColor(
							R.color.report_item_divider));
					tv.setPadding(0, 0, 0, milliPx);
					ll.addView(tv);
				}
			}
			// The card is attached after the title and after all rows are built.
			this.addView(ll);
		}
	}

}
