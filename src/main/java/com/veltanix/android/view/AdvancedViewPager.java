/*
 * A ViewPager that catches any IllegalArgumentException thrown while the base pager handles touch
 * input, and prints the stack trace instead of letting it propagate. Both touch overrides follow
 * this pattern, and both constructors call an init method whose body is empty.
 */
package com.veltanix.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdvancedViewPager extends ViewPager {

	public AdvancedViewPager(Context context) {
		super(context);

		init(context);
	}

	public AdvancedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// When the base call throws, this false is returned, so the pager neither intercepts nor
		// consumes that event.
		boolean result=false;
		try {
			result= super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result=false;
		try {
			result= super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
}
