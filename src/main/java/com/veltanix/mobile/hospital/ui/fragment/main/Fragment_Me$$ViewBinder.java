/*
 * Wires the personal-center screen to its layout. Every id is looked up as required. Seven views
 * are stored on target fields, and debouncing click listeners forward to one of two handlers:
 * clickUserOperating for login, profile and top-up, and clickUserMenu for the menu rows. The
 * logged-in panel, the logged-out panel and the test APK text are each both stored and clickable.
 * unbind clears the seven stored fields once the view is gone.
 */
package com.veltanix.mobile.hospital.ui.fragment.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltanix.mobile.hospital.ui.R;

public class Fragment_Me$$ViewBinder<T extends Fragment_Me> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view is stored on llLogin and then given its listener. The description names both
    // uses, so a missing id reports each.
    view = finder.findRequiredView(source, R.id.wdzh_userinfo, "field 'llLogin' and method 'clickUserOperating'");
    target.llLogin = finder.castView(view, R.id.wdzh_userinfo, "field 'llLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserOperating(p0);
      }
    });
    // The logged-out panel is itself clickable. It shares a case with the login button, and both
    // open LoginActivity.
    view = finder.findRequiredView(source, R.id.wdzh_unLogin, "field 'llNulogin' and method 'clickUserOperating'");
    target.llNulogin = finder.castView(view, R.id.wdzh_unLogin, "field 'llNulogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserOperating(p0);
      }
    });
    // Title, version and the two name views are stored only, with no listener.
    view = finder.findRequiredView(source, R.id.title_textView, "field 'tbar_title'");
    target.tbar_title = finder.castView(view, R.id.title_textView, "field 'tbar_title'");
    view = finder.findRequiredView(source, R.id.versionView, "field 'versionView'");
    target.versionView = finder.castView(view, R.id.versionView, "field 'versionView'");
    // testAPK forwards to clickUserMenu, which has no case for it, so a tap ends in that handler's
    // default toast.
    view = finder.findRequiredView(source, R.id.testAPK, "field 'tvTestVersion' and method 'clickUserMenu'");
    target.tvTestVersion = finder.castView(view, R.id.testAPK, "field 'tvTestVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_realName, "field 'tvRealName'");
    target.tvRealName = finder.castView(view, R.id.wdzh_realName, "field 'tvRealName'");
    view = finder.findRequiredView(source, R.id.wdzh_userName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.wdzh_userName, "field 'tvUserName'");
    // The login button and the top-up row get no field; they serve only as click sources for
    // clickUserOperating.
    view = finder.findRequiredView(source, R.id.wdzh_login_button, "method 'clickUserOperating'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserOperating(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_wdcz, "method 'clickUserOperating'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserOperating(p0);
      }
    });
    // Every row from here to test_layout goes to clickUserMenu. wdzh_wdjzk has no case there and
    // also falls through to the default toast.
    view = finder.findRequiredView(source, R.id.wdzh_wdjzk, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_wdyy, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_wdsc, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_wdpj, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_bbgx, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wdzh_yjfk, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
    // Bound even though the fragment hides this row right after binding; the listener stays on the
    // hidden view.
    view = finder.findRequiredView(source, R.id.test_layout, "method 'clickUserMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUserMenu(p0);
      }
    });
  }

  /**
   * Only the stored fields are nulled; the click listeners remain on the views.
   */
  @Override public void unbind(T target) {
    target.llLogin = null;
    target.llNulogin = null;
    target.tbar_title = null;
    target.versionView = null;
    target.tvTestVersion = null;
    target.tvRealName = null;
    target.tvUserName = null;
  }
}
