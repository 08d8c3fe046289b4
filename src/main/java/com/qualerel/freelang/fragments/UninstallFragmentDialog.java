/*
 * Asks the user to confirm uninstalling a dictionary. Confirm posts a sticky
 * EventBusUninstallDictionary and closes the dialog; Cancel only closes it.
 */
package com.qualerel.freelang.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.evenbus.EventBusUninstallDictionary;

import de.greenrobot.event.EventBus;

public class UninstallFragmentDialog extends DialogFragment {

	private TextView tvCancel;
	private TextView tvConfirm;

	private static UninstallFragmentDialog instance = null;

	/**
	 * Replaces the shared static instance. Each button dismisses its own dialog, which may be a
	 * recreated one.
	 */
	public static UninstallFragmentDialog newInstance() {
		instance = new UninstallFragmentDialog();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.uninstall_dialog, container, false);
		// The layout supplies its own content, so the window's default title bar is turned off
		// before the view is shown.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		tvCancel = (TextView) v.findViewById(R.id.btn_cancel);
		tvConfirm = (TextView) v.findViewById(R.id.btn_confirm);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is posted sticky, so a subscriber that registers after the dialog has
				// closed still receives the confirmation; EventBus keeps the latest sticky event
				// of each type.
				EventBus.getDefault().postSticky(
						new EventBusUninstallDictionary());
				dismiss();
			}
		});

		return v;
	}
}
