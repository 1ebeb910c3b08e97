/*
 * Binds HospitalSelectNewActivity's two HospitalListView fields to the views with ids
 * firstListView and secondListView, and clears them again on unbind.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.myHospital;

import android.view.View;

import butterknife.ButterKnife;

import com.veltanix.android.view.listview.HospitalListView;
import com.veltanix.mobile.hospital.ui.R;

public class HospitalSelectNewActivity$$ViewBinder<T extends HospitalSelectNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given field text if the layout lacks the id, so both lists
    // must be in the content view before bind runs.
    View firstListView = finder.findRequiredView(source, R.id.firstListView, "field 'firstListView'");
    target.firstListView = finder.castView(firstListView, R.id.firstListView, "field 'firstListView'");
    View secondListView = finder.findRequiredView(source, R.id.secondListView, "field 'secondListView'");
    target.secondListView = finder.castView(secondListView, R.id.secondListView, "field 'secondListView'");
  }

  @Override public void unbind(T target) {
    target.firstListView = null;
    target.secondListView = null;
  }
}
