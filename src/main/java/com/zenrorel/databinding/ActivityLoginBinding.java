/*
 * Binds the login screen's six required views to fields, so the activity can reach its inputs,
 * buttons, banner and progress bar directly. inflate produces the root from the layout and passes
 * it to bind. bind looks the views up in a fixed order and returns a binding only when every one
 * is present; otherwise it throws NullPointerException naming the first absent id.
 */
package com.zenrorel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrorel.AppResources;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding {
	/**
	 * Exposed both as a View through getRoot and as a ScrollView through getRootView; both return
	 * this same object.
	 */
	private final ScrollView rootView;

	public final TextView errorBanner;

	public final TextInputEditText identifierInput;

	public final MaterialButton loginButton;

	public final TextInputEditText passwordInput;

	public final ProgressBar progress;

	public final MaterialButton registerButton;

	private ActivityLoginBinding(ScrollView rootView, TextView errorBanner, TextInputEditText identifierInput,
			MaterialButton loginButton, TextInputEditText passwordInput, ProgressBar progress,
			MaterialButton registerButton) {
		this.rootView = rootView;
		this.errorBanner = errorBanner;
		this.identifierInput = identifierInput;
		this.loginButton = loginButton;
		this.passwordInput = passwordInput;
		this.progress = progress;
		this.registerButton = registerButton;
	}

	public View getRoot() {
		return getRootView();
	}

	public ScrollView getRootView() {
		return this.rootView;
	}

	public static ActivityLoginBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Passing false to the inflater and adding the root afterwards gives the same tree as
	 * attaching directly, but bind always receives the layout's own root rather than the parent.
	 */
	public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(AppResources.layout.activity_login, parent, false);
		if (attachToParent)
			parent.addView(root);
		return bind(root);
	}

	/**
	 * Lookup order is errorBanner, identifierInput, loginButton, passwordInput, progress,
	 * registerButton, and the first null stops the chain; if errorBanner and identifierInput are
	 * found but loginButton is not, id still holds loginButton's id when the exception message is
	 * built.
	 */
	public static ActivityLoginBinding bind(View rootView) {
		int id = AppResources.id.errorBanner;
		TextView errorBanner = ViewBindings.findChildViewById(rootView, id);
		if (errorBanner != null) {
			id = AppResources.id.identifierInput;
			TextInputEditText identifierInput = ViewBindings.findChildViewById(rootView, id);
			if (identifierInput != null) {
				id = AppResources.id.loginButton;
				MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
				if (loginButton != null) {
					id = AppResources.id.passwordInput;
					TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
					if (passwordInput != null) {
						id = AppResources.id.progress;
						ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
						if (progress != null) {
							id = AppResources.id.registerButton;
							MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
							if (registerButton != null)
								return new ActivityLoginBinding((ScrollView) rootView, errorBanner, identifierInput,
										loginButton, passwordInput, progress, registerButton);
						}
					}
				}
			}
		}
		throw new NullPointerException(
				"Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
	}
}
