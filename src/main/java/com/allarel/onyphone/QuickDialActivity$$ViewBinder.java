/*
 * Binds QuickDialActivity's views through ButterKnife. After the base binder runs, the grid list
 * is cast and stored in rvApp, and the back view gets a debouncing listener that calls back.
 * unbind clears rvApp so the activity stops holding that view.
 */
package com.allarel.onyphone;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class QuickDialActivity$$ViewBinder<T extends QuickDialActivity> extends BaseActivity$$ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, 2131362385, "field 'rvApp'");
    target.rvApp = finder.castView(view, 2131362385, "field 'rvApp'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override 
        public void doClick(View v) {
          target.back();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.rvApp = null;
  }
}
