/*
 * Builds a three-level list out of nested ExpandableListViews: each outer child is rendered as a
 * fresh single-group list whose rows come from the subclass. Subclasses supply the outer groups
 * and children through the usual BaseExpandableListAdapter methods, plus the three-level count,
 * views and data. Inner expansion survives view rebuilds through a shared set of packed positions.
 * Clicks on third-level rows are forwarded to the listener with the third-level position.
 */
package com.veltanix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * 三级列表适配器：一级为本适配器的组；每个二级条目是一个只有一组的内嵌 ExpandableListView，
 * 组视图取自 getSecondLevleView，子视图（三级）取自 getThreeLevleView。三级条目的点击交给构造时传入的监听。
 */
public abstract class ThreeLevelExpandableAdapter extends BaseExpandableListAdapter {

	protected Context mContext;
	private AdapterView.OnItemClickListener mListener;
	/**
	 * Upper bound for the measured width of the inner lists.
	 */
	private int mWidthPixels;
	/**
	 * 已展开的二级条目（按一级、二级位置打包），内嵌列表重建时据此恢复展开状态
	 */
	private Set<Long> mExpanded = new HashSet<Long>();

	public ThreeLevelExpandableAdapter(Context context, AdapterView.OnItemClickListener listener,
			int widthPixels, int heightPixels) {
		this.mContext = context;
		this.mListener = listener;
		this.mWidthPixels = widthPixels;
	}

	public abstract int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition);

	public abstract View getSecondLevleView(int firstLevelPosition, int secondLevelPosition,
			boolean isExpanded, View convertView, ViewGroup parent);

	public abstract View getThreeLevleView(int firstLevelPosition, int secondLevelPosition,
			int threeLevelPosition, View convertView, ViewGroup parent);

	public abstract Object getGrandChild(int groupPosition, int childPosition, int grandChildPosition);

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Each group and child pair packs to a single long distinct from every other pair, so one
		// set covers all inner lists.
		final long key = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		// convertView is ignored and a new list is built every time, which is why expansion has to
		// be restored from mExpanded.
		SecondLevelListView listView = new SecondLevelListView(mContext);
		listView.setGroupIndicator(null);
		listView.setAdapter(new SecondLevelAdapter(groupPosition, childPosition));
		if (mExpanded.contains(key)) {
			listView.expandGroup(0);
		}
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int position) {
				mExpanded.add(key);
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int position) {
				mExpanded.remove(key);
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				// The inner list has only one group, so only the third-level position is passed
				// on. Returning true marks the click as handled.
				mListener.onItemClick(parent, v, child, id);
				return true;
			}
		});
		return listView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 内嵌列表按全部内容测量高度，宽度不超过屏幕宽度
	 */
	class SecondLevelListView extends ExpandableListView {

		public SecondLevelListView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The very large AT_MOST height makes ExpandableListView measure every row, so the
			// inner list takes its full height instead of scrolling inside the outer row. The
			// shift keeps the value within MeasureSpec's size bits, and the parent's width spec is
			// ignored.
			super.onMeasure(MeasureSpec.makeMeasureSpec(mWidthPixels, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	/**
	 * 一个二级条目：唯一的组是二级条目本身，子项是它的三级条目
	 */
	class SecondLevelAdapter extends BaseExpandableListAdapter {
		private int first;
		private int second;

		SecondLevelAdapter(int first, int second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getThreeLevelCount(first, second);
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The inner group is the outer child itself, so both levels show the same item.
			return ThreeLevelExpandableAdapter.this.getChild(first, second);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getGrandChild(first, second, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return getSecondLevleView(first, second, isExpanded, convertView, parent);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			return getThreeLevleView(first, second, childPosition, convertView, parent);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
