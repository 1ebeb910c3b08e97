/*
 * Connects UserInfoActivity's four TextView fields and its click handler to the views with
 * matching ids, and clears those fields again on unbind. bind looks up each id in source through
 * the Finder, casts each found view into its target field, and routes three views' clicks to
 * clickUserInfoOperation. The description strings name the field or method the lookup serves, for
 * the error raised when a required view is missing.
 */
package com.veltanix.mobile.hospital.ui.activity.menu.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltanix.mobile.hospital.ui.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the layout has no view with this
        // id.
        view = finder.findRequiredView(source, R.id.real_textView, "field 'realName'");
        target.realName = finder.castView(view, R.id.real_textView, "field 'realName'");
        view = finder.findRequiredView(source, R.id.telephone_textView, "field 'telephone'");
        target.telephone = finder.castView(view, R.id.telephone_textView, "field 'telephone'");
        view = finder.findRequiredView(source, R.id.idcardinfo_textView, "field 'idcard'");
        target.idcard = finder.castView(view, R.id.idcardinfo_textView, "field 'idcard'");
        view = finder.findRequiredView(source, R.id.addressinfo_textView, "field 'address'");
        target.address = finder.castView(view, R.id.addressinfo_textView, "field 'address'");
        view = finder.findRequiredView(source, R.id.editUserInfo_textView, "method 'clickUserInfoOperation'");
        // The debouncing listener drops repeated clicks that arrive together, so a quick double
        // tap opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickUserInfoOperation(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.editPassword_textView, "method 'clickUserInfoOperation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickUserInfoOperation(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.loginOut_button, "method 'clickUserInfoOperation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickUserInfoOperation(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the four fields are cleared; the click listeners stay on their views.
        target.realName = null;
        target.telephone = null;
        target.idcard = null;
        target.address = null;
    }
}
