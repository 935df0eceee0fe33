package com.belrolia.photos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.EmailUtil;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

/**
 * The 4-digit PIN screen. The extra present picks the mode: setup (the new PIN twice), change
 * (the current PIN, then as setup) or unlock (RESULT_OK once the stored PIN is entered; Back goes
 * to the home screen). Unlock and change offer "forgot code" and a data reset.
 */
public class PassWordClassic extends BaseActivity implements View.OnClickListener {

	private static final int STEP_OLD = 0, STEP_NEW = 1, STEP_CONFIRM = 2,
			STEP_UNLOCK = 3;

	private DbHelper mDbHelper;
	private TextView mTextMessage;
	private EditText mEditPin;
	private boolean mIsUnlock, mIsSetup;
	private int mStep;
	private String mNewPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_pass_word_classic);

		try {
			mDbHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			Util.handleDbException(this);
			finish();
			return;
		}

		Intent i = getIntent();
		mIsSetup = i.hasExtra(Config.KEY_SETUP_CLASSIC_PASSWORD);
		mIsUnlock = !mIsSetup && !i.hasExtra(Config.KEY_CHANGE_PASS_CLASSIC_PASSWORD);

		mTextMessage = (TextView) findViewById(R.id.textPassMessage);
		mEditPin = (EditText) findViewById(R.id.etextPassClassic);
		findViewById(R.id.btnPassOk).setOnClickListener(this);
		Button btnForgot = (Button) findViewById(R.id.btnPassForgot);
		Button btnReset = (Button) findViewById(R.id.btnPassReset);
		btnForgot.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		if (mIsSetup) {
			// No code exists yet, so there is nothing to forget.
			btnForgot.setVisibility(View.GONE);
			btnReset.setVisibility(View.GONE);
		}

		if (mIsUnlock) {
			showStep(STEP_UNLOCK, R.string.locks_enter_pin);
		} else if (mIsSetup) {
			showStep(STEP_NEW, R.string.locks_new_pin);
		} else {
			showStep(STEP_OLD, R.string.locks_enter_old_pin);
		}
	}

	private void showStep(int step, int message) {
		mStep = step;
		mTextMessage.setText(message);
		mEditPin.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPassOk:
			onOk();
			break;
		case R.id.btnPassForgot:
			new EmailUtil(this, mDbHelper.getEmail()).start();
			break;
		case R.id.btnPassReset:
			startActivityForResult(new Intent(this, ResetDataActivity.class),
					Config.REQUEST_CODE_RESET_DATA);
			break;
		default:
			break;
		}
	}

	private void onOk() {
		String pin = mEditPin.getText().toString();
		if (pin.length() < Config.MIN_PASS || pin.length() > Config.MAX_PASS
				|| !TextUtils.isDigitsOnly(pin)) {
			mTextMessage.setText(R.string.locks_pin_not_four_digits);
			mEditPin.setText("");
			return;
		}
		switch (mStep) {
		case STEP_UNLOCK:
		case STEP_OLD:
			if (pin.equals(mDbHelper.getPassWordClassic())) {
				if (mStep == STEP_UNLOCK) {
					setResult(RESULT_OK);
					finish();
				} else {
					showStep(STEP_NEW, R.string.locks_new_pin);
				}
			} else {
				showStep(mStep, R.string.locks_pin_wrong);
			}
			break;
		case STEP_NEW:
			mNewPin = pin;
			showStep(STEP_CONFIRM, R.string.locks_confirm_pin);
			break;
		case STEP_CONFIRM:
			if (pin.equals(mNewPin)) {
				mDbHelper.updatePassWordClassic(pin);
				Config.setPINRecoveryString(this, pin);
				setResult(RESULT_OK);
				finish();
			} else {
				showStep(STEP_NEW, R.string.locks_pin_mismatch);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Config.REQUEST_CODE_RESET_DATA && resultCode == RESULT_OK) {
			Util.restartApp(this);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mIsUnlock) {
			// As HelpUsingActivity: go to the home screen and leave the lock in place.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}
}
