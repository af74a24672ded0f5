/*
 * Holds typed references to the four required views of the keys screen layout, found by id once,
 * so callers reach them through fields. inflate builds the view tree from the layout and hands it
 * to bind. bind checks each required child in turn and builds the binding only when all of them
 * exist; otherwise it throws, naming the missing view.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrorel.AppResources;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityKeysBinding {
	/**
	 * Typed as the layout's root class; bind casts the passed view to LinearLayout, so binding a
	 * view of another type throws ClassCastException.
	 */
	private final LinearLayout rootView;

	public final MaterialButton createButton;

	public final RecyclerView recyclerView;

	public final MaterialButton resetButton;

	public final MaterialToolbar toolbar;

	private ActivityKeysBinding(LinearLayout rootView, MaterialButton createButton, RecyclerView recyclerView,
			MaterialButton resetButton, MaterialToolbar toolbar) {
		this.rootView = rootView;
		this.createButton = createButton;
		this.recyclerView = recyclerView;
		this.resetButton = resetButton;
		this.toolbar = toolbar;
	}

	public View getRoot() {
		return getRootView();
	}

	public LinearLayout getRootView() {
		return this.rootView;
	}

	public static ActivityKeysBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * The layout is always inflated detached and then added by hand when attachToParent is true,
	 * so the returned binding wraps the layout root; a null parent with attachToParent true fails
	 * at addView.
	 */
	public static ActivityKeysBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(AppResources.layout.activity_keys, parent, false);
		if (attachToParent)
			parent.addView(root);
		return bind(root);
	}

	/**
	 * id is reassigned before each lookup, so on failure it holds the id of the first view not
	 * found; for example, if createButton exists but recyclerView does not, the message names
	 * recyclerView's resource.
	 */
	public static ActivityKeysBinding bind(View rootView) {
		int id = AppResources.id.createButton;
		MaterialButton createButton = ViewBindings.findChildViewById(rootView, id);
		if (createButton != null) {
			id = AppResources.id.recyclerView;
			RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
			if (recyclerView != null) {
				id = AppResources.id.resetButton;
				MaterialButton resetButton = ViewBindings.findChildViewById(rootView, id);
				if (resetButton != null) {
					id = AppResources.id.toolbar;
					MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
					if (toolbar != null) {
						return new ActivityKeysBinding((LinearLayout) rootView, createButton, recyclerView, resetButton,
								toolbar);
					}
				}
			}
		}
		throw new NullPointerException(
				"Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
	}
}
