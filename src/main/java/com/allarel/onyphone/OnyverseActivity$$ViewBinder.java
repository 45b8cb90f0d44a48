/*
 * Attaches a debouncing click listener that sends taps on the back_onyverse view to the activity's
 * back method after the parent binder runs; no fields are stored, so unbind only calls the parent.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OnyverseActivity$$ViewBinder<T extends com.allarel.onyphone.OnyverseActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.back_onyverse, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
