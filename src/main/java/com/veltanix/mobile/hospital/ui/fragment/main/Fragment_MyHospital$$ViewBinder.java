/*
 * Wires Fragment_MyHospital's views and clicks. bind looks up each id in source with
 * findRequiredView, which throws if a view is absent, and casts the view into the matching target
 * field. It then sets click listeners on the select button and the three layouts. unbind nulls the
 * same seven fields.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltanix.mobile.hospital.ui.R;

public class Fragment_MyHospital$$ViewBinder<T extends Fragment_MyHospital> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.html5_webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.html5_webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.title_textView, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title_textView, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.progressBar_webview, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar_webview, "field 'progressBar'");
    // The select button's listener calls clickSelectHosptial without the view. The three layouts
    // below each call hospitalOperation with the clicked view, which then branches on its id.
    view = finder.findRequiredView(source, R.id.hospital_select_imageButton, "field 'btnSelectHospital' and method 'clickSelectHosptial'");
    target.btnSelectHospital = finder.castView(view, R.id.hospital_select_imageButton, "field 'btnSelectHospital'");
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickSelectHosptial();
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout_qyzl, "field 'llzndz' and method 'hospitalOperation'");
    target.llzndz = finder.castView(view, R.id.linearLayout_qyzl, "field 'llzndz'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.hospitalOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.area_yygh_layout, "field 'llqsyy' and method 'hospitalOperation'");
    target.llqsyy = finder.castView(view, R.id.area_yygh_layout, "field 'llqsyy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.hospitalOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout_jfjs, "field 'llqyzl' and method 'hospitalOperation'");
    target.llqyzl = finder.castView(view, R.id.linearLayout_jfjs, "field 'llqyzl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.hospitalOperation(p0);
      }
    });
  }

  /**
   * Clears the seven fields that bind set, in the same order; the click listeners are left on the
   * views.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.tvTitle = null;
    target.progressBar = null;
    target.btnSelectHospital = null;
    target.llzndz = null;
    target.llqsyy = null;
    target.llqyzl = null;
  }
}
