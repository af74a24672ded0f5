/*
 * Collects the registration form's views into one object: username, email, two password fields,
 * error banner, progress bar and register button. inflate creates the ScrollView root from the
 * layout and calls bind. bind finds the seven required children one at a time and builds the
 * binding only when every lookup returns a view; otherwise it throws with the missing view's name.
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

public final class ActivityRegisterBinding {
	private final ScrollView rootView;

	public final TextInputEditText emailInput;

	public final TextView errorBanner;

	public final TextInputEditText passwordAgainInput;

	public final TextInputEditText passwordInput;

	public final ProgressBar progress;

	public final MaterialButton registerButton;

	public final TextInputEditText usernameInput;

	/**
	 * Parameters follow the alphabetical order of the view ids, and bind passes its arguments in
	 * that same order, so reordering one without the other would swap same-typed fields such as
	 * passwordInput and passwordAgainInput.
	 */
	private ActivityRegisterBinding(ScrollView rootView, TextInputEditText emailInput, TextView errorBanner,
			TextInputEditText passwordAgainInput, TextInputEditText passwordInput, ProgressBar progress,
			MaterialButton registerButton, TextInputEditText usernameInput) {
		this.rootView = rootView;
		this.emailInput = emailInput;
		this.errorBanner = errorBanner;
		this.passwordAgainInput = passwordAgainInput;
		this.passwordInput = passwordInput;
		this.progress = progress;
		this.registerButton = registerButton;
		this.usernameInput = usernameInput;
	}

	public View getRoot() {
		return getRootView();
	}

	public ScrollView getRootView() {
		return this.rootView;
	}

	public static ActivityRegisterBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Always inflates without attaching, so the returned view is the layout root; when
	 * attachToParent is true, parent must be non-null.
	 */
	public static ActivityRegisterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(AppResources.layout.activity_register, parent, false);
		if (attachToParent)
			parent.addView(root);
		return bind(root);
	}

	/**
	 * Seven nested null checks run in the order emailInput, errorBanner, passwordAgainInput,
	 * passwordInput, progress, registerButton, usernameInput; id is updated before each lookup, so
	 * a layout lacking only usernameInput fails after six successful lookups with usernameInput's
	 * name in the message.
	 */
	public static ActivityRegisterBinding bind(View rootView) {
		int id = AppResources.id.emailInput;
		TextInputEditText emailInput = ViewBindings.findChildViewById(rootView,
				id);
		if (emailInput != null) {
			id = AppResources.id.errorBanner;
			TextView errorBanner = ViewBindings.findChildViewById(rootView, id);
			if (errorBanner != null) {
				id = AppResources.id.passwordAgainInput;
				TextInputEditText passwordAgainInput = ViewBindings.findChildViewById(
						rootView, id);
				if (passwordAgainInput != null) {
					id = AppResources.id.passwordInput;
					TextInputEditText passwordInput = ViewBindings.findChildViewById(
							rootView, id);
					if (passwordInput != null) {
						id = AppResources.id.progress;
						ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
						if (progress != null) {
							id = AppResources.id.registerButton;
							MaterialButton registerButton = ViewBindings.findChildViewById(
									rootView, id);
							if (registerButton != null) {
								id = AppResources.id.usernameInput;
								TextInputEditText usernameInput = ViewBindings.findChildViewById(
										rootView, id);
								if (usernameInput != null)
									return new ActivityRegisterBinding((ScrollView) rootView, emailInput, errorBanner,
											passwordAgainInput, passwordInput, progress, registerButton, usernameInput);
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
