/*
 * Wires DialerActivity's views to its fields and click handlers. bind first lets the superclass
 * bind the base activity's views, then finds each view in source through the finder. It stores the
 * number display and the delete button in the target's fields and gives each key a debouncing
 * click listener that forwards to the matching method on the target. unbind lets the superclass
 * unbind, then clears the two fields this class filled.
 */
package com.allarel.onyphone;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DialerActivity$$ViewBinder<T extends DialerActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * The description string passed to each findRequiredView call names the field or method in the
   * error that ButterKnife raises when the layout has no view with that id, so a missing key fails
   * here at bind time rather than later on a null view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131362611, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, 2131362611, "field 'tvNumber'");
    // The delete button is both kept in a field, for the press animation and visibility changes,
    // and wired to onDeleteClick, so one lookup serves both.
    view = finder.findRequiredView(source, 2131361943, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = view;
    // ButterKnife's debouncing listener ignores clicks until a posted task re-enables clicking, so
    // two taps landing in the same frame run only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    // Eleven views share onDigitClick, which tells them apart only by the text of the view passed
    // in, so each key's label decides what it adds to the number.
    view = finder.findRequiredView(source, 2131361930, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361931, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361932, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361933, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361934, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361935, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361936, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361937, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361938, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361939, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    view = finder.findRequiredView(source, 2131361944, "method 'onDigitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDigitClick(v);
      }
    });
    // The plus/star key also receives its own view, which onPlusStarClick uses for the press
    // animation.
    view = finder.findRequiredView(source, 2131361948, "method 'onPlusStarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlusStarClick(v);
      }
    });
    // onCallClick takes no view, so the activity looks up the call key by id itself to animate it.
    view = finder.findRequiredView(source, 2131361942, "method 'onCallClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  /**
   * Clearing the fields stops the activity from holding these views after unbinding; the click
   * listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.tvNumber = null;
    target.btnDelete = null;
  }
}
