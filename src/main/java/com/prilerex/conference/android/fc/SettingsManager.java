/*
 * Keeps one process-wide store of the signed-in user's settings, session state, conference calls,
 * dial-in numbers, participants, groups and contacts. Settings go to SharedPreferences in two
 * files: a brand-keyed general file holds the current login name, and a second file, named by that
 * key plus the login name, holds that user's values. A successful login makes five table adaptors
 * load that user's data and starts a thread that saves dirty tables every few minutes, so most
 * list changes only mark their adaptor dirty. Lists are guarded by locking on the list objects,
 * and readers get shallow copies. Phone contacts are read on a separate thread, and the merged
 * contact list is rebuilt on demand after each refresh empties it.
 */
package com.prilerex.conference.android.fc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.aldanor.common.v10.util.BaseDatabaseAdaptor;
import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.AndroidCalendarItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * getInstance creates the only instance. Its constructor calls loadGeneralSettings, and
 * loadPerUserPrefs nulls the successful login name, so the loadData call at construction only
 * empties lists; tables load when setSuccessfulLoginName is later given a name.
 */
public class SettingsManager {
	/**
	 * Values stored under the DataVersion key; loadPerUserPrefs falls back to kVersion1 when the
	 * per-user file has none.
	 */
	public static final int kVersion1 = 1;
	public static final int kVersion2 = 2;

	private static final String TAG = "GcpSettingsManager";
	/**
	 * Milliseconds each loop of the save thread sleeps before calling saveDirtyData.
	 */
	private static final long saveInterval = 300000;

	private Context applicationContext;
	private StyleInterface mStyleInterface;
	/**
	 * Last id handed out. loadData raises it to the largest id found in any of the five tables,
	 * and getNextId pre-increments it, so a fresh id is above every loaded id whichever table it
	 * goes to.
	 */
	private int mNextId;
	
	/**
	 * Persisted under ANI_MAPPING_STATE as the int from aniMappingStateToint; stays null until
	 * loadPerUserPrefs runs for a stored login name.
	 */
	private AniMappingState m_aniMappingState;
	/**
	 * Starts true in the constructor and is not persisted; while true, requestAccountUpdate leaves
	 * a kNotRequested state unchanged.
	 */
	private boolean m_blockAniMappingRequests;
	
	private String m_ourPhoneNumber;
	
	private ArrayList<ConferenceCall> mScheduledConferenceCalls;
	private ArrayList<ConferenceCall> mPreviousConferenceCalls;
	private ArrayList<ConferenceCall> mConferenceCallHistory;
	private ArrayList<DialinNumber> mDialinNumbers;
	private ArrayList<Participant> mParticipants;
	/**
	 * Array of phone contacts swapped in by the enumeration thread; null until the first
	 * enumeration finishes.
	 */
	private Participant[] mAddressBookList;
	/**
	 * Id caches are filled only on lookup hits and emptied whenever participants are cleared,
	 * deleted or replaced, so a cached entry never outlives its place in mParticipants through
	 * those paths.
	 */
	private Hashtable<Integer, Participant> pIdToParticipantMap = new Hashtable<Integer, Participant>();
	private Hashtable<String, Participant> cIdToParticipantMap = new Hashtable<String, Participant>();
	private Hashtable<String, ParticipantGroup> mParticipantGroups;
	/**
	 * Replaced as a whole by setWebContacts and merged into the integrated contact list.
	 */
	private ArrayList<Participant> m_webContacts;
	
	private List<ContactListListener> m_listeners;
	private Handler alertHandler;

	private String mUserLoginName;
	private String mUserLoginToken;
	private String mUserSessionToken;
	private int mUserSessionTtl;
	/**
	 * Absolute time in epoch milliseconds; the session counts as live while this is later than
	 * now. Zeroed on every settings load, so the first check after it asks for a new session.
	 */
	private long mUserSessionTimeout;
	private boolean mUserAccountActivated;
	/**
	 * Epoch milliseconds of the last account settings update; 0 when none was stored, which makes
	 * checkAccountSettingsUpdateTime report an update is due.
	 */
	private long mLastAccountSettingsUpdate;

	private String mUserFirstName;
	private String mUserLastName;

	private String mUserEmailAddress;
	private String mUserCompanyId;
	/**
	 * Shared by all instances and returned by getDialinNumberById when no entry has the asked id.
	 */
	private static DialinNumber m_defaultDialin = new DialinNumber();
	int m_userId;
	int m_userPlatform;

	private ContactIntegration mContactIntegration;

	private BackgroundThread backgroundWorker;
	private Thread saveWorker;

	private String m_loginNameSuccessful;
	private String mCallConfirmationPrompt;

	private String[] durationNameList;
	/**
	 * Ascending and index-aligned with durationNameList: e.g. 5100000 ms / 60000 = 85 minutes,
	 * shown as 1 h 25 min. The lookups below take the first entry at or above a value, which
	 * relies on this order.
	 */
	private long[] durationMilliList = new long[] { 1500000, 2400000, 3300000,
			5100000, 6900000, 8700000, 10500000, 14100000, 17700000, 21300000 };

	private int mDefautlDialinNumber;
	private int mDefaultInvitationMethod;

	public enum AniMappingState {
		kUndefined, kNotRequested, kRequested, kMapped
	}

	private UsageStats m_usageStats;
	private ArrayList<FeatureInfo> m_features;

	/**
	 * Epoch milliseconds when the last contact enumeration finished; getPhoneContactList treats
	 * contacts older than 6000 ms as stale.
	 */
	private long mLastEnumberationTime = 0;
	
	/**
	 * Base preference file name once the brand is added; appending the login name gives the
	 * per-user file.
	 */
	private static final String GENERAL_SETTINGS = "generalSettings";

	private static final String USER_LOGIN_NAME_SETTING = "LoginName";

	private static final String DATA_VERSION = "DataVersion";

	private static final String USER_FIRST_NAME_SETTING = "FirstName";
	private static final String USER_LAST_NAME_SETTING = "LastName";
	private static final String USER_EMAIL_ADDRESS_SETTING = "EmailAddress";

	private static final String EXECUTIVE_ASSISTANT_MODE = "ExecutiveAssistantMode";
	private boolean m_executiveAssistantMode;	
		
	private static final String USER_LOGIN_TOKEN_SETTING = "LoginToken";
	private static final String ACCOUNT_SETTINGS_UPDATE_SETTING = "SettingsUpdate";

	private static final String USER_COMPANY_ID_SETTING = "CompanId";

	private static final String DEFAULT_DIALIN_NUMBER_SETTING = "DefaultDialin";
	private static final String DEFAULT_INVITATION_METHOD_SETTING = "DefaultInvitation";

	private static final String USER_ACCOUNT_ACTIVATED_SETTING = "UserAccountActivated";

	private static final String USER_ID_SETTING = "UserId";
	private static final String USER_PLATFORM_SETTING = "UserPlatform";
	private static final String USER_LOGIN_NAME_SUCCESSFUL_SETTING = "LoginNameSucessful";
	private static final String WEB_CONTACTS_LAST_GMT = "WebContactsLastGMT";
	private static final String SCHEDULED_CONFERENCES_LAST_GMT = "ScheduledConferencesLastGMT";
	private static final String ANI_MAPPING_STATE = "AniMappingState";

	/**
	 * All five adaptors are null while no user is loaded; saveDirtyData does nothing until every
	 * one is set.
	 */
	private ParticipantDatabaseAdaptor participantsDatabase = null;
	private ConferenceCallDatabaseAdaptor conferenceCallDatabase = null;
	private DialinNumberDatabaseAdaptor dialinNumberDatabase = null;
	private GroupDatabaseAdaptor groupDatabase = null;
	private ContactsDatabaseAdaptor m_contactsDatabase = null;
	
	private ConferenceCall draftConferenceCall = null;
	private ParticipantGroup draftParticipantGroup = null;
	private int m_currentVersion = kVersion1;
	/**
	 * Cache of the merged web and phone contacts, also used as its own lock; empty means it must
	 * be rebuilt.
	 */
	ArrayList<Participant> m_integratedContactsList = null;

	/**
	 * One-thread executor behind scheduleTask, so delayed tasks run one at a time.
	 */
	private ScheduledThreadPoolExecutor m_delayedExecutor;

	/**
	 * Gets the Application Context.
	 * 
	 * @see android.app.Application
	 */
	public Context getContext() {
		return applicationContext;
	}

	public void setAlertHandler(Handler handler) {
		alertHandler = handler;
	}

	public Handler getAlertHandler() {
		return alertHandler;
	}

	private static SettingsManager mInstance = null;
	
	/**
	 * The context passed on the first call is kept for the process's life; contexts passed later
	 * are ignored.
	 */
	public static SettingsManager getInstance(Context context) {
		if (mInstance == null) {
			DiagnosticsLog.addMessage("SettingsManager created.", TAG, Log.INFO);
			mInstance = new SettingsManager(context);
		}

		return mInstance;
	}

	public BackgroundThread getBackgroundThread() {
		return backgroundWorker;
	}

