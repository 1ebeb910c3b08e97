/*
 * Stacks a header, a subclass-made content view and a footer in a vertical LinearLayout. Vertical
 * drags at the content's edges become refresh or load requests. checkPulling fixes one direction
 * per gesture. onTouchEvent then scrolls the whole layout and, on release, either starts
 * refreshing or scrolls back. mRefreshing stays set until the matching complete call; while it is
 * set, the layout ignores touches and leaves them to the content.
 */
package com.veltanix.utils.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的容器：上面是头部提示，中间是可刷新的 View，下面是尾部提示。
 * 头尾平时藏在边界外，拉动超过其高度后松手即回调 OnRefreshListener，
 * 直到调用 onPullDownRefreshComplete / onPullUpRefreshComplete 才收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * These codes serve both mPulling and mRefreshing.
	 */
	private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/** 正在拉动的方向 */
	private int mPulling = NONE;
	/** 正在刷新/加载的方向 */
	private int mRefreshing = NONE;
	private float mLastMotionY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// This is 50 dp rounded to pixels. It is both the hidden size of each end and the drag
		// distance needed to trigger.
		mLoadingHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = createLoadingView(context, "下拉刷新");
		mFooter = createLoadingView(context, "上拉加载更多");
		mRefreshableView = createRefreshableView(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Height 0 with weight 1 gives the content whatever height remains after the header and
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		refreshLoadingViewsSize();
	}

	private TextView createLoadingView(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setText(text);
		return view;
	}

	/** 创建中间可刷新的 View */
	protected abstract T createRefreshableView(Context context);

	/** 可刷新的 View 是否已滚到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的 View 是否已滚到底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 滚到底部时是否自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** 用负的上下内边距把头尾藏到边界外（中间的 View 按权重正好占满本身的高度） */
	public void refreshLoadingViewsSize() {
		// Negative top and bottom padding pushes the header and footer outside the bounds. A
		// negative scrollY then reveals the header, and a positive one the footer.
		setPadding(getPaddingLeft(), -mLoadingHeight, getPaddingRight(), -mLoadingHeight);
	}

	public void onPullDownRefreshComplete() {
		// Ignored unless the running refresh is a pull down, so a late call for the other
		// direction cannot cancel it.
		if (mRefreshing == PULL_DOWN)
			reset();
	}

	public void onPullUpRefreshComplete() {
		if (mRefreshing == PULL_UP)
			reset();
	}

	private void reset() {
		mRefreshing = NONE;
		mHeader.setText("下拉刷新");
		mFooter.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	/** 滚到底部时自动加载（setScrollLoadEnabled(true) 且允许上拉加载时） */
	protected void onScrolledToEnd() {
		// Needs both flags and no refresh in progress, so scrolling never starts a second load on
		// top of one already running.
		if (mScrollLoadEnabled && mPullLoadEnabled && mRefreshing == NONE)
			startRefreshing(PULL_UP);
	}

	private void startRefreshing(int direction) {
		// Set before the listener runs, so a listener that calls the complete method at once
		// resets correctly.
		mRefreshing = direction;
		if (direction == PULL_DOWN) {
			mHeader.setText("正在刷新...");
			scrollTo(0, -mLoadingHeight);
			if (mRefreshListener != null)
				mRefreshListener.onPullDownToRefresh(this);
		} else {
			mFooter.setText("正在加载...");
			scrollTo(0, mLoadingHeight);
			if (mRefreshListener != null)
				mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** 按下时记下位置；移动超过 touchSlop 后定下拉动方向 */
	private void checkPulling(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			// Each gesture starts undecided, and a direction is chosen at most once before the
			// next down.
			mPulling = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == NONE) {
			float deltaY = ev.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop) {
				// A direction is taken only if its feature is on and the content is at that edge;
				// otherwise the gesture stays with the content.
				if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
					mPulling = PULL_DOWN;
				} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
					mPulling = PULL_UP;
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing != NONE)
			return false;
		checkPulling(ev);
		// Once a direction is fixed, the layout intercepts and takes the rest of the gesture from
		// the child.
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing != NONE)
			return false;
		checkPulling(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down is what brings the later moves here when no child took the
			// gesture.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			// 阻尼：拉动距离的一半
			int offset = (int) ((ev.getY() - mLastMotionY) / 2);
			if (mPulling == PULL_DOWN) {
				// The min keeps the scroll on the header side, so dragging back above the start
				// stops at 0 rather than showing the footer.
				scrollTo(0, Math.min(0, -offset));
				mHeader.setText(-getScrollY() >= mLoadingHeight ? "松开刷新" : "下拉刷新");
			} else if (mPulling == PULL_UP) {
				scrollTo(0, Math.max(0, -offset));
				mFooter.setText(getScrollY() >= mLoadingHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulling = mPulling;
			mPulling = NONE;
			// A release past the end view's height starts that direction's refresh. A shorter
			// pull, or a gesture with no direction, scrolls back to 0.
			if (pulling != NONE && Math.abs(getScrollY()) >= mLoadingHeight) {
				startRefreshing(pulling);
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return true;
	}
}
