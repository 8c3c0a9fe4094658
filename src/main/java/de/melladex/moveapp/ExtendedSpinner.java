package de.melladex.moveapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import de.melladex.moveapp.interfaces.OnSpinnerEventsListener;

/**
 * A Spinner that tells its listener when its dropdown opens and, through performClosedEvent()
 * (called when the window gets its focus back), when it closes.
 */
public class ExtendedSpinner extends Spinner {

	private OnSpinnerEventsListener mListener;
	private boolean mOpenInitiated = false;

	public ExtendedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		mOpenInitiated = true;
		if (mListener != null) mListener.onSpinnerOpened();
		return super.performClick();
	}

	public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
		mListener = onSpinnerEventsListener;
	}

	public void performClosedEvent() {
		mOpenInitiated = false;
		if (mListener != null) mListener.onSpinnerClosed();
	}

	public boolean hasBeenOpened() {
		return mOpenInitiated;
	}
}
