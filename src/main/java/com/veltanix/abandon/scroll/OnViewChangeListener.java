/*
 * Callback contract whose single method receives an int named view.
 */
package com.veltanix.abandon.scroll;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
