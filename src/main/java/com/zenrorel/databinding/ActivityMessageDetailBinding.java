/*
 * Wraps the message detail layout and exposes its title, meta and body text views, an HTML
 * WebView, a scroll container, a progress bar, an open-link button and the toolbar as fields.
 * inflate turns the layout into a view tree and delegates to bind. bind resolves the eight
 * required children by id, one after another, and constructs the binding only if none is missing.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityMessageDetailBinding {
	private final LinearLayout rootView;

	public final TextView bodyText;

	public final WebView htmlView;

	public final TextView metaText;

	public final MaterialButton openLinkButton;

	public final ProgressBar progress;

	public final ScrollView scrollContent;

	public final TextView titleText;

	public final MaterialToolbar toolbar;

	private ActivityMessageDetailBinding(LinearLayout rootView, TextView bodyText, WebView htmlView, TextView metaText,
			MaterialButton openLinkButton, ProgressBar progress, ScrollView scrollContent, TextView titleText,
			MaterialToolbar toolbar) {
		this.rootView = rootView;
		this.bodyText = bodyText;
		this.htmlView = htmlView;
		this.metaText = metaText;
		this.openLinkButton = openLinkButton;
		this.progress = progress;
		this.scrollContent = scrollContent;
		this.titleText = titleText;
		this.toolbar = toolbar;
	}

	public View getRoot() {
		return getRootView();
	}

	public LinearLayout getRootView() {
		return this.rootView;
	}

	/**
	 * Uses a null parent, so the root is not attached and its layout parameters are not resolved
	 * against any container.
	 */
	public static ActivityMessageDetailBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static ActivityMessageDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(AppResources.layout.activity_message_detail, parent, false);
		if (attachToParent)
			parent.addView(root);
		return bind(root);
	}

	/**
	 * Nested checks mean each lookup runs only after the previous one succeeded, so the innermost
	 * branch is reached only when all eight views are present; when the fifth view, progress, is
	 * absent, id equals progress's id and getResourceName turns it into the full resource name for
	 * the message.
	 */
	public static ActivityMessageDetailBinding bind(View rootView) {
		int id = AppResources.id.bodyText;
		TextView bodyText = ViewBindings.findChildViewById(rootView, id);
		if (bodyText != null) {
			id = AppResources.id.htmlView;
			WebView htmlView = ViewBindings.findChildViewById(rootView, id);
			if (htmlView != null) {
				id = AppResources.id.metaText;
				TextView metaText = ViewBindings.findChildViewById(rootView, id);
				if (metaText != null) {
					id = AppResources.id.openLinkButton;
					MaterialButton openLinkButton = ViewBindings.findChildViewById(rootView, id);
					if (openLinkButton != null) {
						id = AppResources.id.progress;
						ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
						if (progress != null) {
							id = AppResources.id.scrollContent;
							ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
							if (scrollContent != null) {
								id = AppResources.id.titleText;
								TextView titleText = ViewBindings.findChildViewById(rootView, id);
								if (titleText != null) {
									id = AppResources.id.toolbar;
									MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
									// Reaching the return means all eight views were found; the
									// cast there requires rootView to be a LinearLayout.
									if (toolbar != null)
										return new ActivityMessageDetailBinding((LinearLayout) rootView, bodyText,
												htmlView, metaText, openLinkButton, progress, scrollContent, titleText,
												toolbar);
								}
							}
						}
					}
				}
			}
		}
		throw new NullPointerException(
				"Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
	}
}
