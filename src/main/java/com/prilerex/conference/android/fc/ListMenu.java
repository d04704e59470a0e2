package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;

/**
 * The activity that is created to show the list menu that may contain as many options as desired. Each option needs an
 * icon and a string to display a label. Each option has an activity to launch
 * 
 */
public class ListMenu extends Activity {

	/**
	 * The local tag to use when logging
	 */
	private final static String LOG_TAG = "ListMenu";

	/**
	 * The key for the extras we place in the intent for creation of this ListMenu
	 */
	private static final String MENU_TITLE = "MENU TITLE";

	/**
	 * The key for the extras we place in the intent for creation of this ListMenu
	 */
	private static final String MENU_TITLE_STRING = "MENU TITLE_STRING";

	/**
	 * The key for the extras we place in the intent for creation of this ListMenu
	 */
	private static final String MENU_ITEMS = "MENU ITEMS";

	/**
	 * The key for the extras we place in the intent for creation of this ListMenu
	 */
	private static final String MENU_LAUNCHABLES = "MENU LAUNCHABLES";

	/**
	 * The key for the extras we place in the intent for creation of this ListMenu
	 */
	private static final String MENU_ICONS = "MENU ICONS";

	/**
	 * The current menu (to know when we have a new menu displayed which should cause the former to be destroyed)
	 */
	private static ListMenu m_currentMenu = null;

	/**
	 * Destroy any current menu
	 */
	static private void cleanMenu() {
		// Finishes the tracked instance so that at most one ListMenu is recorded at a time.
		if (m_currentMenu != null) {
			m_currentMenu.finish();
			m_currentMenu = null;
		}
	}

	/**
	 * Create the intent for launching this ListMenu
	 * 
	 * @param activity
	 *            The Activity running from which to create this ListMenu
	 * @param title
	 *            The title of this ListMenu
	 * @param icons
	 *            The icons for the list of menu selections
	 * @param items
	 *            The options for the list menu as strings in string resources
	 * @param launchables
	 *            The classes to launch for the various menu items
	 * @return The intent for use with the Context.startActivity call to launch this ListMenu
	 */
	static public Intent createIntent(Activity activity, String title, int[] icons, int[] items, String[] launchables) {
		// processParameters prefers this string title over the resource title set by the other
		// overload.
		Intent result = createIntent(activity, icons, items, launchables);
		result.putExtra(MENU_TITLE_STRING, title);
		return result;
	}

	/**
	 * Create the intent for launching this ListMenu
	 * 
	 * @param activity
	 *            The Activity running from which to create this ListMenu
	 * @param title
	 *            The string resource for the title of this ListMenu
	 * @param icons
	 *            The icons for the list of menu selections
	 * @param items
	 *            The options for the list menu as strings in string resources
	 * @param launchables
	 *            The classes to launch for the various menu items
	 * @return The intent for use with the Context.startActivity call to launch this ListMenu
	 */
	static public Intent createIntent(Activity activity, int title, int[] icons, int[] items, String[] launchables) {
		Intent result = createIntent(activity, icons, items, launchables);
		result.putExtra(MENU_TITLE, title);
		return result;
	}

	/**
	 * Create the intent for launching this ListMenu
	 * 
	 * @param activity
	 *            The Activity running from which to create this ListMenu
	 * @param icons
	 *            The icons for the list of menu selections
	 * @param items
	 *            The options for the list menu as strings in string resources
	 * @param launchables
	 *            The classes to launch for the various menu items
	 * @return The intent for use with the Context.startActivity call to launch this ListMenu
	 */
	static private Intent createIntent(Activity activity, int[] icons, int[] items, String[] launchables) {
		// Building a new menu intent finishes the current menu before the new one starts.
		cleanMenu();
		Intent result = new Intent(activity, ListMenu.class);
		// With both flags, an existing ListMenu already in the task is kept, and the activities
		// above it are cleared, instead of a second instance being created.
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// items, icons and launchables are parallel arrays. A list position indexes all three, so
		// they must be the same length and in the same order. The int arrays are boxed so they can
		// be read back with getIntegerArrayList.
		ArrayList<Integer> aItems = new ArrayList<Integer>();
		for (int j = 0; j < items.length; j++) {
			aItems.add(new Integer(items[j]));
		}
		ArrayList<Integer> aIcons = new ArrayList<Integer>();
		for (int j = 0; j < icons.length; j++) {
			aIcons.add(new Integer(icons[j]));
		}
		result.putExtra(MENU_ITEMS, aItems);
		result.putExtra(MENU_LAUNCHABLES, launchables);
		result.putExtra(MENU_ICONS, aIcons);
		return result;
	}

	/**
	 * The icons to display (as resource ids)
	 */
	private int[] m_icons;

	/**
	 * Class names of the activities launched by the menu items
	 */
	private String[] m_launchables;

