/*
 * Wires ConfigurationActivity's back button: after the parent binder has bound its own views, the
 * btnBack view gets a debounced click listener that calls the activity's back method.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ConfigurationActivity$$ViewBinder<T extends ConfigurationActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the layout has no btnBack view, and the description string
    // names the target method in that error.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
