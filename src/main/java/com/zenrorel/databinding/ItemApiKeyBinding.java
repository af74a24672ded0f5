/*
 * Binds one API key row: a LinearLayout root with metaText, prefixText and revokeButton. inflate
 * builds item_api_key and hands the root to bind. bind resolves the three children by id in that
 * order and either returns the binding or throws NullPointerException naming the first id it could
 * not find.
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
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ItemApiKeyBinding {
  private final LinearLayout rootView;

  public final TextView metaText;

  public final TextView prefixText;

  public final MaterialButton revokeButton;

  /**
   * Reached only from bind, with all three views already checked non-null.
   */
  private ItemApiKeyBinding(@NonNull LinearLayout rootView, @NonNull TextView metaText,
      @NonNull TextView prefixText, @NonNull MaterialButton revokeButton) {
    this.rootView = rootView;
    this.metaText = metaText;
    this.prefixText = prefixText;
    this.revokeButton = revokeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemApiKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater regardless of attachToParent and adds the root itself afterwards,
   * so passing true with a null parent throws at addView.
   */
  @NonNull
  public static ItemApiKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.item_api_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemApiKeyBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // If prefixText is missing, metaText is still found first, id is left at
    // AppResources.id.prefixText, and revokeButton is never looked up.
    missingId: {
      id = AppResources.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = AppResources.id.prefixText;
      TextView prefixText = ViewBindings.findChildViewById(rootView, id);
      if (prefixText == null) {
        break missingId;
      }

      id = AppResources.id.revokeButton;
      MaterialButton revokeButton = ViewBindings.findChildViewById(rootView, id);
      if (revokeButton == null) {
        break missingId;
      }

      return new ItemApiKeyBinding((LinearLayout) rootView, metaText, prefixText, revokeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