	/**
	 * The list view
	 */
	ListView m_list;

	/**
	 * The list of items to display
	 */
	private String[] m_items;

	/**
	 * Our title to display
	 */
	private String m_title;

	/**
	 * The application menu
	 */
	private ApplicationMenu applicationMenu;

	/**
	 * Read the items, launchables, icons and title (or title resource) from the intent extras
	 */
	private void processParameters() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each item is resolved here through getString, so every entry must be a valid string
			// resource id. When extras are present, all three lists must be present as well.
			ArrayList<Integer> items = extras.getIntegerArrayList(MENU_ITEMS);
			m_items = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				m_items[i] = getString(items.get(i).intValue());
			}
			String[] par = extras.getStringArray(MENU_LAUNCHABLES);
			m_launchables = new String[par.length];
			System.arraycopy(par, 0, m_launchables, 0, par.length);
			ArrayList<Integer> icons = extras.getIntegerArrayList(MENU_ICONS);
			m_icons = new int[icons.size()];
			for (int i = 0; i < icons.size(); i++) {
				m_icons[i] = icons.get(i).intValue();
			}
			m_title = extras.getString(MENU_TITLE_STRING);
			// One of the two title extras must be set. getInt returns 0 when MENU_TITLE is absent,
			// and getString(0) then throws Resources.NotFoundException.
			if (m_title == null) {
				int menuId = extras.getInt(MENU_TITLE);
				m_title = getString(menuId);
			}
		}
	}

	/**
	 * Constructor called on creation of the activity
	 */
	public ListMenu() {
		// Runs when the framework instantiates the activity, before onCreate, so the previous menu
		// is finished as soon as a new one exists.
		cleanMenu();
		m_currentMenu = this;
	}

	/**
	 * Lets go of the tracked menu when it is this one
	 */
	@Override
	protected void onDestroy() {
		if (m_currentMenu == this) {
			m_currentMenu = null;
		}
		super.onDestroy();
	}

	/**
	 * Called when this activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processParameters();
		applicationMenu = new ApplicationMenu(this);
		StyleInterface.activitySetup(this, R.layout.list_menu, R.id.home_list_menu, R.id.list_menu_title, m_title);
		DiagnosticsLog.addMessage("ListMenu activity created.", LOG_TAG, Log.INFO);
		SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
		StyleInterface styleInterface = settingsManager.getStyleInterface();
		m_list = (ListView) findViewById(R.id.menu);
		m_list.setAdapter(new RowWithIconsArrayAdapter(this, m_icons, m_items));
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// launchables must be at least as long as the item list, or this index goes out of
				// bounds.
				String selection = m_launchables[position];
				try {
					// Only Activity subclasses are started. Other class names are ignored, and
					// unknown names print a stack trace and do nothing.
					Class activityClass = Activity.class;
					// The launchable must be a fully qualified class name visible to
					// Class.forName.
					Class ourClass = Class.forName(selection);
					if (activityClass.isAssignableFrom(ourClass)) {
						Intent ourIntent = new Intent(ListMenu.this, ourClass);
						startActivity(ourIntent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		styleInterface.applyThemeToView(m_list, StyleInterface.listSeparator);
		View view = findViewById(R.id.separation_bar);
		styleInterface.applyThemeToView(view, StyleInterface.separator);
	}

	/**
	 * Constructor for menu - placing on menu button press
	 * 
	 * @param menu
	 *            Menu
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return applicationMenu.onCreateOptionsMenu(menu);
	}

	/**
	 * Clicking on menu button item
	 * 
	 * @param item
	 *            MenuItem clicked
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (applicationMenu.onMenuItemSelected(featureId, item)) {
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * Adapter to format a list with icons
	 */
	public class RowWithIconsArrayAdapter extends ArrayAdapter<String> {

		private final Context m_context;

		/**
		 * This field shadows the outer ListMenu.m_icons and holds the array passed to the
		 * constructor.
		 */
		private final int[] m_icons;

		private final String[] m_rowNames;

		/**
		 * Constructor for rows with an icon and one text line
		 * 
		 * @param context
		 * @param icons
		 * @param rowNames
		 */
		public RowWithIconsArrayAdapter(Context context, int[] icons, String[] rowNames) {
			super(context, R.layout.list_menu_row_layout, rowNames);
			m_context = context;
			m_icons = icons;
			m_rowNames = rowNames;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.list_menu_row_layout, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			textView.setText(m_rowNames[position]);
			SettingsManager settingsManager = SettingsManager.getInstance(m_context);
			StyleInterface styleInterface = settingsManager.getStyleInterface();
			styleInterface.applyThemeToView(textView, StyleInterface.listMenuText);
			// Icons are indexed by the same position as row names, so both arrays must be the same
			// length.
			imageView.setImageResource(m_icons[position]);
			return rowView;
		}
	}
}
