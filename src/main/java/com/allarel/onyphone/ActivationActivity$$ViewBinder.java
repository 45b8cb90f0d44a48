/*
 * Connects the activation screen's views to an ActivationActivity. bind looks up three required
 * views by id and stores them on the target's fields. It then attaches click listeners that
 * forward the buy, trial and login buttons to the activity's handlers. unbind runs the parent's
 * unbind and then clears those three fields; the click listeners stay attached to their views.
 */
package com.allarel.onyphone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ActivationActivity$$ViewBinder<T extends com.allarel.onyphone.ActivationActivity> extends com.allarel.onyphone.BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Lets BaseActivity's binder handle its own views before this screen's lookups run.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.deviceName, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.deviceName, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.licSecret, "field 'licenseKey'");
    target.licenseKey = finder.castView(view, R.id.licSecret, "field 'licenseKey'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.button_buy, "method 'onBuyClick'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives while a previous one is
    // still being dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.button_trial, "method 'onClickActivateTrial'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickActivateTrial();
      }
    });
    view = finder.findRequiredView(source, R.id.button_login, "method 'onClickActivateDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickActivateDevice();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.deviceName = null;
    target.licenseKey = null;
    target.spinner = null;
  }
}
