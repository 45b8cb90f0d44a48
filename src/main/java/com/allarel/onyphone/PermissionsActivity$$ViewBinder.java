/*
 * Binds PermissionsActivity's back view through ButterKnife. The base binder runs first, then a
 * click listener calls the activity's back method, and unbind only defers to the base because no
 * field is stored.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PermissionsActivity$$ViewBinder<T extends PermissionsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    ((View) finder.findRequiredView(source, R.id.back, "method 'back'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override 
        public void doClick(View v) {
          target.back();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
