/*
 * Binds and clears the splash screen's image view for ButterKnife: bind finds the required view by
 * id and casts it into the target's ivSplash field, and unbind sets that field back to null.
 */
package com.veltanix.mobile.hospital.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.veltanix.mobile.hospital.ui.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.splash_imageView, "field 'ivSplash'");
    target.ivSplash = (ImageView) finder.castView(view, R.id.splash_imageView, "field 'ivSplash'");
  }

  @Override public void unbind(T target) {
    target.ivSplash = null;
  }
}
