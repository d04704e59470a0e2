/*
 * Runs web-service work for the app on a background thread: a caller passes a numeric request
 * code, an optional Hashtable of inputs and two Runnables, and HandleBackgroundRequest picks the
 * matching Api service, builds it with the shared SettingsManager and the app Context, and calls
 * it. Each handled branch hands the service's boolean result to RunCallback together with both
 * Runnables, so the outcome decides which one runs. One instance is shared through getInstance,
 * and the base class is given a fixed one-minute interval that TimeToNextRun also reports.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.util.Log;

import com.aldanor.common.v10.util.BaseBackgroundThread;
import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Date;
import java.util.Hashtable;

public class BackgroundThread extends BaseBackgroundThread {
    /**
     * Request codes compared by value in HandleBackgroundRequest; each must stay distinct, since
     * the dispatch stops at the first equal code.
     */
    public static final int BackgroundOperationRequestLogin = 1;
	public static final int BackgroundOperationRequestAccountData = 2;
	public static final int BackgroundOperationRequestAccountDataNow = 3;
	public static final int BackgroundOperationRequestHistory = 4;
    public static final int BackgroundOperationRequestConfirmation = 5;
    public static final int BackgroundOperationRequestSession = 6;
    public static final int BackgroundOperationRequestNewAccount = 7;
    public static final int BackgroundOperationRequestUpdateAccount = 8;
    public static final int BackgroundOperationRequestEmailNotification = 9;
    public static final int BackgroundOperationRequestWebContacts = 10;
    public static final int BackgroundOperationRequestUpcomingConferences = 11;
    public static final int BackgroundOperationRequestSaveScheduledConference = 12;
    /**
     * Values are not in declaration order: this constant is 14 while the next one is 13, which is
     * harmless because only the values are compared.
     */
    public static final int BackgroundOperationRequestCancelScheduledConference = 14;
    public static final int BackgroundOperationRequestSetMappedAni = 13;
    public static final int BackgroundOperationRequestSavePG = 15;
    public static final int BackgroundOperationRequestAddCreditCard = 16;


    /**
     * Created on the first getInstance call and then kept for every later call.
     */
    private static BackgroundThread mInstance = null;
	
	/**
	 * Only the first call's settings are used; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static BackgroundThread getInstance(SettingsManager settings) {
		if( mInstance == null ) {
			DiagnosticsLog.addMessage("BackgroundThread created.", TAG, Log.INFO);
			mInstance = new BackgroundThread(settings);
		}
		return mInstance;
	}
	
	/**
	 * 1000*60 gives 60000, passed to the base constructor and returned unchanged by TimeToNextRun,
	 * so the interval never varies between runs.
	 */
	private static final long pollInterval = 1000*60;
	private SettingsManager sharedData;
	
	/**
	 * Public, so code can build extra instances outside getInstance; those are not stored in
	 * mInstance.
	 */
	public BackgroundThread(SettingsManager settings) {		
		super(pollInterval);	
		sharedData = settings;
	}
	@Override
	protected long TimeToNextRun() {
		return pollInterval;
	}
	
	@Override
	protected void HandleBackgroundRequest(int BackgroundOperationRequest,
			Hashtable operationArgument, Runnable onSuccess, Runnable onFailure, Context appContext)  {
		
		// Without settings nothing is dispatched and neither onSuccess nor onFailure runs, so
		// callers get no callback at all.
		if( sharedData == null )
			return;
		
		// Compares the code against each constant in turn; exactly one branch runs, or the final
		// else logs an unknown code.
		if( BackgroundOperationRequest == BackgroundOperationRequestLogin ) {
			if( operationArgument != null) {
                // Values are cast straight from the Hashtable; a missing key gives null, which is
                // passed on to LoginInvoke unchanged.
                String user = (String)operationArgument.get("user");
                String password = (String)operationArgument.get("password");
                String company = (String)operationArgument.get("company");

                ApiLoginService apiCall = new ApiLoginService(sharedData, appContext);
                boolean result = apiCall.LoginInvoke(user, password, company);
                RunCallback(result, onSuccess, onFailure);
            } else {
                // With no argument table the request fails at once through onFailure, without
                // creating the service.
                RunCallback(false, onSuccess, onFailure);
                return;
            }

		} else if( BackgroundOperationRequest == BackgroundOperationRequestAccountData ) {
			ApiGetAccountService apiCall = new ApiGetAccountService(sharedData, appContext);
			// Code 2 calls InvokeIfNeeded, while code 3 below calls Invoke for the same service.
			boolean result = apiCall.InvokeIfNeeded();
			RunCallback(result, onSuccess, onFailure);

		} else if( BackgroundOperationRequest == BackgroundOperationRequestAccountDataNow ) {
			ApiGetAccountService apiCall = new ApiGetAccountService(sharedData, appContext);
			boolean result = apiCall.Invoke();
			RunCallback(result, onSuccess, onFailure);
			
		} else if( BackgroundOperationRequest == BackgroundOperationRequestHistory ) {
			ApiHistoryService apiCall = new ApiHistoryService(sharedData, appContext);
			boolean result = apiCall.Invoke();
			RunCallback(result, onSuccess, onFailure);

        } else if (BackgroundOperationRequest == BackgroundOperationRequestConfirmation) {
            // No service is called for a confirmation; the request always reports success.
            boolean result = true;
          RunCallback(result, onSuccess, onFailure);

        } else if( BackgroundOperationRequest == BackgroundOperationRequestSession ) {
            ApiSessionService apiCall = new ApiSessionService(sharedData, appContext);
            boolean result = apiCall.Invoke();
            RunCallback(result, onSuccess, onFailure);

        } else if( BackgroundOperationRequest == BackgroundOperationRequestNewAccount ) {
            if( operationArgument != null) {
                // Same null-table rule as login: inputs come from the keys email, name1, name2 and
                // password, and a null table means immediate failure.
                String email = (String)operationArgument.get("email");
                String name1 = (String)operationArgument.get("name1");
                String name2 = (String)operationArgument.get("name2");
                String password = (String)operationArgument.get("password");

                ApiNewAccountService apiCall = new ApiNewAccountService(sharedData, appContext);
                boolean result = apiCall.Invoke(email, name1, name2, password);
                RunCallback(result, onSuccess, onFailure);
            } else {
                RunCallback(false, onSuccess, onFailure);
                return;
            }

        } else if( BackgroundOperationRequest == BackgroundOperationRequestUpdateAccount ) {
            if( operationArgument != null) {
                // Like a new account but without a password, and the service is called through
                // UpdateInvoke instead of Invoke.
                String email = (String)operationArgument.get("email");
                String name1 = (String)operationArgument.get("name1");
                String name2 = (String)operationArgument.get("name2");

                ApiUpdateAccountService apiCall = new ApiUpdateAccountService(sharedData, appContext);
                boolean result = apiCall.UpdateInvoke(email, name1, name2);
                RunCallback(result, onSuccess, onFailure);
            } else {
                RunCallback(false, onSuccess, onFailure);
                return;
            }
        }   else if( BackgroundOperationRequest == BackgroundOperationRequestEmailNotification) {
            if (operationArgument != null) {
                // conferenceStart must be a Date and the other values Strings; a value of another
                // type throws ClassCastException at the cast.
                Date conferenceStart = (Date) operationArgument.get("conferenceStart");
                String telephone = (String) operationArgument.get("telephone");
                String accessCode = (String) operationArgument.get("accessCode");
                String subject = (String) operationArgument.get("subject");
                // Unchecked cast: the recipients entry is assumed to be a Hashtable mapping String
                // to String.
                Hashtable<String, String> emailRecipients = (Hashtable<String,String>) operationArgument.get("recipients");

                ApiSendEmailService apiCall = new ApiSendEmailService(sharedData, appContext);
                boolean result = apiCall.Invoke(emailRecipients, conferenceStart , telephone, accessCode, subject);

                RunCallback(result, onSuccess, onFailure);
            } else {
                RunCallback(false, onSuccess, onFailure);
                return;
            }

        } else if( BackgroundOperationRequest == BackgroundOperationRequestWebContacts) {
            // Takes no inputs from the argument table; the service is built from the shared
            // settings and context only.
            ApiWebContactsService apiCall = new ApiWebContactsService(sharedData, appContext);
            boolean result = apiCall.Invoke();

            RunCallback(result, onSuccess, onFailure);

        } else if (BackgroundOperationRequest == BackgroundOperationRequestUpcomingConferences) {
            ApiUpcomingConferencesService apiCall = new ApiUpcomingConferencesService(sharedData, appContext);
            boolean result = apiCall.Invoke();

            RunCallback(result, onSuccess, onFailure);
        } else if (BackgroundOperationRequest == BackgroundOperationRequestSaveScheduledConference ) {
            ApiSaveScheduledConferenceService apiCall = new ApiSaveScheduledConferenceService(sharedData, appContext);
            boolean result = apiCall.Invoke();

            RunCallback(result, onSuccess, onFailure);
        } else if (BackgroundOperationRequest == BackgroundOperationRequestCancelScheduledConference ) {
            // Unlike the branches above, the table is read without a null check; the id must be an
            // Integer and is unboxed to int.
            int confId = (Integer)operationArgument.get("id");
            ApiCancelScheduledConferenceService apiCall = new ApiCancelScheduledConferenceService(sharedData, appContext);
            boolean result = apiCall.Invoke(confId);

            RunCallback(result, onSuccess, onFailure);

            // Runs after the callback, so onSuccess or onFailure has already run by the time this
            // call is made; its return value is discarded.
            sharedData.getWebUpcomingConferences();
        }
        else if( BackgroundOperationRequest == BackgroundOperationRequestSetMappedAni ) {
            // Takes no inputs from the argument table; only the settings and context are given to
            // the service.
            ApiSetMappedAniService apiCall = new ApiSetMappedAniService(sharedData, appContext);
            boolean result = apiCall.Invoke();
            RunCallback(result, onSuccess, onFailure);

        }
        else if( BackgroundOperationRequest == BackgroundOperationRequestSavePG ) {
            // The file name is read without a null check on the table and is handed unchanged to
            // the service.
            String fileName = (String)operationArgument.get("file");

            ApiSavePGService apiCall = new ApiSavePGService(sharedData, appContext);
            boolean result = apiCall.Invoke(fileName);
            RunCallback(result, onSuccess, onFailure);

        }
        else if( BackgroundOperationRequest == BackgroundOperationRequestAddCreditCard ) {
            ApiAddCreditCardPaymentProfileService apiCall = new ApiAddCreditCardPaymentProfileService(sharedData, appContext);
            // The card entry is cast to CCData and passed directly to Invoke.
            boolean result = apiCall.Invoke((ApiAddCreditCardPaymentProfileService.CCData)operationArgument.get("card"));
            RunCallback(result, onSuccess, onFailure);
        }
		else {
			// Unknown codes are only logged, so neither callback runs for them.
			DiagMessage("BackgroundThread: unrecognized background request operation: "+BackgroundOperationRequest);			
		}
		
	}
}