	/**
	 * Load data from the database (for the new user)
	 */
	private void loadData() {
		// Null after loadPerUserPrefs, closeDatabase or logOut; then the in-memory lists and the
		// recording are emptied instead of loaded.
		if (m_loginNameSuccessful == null) {
			clearParticipants();
			clearScheduledConferenceCalls();
			clearPreviousConferenceCalls();
			clearHistoryConferenceCalls();
			clearWebContacts();
			clearDialinNumbers();
			clearGroupList();
			AudioRecord.cleanRecording();
		} else {
			BaseDatabaseAdaptor
					.addTableClass(ParticipantDatabaseAdaptor.class);
			BaseDatabaseAdaptor.addTableClass(ContactsDatabaseAdaptor.class);
			BaseDatabaseAdaptor
					.addTableClass(ConferenceCallDatabaseAdaptor.class);
			BaseDatabaseAdaptor
					.addTableClass(DialinNumberDatabaseAdaptor.class);
			BaseDatabaseAdaptor.addTableClass(GroupDatabaseAdaptor.class);

			// An adaptor is built once per user: closeDatabase nulls all five, so the next
			// successful login builds new ones bound to that login name and brand.
			if (participantsDatabase == null) {
				participantsDatabase = new ParticipantDatabaseAdaptor(
						applicationContext, mStyleInterface.getBrandName(),
						m_loginNameSuccessful, this);
			}

			participantsDatabase.loadData();

			// Each table's largest id can raise mNextId; e.g. tables with largest ids 12, 40 and 7
			// leave it at 40, so getNextId next returns 41.
			if (participantsDatabase.getMaxId() > mNextId) {
				mNextId = participantsDatabase.getMaxId();
			}

			if (m_contactsDatabase == null) {
				m_contactsDatabase = new ContactsDatabaseAdaptor(
						applicationContext, mStyleInterface.getBrandName(),
						m_loginNameSuccessful, this);
			}

			m_contactsDatabase.loadData();

			if (m_contactsDatabase.getMaxId() > mNextId) {
				mNextId = m_contactsDatabase.getMaxId();
			}

			if (conferenceCallDatabase == null) {
				conferenceCallDatabase = new ConferenceCallDatabaseAdaptor(
						applicationContext, mStyleInterface.getBrandName(),
						m_loginNameSuccessful, this);
			}

			conferenceCallDatabase.loadData();

			if (conferenceCallDatabase.getMaxId() > mNextId) {
				mNextId = conferenceCallDatabase.getMaxId();
			}

			if (dialinNumberDatabase == null) {
				dialinNumberDatabase = new DialinNumberDatabaseAdaptor(
						applicationContext, mStyleInterface.getBrandName(),
						m_loginNameSuccessful, this);
			}

			dialinNumberDatabase.loadData();

			if (dialinNumberDatabase.getMaxId() > mNextId) {
				mNextId = dialinNumberDatabase.getMaxId();
			}

			if (groupDatabase == null) {
				groupDatabase = new GroupDatabaseAdaptor(applicationContext,
						mStyleInterface.getBrandName(), m_loginNameSuccessful,
						this);
			}

			groupDatabase.loadData();

			if (groupDatabase.getMaxId() > mNextId) {
				mNextId = groupDatabase.getMaxId();
			}

			// The first call starts the save thread, which loops for the life of the process.
			backgroundSaveWorker();
		}
	}

	/**
	 * Close the database, so data can be swapped for the new user.
	 */
	private void closeDatabase() {
		// Drops the adaptors without saving; setLoginName and logOut call saveDirtyData before
		// reaching this.
		participantsDatabase = null;
		m_contactsDatabase = null;
		conferenceCallDatabase = null;
		dialinNumberDatabase = null;
		groupDatabase = null;

		clearParticipants();
		clearScheduledConferenceCalls();
		clearPreviousConferenceCalls();
		clearHistoryConferenceCalls();
		clearWebContacts();
		clearDialinNumbers();
		clearGroupList();
		AudioRecord.cleanRecording();
	}

	/**
	 * Collects the dial-in ids referenced by scheduled and previous calls; history calls are not
	 * consulted. Each list is locked only while it is read.
	 */
	private Set<Integer> getAllUsedDialinIds()
	{
		Set<Integer> ret = new HashSet<Integer>();
		synchronized (mScheduledConferenceCalls)
		{
			for (int i=0 ; i < mScheduledConferenceCalls.size(); i++)
			{
				ret.add(new Integer(mScheduledConferenceCalls.get(i).getPhoneNumberId()));
			}
		}
		
		synchronized (mPreviousConferenceCalls)
		{
			for (int i=0 ; i < mPreviousConferenceCalls.size(); i++)
			{
				ret.add(new Integer(mPreviousConferenceCalls.get(i).getPhoneNumberId()));
			}
		}
		return ret;
	}
	
