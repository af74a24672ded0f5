/*
 * Gives the messages screen typed access to its pager, tab row, search field and toolbar. bind
 * locates these four children of the CoordinatorLayout root in order and returns a binding only
 * when all of them are found. inflate creates that root from the layout and, if asked, adds it to
 * the parent before binding.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

public final class ActivityMessagesBinding {
	private final CoordinatorLayout rootView;

	public final ViewPager2 pager;

	public final TextInputEditText searchInput;

	public final TabLayout tabs;

	public final MaterialToolbar toolbar;

	private ActivityMessagesBinding(CoordinatorLayout rootView, ViewPager2 pager, TextInputEditText searchInput,
			TabLayout tabs, MaterialToolbar toolbar) {
		this.rootView = rootView;
		this.pager = pager;
		this.searchInput = searchInput;
		this.tabs = tabs;
		this.toolbar = toolbar;
	}

	public View getRoot() {
		return getRootView();
	}

	public CoordinatorLayout getRootView() {
		return this.rootView;
	}

	/**
	 * No parent and no attachment, so the caller decides where the returned root goes.
	 */
	public static ActivityMessagesBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static ActivityMessagesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(AppResources.layout.activity_messages, parent, false);
		if (attachToParent)
			parent.addView(root);
		return bind(root);
	}

	/**
	 * id always names the lookup in progress, so a missing tabs view, found after pager and
	 * searchInput succeeded, produces an exception naming tabs rather than an earlier view.
	 */
	public static ActivityMessagesBinding bind(View rootView) {
		int id = AppResources.id.pager;
		ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
		if (pager != null) {
			id = AppResources.id.searchInput;
			TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
			if (searchInput != null) {
				id = AppResources.id.tabs;
				TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
				if (tabs != null) {
					id = AppResources.id.toolbar;
					MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
					if (toolbar != null)
						return new ActivityMessagesBinding((CoordinatorLayout) rootView, pager, searchInput, tabs,
								toolbar);
				}
			}
		}
		// Reached on the first missing view; the exception carries the resource name rather than
		// only the numeric id.
		throw new NullPointerException(
				"Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
	}
}
