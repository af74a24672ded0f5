/*
 * Gives typed access to the two-factor setup layout: eight children of a LinearLayout root, namely
 * two buttons, an image view, a text view, a code input and its layout, a progress bar and a
 * toolbar. Either inflate overload builds activity_twofactor_setup and defers to bind. bind
 * resolves each child by id and either returns a binding whose public fields are final or throws
 * naming the first absent id.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivityTwofactorSetupBinding {
  /**
   * Same object that bind received, narrowed to LinearLayout; getRoot returns it unchanged.
   */
  private final LinearLayout rootView;

  public final MaterialButton confirmButton;

  public final MaterialButton copyButton;

  public final ImageView qrImageView;

  public final TextView secretText;

  public final TextInputEditText setupCodeInput;

  public final TextInputLayout setupCodeLayout;

  public final ProgressBar setupProgress;

  public final MaterialToolbar toolbar;

  /**
   * Reached only through bind, after every view has passed its null check.
   */
  private ActivityTwofactorSetupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton confirmButton, @NonNull MaterialButton copyButton,
      @NonNull ImageView qrImageView, @NonNull TextView secretText,
      @NonNull TextInputEditText setupCodeInput, @NonNull TextInputLayout setupCodeLayout,
      @NonNull ProgressBar setupProgress, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.copyButton = copyButton;
    this.qrImageView = qrImageView;
    this.secretText = secretText;
    this.setupCodeInput = setupCodeInput;
    this.setupCodeLayout = setupCodeLayout;
    this.setupProgress = setupProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static ActivityTwofactorSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach. Attaching happens afterwards via addView, which
   * requires parent to be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityTwofactorSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.activity_twofactor_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTwofactorSetupBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // Lookups run in this order: confirmButton, copyButton, qrImageView, secretText,
    // setupCodeInput, setupCodeLayout, setupProgress, toolbar. For example, a layout lacking both
    // qrImageView and toolbar fails on qrImageView, the third lookup, and toolbar is never
    // searched.
    missingId: {
      id = AppResources.id.confirmButton;
      MaterialButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = AppResources.id.copyButton;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = AppResources.id.qrImageView;
      ImageView qrImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrImageView == null) {
        break missingId;
      }

      id = AppResources.id.secretText;
      TextView secretText = ViewBindings.findChildViewById(rootView, id);
      if (secretText == null) {
        break missingId;
      }

      id = AppResources.id.setupCodeInput;
      TextInputEditText setupCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (setupCodeInput == null) {
        break missingId;
      }

      id = AppResources.id.setupCodeLayout;
      TextInputLayout setupCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupCodeLayout == null) {
        break missingId;
      }

      id = AppResources.id.setupProgress;
      ProgressBar setupProgress = ViewBindings.findChildViewById(rootView, id);
      if (setupProgress == null) {
        break missingId;
      }

      id = AppResources.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every local here is non-null, so the cast of rootView is the last check that can fail.
      return new ActivityTwofactorSetupBinding((LinearLayout) rootView, confirmButton, copyButton,
          qrImageView, secretText, setupCodeInput, setupCodeLayout, setupProgress, toolbar);
    }
    // getResourceName converts the stored id to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
