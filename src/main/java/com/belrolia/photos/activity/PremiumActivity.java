package com.belrolia.photos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.photos.R;
import com.belrolia.photos.utils.LocaleUtil;

import stub.billing.Store;

/**
 * The upgrade screen: Buy asks the store for the premium item. An unpaid answer is shown on
 * screen; once the item is owned the screen says so and finishes with RESULT_OK.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener {
	private TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_premium);
		getSupportActionBar().setTitle(R.string.premium_title);

		mMessage = (TextView) findViewById(R.id.premium_message);
		Button btnBuy = (Button) findViewById(R.id.premium_buy);
		btnBuy.setOnClickListener(this);

		if (Store.isPurchased(Store.ITEM_PREMIUM)) {
			onPremiumActive();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.premium_buy) {
			Store.purchase(this, Store.ITEM_PREMIUM);
			// Only what the store reports owned counts, not the purchase call's answer alone.
			if (Store.isPurchased(Store.ITEM_PREMIUM)) {
				onPremiumActive();
			} else {
				mMessage.setText(R.string.premium_unpaid);
				Toast.makeText(this, R.string.premium_unpaid, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void onPremiumActive() {
		Toast.makeText(this, R.string.premium_active, Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
	}
}
