/*
 * Builds a typed holder for a message list item's views, either by inflating the item layout or by
 * binding a view that already exists. Both inflate overloads end in bind, which looks up five
 * required children by ID. It keeps them in public final fields next to the root layout. If any
 * child is missing, it throws a NullPointerException naming the first missing ID.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorel.AppResources;

import androidx.viewbinding.ViewBindings;

public final class ItemMessageBinding {
   private final LinearLayout rootView;
   public final View selectionIndicator;
   public final TextView timeText;
   public final TextView titleText;
   public final TextView typeBadge;
   public final TextView unreadDot;

   private ItemMessageBinding(LinearLayout rootView, View selectionIndicator, TextView timeText, TextView titleText, TextView typeBadge, TextView unreadDot) {
      this.rootView = rootView;
      this.selectionIndicator = selectionIndicator;
      this.timeText = timeText;
      this.titleText = titleText;
      this.typeBadge = typeBadge;
      this.unreadDot = unreadDot;
   }

   /**
    * Returns the same object as getRootLayout, typed only as a plain View.
    */
   public View getRoot() {
      return getRootLayout();
   }

   public LinearLayout getRootLayout() {
      return rootView;
   }

   public static ItemMessageBinding bind(View view) {
      // The id variable is reused for every lookup, so when one fails it still holds that view's
      // ID for the error message below.
      int id = AppResources.id.selectionIndicator;
      View selectionIndicator = ViewBindings.findChildViewById(view, id);
      if (selectionIndicator != null) {
         id = AppResources.id.timeText;
         TextView timeText = ViewBindings.findChildViewById(view, id);
         if (timeText != null) {
            id = AppResources.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
               id = AppResources.id.typeBadge;
               TextView typeBadge = ViewBindings.findChildViewById(view, id);
               if (typeBadge != null) {
                  id = AppResources.id.unreadDot;
                  TextView unreadDot = ViewBindings.findChildViewById(view, id);
                  if (unreadDot != null) {
                     // This cast assumes the bound view's root is a LinearLayout.
                     return new ItemMessageBinding((LinearLayout)view, selectionIndicator, timeText, titleText, typeBadge, unreadDot);
                  }
               }
            }
         }
      }

      // Reached only when a lookup returns null.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static ItemMessageBinding inflate(LayoutInflater inflater) {
      // With no parent, the root gets no layout params from a parent and is not attached to
      // anything.
      return inflate(inflater, null, false);
   }

   public static ItemMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates without attaching, so parent only supplies layout params; attaching is done by
      // hand below and needs a non-null parent.
      View view = inflater.inflate(AppResources.layout.item_message, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }
}
