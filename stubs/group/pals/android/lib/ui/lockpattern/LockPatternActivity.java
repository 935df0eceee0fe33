/*
 * Stand-in for the lock-pattern library's LockPatternActivity (group.pals.android.lib.ui.lockpattern),
 * which no registry serves. A 3 x 3 grid of numbered cells built in code: the user taps the cells of
 * the pattern in order, then Continue / Confirm. The plain pattern is the tapped cells as digits 1-9
 * (1 2 3 / 4 5 6 / 7 8 9), the stored pattern its SHA-1 in hex.
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.MessageDigest;

/**
 * Collects a pattern by tapping numbered buttons one at a time, unlike the library's activity,
 * where the user drags a finger across a grid of dots. In create mode, Continue keeps a first
 * pattern of at least four cells; Confirm then returns it only if the second drawing matches, and
 * otherwise starts over.
 */
public class LockPatternActivity extends Activity {

	public static final String _ClassName = LockPatternActivity.class.getName();
	/** An {@link LPMode}, passed as a Serializable extra. */
	public static final String _Mode = _ClassName + "._Mode";
	/** The stored pattern: SHA-1 hex of the plain pattern (given in compare mode, returned by create). */
	public static final String _Pattern = _ClassName + "._Pattern";
	/** The plain pattern, the cells as digits 1-9 (returned by create). */
	public static final String _PatternPlain = _ClassName + "._PatternPlain";
	/** A boolean: true draws no trace of the tapped cells. */
	public static final String _InvisibleMode = _ClassName + "._InvisibleMode";

	public enum LPMode {
		CreatePattern, ComparePattern
	}

	private static final int MIN_CELLS = 4;
	private static final int TRACE_COLOR = 0xff33b5e5;

	private LPMode mMode;
	private boolean mInvisible;
	private String mFirstPattern;
	private final StringBuilder mPlain = new StringBuilder();
	private final Button[] mCells = new Button[9];
	private final Drawable[] mCellBackgrounds = new Drawable[9];
	private TextView mTextInfo;
	private Button mBtnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMode = (LPMode) getIntent().getSerializableExtra(_Mode);
		if (mMode == null) {
			mMode = LPMode.CreatePattern;
		}
		mInvisible = getIntent().getBooleanExtra(_InvisibleMode, false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTextInfo = new TextView(this);
		mTextInfo.setPadding(16, 16, 16, 16);
		root.addView(mTextInfo);

		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(this);
			for (int col = 0; col < 3; col++) {
				final int index = row * 3 + col;
				Button cell = new Button(this);
				cell.setText(String.valueOf(index + 1));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellTapped(index);
					}
				});
				mCells[index] = cell;
				mCellBackgrounds[index] = cell.getBackground();
				line.addView(cell, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(line);
		}

		LinearLayout buttons = new LinearLayout(this);
		Button btnClear = new Button(this);
		btnClear.setText("Clear");
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPattern();
			}
		});
		mBtnConfirm = new Button(this);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		buttons.addView(btnClear, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mBtnConfirm, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		startOver(mMode == LPMode.CreatePattern ? "Draw an unlock pattern"
				: "Draw your pattern to unlock");
	}

	/** Each cell counts once; a visible pattern marks the tapped cells. */
	private void onCellTapped(int index) {
		char digit = (char) ('1' + index);
		if (mPlain.indexOf(String.valueOf(digit)) >= 0) {
			return;
		}
		mPlain.append(digit);
		if (!mInvisible) {
			mCells[index].setBackgroundColor(TRACE_COLOR);
		}
	}

	private void clearPattern() {
		mPlain.setLength(0);
		for (int i = 0; i < mCells.length; i++) {
			mCells[i].setBackgroundDrawable(mCellBackgrounds[i]);
		}
	}

	private void startOver(String message) {
		mFirstPattern = null;
		mBtnConfirm.setText(mMode == LPMode.CreatePattern ? "Continue" : "Confirm");
		mTextInfo.setText(message);
		clearPattern();
	}

	private void onConfirm() {
		String plain = mPlain.toString();
		if (mMode == LPMode.ComparePattern) {
			String stored = getIntent().getStringExtra(_Pattern);
			if (plain.length() > 0 && sha1(plain).equalsIgnoreCase(stored)) {
				setResult(RESULT_OK);
				finish();
			} else {
				mTextInfo.setText("Wrong pattern, try again");
				clearPattern();
			}
		} else if (mFirstPattern == null) {
			if (plain.length() < MIN_CELLS) {
				mTextInfo.setText("Connect at least " + MIN_CELLS + " cells, try again");
				clearPattern();
				return;
			}
			mFirstPattern = plain;
			mBtnConfirm.setText("Confirm");
			mTextInfo.setText("Draw the pattern again to confirm");
			clearPattern();
		} else if (mFirstPattern.equals(plain)) {
			Intent data = new Intent();
			data.putExtra(_Pattern, sha1(plain));
			data.putExtra(_PatternPlain, plain);
			setResult(RESULT_OK, data);
			finish();
		} else {
			startOver("The patterns did not match, draw a new pattern");
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private static String sha1(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
