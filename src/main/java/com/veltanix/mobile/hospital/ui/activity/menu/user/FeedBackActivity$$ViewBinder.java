/*
 * Connects FeedBackActivity's three bound fields to the content, phone and submit views of its
 * layout. Clicks on the submit view go to clickSubmit through a debouncing listener, and unbind
 * clears the three fields.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltanix.mobile.hospital.ui.R;

public class FeedBackActivity$$ViewBinder<T extends FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is not in the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.content_editText, "field 'mETContent'");
    target.mETContent = finder.castView(view, R.id.content_editText, "field 'mETContent'");
    view = finder.findRequiredView(source, R.id.phone_editText, "field 'mETPhone'");
    target.mETPhone = finder.castView(view, R.id.phone_editText, "field 'mETPhone'");
    view = finder.findRequiredView(source, R.id.submit_textView, "field 'mTVSubmit' and method 'clickSubmit'");
    target.mTVSubmit = finder.castView(view, R.id.submit_textView, "field 'mTVSubmit'");
    // The debouncing listener drops rapid repeat taps, which keeps duplicate submissions from
    // starting.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickSubmit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mETContent = null;
    target.mETPhone = null;
    target.mTVSubmit = null;
  }
}
