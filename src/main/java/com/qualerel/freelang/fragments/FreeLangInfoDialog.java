/*
 * Shows a title and a message in a dialog whose single OK button closes it. The texts come from
 * the two-argument constructor through newInstance. onSaveInstanceState writes them to the
 * saved-state bundle under "TITLE" and "MESSAGE", and onCreateView reads them back when the system
 * rebuilds the dialog, so the views show either the constructor values or the bundle values.
 */
package com.qualerel.freelang.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualerel.freelang.R;

public class FreeLangInfoDialog extends DialogFragment {
	/**
	 * Holds the dialog most recently made by newInstance; no other code in this class reads it.
	 */
	private static FreeLangInfoDialog instance = null;
	Button btnOK;
	TextView tvTitle;
	TextView tvMessage;
	private String title;
	private String message;

	public FreeLangInfoDialog() {
	}

	public FreeLangInfoDialog(String title, String message) {
		this.title = title;
		this.message = message;
	}

	/**
	 * Each call replaces the shared static instance; the OK button dismisses its own dialog.
	 */
	public static FreeLangInfoDialog newInstance(String title, String message) {
		instance = new FreeLangInfoDialog(title, message);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_no_internet, container, false);
		// A dialog recreated by the system, e.g. on rotation, takes its texts from saved state.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("TITLE");
			message = savedInstanceState.getString("MESSAGE");
		}
		// The layout carries its own title view, so the window's default title bar is turned off;
		// requestFeature has to run before the dialog's content is shown, which is why it sits
		// here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		tvTitle = (TextView) v.findViewById(R.id.dialog_title);
		tvTitle.setText(title);
		tvMessage = (TextView) v.findViewById(R.id.txtMessage);
		tvMessage.setText(message);
		btnOK = (Button) v.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateView, because Bundle.getString returns
		// null for a missing key and the rebuilt dialog would then show no text.
		outState.putString("TITLE", title);
		outState.putString("MESSAGE", message);
	}
}
