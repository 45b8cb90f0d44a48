/*
 * Copies the date and time TextViews from the bound layout into a BaseActivity's fields, and
 * clears both again on unbind.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // An optional lookup, so a layout without this id leaves the field null; setDateDisplay checks
    // for that.
    view = finder.findOptionalView(source, R.id.datetv, null);
    target.dateTv = finder.castView(view, R.id.datetv, "field 'dateTv'");
    view = finder.findOptionalView(source, R.id.timetv, null);
    target.timeTv = finder.castView(view, R.id.timetv, "field 'timeTv'");
  }

  @Override public void unbind(T target) {
    target.dateTv = null;
    target.timeTv = null;
  }
}
