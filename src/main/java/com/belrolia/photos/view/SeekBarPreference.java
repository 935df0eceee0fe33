/*
 * A preference that edits a number of seconds with a seek bar whose progress is offset by MIN, so
 * the bar runs from 0 to MAX - MIN. onSetInitialValue first restores the persisted int or stores
 * the default. onBindView then clamps that value onto the bar of the inflated row. Each later move
 * of the bar goes through the change listener, and only an accepted value is persisted and shown
 * in the label.
 */
package com.belrolia.photos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.photos.R;
import com.belrolia.photos.utils.Config;

/**
 * A preference with a SeekBar for the slide show speed, in seconds (MIN..MAX); the value is
 * persisted as an int under the preference's key and shown beside the title.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	/** At least one second: the slide show timer cannot run with a period of 0. */
	public static final int MIN = 1;
	public static final int MAX = 20;

	/**
	 * The last accepted value. Until onSetInitialValue runs it is the configured default, which is
	 * also what getPersistedInt falls back to when nothing is stored yet.
	 */
	private int mValue = Config.DEFAULT_SPEED_SLIDESHOW;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_seekbar);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Config.DEFAULT_SPEED_SLIDESHOW);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			mValue = getPersistedInt(mValue);
		} else {
			mValue = (Integer) defaultValue;
			persistInt(mValue);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mValueText = (TextView) view.findViewById(R.id.pref_seekbar_value);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.pref_seekbar);
		// The listener is detached while the max and progress are set, so binding the row does not
		// call onProgressChanged and persist anything.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(MAX - MIN);
		// Only the shown position is clamped, not mValue: a stored 25 shows as progress 19 (20 -
		// 1), and a stored 0 shows as progress 0.
		seekBar.setProgress(Math.min(MAX, Math.max(MIN, mValue)) - MIN);
		seekBar.setOnSeekBarChangeListener(this);
		showValue();
	}

	public int getValue() {
		return mValue;
	}

	private void showValue() {
		if (mValueText != null) {
			mValueText.setText(getContext().getString(R.string.seekbar_value_seconds, mValue));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 4 means 5 seconds.
		int value = progress + MIN;
		if (value == mValue) {
			return;
		}
		// A rejected value puts the bar back on the accepted one. That setProgress calls this
		// method again with value == mValue, so it stops at the check above.
		if (!callChangeListener(value)) {
			seekBar.setProgress(mValue - MIN);
			return;
		}
		mValue = value;
		persistInt(value);
		showValue();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
