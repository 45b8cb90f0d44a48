/*
 * Connects an EditAppActivity to its layout: after the parent binder runs, bind stores the rvApp
 * and title views in the activity and sends clicks on the back view to its back method; unbind
 * clears the two stored fields.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EditAppActivity$$ViewBinder<T extends com.allarel.onyphone.EditAppActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.rvApp, "field 'rvApp'");
    target.rvApp = finder.castView(view, R.id.rvApp, "field 'rvApp'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // The back view is only looked up to attach the listener and is not stored, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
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

    target.rvApp = null;
    target.title = null;
  }
}
