/*
 * Wires the area-services screen to its layout. bind stores the optional title view on the target
 * and sends clicks from six required tiles to the target's one clickAreaOperation handler, which
 * tells them apart by view id. unbind clears only the stored title.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltanix.mobile.hospital.ui.R;

public class Fragment_Area$$ViewBinder<T extends Fragment_Area> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup. When the layout has no title view, null is stored, which is why the
    // fragment checks tbar_title for null before setting text.
    view = finder.findOptionalView(source, R.id.title_textView, null);
    target.tbar_title = finder.castView(view, R.id.title_textView, "field 'tbar_title'");
    // A required lookup fails with a message naming the handler if the id is absent. The
    // debouncing listener drops a second click that arrives before the first has been handled.
    view = finder.findRequiredView(source, R.id.area_yygh_layout, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lineanrlayout_fybj, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lineanrlayout_xyzx, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout_zndz, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout_qyzl, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayout_sydj, "method 'clickAreaOperation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAreaOperation(p0);
      }
    });
  }

  /**
   * Listeners stay attached to the tiles; only the title reference is released.
   */
  @Override public void unbind(T target) {
    target.tbar_title = null;
  }
}
