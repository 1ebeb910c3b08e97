/*
 * Records the on-screen rectangle of one schedule icon together with its Worktime, so that a touch
 * can be matched to a slot.
 */
package com.veltanix.android.domain;

import android.view.MotionEvent;

/**
 * 可点击的排班图标
 */
public class WorktimeClickView {
	
	public int top;
	public int left;
	public int hight;
	public int width;
	public Worktime worktime;
    /**
     * param is never set by the constructor and stays null until it is assigned directly.
     */
    public String param;
    
    public WorktimeClickView(int top, int left, int hight, int width,
			Worktime worktime) {
		super();
		this.top = top;
		this.left = left;
		this.hight = hight;
		this.width = width;
		this.worktime = worktime;
	}
    
    /**
     * 判断点击位置是否在此控件中
     * @param event
     * @return
     */
    public boolean isInThisView(MotionEvent event){
    	float x = event.getX();
		float y = event.getY();
		// The bounds are strict, so a touch exactly on an edge misses. With left 10 and width 50,
		// an x of 10 or 60 is outside and an x of 30 is inside.
		if(x>left && x<left+width && y>top && y<top+hight){
        	return true;
        }
		return false;
    }

	public void setWorktime(Worktime work) {
		this.worktime = work;
	}
}