	/**
	 * Keeps quick-dial entries and entries still referenced by a call. E.g. five entries with two
	 * quick-dial and one referenced keep three, the list is replaced and the dial-in table marked
	 * dirty. Reached only from saveDirtyData after it has checked that dialinNumberDatabase
	 * exists.
	 */
	private void removeUnusedDialins()
	{
		ArrayList<DialinNumber> cleanedDialins = new ArrayList<DialinNumber>();
		Set<Integer> ids = getAllUsedDialinIds();
		
		synchronized (mDialinNumbers) 
		{
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) 
			{
				DialinNumber d = mDialinNumbers.get(i);
				if (d.getQuickDial() == DialinNumber.QUICK || ids.contains(new Integer(d.getId())))
				{
					cleanedDialins.add(d);
				}
			}
			
			// The list is replaced only when something was dropped, so an unchanged list does not
			// trigger a dial-in table write.
			if (mDialinNumbers.size() != cleanedDialins.size())
			{
				mDialinNumbers = cleanedDialins;
				dialinNumberDatabase.setDirty(true);
			}
		}
	}
	
	/**
	 * Save any data that has been changed.
	 */
	public void saveDirtyData() {
		// All five adaptors exist only between loadData for a successful login and the next
		// closeDatabase, so before login or after logout this call does nothing.
		if (participantsDatabase != null && m_contactsDatabase != null
				&& conferenceCallDatabase != null
				&& dialinNumberDatabase != null && groupDatabase != null) {

			//Remove unused dial in numbers first
			removeUnusedDialins();
			
			// Each table is saved under its own adaptor lock, so a concurrent setDirty call waits
			// until that table's save is done.
			synchronized (participantsDatabase) {
				if (participantsDatabase.isDirty()) {
					participantsDatabase.saveData();
				}
			}
			
			synchronized (m_contactsDatabase) {
				if (m_contactsDatabase.isDirty()) {
					m_contactsDatabase.saveData();
				}
			}

			synchronized (conferenceCallDatabase) {
				if (conferenceCallDatabase.isDirty()) {
					conferenceCallDatabase.saveData();
				}
			}

			synchronized (dialinNumberDatabase) {
				if (dialinNumberDatabase.isDirty()) {
					dialinNumberDatabase.saveData();
				}
			}

			synchronized (groupDatabase) {
				if (groupDatabase.isDirty()) {
					groupDatabase.saveData();
				}
			}

			// Both timestamps are written to the per-user file on every pass, whether or not they
			// changed, each with its own synchronous commit.
			SharedPreferences generalPrefs = applicationContext
					.getSharedPreferences(mStyleInterface
							.addBrandToString(GENERAL_SETTINGS)
							+ mUserLoginName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = generalPrefs.edit();

			editor.putLong(WEB_CONTACTS_LAST_GMT, m_webContactsLastGMT);
			editor.commit();

			editor = generalPrefs.edit();

			editor.putLong(SCHEDULED_CONFERENCES_LAST_GMT,
					m_scheduledConferencesLastGMT);
			editor.commit();
		}
	}

	/**
	 * This is a worker thread that ensures that all data gets saved after a
	 * period of time.
	 */
	private void backgroundSaveWorker() {
		// The thread sleeps before saving, so the first save comes 300000 ms (5 minutes) after
		// start. An exception is logged, and the loop carries on. One thread serves every login.
		if (saveWorker != null) return;
		// The thread keeps no reference to a user; each pass calls saveDirtyData, which saves
		// whatever adaptors are loaded at that moment.
		Thread workerThread = new Thread() {
			public void run() {
				while (true) {

					try {
						Thread.sleep(saveInterval);
						saveDirtyData();
					} catch (Exception ex) {
						DiagnosticsLog.addMessage(
								"Exception running thread", "backgroundSaveWorker",
								Log.ERROR);
						DiagnosticsLog.addMessage("Message: "
								+ ex.getMessage(), "backgroundSaveWorker",
								Log.ERROR);
					}
				}
			}
		};
		saveWorker = workerThread;
		workerThread.start();
	}

	/**
	 * Increments the value, then returns it, so a new id is above the largest id loadData read.
	 */
	public synchronized int getNextId() {
		return ++mNextId;
	}

	private void loadStyles(Context context) {
		if (mStyleInterface == null) {
			mStyleInterface = new StyleInterface(
					context);        
		}
	}

	public StyleInterface getStyleInterface() {
		return mStyleInterface;
	}

	/**
	 * Maps 0, 1 and 2 to kNotRequested, kRequested and kMapped; any other number, such as the -1
	 * written for kUndefined, reads back as kUndefined, so the pair round-trips all four states.
	 */
	public static AniMappingState intToAniMappingState(int state) {
		AniMappingState ret = AniMappingState.kNotRequested;
		switch (state) {
		case 0:
			ret = AniMappingState.kNotRequested;
			break;
		case 1:
			ret = AniMappingState.kRequested;
			break;
		case 2:
			ret = AniMappingState.kMapped;
			break;
		default:
			ret = AniMappingState.kUndefined;
			break;
		}

		return ret;

	}

	/**
	 * Inverse of intToAniMappingState; kUndefined becomes -1. Switching on a null state throws
	 * NullPointerException.
	 */
	public static int aniMappingStateToint(AniMappingState state) {
		int ret = -1;
		switch (state) {
		case kNotRequested:
			ret = 0;
			break;
		case kRequested:
			ret = 1;
			break;
		case kMapped:
			ret = 2;
			break;
		default:
			ret = -1;
			break;
		}

		return ret;
	}
	
	/**
	 * Reads every per-user value with a default for missing keys; e.g. an absent DefaultInvitation
	 * gives the SMS invitation method. Nulling the successful login name first means loaded tables
	 * stay unloaded until setSuccessfulLoginName is called.
	 */
	private void loadPerUserPrefs(SharedPreferences prefs)
	{
		m_loginNameSuccessful = null;
		m_currentVersion = prefs.getInt(DATA_VERSION, kVersion1);
		
		mUserFirstName = prefs.getString(USER_FIRST_NAME_SETTING, "");
		mUserLastName = prefs.getString(USER_LAST_NAME_SETTING, "");
		mUserEmailAddress = prefs.getString(USER_EMAIL_ADDRESS_SETTING, "");

		mUserLoginToken = prefs.getString(USER_LOGIN_TOKEN_SETTING, null);
		mLastAccountSettingsUpdate = prefs.getLong(ACCOUNT_SETTINGS_UPDATE_SETTING, 0);

		mUserCompanyId = prefs.getString(USER_COMPANY_ID_SETTING, "");

		mDefautlDialinNumber = prefs.getInt(DEFAULT_DIALIN_NUMBER_SETTING, 0);
		mDefaultInvitationMethod = prefs.getInt(DEFAULT_INVITATION_METHOD_SETTING, ConferenceCall.invitationMethodSms);

		mUserAccountActivated = prefs.getBoolean(USER_ACCOUNT_ACTIVATED_SETTING, false);

		m_userId = prefs.getInt(USER_ID_SETTING, 0);
		m_userPlatform = prefs.getInt(USER_PLATFORM_SETTING, 0);

		m_webContactsLastGMT = prefs.getLong(WEB_CONTACTS_LAST_GMT, 0);
		m_scheduledConferencesLastGMT = prefs.getLong(SCHEDULED_CONFERENCES_LAST_GMT, 0);

		m_executiveAssistantMode = prefs.getBoolean(EXECUTIVE_ASSISTANT_MODE, false);
		
		m_aniMappingState = SettingsManager.intToAniMappingState(prefs.getInt(ANI_MAPPING_STATE, 0));
	}
	
  	/**
  	 * With no stored login name nothing else is read and the current per-user fields stay as they
  	 * are.
  	 */
  	public void loadGeneralSettings() {
		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(
						mStyleInterface.addBrandToString(GENERAL_SETTINGS), Context.MODE_PRIVATE);
		mUserLoginName = generalPrefs.getString(USER_LOGIN_NAME_SETTING, null);

		if (mUserLoginName != null) {
			SharedPreferences perUserPrefs = applicationContext.getSharedPreferences(mStyleInterface.addBrandToString(GENERAL_SETTINGS) + mUserLoginName, Context.MODE_PRIVATE);
			// The FirstName key serves as a marker that the per-user file has been written;
			// without it the per-user values are read from the general file instead.
			if (perUserPrefs.contains(USER_FIRST_NAME_SETTING))
			{
				loadPerUserPrefs(perUserPrefs);
			}
			else
			{
				loadPerUserPrefs(generalPrefs);
			}
			// Session state is never persisted, so after any reload checkSessionTimeout sees it as
			// expired.
			mUserSessionToken = null;
			mUserSessionTtl = 0;
			mUserSessionTimeout = 0;
		}
	}

	/**
	 * All conference calls are date based, so the list needs to be moved
	 * forward when there is a change in date. This is called every time the
	 * list is opened or when one is added to the system.
	 */
	public void adjustConferenceCallLists() {
		// A call moves to the previous list once start plus duration is before now; e.g. a 10:00
		// call lasting 1500000 ms moves after 10:25. After a removal, i-- and the refreshed count
		// make the loop check the element that shifted into slot i. The scheduled lock is taken
		// before the previous lock.
		synchronized (mScheduledConferenceCalls) {
			long now = System.currentTimeMillis();

			int count = mScheduledConferenceCalls.size();
			for (int i = 0; i < count; i++) {
				ConferenceCall c = mScheduledConferenceCalls.get(i);
				long endTime = c.getStartTime().getTime() + c.getDuration();
				if (endTime < now) {
					mScheduledConferenceCalls.remove(i);
					synchronized (mPreviousConferenceCalls) {
						mPreviousConferenceCalls.add(c);
					}

					i--;
					count = mScheduledConferenceCalls.size();
				}
			}
		}
	}

	/**
	 * Only marks the call table dirty; the save thread or a later saveDirtyData writes it. Does
	 * nothing while no user is loaded.
	 */
	private void saveConferenceCalls() {
		if (conferenceCallDatabase != null) {
			synchronized (conferenceCallDatabase) {
				conferenceCallDatabase.setDirty(true);
			}
		}
	}

	/**
	 * Get the upcoming conferences that are entered from the web site.
	 */
	public void getWebUpcomingConferences() {
		// Nothing is queued without a stored login token.
		if (mUserLoginToken != null) {
			BackgroundThread thread = getBackgroundThread();
			// Waits for a request still in the slot (contacts, queued just before) to be taken.
			thread.RequestBackgroundOperation(true,
					BackgroundThread.BackgroundOperationRequestUpcomingConferences, null, null,
					null, applicationContext);
		}
	}

	/**
	 * Request an account update.
	 */
	public void requestAccountUpdate() {
		// Unless requests are blocked, a kNotRequested ANI state is advanced to kRequested and
		// persisted before the account data request is queued.
		if (mUserLoginToken != null) {
			if (!blockAniMappingRequests()) {
				if (getAniMappingState() == AniMappingState.kNotRequested) {
					setAniMappingState(AniMappingState.kRequested);
				}
			}
			DiagnosticsLog.addMessage("scheduling requestAccountUpdate",
					"SettingsManager", Log.INFO);
			BackgroundThread thread = getBackgroundThread();
			thread.RequestBackgroundOperation(false,
					BackgroundThread.BackgroundOperationRequestAccountData, null, null, null,
					applicationContext);
		}
	}

	/**
	 * 
	 * @return the number of scheduled conferences
	 */
	public int getNoOfScheduledConferenceCall() {
		synchronized (mScheduledConferenceCalls) {
			return mScheduledConferenceCalls.size();
		}
	}

	/**
	 * 
	 * @return the next Scheduled conference call.
	 */
	public ConferenceCall getNextScheduledConferenceCall()
	{
		// Sorts the live list in place by start time, so later copies see that order too. It does
		// not call adjustConferenceCallLists first, so the earliest call returned may have ended
		// already.
		synchronized (mScheduledConferenceCalls) {
			final ConferenceCall ret;
			if (mScheduledConferenceCalls.size() > 0) {
				Collections.sort(mScheduledConferenceCalls, ConferenceCall.getStartTimeComparator());
				ret = mScheduledConferenceCalls.get(0);
			} else {
				ret = null;
			}
			return ret;
		}
	}
	
	/**
	 * Add a scheduled conference call
	 * @param value
	 */
	public void addScheduledConferenceCall(ConferenceCall value) {
		// Duplicates are judged by ConferenceCall equality; the adjustment after adding can move
		// an already-ended call straight to the previous list.
		synchronized (mScheduledConferenceCalls) {
			if (!mScheduledConferenceCalls.contains(value)) {
				mScheduledConferenceCalls.add(value);
			}
			
		}
		
		adjustConferenceCallLists();
		saveConferenceCalls();
	}

	/**
	 * Add a previous conference call
	 * @param value
	 */
	public void addPreviousConferenceCall(ConferenceCall value) {
		// Adds without a duplicate check or date adjustment, then marks the call table dirty.
		synchronized (mPreviousConferenceCalls) {
			mPreviousConferenceCalls.add(value);
		}

		saveConferenceCalls();

	}

	/**
	 * Add a history conference call
	 * @param value
	 */
	public void addHistoryConferenceCall(ConferenceCall value) {
		// Only updates memory; unlike the other add methods it does not mark the call table dirty.
		synchronized (mConferenceCallHistory) {
			mConferenceCallHistory.add(value);
		}
	}

	/**
	 * Removes every entry with the id, not just the first, turning off the alert of each removed
	 * call; i-- and the refreshed count keep the loop on the element that shifted down. The table
	 * is marked dirty only when something was removed.
	 */
	private boolean deleteConferenceCall(ArrayList<ConferenceCall> callList,
			int id) {
		boolean changed = false;
		synchronized (callList) {
			int count = 0;
			if (callList != null) {
				count = callList.size();
			}

			for (int i = 0; i < count; i++) {
				final ConferenceCall c = callList.get(i);
				if (c.getId() == id) {
					
					c.setAlert(false);
					callList.remove(i);
					changed = true;
					i--;
					count = callList.size();
					if (count == 0){
						break;
					}
				}
			}
		}
		if (changed) {
			saveConferenceCalls();
		}

		return changed;
	}

	private boolean deleteConferenceCall(ArrayList<ConferenceCall> callList,
			ConferenceCall value) {
		return deleteConferenceCall(callList, value.getId());
	}

	/**
	 * Removes from both lists but returns true only when a previous call was removed; a removal
	 * from the scheduled list alone returns false.
	 */
	public boolean deleteConferenceCall(int id) {
		if (deleteConferenceCall(mScheduledConferenceCalls, id)) {
		}

		boolean result = deleteConferenceCall(mPreviousConferenceCalls, id);

		adjustConferenceCallLists();

		return result;
	}

	public boolean deleteConferenceCall(ConferenceCall value) {
		if (deleteConferenceCall(mScheduledConferenceCalls, value)) {
		}

		boolean result = deleteConferenceCall(mPreviousConferenceCalls, value);
		adjustConferenceCallLists();

		return result;
	}

	/**
	 * Only the scheduled list's removal decides the result; the adjustment afterwards may then
	 * move other ended calls.
	 */
	public boolean deleteScheduledConferenceCall(ConferenceCall value) {

		boolean result = deleteConferenceCall(mScheduledConferenceCalls, value);

		adjustConferenceCallLists();

		return result;
	}

	public boolean deletePreviousConferenceCall(ConferenceCall value) {
		return deleteConferenceCall(mPreviousConferenceCalls, value);
	}

	public void deleteHistoryConferenceCall(ConferenceCall value) {
		deleteConferenceCall(mConferenceCallHistory, value);
	}

	public void clearPreviousConferenceCalls() {
		synchronized (mPreviousConferenceCalls) {
			mPreviousConferenceCalls.clear();
		}
	}

	public void clearScheduledConferenceCalls() {
		synchronized (mScheduledConferenceCalls) {
			mScheduledConferenceCalls.clear();
		}
	}

	public void clearHistoryConferenceCalls() {
		synchronized (mConferenceCallHistory) {
			mConferenceCallHistory.clear();
		}
	}

	/**
	 * Searches scheduled calls, then history; the previous list is not searched.
	 */
	public ConferenceCall getConferenceCallById(int id) {
		ConferenceCall ret = getConferenceCallById(mScheduledConferenceCalls,
				id);
		if (ret == null) {
			ret = getConferenceCallById(mConferenceCallHistory, id);
		}

		return ret;
	}

	private ConferenceCall getConferenceCallById(
			ArrayList<ConferenceCall> callList, int id) {
		synchronized (callList) {
			if (callList != null) {
				for (int i = 0; i < callList.size(); i++) {
					ConferenceCall call = callList.get(i);
					if (call.getId() == id) {
						return call;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Adjusts dates first so the copy reflects calls that have since ended; the clone is shallow,
	 * so the call objects are shared with the stored list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ConferenceCall> copyScheduledConferenceCalls() {
		adjustConferenceCallLists();
		synchronized (mScheduledConferenceCalls) {

			ArrayList<ConferenceCall> ret = (ArrayList<ConferenceCall>) mScheduledConferenceCalls
					.clone();
			return ret;
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ConferenceCall> copyPreviousConferenceCalls() {
		adjustConferenceCallLists();
		synchronized (mPreviousConferenceCalls) {

			ArrayList<ConferenceCall> ret = (ArrayList<ConferenceCall>) mPreviousConferenceCalls
					.clone();
			return ret;
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ConferenceCall> copyHistoryConferenceCalls() {
		synchronized (mConferenceCallHistory) {
			ArrayList<ConferenceCall> ret = (ArrayList<ConferenceCall>) mConferenceCallHistory
					.clone();
			return ret;
		}
	}

	/**
	 * Replaces the list object itself; the caller's list becomes the stored one.
	 */
	public void setScheduledConferenceCalls(ArrayList<ConferenceCall> callList) {
		synchronized (mScheduledConferenceCalls) {
			mScheduledConferenceCalls = callList;
		}
	}

	public void setPreviousConferenceCalls(ArrayList<ConferenceCall> callList) {
		synchronized (mPreviousConferenceCalls) {
			mPreviousConferenceCalls = callList;
		}
	}

	public void setHistoryConferenceCalls(ArrayList<ConferenceCall> callList) {
		synchronized (mConferenceCallHistory) {
			mConferenceCallHistory = callList;
		}
	}

	/**
	 * Shallow copy of the name-to-group table, so callers may iterate it while the stored table
	 * changes.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, ParticipantGroup> getGroupList() {
		synchronized (mParticipantGroups) {
			Hashtable<String, ParticipantGroup> ret = (Hashtable<String, ParticipantGroup>) mParticipantGroups
					.clone();
			return ret;
		}
	}

	public void setGroupList(Hashtable<String, ParticipantGroup> list) {
		synchronized (mParticipantGroups) {
			mParticipantGroups = list;
		}
	}

	public void clearGroupList() {
		synchronized (mParticipantGroups) {
			mParticipantGroups.clear();
		}
	}

	public void saveGroups() {
		if (groupDatabase != null) {
			synchronized (groupDatabase) {
				groupDatabase.setDirty(true);
			}
		}
	}

	/**
	 * Groups with a null object or null name are ignored; a group with an existing name replaces
	 * the stored one under that name.
	 */
	public void addGroup(ParticipantGroup group) {
		if (group != null) {
			String name = group.getName();
			if (name != null) {
				synchronized (mParticipantGroups) {
					if (!mParticipantGroups.containsKey(name)) {
						mParticipantGroups.put(name, group);
					} else {
						mParticipantGroups.remove(name);
						mParticipantGroups.put(name, group);
					}
				}

				saveGroups();
			}
		}
	}

	public ParticipantGroup getGroup(String name) {
		if (name != null) {
			synchronized (mParticipantGroups) {
				if (mParticipantGroups.containsKey(name)) {
					return mParticipantGroups.get(name);
				}
			}
		}

		return null;
	}

	/**
	 * Linear scan over all groups; returns the first with the id in the table's enumeration order,
	 * or null.
	 */
	public ParticipantGroup getGroup(int id) {
		synchronized (mParticipantGroups) {
			Enumeration<ParticipantGroup> e = mParticipantGroups.elements();

			while (e.hasMoreElements()) {
				ParticipantGroup group = e.nextElement();
				if (group.getId() == id) {
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * Marks the group table dirty even when no group with that name was stored.
	 */
	public void deleteGroup(ParticipantGroup group) {
		if (group != null) {
			deleteGroup(group.getName());
			saveGroups();
		}
	}

	/**
	 * Does nothing unless the group's current name is a key. If another group already uses
	 * newName, it is overwritten by this one.
	 */
	public void renameGroup(ParticipantGroup group, String newName) {
		boolean changed = false;
		if (group == null || newName == null) {
			return;
		}

		synchronized (mParticipantGroups) {
			if (mParticipantGroups.containsKey(group.getName())) {
				mParticipantGroups.remove(group.getName());
				group.setName(newName);

				mParticipantGroups.put(newName, group);
				changed = true;
			}
		}

		if (changed) {
			saveGroups();
		}
	}

	public void deleteGroup(String name) {
		boolean deleted = false;
		if (name != null) {
			synchronized (mParticipantGroups) {
				if (mParticipantGroups.containsKey(name)) {
					mParticipantGroups.remove(name);
					deleted = true;
				}
			}
		}

		if (deleted) {
			saveGroups();
		}
	}

	/**
	 * Both id caches are emptied with the list, under the list's lock, so no cached participant
	 * survives a clear.
	 */
	public void clearParticipants() {
		synchronized (mParticipants) {
			mParticipants.clear();
			pIdToParticipantMap.clear();
			cIdToParticipantMap.clear();
		}
	}

	private void saveParticipants() {
		if (participantsDatabase != null) {
			synchronized (participantsDatabase) {
				participantsDatabase.setDirty(true);
			}
		}
	}

	/**
	 * A null value returns null. A participant not yet present, or any participant when force is
	 * set, is added, and a negative id is first replaced by a fresh one; otherwise the stored
	 * equal instance is returned, so callers should use the return value rather than the argument.
	 */
	public Participant addParticipant(Participant value, boolean force) {
		boolean changed = false;
		final Participant result;
		if (value == null) {
			result = null;
		} else {
			if (mParticipants == null) {
				mParticipants = new ArrayList<Participant>();
			}

			synchronized (mParticipants) {
				if (!mParticipants.contains(value) || force) {
					if (value.getId() < 0)
						value.setId(getNextId());
					mParticipants.add(value);
					changed = true;
					result = value;
				} else {
					result = mParticipants.get(mParticipants.indexOf(value));
				}
			}

			if (changed) {

				saveParticipants();

			}
		}

		return result;
	}

	public Participant addParticipant(Participant value) {
		return addParticipant(value, false);
	}

	/**
	 * Removes every participant with the given id and empties both caches, since cached entries
	 * could point at the removed participant.
	 */
	public void deleteParticipant(Participant value) {
		boolean changed = false;

		synchronized (mParticipants) {

			int count = mParticipants.size();
			for (int i = 0; i < count; i++) {
				Participant d = mParticipants.get(i);
				if (d.getId() == value.getId()) {
					mParticipants.remove(i);
					pIdToParticipantMap.clear();
					cIdToParticipantMap.clear();
					changed = true;
					i--;
					count = mParticipants.size();
				}
			}
		}

		if (changed) {
			saveParticipants();
		}
	}

	/**
	 * An id other than -1 is looked up directly. Otherwise a name is required, and a match needs
	 * the same name plus either the same email or the same mobile number, checked in stored
	 * participants first and then in the merged contact list.
	 */
	public Participant getParticipantByPartialData(Participant partial) {
		Participant ret;
		if (partial.getId() != -1) {
			ret = getParticipantById(partial.getId());
		} else {
			String name = partial.getName();
			if (name == null) {
				return null;
			}

			String email = partial.getEmail();
			String phone = partial.getMobile();

			synchronized (mParticipants) {
				int count = mParticipants.size();
				for (int i = 0; i < count; i++) {
					ret = mParticipants.get(i);
					if (DialinNumber.compareStrings(ret.getName(), name)) {
						if (DialinNumber.compareStrings(ret.getEmail(), email)) {
							return ret;
						} else if (DialinNumber.compareStrings(ret.getMobile(),
								phone)) {
							return ret;
						}
					}
				}
			}

			ArrayList<Participant> integrated = getIntegratedContactList(
					applicationContext, false);
			// A match found only among contacts is added to the participants, so the next lookup
			// finds it without scanning contacts.
			int count = integrated.size();
			for (int i = 0; i < count; i++) {
				ret = integrated.get(i);

				if (DialinNumber.compareStrings(ret.getName(), name)) {
					if (DialinNumber.compareStrings(ret.getEmail(), email)) {
						addParticipant(ret);
						return ret;
					} else if (DialinNumber.compareStrings(ret.getMobile(),
							phone)) {
						addParticipant(ret);
						return ret;
					}
				}
			}

			ret = null;
		}

		return ret;
	}

	// Looks up by participant id, caching hits in pIdToParticipantMap
	public Participant getParticipantById(int id) {
		final Integer intId = new Integer(id);
		Participant p;
		
		// The cache has its own lock, checked before the list; on a hit in the list the cache lock
		// is taken inside the list lock.
		synchronized (pIdToParticipantMap)
		{
			p = pIdToParticipantMap.get(intId);
			if (p != null)
			{
				return p;
			}
		}
		
		synchronized (mParticipants) 
		{
			int count = mParticipants.size();
			for (int i = 0; i < count; i++) 
			{
				p = mParticipants.get(i);
				if (p.getId() == id) 
				{
					synchronized (pIdToParticipantMap)
					{
						pIdToParticipantMap.put(intId, p);
					}
					
					return p;
				}
			}
		}

		return null;
	}
	
	// Looks up by contact id, caching hits in cIdToParticipantMap
	public Participant getParticipantByContactId(String id) 
	{
		Participant p;
		if(id != null){
			
			synchronized (cIdToParticipantMap)
			{
				p = cIdToParticipantMap.get(id);
				if (p!=null)
				{
					return p;
				}
			}
			
			synchronized (mParticipants) 
			{
				int count = mParticipants.size();
				for (int i = 0; i < count; i++) 
				{
					p = mParticipants.get(i);
					// Contact ids must match exactly; participants without a contact id are
					// skipped.
					if (p.getContactId() != null && p.getContactId().compareTo(id) == 0) 
					{
						synchronized (cIdToParticipantMap)
						{
							cIdToParticipantMap.put(id, p);
						}
						
						return p;
					}
				}
			}

		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Participant> copyParticipants() {
		synchronized (mParticipants) {
			ArrayList<Participant> ret = (ArrayList<Participant>) mParticipants
					.clone();
			return ret;
		}
	}

	/**
	 * Copies the given entries into the existing list object rather than keeping the caller's
	 * list, and empties both caches under the list lock.
	 */
	public void setParticipants(ArrayList<Participant> data) {
		synchronized (mParticipants) {
			mParticipants.clear();
			mParticipants.addAll(data);
			pIdToParticipantMap.clear();
			cIdToParticipantMap.clear();
		}
	}

	private void saveDialins() {
		if (dialinNumberDatabase != null) {
			synchronized (dialinNumberDatabase) {
				dialinNumberDatabase.setDirty(true);
			}
		}
	}

	/**
	 * For a quick-dial value, stored entries with the same phone number and access code are
	 * removed first; remove(i--) followed by i++ keeps the index on the element that moved down.
	 * The stored equal instance is returned when one remains, otherwise the value itself after it
	 * is added.
	 */
	public DialinNumber addDialinNumber(DialinNumber value) {
		boolean changed = false;
		final DialinNumber result;
		synchronized (mDialinNumbers) {
			if (value.getQuickDial() == DialinNumber.QUICK) {
				int i = 0;
				while (i < mDialinNumbers.size()) {
					if (mDialinNumbers.get(i).getPhoneNumber()
							.contentEquals(value.getPhoneNumber())
							&& mDialinNumbers.get(i).getAccessCode()
									.contentEquals(value.getAccessCode())) {
						mDialinNumbers.remove(i--);
					}
					i++;
				}

			}

			if (!mDialinNumbers.contains(value)) {

				this.mDialinNumbers.add(value);
				if (value.getVisible()) {
				}
				
				changed = true;
				result = value;
			} else {
				result = mDialinNumbers.get(mDialinNumbers.indexOf(value));
			}
		}

		if (changed) {
			saveDialins();
		}

		return result;
	}

	public void updateAddressBook() {
		ArrayList<DialinNumber> allDialins = copyDialinNumbers();
		String[] uniqueDialins = Home.getUniqueDialinNumbers(allDialins);
		for (int n = 0; n < uniqueDialins.length; n++) {
		}
	}

	public void deleteDialinNumber(DialinNumber value) {
		boolean changed = false;
		synchronized (mDialinNumbers) {
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) {
				DialinNumber d = mDialinNumbers.get(i);
				if (d.getId() == value.getId()) {
					mDialinNumbers.remove(i);
					changed = true;
					i--;
					count = mDialinNumbers.size();
				}
			}
		}

		if (changed) {
			saveDialins();
		}
	}

	/**
	 * Never returns null: a missing id yields the shared default dial-in.
	 */
	public DialinNumber getDialinNumberById(int id) {
		synchronized (mDialinNumbers) {
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) {
				DialinNumber number = mDialinNumbers.get(i);
				if (number.getId() == id) {
					return number;
				}
			}
		}

		return getDefaultDialinNumber();
	}

	/**
	 * Requires an exact phone number string match and returns the first match, or null.
	 */
	public DialinNumber getDialinByNumber(String number) {
		synchronized (mDialinNumbers) {
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) {
				DialinNumber n = mDialinNumbers.get(i);
				if (n.getPhoneNumber().compareTo(number) == 0) {
					return n;
				}
			}

			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<DialinNumber> copyDialinNumbers() {
		synchronized (mDialinNumbers) {
			ArrayList<DialinNumber> ret = (ArrayList<DialinNumber>) mDialinNumbers
					.clone();
			return ret;
		}
	}

	public void setDialinNumbers(ArrayList<DialinNumber> list) {
		synchronized (mDialinNumbers) {
			mDialinNumbers = list;
		}
	}

	/**
	 * Returns a new list holding only quick-dial entries whose visibility equals the argument.
	 */
	public ArrayList<DialinNumber> getQuickDialinNumbers(boolean visible) {
		ArrayList<DialinNumber> result = new ArrayList<DialinNumber>();

		synchronized (mDialinNumbers) {
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) {
				DialinNumber d = mDialinNumbers.get(i);
				if (d.getVisible() == visible
						&& d.getQuickDial() == DialinNumber.QUICK) {
					result.add(d);
				}
			}
		}

		return result;
	}

	public ArrayList<DialinNumber> getAllDialinNumbers(boolean visible) {
		ArrayList<DialinNumber> result = new ArrayList<DialinNumber>();
		synchronized (mDialinNumbers) {
			int count = mDialinNumbers.size();
			for (int i = 0; i < count; i++) {
				DialinNumber d = mDialinNumbers.get(i);
				if (d.getVisible() == visible) {
					result.add(d);
				}
			}
		}

		return result;
	}

	public void clearDialinNumbers() {
		synchronized (mDialinNumbers) {
			mDialinNumbers.clear();
		}
	}

	public String getSuccessfulLoginName() {
		return m_loginNameSuccessful != null ? m_loginNameSuccessful : "";
	}

	/**
	 * Null clears the user's data without saving; logOut saves first. The same name as before does
	 * nothing. A new name is written into the per-user file of the current login name, so
	 * setLoginName must run first for it to land in the right file, and then the new user's tables
	 * load.
	 */
	public void setSuccessfulLoginName(String value) {
		if (value == null) {
			m_loginNameSuccessful = null;
			closeDatabase();
		} else if (m_loginNameSuccessful == null
				|| !m_loginNameSuccessful.contentEquals(value)) {
			m_loginNameSuccessful = value;

			SharedPreferences generalPrefs = applicationContext
					.getSharedPreferences(mStyleInterface
							.addBrandToString(GENERAL_SETTINGS)
							+ mUserLoginName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = generalPrefs.edit();

			editor.putString(USER_LOGIN_NAME_SUCCESSFUL_SETTING,
					m_loginNameSuccessful);

			editor.commit();

			loadData();
		}
	}

	public String getLoginName() {
		return mUserLoginName != null ? mUserLoginName : "";
	}

	/**
	 * The comparison is by reference, so an equal string held in a different object still rewrites
	 * the preference and reloads the settings. The previous user's tables are saved and closed, so
	 * that the next successful login loads the new user's.
	 */
	public void setLoginName(String value) {
		// A new login name saves and closes the previous user's tables before the general file is
		// updated and settings are reread for the new name.
		if (mUserLoginName != value) {
			saveDirtyData();
			closeDatabase();
			mUserLoginName = value;

			SharedPreferences generalPrefs = applicationContext
					.getSharedPreferences(
							mStyleInterface.addBrandToString(GENERAL_SETTINGS),
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = generalPrefs.edit();

			editor.putString(USER_LOGIN_NAME_SETTING, mUserLoginName);
			editor.commit();

			loadGeneralSettings();
		}
	}

	public int getVersion() {
		return m_currentVersion;
	}

	public void setVersion(int version) {
		m_currentVersion = version;
		// Like each per-user setter below, this rebuilds the file name from the brand key plus the
		// current login name, so the value goes to whichever user setLoginName last chose; commit
		// writes it synchronously.
		SharedPreferences generalPrefs = applicationContext
		.getSharedPreferences(mStyleInterface
				.addBrandToString(GENERAL_SETTINGS)
				+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		
		editor.putInt(DATA_VERSION, m_currentVersion);
		editor.commit();

	}

	public String getCompanyId() {
		return mUserCompanyId;
	}

	public void setCompanyId(String value) {
		mUserCompanyId = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putString(USER_COMPANY_ID_SETTING, mUserCompanyId);
		editor.commit();

	}

	/**
	 * A null token is written with putString, which removes the key, so the next load reads null
	 * and token-guarded requests such as web contacts stop.
	 */
	public void setLoginToken(String value) {
		mUserLoginToken = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putString(USER_LOGIN_TOKEN_SETTING, mUserLoginToken);
		editor.commit();
	}

	/**
	 * Returns an empty string for a missing token, while the checks in this class test the field
	 * for null directly.
	 */
	public String getLoginToken() {
		return mUserLoginToken != null ? mUserLoginToken : "";
	}

	public void setUserAccountActivated(boolean value) {
		mUserAccountActivated = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putBoolean(USER_ACCOUNT_ACTIVATED_SETTING, mUserAccountActivated);
		editor.commit();
	}

	public boolean getUserAccountActivated() {
		return mUserAccountActivated;
	}

	/**
	 * Kept only in memory; settings reloads and process restarts drop it.
	 */
	public void setLoginSession(String value) {
		mUserSessionToken = value;
		DiagnosticsLog.addMessage("Session token set",
				"Settings", Log.DEBUG);
	}

	public String getLoginSession() {
		return mUserSessionToken != null ? mUserSessionToken : "";
	}

	public void setSessionTtl(int seconds) {
		mUserSessionTtl = seconds;
	}

	public int getSessionTtl() {
		return mUserSessionTtl;
	}

	/**
	 * The lifetime is in seconds and the timeout in epoch milliseconds; e.g. a ttl of 1800 sets
	 * the timeout to now plus 1,800,000. The long literal keeps the product from overflowing an
	 * int. A ttl of 0 or less leaves the timeout unchanged.
	 */
	public void extendSessionTimeout() {
		if (mUserSessionTtl > 0) {
			long now = System.currentTimeMillis();
			mUserSessionTimeout = now + (1000l * mUserSessionTtl);
		}
	}

	/**
	 * On the UI thread the renewal is only queued and false comes back at once; elsewhere the
	 * session call runs inline and its result is returned, with the login screen shown when it
	 * fails. An exception returns false without showing the login screen.
	 */
	public boolean checkSessionTimeout(boolean isUiThread) {
		boolean result;

		long now = System.currentTimeMillis();
		if (mUserSessionTimeout > now) {
			result = true;
		} else {
			DiagnosticsLog.addMessage("Session timed out, renewing...",
					"Settings", Log.DEBUG);

			result = false;

			if (isUiThread) {
				BackgroundThread thread = getBackgroundThread();
				thread
						.RequestBackgroundOperation(
								false,
								BackgroundThread.BackgroundOperationRequestSession,
								null,
								null,
								sessionExpiredNeedLoginCallback(applicationContext),
								applicationContext);
			} else {
				try {
					ApiSessionService apiCall = new ApiSessionService(this,
							applicationContext);
					result = apiCall.Invoke();

					if (result == false) {
						sessionExpiredNeedLoginCallback(applicationContext)
								.run();
					}
				} catch (Exception ex) {
					result = false;
					DiagnosticsLog
							.addMessage(
									"Exception in network call",
									"checkSessionTimeout",
									Log.ERROR);
					DiagnosticsLog.addMessage("Message: " + ex.getMessage(),
							"checkSessionTimeout", Log.ERROR);
				}
			}
		}

		return result;
	}

	/**
	 * Each call builds a new Runnable that starts the login activity from the given context.
	 */
	public Runnable sessionExpiredNeedLoginCallback(
			final Context appContext) {
		return new Runnable() {
			public void run() {
				DiagnosticsLog.addMessage(
						"Session expired, need user to log in",
						"SettingsManager", Log.INFO);
				Intent i = new Intent(appContext, Login.class);
				appContext.startActivity(i);
			}
		};
	}

	public void setLastAccountSettingsUpdate() {
		mLastAccountSettingsUpdate = System.currentTimeMillis();

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putLong(ACCOUNT_SETTINGS_UPDATE_SETTING,
				mLastAccountSettingsUpdate);
		editor.commit();
	}

	/**
	 * True when more than 1000 * 60 * 60 * 24 = 86,400,000 ms (one day) have passed; a stored 0
	 * makes it true at once.
	 */
	public boolean checkAccountSettingsUpdateTime() {
		boolean result;

		long now = System.currentTimeMillis();
		long diff = now - mLastAccountSettingsUpdate;
		result = (diff > (1000 * 60 * 60 * 24));

		return result;
	}

	public String getFirstName() {
		return mUserFirstName;
	}

	public void setFirstName(String value) {
		mUserFirstName = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		editor.putString(USER_FIRST_NAME_SETTING, mUserFirstName);
		editor.commit();
	}

	public String getLastName() {
		return mUserLastName;
	}

	public void setLastName(String value) {
		mUserLastName = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		editor.putString(USER_LAST_NAME_SETTING, mUserLastName);
		editor.commit();
	}

	public String getEmailAddress() {
		return mUserEmailAddress;
	}

	public void setEmailAddress(String value) {
		mUserEmailAddress = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		editor.putString(USER_EMAIL_ADDRESS_SETTING, mUserEmailAddress);
		editor.commit();
	}

	/**
	 * Selects each entry with the given id and deselects other entries sharing its phone number;
	 * entries with a different number keep their selection.
	 */
	public void setSelectedDialinNumber(DialinNumber d) {
		synchronized (mDialinNumbers) {
			for (int n = 0; n < mDialinNumbers.size(); n++) {
				DialinNumber value = mDialinNumbers.get(n);
				if (value.getId() == d.getId()) {
					value.setSelected(true);
				} else if (value.getPhoneNumber().compareTo(d.getPhoneNumber()) == 0) {
					value.setSelected(false);
				}
			}
		}
	}

	public int getDefaultDialinNumberId() {
		return mDefautlDialinNumber;
	}

	/**
	 * Returns the shared default object, which is also the fallback of getDialinNumberById.
	 */
	public DialinNumber getDefaultDialinNumber() {
		return m_defaultDialin;
	}

	public void setDefaultDialinNumber(int value) {
		mDefautlDialinNumber = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		editor.putInt(DEFAULT_DIALIN_NUMBER_SETTING, mDefautlDialinNumber);
		editor.commit();
	}

	/**
	 * Stores only the entry's id; the entry itself is not added to the list.
	 */
	public void setDefaultDialinNumber(DialinNumber value) {
		setDefaultDialinNumber(value.getId());
	}

	public int getDefaultInvitationMethod() {
		return mDefaultInvitationMethod;
	}

	public void setDefaultInvitationMethod(int value) {
		mDefaultInvitationMethod = value;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();
		editor
				.putInt(DEFAULT_INVITATION_METHOD_SETTING,
						mDefaultInvitationMethod);
		editor.commit();
	}

	public String[] getTimeZoneList() {
		return TimeZone.getAvailableIDs();
	}

	/**
	 * Lists and the contact integration are created before updatePhoneContactList starts its
	 * thread, which touches them; loadStyles must precede loadGeneralSettings and loadData, since
	 * both use mStyleInterface to name files and adaptors.
	 */
	private SettingsManager(Context context) {
		
		applicationContext = context;
		mNextId = 0;

		m_blockAniMappingRequests = true;

		m_ourPhoneNumber = null;

		mScheduledConferenceCalls = new ArrayList<ConferenceCall>();
		mPreviousConferenceCalls = new ArrayList<ConferenceCall>();
		mConferenceCallHistory = new ArrayList<ConferenceCall>();

		mDialinNumbers = new ArrayList<DialinNumber>();
		mParticipants = new ArrayList<Participant>();
		mParticipantGroups = new Hashtable<String, ParticipantGroup>();

		m_webContacts = new ArrayList<Participant>();
		m_listeners = new ArrayList<ContactListListener>();

		m_integratedContactsList = new ArrayList<Participant>();
		mUserLoginToken = null;
		mUserSessionToken = null;
		mUserSessionTtl = 0;
		mUserSessionTimeout = 0;
		mUserAccountActivated = false;
		mLastAccountSettingsUpdate = 0;

		backgroundWorker = BackgroundThread.getInstance(this);

		mCallConfirmationPrompt = null;

		m_usageStats = null;
		m_features = new ArrayList<FeatureInfo>();

		durationNameList = new String[10];
		// Each name matches durationMilliList at the same index: e.g. 1500000 ms / 60000 = 25
		// minutes, and 6900000 ms = 115 minutes = 1 h 55 min.
		durationNameList[0] = String.format("25 %s", context.getString(R.string.minutes_abbrev));
		durationNameList[1] = String.format("40 %s", context.getString(R.string.minutes_abbrev));
		durationNameList[2] = String.format("55 %s", context.getString(R.string.minutes_abbrev));
		durationNameList[3] = String.format("1 %s 25 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[4] = String.format("1 %s 55 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[5] = String.format("2 %s 25 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[6] = String.format("2 %s 55 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[7] = String.format("3 %s 55 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[8] = String.format("4 %s 55 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));
		durationNameList[9] = String.format("5 %s 55 %s", context.getString(R.string.hours_abbrev), context.getString(R.string.minutes_abbrev));

		String apiClass;

		// The platform level decides which contact integration class to load by name; neither
		// class is referenced directly here, so only the chosen one is loaded through reflection.
		// Any failure leaves the field null and the pre-2.0 class is used.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
			apiClass = "com.prilerex.conference.android.fc.ContactIntegrationPost20";
		} else {
			apiClass = "com.prilerex.conference.android.fc.ContactIntegrationPre20";
		}

		try {
			Class<? extends ContactIntegration> realClass = Class.forName(apiClass).asSubclass(
					ContactIntegration.class);
			mContactIntegration = realClass.newInstance();
		} catch (Exception e) {
		}

		if (mContactIntegration == null) {
			mContactIntegration = new ContactIntegrationPre20();
		}

		updatePhoneContactList(context);

		// background delayedExecutor
		m_delayedExecutor = new ScheduledThreadPoolExecutor(1);

		loadStyles(context);
		loadGeneralSettings();
		loadData();

	}

	public String[] getDurationNameList() {
		return durationNameList;
	}

	/**
	 * An index past the end falls back to the first duration, 25 minutes; a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public long getDurationByIndex(int index) {
		return index < durationMilliList.length ? durationMilliList[index]
				: durationMilliList[0];
	}

	/**
	 * Needs an exact name match; an unknown name gives the first duration, 1500000 ms.
	 */
	public long durationNameToMillis(String name) {
		int index = -1;

		for (int n = 0; n < durationNameList.length; n++) {
			if (durationNameList[n].compareTo(name) == 0) {
				index = n;
				break;
			}
		}

		return index >= 0 && index < durationMilliList.length ? durationMilliList[index]
				: durationMilliList[0];
	}

	/**
	 * Scanning down from the second-to-last entry, the first entry below the value selects the
	 * name one step above, giving the smallest duration at or above the value. E.g. 3000000 ms:
	 * 2400000 is below it, so index 2, 55 min. Values above the largest entry also get the last
	 * name; values up to 1500000 get the first.
	 */
	public String durationMillisToName(long value) {
		String name = null;

		for (int index = durationMilliList.length - 2; index >= 0; index--) {
			if (value > durationMilliList[index]) {
				name = durationNameList[index + 1];
				break;
			}
		}

		if (name == null) {
			name = durationNameList[0];
		}

		return name;
	}

	/**
	 * True for any value from 1 to 21300000 ms inclusive, since the entries ascend.
	 */
	public boolean isValidDuration(long value) {
		boolean result = false;

		if (value >= 1) {
			for (int n = 0; n < durationMilliList.length; n++) {
				if (value <= durationMilliList[n]) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * First index whose duration is at or above the value; e.g. 2400000 gives 1. Values above the
	 * largest entry give 0.
	 */
	public int getDurationIndex(long value) {
		int result = 0;

		for (int n = 0; n < durationMilliList.length; n++) {
			if (value <= durationMilliList[n]) {
				result = n;
				break;
			}
		}

		return result;
	}

	/**
	 * Rounds up to the next listed duration, e.g. 4000000 becomes 5100000; values above the
	 * largest entry become the first duration, 1500000.
	 */
	public long getRoundedDuration(long value) {
		long result = durationMilliList[0];

		for (int n = 0; n < durationMilliList.length; n++) {
			if (value <= durationMilliList[n]) {
				result = durationMilliList[n];
				break;
			}
		}

		return result;
	}

	/**
	 * The dial-in gets a fresh id before it is added, but addDialinNumber may return an equal
	 * entry already stored, so the draft uses the returned entry's id.
	 */
	public void setDraftConferenceCall(ConferenceData cd) {
		cd.dialInNumber.setId(getNextId());
		DialinNumber dn = addDialinNumber(cd.dialInNumber);

		draftConferenceCall = new ConferenceCall(cd);
		draftConferenceCall.setPhoneNumber(dn.getId());
	}

	public void setDraftConferenceCall(ConferenceCall draft) {
		draftConferenceCall = draft;	
	}

	public ConferenceCall getDraftConferenceCall() {
		return draftConferenceCall;
	}

	public void setDraftParticipantGroup(ParticipantGroup draft) {
		draftParticipantGroup = draft;
	}

	public ParticipantGroup getDraftParticipantGroup() {
		return draftParticipantGroup;
	}

	/**
	 * Null when there is no context; otherwise the named string resource as found by the style
	 * interface.
	 */
	public String getApiProtectedKey() {
		String key = null;

		if (applicationContext != null) {
			key = mStyleInterface.getStringByName(
					"api_protected_key", applicationContext);
		}

		return key;
	}

	public String getProductLicenseKey() {
		String key = null;

		if (applicationContext != null) {
			key = mStyleInterface.getStringByName("api_product_key",
					applicationContext);
		}

		return key;
	}

	public String getCallConfirmationPrompt() {
		return mCallConfirmationPrompt;
	}

	public void setCallConfirmationPrompt(String value) {
		mCallConfirmationPrompt = value;
	}

	/**
	 * Listeners are appended; one added twice is called twice per enumeration.
	 */
	public void setContactListListener(ContactListListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Runs on the contact enumeration thread, so listeners are called off the UI thread.
	 */
	private void invokeListeners() {
		Iterator<ContactListListener> iterator = m_listeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().onContactsCollected();
		}
	}

	/**
	 * The thread swaps in the new contact array, stamps the time, and empties the merged list so
	 * the next getIntegratedContactList rebuilds it, then notifies listeners. The try covers only
	 * creating and starting the thread, not failures inside run.
	 */
	private void updatePhoneContactList(final Context appContext) {
		try {
			final Thread t = new Thread() {
				public void run() {
					mAddressBookList = mContactIntegration
							.getContactList(appContext);
					mLastEnumberationTime = System.currentTimeMillis();

					synchronized (m_integratedContactsList) {
						m_integratedContactsList.clear();
					}

					invokeListeners();
				}
			};

			t.start();
		} catch (Exception ex) {
			DiagnosticsLog.addMessage("Exception processing contacts",
					"updateContactList", Log.ERROR);
			DiagnosticsLog.addMessage("Message: " + ex.getMessage(),
					"updateContactList", Log.ERROR);
		}
	}

	/**
	 * Returns the phone contacts and launches a refresh. Then, on completion,
	 * will clear the integrated Contact List to ensure it gets recreated the
	 * next time needed.
	 */
	public Participant[] getPhoneContactList(Context appContext) {
		return getPhoneContactList(appContext, true);
	}

	/**
	 * Refreshes when contacts were never read or are more than 6000 ms old, and only if
	 * refreshList is set. The refresh is asynchronous, so the array returned is the current one,
	 * possibly stale or null.
	 */
	public Participant[] getPhoneContactList(final Context appContext,
			final Boolean refreshList) {
		if (mAddressBookList == null
				|| mLastEnumberationTime < (System.currentTimeMillis() - 6000)) {
			if (refreshList) {
				updatePhoneContactList(appContext);
				getWebContacts();
			}

		}
		return mAddressBookList;
	}

	/**
	 * Activates a thread to get web contacts.
	 */
	public void getWebContacts() {
		// Needs both a loaded user and a login token.
		if (m_loginNameSuccessful != null && mUserLoginToken != null) {
			BackgroundThread thread = getBackgroundThread();
			thread.RequestBackgroundOperation(true,
					BackgroundThread.BackgroundOperationRequestWebContacts, null, null, null,
					applicationContext);
		}
	}

	public void clearWebContacts() {
		synchronized (m_webContacts) {
			m_webContacts.clear();
		}
	}

	/**
	 * The merged list is emptied so its next use includes the new web contacts.
	 */
	public void setWebContacts(ArrayList<Participant> data) {
		synchronized (m_webContacts) {
			m_webContacts = data;
		}
		synchronized (m_integratedContactsList) {
			m_integratedContactsList.clear();
		}
	}

	/**
	 * The contact id is W followed by the number, e.g. id 42 gives W42, and the record is written
	 * through the contacts adaptor directly. Nothing happens while no user is loaded.
	 */
	public void upsertWebContact(int id, String name, String email,
			int[] groupIds) {
		if (m_contactsDatabase != null) {
			String c_id = "W" + Integer.toString(id);
			Participant p = new Participant(Participant.TYPE_WEBSITE, id, name, email,
					"", ConferenceCall.invitationMethodEmail);
			p.setContactId(c_id);
			m_contactsDatabase.upsertRecord(p);
		}
	}

	public void deleteWebContact(int id) {
		if (m_contactsDatabase != null) {
			m_contactsDatabase.removeRecord(id);
		}
	}

	/**
	 * Reloads the contacts table from storage and then queues a request for upcoming conferences.
	 */
	public void updateWebContacts() {
		if (m_contactsDatabase != null) {
			m_contactsDatabase.loadData();
			getWebUpcomingConferences();
		}
	}

	/**
	 * Updates the first phone contact with the id in place; nothing happens before the first
	 * enumeration.
	 */
	public void updatePhoneContact(int id, String email, String phone) {
		if (mAddressBookList != null) {
			synchronized (mAddressBookList) {
				for (int i = 0; i < mAddressBookList.length; i++) {
					if (mAddressBookList[i].getId() == id) {
						mAddressBookList[i].setEmail(email);
						mAddressBookList[i].setMobile(phone);
						break;
					}
				}
			}
		}
	}

	/**
	 * This list is generated out of the web contacts and the phone contacts,
	 * sorted by name. It is built only when empty; a copy of the cached list
	 * is returned, so the contacts thread can empty the cache meanwhile.
	 * 
	 * @param appContext
	 * @return
	 */
	public ArrayList<Participant> getIntegratedContactList(
			final Context appContext, final Boolean refreshList) {
		final ArrayList<Participant> result;

		synchronized (m_integratedContactsList) {
			if (!m_integratedContactsList.isEmpty()) {
				result = new ArrayList<Participant>(m_integratedContactsList);
			} else {
				// integration of m_webContacts and the phone contacts
				synchronized (m_webContacts) {
					m_integratedContactsList.addAll(m_webContacts);
				}

				// Called while holding the merged-list lock; when this starts an enumeration, that
				// thread's clear of the cache waits for the lock, so it empties the list built
				// here only afterwards.
				Participant[] phoneContacts = getPhoneContactList(appContext,
						refreshList);

				if (phoneContacts != null) {
					for (int i = 0; i < phoneContacts.length; i++) {
						m_integratedContactsList.add(phoneContacts[i]);
					}
				}

				// Sorted by name so callers can show it as is; the copy made next lets the cache
				// be emptied while callers use their list.
				Collections.sort(m_integratedContactsList, Participant
						.getAlphaNameComperator());

				result = new ArrayList<Participant>(m_integratedContactsList);
			}
		}

		return result;
	}

	/**
	 * Compares participant ids by their participants' names; an id with no participant compares
	 * equal to anything.
	 */
	public Comparator<Integer> getParticipantComparatorById() {
		return new Comparator<Integer>() {
			public int compare(Integer object1, Integer object2) {
				Participant p1 = getParticipantById(object1);
				Participant p2 = getParticipantById(object2);
				return (p1 != null && p2 != null) ? p1.getName().compareTo(
						p2.getName()) : 0;
			}
		};
	}

	/**
	 * The dial-in is added as for a draft call, and the call uses the id of the entry
	 * addDialinNumber returns.
	 */
	public void upsertUpcomingConference(ConferenceData data) {
		data.dialInNumber.setId(getNextId());
		DialinNumber dn = addDialinNumber(data.dialInNumber);

		ConferenceCall cc = new ConferenceCall(data);
		cc.setPhoneNumber(dn.getId());

		// Searches scheduled and history calls, so a history entry with this id also counts as
		// present, while deleteUpcomingConference removes only from the scheduled list.
		ConferenceCall cc2 = getConferenceCallById(data.id);
		// Conference is already present in the list.  
		if (cc2 != null) {
			boolean wantAlert = cc2.wantAlert();
			deleteUpcomingConference(data.id);
			// The replacement keeps the reminder of the call it replaces.
			cc.setAlert(wantAlert);
		}
		
		// Adding adjusts dates, so a call that has already ended goes straight to the previous
		// list.
		addScheduledConferenceCall(cc);
		
		//New event is being added and not running in executive assistant mode
		if (cc2 == null && !getExecutiveAssistantMode()) {  
			AndroidCalendarItem item = new AndroidCalendarItem(getContext(), cc);
			item.Create();
		}
	}

	/**
	 * Deletion matches by id only, so a blank call carrying the id is enough; the stored calls
	 * removed get their alert turned off.
	 */
	public void deleteUpcomingConference(int id) {
		ConferenceCall cc = new ConferenceCall();
		cc.setId(id);

		deleteScheduledConferenceCall(cc);
	}

	public void updateScheduledConfrences() {
	}

	private int iLastResultCode;

	public void setLastResultCode(int iLastResultCode) {
		this.iLastResultCode = iLastResultCode;
	}

	public int getLastResultCode() {
		return iLastResultCode;
	}

	public void setUserId(int id) {
		m_userId = id;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putInt(USER_ID_SETTING, m_userId);
		editor.commit();
	}

	public int getUserId() {
		return m_userId;
	}

	public void setUserPlatform(int id) {
		m_userPlatform = id;

		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(mStyleInterface
						.addBrandToString(GENERAL_SETTINGS)
						+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putInt(USER_PLATFORM_SETTING, m_userPlatform);
		editor.commit();
	}

	public int getUserPlatform() {
		return m_userPlatform;
	}


	public boolean getExecutiveAssistantMode() {
		return m_executiveAssistantMode;
	}


	public void setExecutiveAssistantMode(boolean mode) {
		m_executiveAssistantMode  = mode;

		SharedPreferences generalPrefs = applicationContext
		.getSharedPreferences(mStyleInterface
				.addBrandToString(GENERAL_SETTINGS)
				+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putBoolean(EXECUTIVE_ASSISTANT_MODE, m_executiveAssistantMode);
		editor.commit();
		
	}


	private long m_webContactsLastGMT;

	public long getWebContactsLastGMT() {
		return m_webContactsLastGMT;
	}

	public void setWebContactsLastGMT(long lastGMT) {
		m_webContactsLastGMT = lastGMT;
	}

	private long m_scheduledConferencesLastGMT;

	public long getScheduledConferencesLastGMT() {
		return m_scheduledConferencesLastGMT;
	}
	
	public void setScheduledConferencesLastGMT(long lastGMT) {
		m_scheduledConferencesLastGMT = lastGMT;
	}
	
	public UsageStats getUsageStats() {
		return m_usageStats;
	}

	public void setUsageStats(UsageStats stats) {
		m_usageStats = stats;
	}
	
	/**
	 * Overloaded with the setter below; this form only reads the in-memory flag.
	 */
	public boolean blockAniMappingRequests() {
		return m_blockAniMappingRequests;	
	}
	
	public void blockAniMappingRequests(boolean block) {
		m_blockAniMappingRequests = block;	
	}
	
	/**
	 * Stored as the int from aniMappingStateToint in the current user's file.
	 */
	public void setAniMappingState(AniMappingState state) {
		m_aniMappingState = state;

		SharedPreferences generalPrefs = applicationContext
		.getSharedPreferences(mStyleInterface
				.addBrandToString(GENERAL_SETTINGS)
				+ mUserLoginName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = generalPrefs.edit();

		editor.putInt(ANI_MAPPING_STATE, aniMappingStateToint(m_aniMappingState));
		editor.commit();
	}
	
	public AniMappingState getAniMappingState() {
		return m_aniMappingState;
	}
	
	public void setFeatureList(ArrayList<FeatureInfo> features) {
		m_features = features;	
	}
	
	/**
	 * A feature counts as enabled when it appears anywhere in the list last given to
	 * setFeatureList.
	 */
	public boolean isFeatureEnabled(FeatureInfo.Feature feature) {
		boolean ret = false;
		for (int i = 0; i < m_features.size(); i++)
		{
			if (m_features.get(i).getFeature() == feature)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * True when any listed feature is present; an empty array gives false.
	 */
	public boolean areAnyFeaturesEnabled(FeatureInfo.Feature[] features) {
		for (int i = 0; i < m_features.size(); i++)
		{
			for (int j = 0; j < features.length; j++)
			{
				if (m_features.get(i).getFeature() == features[j])
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private String m_personalizedGreetingUrl; 
	/**
	 * A non-null url always replaces the value, while null is accepted only when none is set:
	 * after setting a url, a later null leaves it in place.
	 */
	public void setPersonalizedGreetingUrl(String url) {
		if (m_personalizedGreetingUrl == null || url != null) {	
			m_personalizedGreetingUrl = url;
		}
	}
	
	public String getPersonalizedGreetingUrl() {
		return m_personalizedGreetingUrl;
	}
	
	private String m_personalizedGreetingGUID;
	/**
	 * Same rule as the greeting url: once set, a null guid does not clear it.
	 */
	public void setPersonalizedGreetingGUID(String guid) {
		if (m_personalizedGreetingGUID == null || guid != null) {	
			m_personalizedGreetingGUID = guid;
		}
	}
	
	public String getPersonalizedGreetingGUID() {
		return m_personalizedGreetingGUID;
	}
	
	private ArrayList<AvailableOfferInfo> m_offers;
	public void setOfferList(ArrayList<AvailableOfferInfo> offers) {
		m_offers = offers;
	}
	
	public void setOurPhoneNumber(String ourPhone) {
		m_ourPhoneNumber = ourPhone; 
	}
	
	public String getOurPhoneNumber() {
		return m_ourPhoneNumber;
	}
	
	/**
	 * Saves first, because clearing the successful login name closes the tables without saving.
	 * The token is removed from the per-user file of the login name, which is kept.
	 */
	public void logOut() {
		saveDirtyData();
		
		setSuccessfulLoginName(null);
		setLoginToken(null);
	}
	
	private String m_lastError;
	public void setLastError(String err) {
		m_lastError = err;
	}

	/**
	 * Looks up the text of the string resource through the application context.
	 */
	public void setLastError(int resource) {
		m_lastError = applicationContext.getString(resource);
	}
	
	public String getLastError() {
		return m_lastError;
	}
	
	/**
	 * Runs the task once after timeSec seconds on the single executor thread, so a long task
	 * delays later ones.
	 */
	public void scheduleTask(int timeSec, Runnable task) {
		m_delayedExecutor.schedule(task, timeSec, TimeUnit.SECONDS);
	}
}
