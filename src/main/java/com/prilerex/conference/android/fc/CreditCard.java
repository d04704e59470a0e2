/*
 * Collects the payment form's fields into a card record and queues it on the shared background
 * thread as an add-credit-card request, with a progress dialog up meanwhile. onCreate wires the
 * add button to onAddToAccount. The request carries two runnables from resultCallback, and each
 * dismisses the dialog kept in m_networkDialog before either closing the screen or opening the
 * Error screen.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Hashtable;

/**
 * Adds a credit card payment profile to the account.
 */
public class CreditCard extends Activity {

	/**
	 * Holds the dialog only while a request is pending; the result runnable dismisses it and sets
	 * it back to null, so a second run finds nothing to dismiss.
	 */
	private ProgressDialog m_networkDialog = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		StyleInterface.activitySetup(this, R.layout.credit_card, R.id.home_credit_card, R.id.credit_card_title);

		Button addButton = (Button) findViewById(R.id.add_to_account_button);
		SettingsManager.getInstance(getApplicationContext()).getStyleInterface().applyThemeToView(addButton, StyleInterface.button);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddToAccount();
			}
		});
	}

	private String field(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Text that does not parse, such as "" or "1a", gives 0 instead of an exception, so a blank
	 * expiry month reaches the request as 0.
	 */
	private int number(int id) {
		try {
			return Integer.parseInt(field(id));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void onAddToAccount() {
		ApiAddCreditCardPaymentProfileService.CCData card = new ApiAddCreditCardPaymentProfileService.CCData();
		// The two names are joined with one space, so two blank fields give a single space, not an
		// empty name.
		card.name = field(R.id.first_name_value) + " " + field(R.id.last_name_value);
		card.adress1 = field(R.id.address_value);
		card.adress2 = "";
		card.city = field(R.id.city_value);
		card.state = field(R.id.state_value);
		card.country = field(R.id.country_value);
		card.postal = field(R.id.zip_value);
		card.phone = field(R.id.phone_value);
		card.cardNo = field(R.id.card_value);
		card.expMonth = number(R.id.expiration_month_value);
		card.expYear = number(R.id.expiration_year_value);
		card.securityCode = field(R.id.csc_value);

		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("card", card);

		SettingsManager sm = SettingsManager.getInstance(getApplicationContext());
		// onAddToAccount runs from a click on the UI thread, so this Handler is tied to the main
		// looper; it is installed before the request is queued.
		sm.getBackgroundThread().setUiHandler(new Handler());
		m_networkDialog = ProgressDialog.show(this, "", getString(R.string.network_wait_dialog_text), true);
		// resultCallback(true) closes the form and resultCallback(false) opens the Error screen,
		// so swapping these two arguments would swap what success and failure do.
		sm.getBackgroundThread().RequestBackgroundOperation(false, BackgroundThread.BackgroundOperationRequestAddCreditCard,
				args, resultCallback(true), resultCallback(false), getApplicationContext());
	}

	/**
	 * An added card closes the form; a failed one shows the Error screen, whose continue button
	 * comes back to the form.
	 */
	private Runnable resultCallback(final boolean added) {
		return new Runnable() {
			public void run() {
				if (m_networkDialog != null) {
					m_networkDialog.dismiss();
					m_networkDialog = null;
				}
				if (added) {
					finish();
				} else {
					startActivity(Error.createIntent(CreditCard.this, CreditCard.class));
				}
			}
		};
	}
}
