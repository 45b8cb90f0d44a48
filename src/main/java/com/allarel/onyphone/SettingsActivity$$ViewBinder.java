/*
 * Binds a SettingsActivity to its inflated views. bind first lets the base class bind, then fills
 * the optional tab bar and sends debounced clicks on the back control to onClickBack. unbind
 * clears the tab reference.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        // findOptionalView lets the layout lack R.id.tabs, leaving tabs null, while the back
        // control is looked up with findRequiredView.
        target.tabs = finder.castView(finder.findOptionalView(source, R.id.tabs, null), R.id.tabs, "field 'tabs'");
        ((View) finder.findRequiredView(source, R.id.back_settings, "method 'onClickBack'")).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onClickBack();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.tabs = null;
    }
}
