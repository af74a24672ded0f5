/*
 * Gives typed access to the two-factor layout: a LinearLayout root with codeInput, codeLayout, a
 * progress bar, a toolbar and a verify button. inflate builds activity_two_factor and passes the
 * root to bind. bind finds the five children by id in a fixed order and either returns a binding
 * holding all of them or throws NullPointerException naming the first id not found.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivityTwoFactorBinding {
  private final LinearLayout rootView;

  public final TextInputEditText codeInput;

  public final TextInputLayout codeLayout;

  public final ProgressBar progress;

  public final MaterialToolbar toolbar;

  public final MaterialButton verifyButton;

  /**
   * Called only from bind once all five views are non-null, so no field is ever null.
   */
  private ActivityTwoFactorBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText codeInput, @NonNull TextInputLayout codeLayout,
      @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton verifyButton) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.codeLayout = codeLayout;
    this.progress = progress;
    this.toolbar = toolbar;
    this.verifyButton = verifyButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTwoFactorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is not passed to the inflater, so parent supplies layout parameters only. The
   * root is added manually afterwards, so passing true with a null parent throws at addView.
   */
  @NonNull
  public static ActivityTwoFactorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.activity_two_factor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTwoFactorBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // codeInput is looked up before codeLayout, so if both are absent the message names codeInput.
    // A tree missing only verifyButton still performs the four earlier lookups before failing.
    missingId: {
      id = AppResources.id.codeInput;
      TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = AppResources.id.codeLayout;
      TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = AppResources.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = AppResources.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.id.verifyButton;
      MaterialButton verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // The LinearLayout cast runs after the lookups, so a wrong root type shows up as
      // ClassCastException only once every child has been found.
      return new ActivityTwoFactorBinding((LinearLayout) rootView, codeInput, codeLayout, progress,
          toolbar, verifyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
