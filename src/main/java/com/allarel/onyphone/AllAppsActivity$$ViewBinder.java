/*
 * Binds an AllAppsActivity's views after the base binder has run. Two required views are looked up
 * and cast into rvApp and searchText, and a third view's clicks call back() through a debouncing
 * listener. unbind clears both fields after the base unbind.
 */
package com.allarel.onyphone;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AllAppsActivity$$ViewBinder<T extends AllAppsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Lets the parent binder set its own fields first, before this class adds rvApp, searchText
    // and the back click.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131361878, "field 'rvApp'");
    target.rvApp = finder.castView(view, 2131361878, "field 'rvApp'");
    view = finder.findRequiredView(source, 2131362062, "field 'searchText'");
    target.searchText = finder.castView(view, 2131362062, "field 'searchText'");
    view = finder.findRequiredView(source, 2131361875, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.rvApp = null;
    target.searchText = null;
  }
}
