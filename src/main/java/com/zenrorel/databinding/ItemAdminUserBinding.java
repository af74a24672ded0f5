/*
 * Binds one admin user row: a LinearLayout root with a delete button, roleSpinner, tierSpinner,
 * and text views for usernameText and metaText. inflate builds item_admin_user and passes it to
 * bind. bind finds the five children by id and either returns a binding whose final fields keep
 * them or throws naming the first absent id.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrorel.AppResources;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ItemAdminUserBinding {
  private final LinearLayout rootView;

  public final MaterialButton deleteButton;

  public final TextView metaText;

  public final Spinner roleSpinner;

  public final Spinner tierSpinner;

  public final TextView usernameText;

  private ItemAdminUserBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton deleteButton, @NonNull TextView metaText,
      @NonNull Spinner roleSpinner, @NonNull Spinner tierSpinner,
      @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.metaText = metaText;
    this.roleSpinner = roleSpinner;
    this.tierSpinner = tierSpinner;
    this.usernameText = usernameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a container as parent with attachToParent false gives the root layout parameters from
   * that container without adding it. Passing true adds it immediately via addView.
   */
  @NonNull
  public static ItemAdminUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.item_admin_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminUserBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // Lookup order is deleteButton, metaText, roleSpinner, tierSpinner, usernameText. A row
    // missing both spinners reports roleSpinner, since the search stops at the first null.
    missingId: {
      id = AppResources.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = AppResources.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = AppResources.id.roleSpinner;
      Spinner roleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (roleSpinner == null) {
        break missingId;
      }

      id = AppResources.id.tierSpinner;
      Spinner tierSpinner = ViewBindings.findChildViewById(rootView, id);
      if (tierSpinner == null) {
        break missingId;
      }

      id = AppResources.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // All five views are non-null here, so the constructor receives no nulls. A root that is not
      // a LinearLayout throws ClassCastException at this cast.
      return new ItemAdminUserBinding((LinearLayout) rootView, deleteButton, metaText, roleSpinner,
          tierSpinner, usernameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
