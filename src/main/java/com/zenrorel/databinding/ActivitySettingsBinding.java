/*
 * Holds typed references to the settings screen's views: a LinearLayout root plus thirteen
 * children, namely eight MaterialButtons, four TextViews and a MaterialToolbar. Either inflate
 * overload builds the tree from activity_settings and hands its root to bind. bind looks up every
 * required child by id and either returns a binding whose fields stay fixed for its lifetime, or
 * throws naming the first id it could not find. The binding keeps no other state.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsBinding {
  /**
   * The root of the inflated tree. bind casts it to LinearLayout only after all thirteen children
   * are found, so a root of another type raises ClassCastException rather than the missing-view
   * error.
   */
  private final LinearLayout rootView;

  public final MaterialButton autostartButton;

  public final MaterialButton batteryOptButton;

  public final MaterialButton changePasswordButton;

  public final MaterialButton checkUpdateButton;

  public final MaterialButton exportLogButton;

  public final TextView mqttBrokerText;

  public final TextView quotaText;

  public final MaterialButton refetchConfigButton;

  public final TextView serverUrlText;

  public final MaterialToolbar toolbar;

  public final MaterialButton twoFaButton;

  public final MaterialButton uploadLogButton;

  public final TextView userText;

  /**
   * Only bind calls this private constructor, and only after checking each view is non-null, so
   * every field is set once and is never null.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton autostartButton, @NonNull MaterialButton batteryOptButton,
      @NonNull MaterialButton changePasswordButton, @NonNull MaterialButton checkUpdateButton,
      @NonNull MaterialButton exportLogButton, @NonNull TextView mqttBrokerText,
      @NonNull TextView quotaText, @NonNull MaterialButton refetchConfigButton,
      @NonNull TextView serverUrlText, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton twoFaButton, @NonNull MaterialButton uploadLogButton,
      @NonNull TextView userText) {
    this.rootView = rootView;
    this.autostartButton = autostartButton;
    this.batteryOptButton = batteryOptButton;
    this.changePasswordButton = changePasswordButton;
    this.checkUpdateButton = checkUpdateButton;
    this.exportLogButton = exportLogButton;
    this.mqttBrokerText = mqttBrokerText;
    this.quotaText = quotaText;
    this.refetchConfigButton = refetchConfigButton;
    this.serverUrlText = serverUrlText;
    this.toolbar = toolbar;
    this.twoFaButton = twoFaButton;
    this.uploadLogButton = uploadLogButton;
    this.userText = userText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching: the root gets no layout
   * parameters from a container and stays detached.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, so the parent only supplies layout parameters, then adds
   * the root by hand when asked. Passing true with a null parent fails with NullPointerException
   * at addView. The result always goes through bind, so a layout missing a required view throws
   * here too.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // Each lookup searches below rootView by id in a fixed order. For example, if autostartButton
    // and batteryOptButton are found but changePasswordButton is not, the block exits with id
    // holding AppResources.id.changePasswordButton, and none of the later ten views are looked up.
    missingId: {
      id = AppResources.id.autostartButton;
      MaterialButton autostartButton = ViewBindings.findChildViewById(rootView, id);
      if (autostartButton == null) {
        break missingId;
      }

      id = AppResources.id.batteryOptButton;
      MaterialButton batteryOptButton = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptButton == null) {
        break missingId;
      }

      id = AppResources.id.changePasswordButton;
      MaterialButton changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = AppResources.id.checkUpdateButton;
      MaterialButton checkUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateButton == null) {
        break missingId;
      }

      id = AppResources.id.exportLogButton;
      MaterialButton exportLogButton = ViewBindings.findChildViewById(rootView, id);
      if (exportLogButton == null) {
        break missingId;
      }

      id = AppResources.id.mqttBrokerText;
      TextView mqttBrokerText = ViewBindings.findChildViewById(rootView, id);
      if (mqttBrokerText == null) {
        break missingId;
      }

      id = AppResources.id.quotaText;
      TextView quotaText = ViewBindings.findChildViewById(rootView, id);
      if (quotaText == null) {
        break missingId;
      }

      id = AppResources.id.refetchConfigButton;
      MaterialButton refetchConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (refetchConfigButton == null) {
        break missingId;
      }

      id = AppResources.id.serverUrlText;
      TextView serverUrlText = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlText == null) {
        break missingId;
      }

      id = AppResources.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.id.twoFaButton;
      MaterialButton twoFaButton = ViewBindings.findChildViewById(rootView, id);
      if (twoFaButton == null) {
        break missingId;
      }

      id = AppResources.id.uploadLogButton;
      MaterialButton uploadLogButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadLogButton == null) {
        break missingId;
      }

      id = AppResources.id.userText;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned a view.
      return new ActivitySettingsBinding((LinearLayout) rootView, autostartButton,
          batteryOptButton, changePasswordButton, checkUpdateButton, exportLogButton,
          mqttBrokerText, quotaText, refetchConfigButton, serverUrlText, toolbar, twoFaButton,
          uploadLogButton, userText);
    }
    // Turns the numeric id into its resource name, so the exception message names the missing view
    // instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
