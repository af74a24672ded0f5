/*
 * Binds one audit row: a LinearLayout root with four text views, actionBadge, actorText,
 * detailsText and timeText. inflate builds item_audit and passes the root to bind. bind finds the
 * four children by id in that order and either returns a binding holding them or throws
 * NullPointerException naming the first missing id.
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

import androidx.viewbinding.ViewBindings;

public final class ItemAuditBinding {
  private final LinearLayout rootView;

  public final TextView actionBadge;

  public final TextView actorText;

  public final TextView detailsText;

  public final TextView timeText;

  /**
   * Private and called only by bind, so every field holds a found, non-null view.
   */
  private ItemAuditBinding(@NonNull LinearLayout rootView, @NonNull TextView actionBadge,
      @NonNull TextView actorText, @NonNull TextView detailsText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.actionBadge = actionBadge;
    this.actorText = actorText;
    this.detailsText = detailsText;
    this.timeText = timeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and is added to parent only when attachToParent is true; that
   * parent must then be non-null.
   */
  @NonNull
  public static ItemAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.layout.item_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuditBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id still set.
    int id;
    // A layout missing only timeText still runs the three earlier lookups, then fails with id set
    // to AppResources.id.timeText.
    missingId: {
      id = AppResources.id.actionBadge;
      TextView actionBadge = ViewBindings.findChildViewById(rootView, id);
      if (actionBadge == null) {
        break missingId;
      }

      id = AppResources.id.actorText;
      TextView actorText = ViewBindings.findChildViewById(rootView, id);
      if (actorText == null) {
        break missingId;
      }

      id = AppResources.id.detailsText;
      TextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      id = AppResources.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ItemAuditBinding((LinearLayout) rootView, actionBadge, actorText, detailsText,
          timeText);
    }
    // Reached only by a break; the NullPointerException carries the resource name, not the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
