/*
 * Binds the eight TextViews of a ReservationAdapter.ViewHolder to their views in a row layout, and
 * clears them again. ButterKnife.bind, called from the ViewHolder constructor, reaches this
 * binder. Its bind method looks up each id in the source view and assigns the cast result to the
 * matching field. findRequiredView fails with an exception when an id is missing, so the layout
 * must contain all eight ids; the quoted field name appears in that error.
 */
package com.veltanix.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltanix.mobile.hospital.ui.R;

public class ReservationAdapter$ViewHolder$$ViewBinder<T extends ReservationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single view variable is reused for every lookup; each pair of lines finds one view and
    // stores it in its field.
    View view;
    view = finder.findRequiredView(source, R.id.register_hospital, "field 'tvHospitalName'");
    target.tvHospitalName = finder.castView(view, R.id.register_hospital, "field 'tvHospitalName'");
    view = finder.findRequiredView(source, R.id.register_section, "field 'tvSection'");
    target.tvSection = finder.castView(view, R.id.register_section, "field 'tvSection'");
    view = finder.findRequiredView(source, R.id.register_doctor, "field 'tvDoctor'");
    target.tvDoctor = finder.castView(view, R.id.register_doctor, "field 'tvDoctor'");
    view = finder.findRequiredView(source, R.id.register_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.register_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.register_no, "field 'tvNO'");
    target.tvNO = finder.castView(view, R.id.register_no, "field 'tvNO'");
    view = finder.findRequiredView(source, R.id.register_state, "field 'tvState'");
    target.tvState = finder.castView(view, R.id.register_state, "field 'tvState'");
    view = finder.findRequiredView(source, R.id.cancel_reservation_textView, "field 'tvCancel'");
    target.tvCancel = finder.castView(view, R.id.cancel_reservation_textView, "field 'tvCancel'");
    view = finder.findRequiredView(source, R.id.evaluation_doctor_textView, "field 'tvEvaluationDoctor'");
    target.tvEvaluationDoctor = finder.castView(view, R.id.evaluation_doctor_textView, "field 'tvEvaluationDoctor'");
  }

  /**
   * Sets every bound field back to null so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.tvHospitalName = null;
    target.tvSection = null;
    target.tvDoctor = null;
    target.tvTime = null;
    target.tvNO = null;
    target.tvState = null;
    target.tvCancel = null;
    target.tvEvaluationDoctor = null;
  }
}
