/*
 * Lets the user store a recovery email address through DbHelper, with the field prefilled from the
 * stored value. The address can be typed or taken from device accounts whose names match the
 * platform email pattern: one match is filled in directly, and several open a single-choice
 * dialog. Continue saves the address with updateEmail and finishes with RESULT_OK, Skip finishes
 * without a result, and a database failure at startup closes the screen.
 */
package com.belrolia.photos.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Ad;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import java.util.ArrayList;

public class EnterEmailActivity extends BaseActivity implements View.OnClickListener {

	private EditText etextEnterEmail;
	private Button btnContinue, btnGetEmail;
	private Button btnSkip;
	private DbHelper mDbHelper;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);

		setContentView(R.layout.activity_enter_email_recovery);
		Ad.setupAd(this);
		// If the helper can't be obtained, the screen closes before any view is bound, so onClick
		// never runs with a null mDbHelper.
		try {
			mDbHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			Util.handleDbException(this);
			finish();
			return;
		}

		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setTitle(getString(R.string.title_actionbar_email));
		etextEnterEmail = (EditText) findViewById(R.id.etextEmail);
		String oldEmail = mDbHelper.getEmail();

		// Prefilling means Continue with no edits writes the stored address back unchanged.
		if (oldEmail != null && !TextUtils.isEmpty(oldEmail))
			etextEnterEmail.setText(oldEmail);

		btnContinue = (Button) findViewById(R.id.btnConitnue);
		btnContinue.setOnClickListener(this);

		btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(this);

		btnGetEmail = (Button) findViewById(R.id.btnGetAccount);
		btnGetEmail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetAccount:
			ArrayList<String> getListAccEmail = getAccountEmail(getApplicationContext());
			// Accounts are read again for each branch; for example, two matching accounts open the
			// chooser, and zero show the no_email toast.
			if (getListAccEmail.size() == 1) {
				ArrayList<String> mArrEmail = getAccountEmail(getApplicationContext());
				etextEnterEmail.setText(mArrEmail.get(0));
			} else if (getAccountEmail(getApplicationContext()).size() > 1) {
				showDialogListAccount(getApplicationContext());
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_email), Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btnSkip:
			finish();

			break;
		case R.id.btnConitnue:
			// Only emptiness and the presence of an "@" are checked here, so "a@b" is accepted;
			// the full email pattern is applied only to account names.
			if (TextUtils.isEmpty(etextEnterEmail.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.please_enter_an_email),
						Toast.LENGTH_LONG).show();
			} else if (etextEnterEmail.getText().toString().indexOf("@") == -1) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.wrong_email), Toast.LENGTH_LONG)
						.show();
			} else {
				mDbHelper.updateEmail(etextEnterEmail.getText().toString());
				// RESULT_OK tells the caller that an address was saved; Skip finishes without
				// setting it.
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Keeps device account names that are non-empty and match the platform email pattern, in the
	 * order AccountManager returns them, so accounts named like plain usernames are left out.
	 */
	private ArrayList<String> getAccountEmail(Context context) {
		ArrayList<String> mArrAccount = new ArrayList<String>();
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (!TextUtils.isEmpty(account.name)
					&& isEmailValid(account.name)) {
				mArrAccount.add(account.name);
			}
		}

		return mArrAccount;
	}

	boolean isEmailValid(CharSequence email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void showDialogListAccount(Context context) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		final ArrayList<String> mArrAccount = getAccountEmail(context);
		final String items[] = mArrAccount.toArray(new String[mArrAccount.size()]);
		mBuilder.setTitle(getString(R.string.choose_email));
		// Item 0 is preselected; tapping any item copies it into the field and closes the dialog
		// without further confirmation.
		mBuilder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						etextEnterEmail.setText(items[which]);
						dialog.dismiss();
					}
				});

		mBuilder.show();
	}

}
