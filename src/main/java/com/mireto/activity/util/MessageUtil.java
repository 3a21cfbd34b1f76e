/*
 * Shows messages to the user as snackbars on a given view, long toasts, or light Material dialogs
 * with an OK button. Every showMessage and showMessageDialog overload ends in the two-argument
 * showMessageDialog.
 */
package com.mireto.activity.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.material.snackbar.Snackbar;
import com.mireto.activity.XApp;

/**
 * Snackbars, toasts and message dialogs of a screen. It may be made before the screen has a
 * window, so the activity is only read when a message is shown.
 */
public class MessageUtil {

	AppCompatActivity activity;

	public MessageUtil(AppCompatActivity activity) {
		this.activity = activity;
	}

	public void snackBar(View root, String message) {
		// The snackbar is made long-lived, and its text view is then allowed ten lines so that
		// long messages wrap instead of being cut short.
		Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG);
		((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(10);
		snackbar.show();
	}

	public void showToast(String message) {
		// Without an activity, the toast uses the application context held in XApp.
		Context context = activity != null ? activity : XApp.context;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void showMessage(String message) {
		showMessageDialog(null, message);
	}

	public void showMessage(String title, String message) {
		showMessageDialog(title, message);
	}

	public void showMessageDialog(String message) {
		showMessageDialog(null, message);
	}

	public void showMessageDialog(String title, String message) {
		// String.valueOf turns a null message into the text "null" rather than passing null
		// content to the builder.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
				.theme(Theme.LIGHT)
				.content(String.valueOf(message))
				.positiveText(android.R.string.ok);
		// A null title, which is what the one-argument overloads pass, leaves the dialog without a
		// title.
		if (title != null) {
			builder.title(title);
		}
		builder.show();
	}
}
