package com.prilerex.conference.android.fc;

import android.app.Activity;

/**
 * Adds a credit card payment profile to the account.
 */
public class CreditCard extends Activity {
}
