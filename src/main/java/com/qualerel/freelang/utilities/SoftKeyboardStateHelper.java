package com.qualerel.freelang.utilities;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the layouts of a screen's root view. When its height shrinks by a keyboard's worth
 * below the tallest height seen, the soft keyboard is reported open with that difference; when it
 * grows back, closed.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	// A smaller shrink (for example a status bar change) is not a keyboard.
	private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

	private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
	private final View rootView;
	private int fullHeight;
	private boolean keyboardOpened;

	public SoftKeyboardStateHelper(View rootView) {
		this.rootView = rootView;
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		int height = rootView.getHeight();
		fullHeight = Math.max(fullHeight, height);
		int keyboardHeight = fullHeight - height;
		boolean open = keyboardHeight > MIN_KEYBOARD_HEIGHT_DP * rootView.getResources().getDisplayMetrics().density;
		if (open == keyboardOpened) {
			return;
		}
		keyboardOpened = open;
		for (SoftKeyboardStateListener listener : listeners) {
			if (open) {
				listener.onSoftKeyboardOpened(keyboardHeight);
			} else {
				listener.onSoftKeyboardClosed();
			}
		}
	}
}
