/*
 * Resolves brand-prefixed Android resource names into resource ids and applies the resulting
 * styles, colors and drawables to views. The one-argument constructor looks up every brand
 * resource once and caches the ids in fields. The getXById methods map the public integer theme
 * identifiers onto those cached ids, and applyThemeToView dispatches on an identifier to set a
 * text appearance, background or color filter. The two-argument constructor keeps only the context
 * and package name, so the cached ids stay at their default of 0 and only the by-name lookups,
 * which search at call time, give real ids. The static activitySetup helpers configure an activity
 * window, inflate its layout and theme the shared title bar, content layout and header through the
 * StyleInterface held by SettingsManager.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * This class encompasses all brand specific processing and graphics.
 * 
 * There are two modes of operation - one default mode where all the brand
 * style resources are looked up once on construction. The other mode is the one you would 
 * use from the splash screen, where only the context and package are kept.
 * 
 */
public class StyleInterface 
{
	// Reference to the application context.
	private Context appContext;
	/**
	 * Package of the given context, passed to every getIdentifier call so names resolve against
	 * this application's own resources.
	 */
	private String packageName;
	
	// The name of this brand.
	private static final String icThemeName = "ic";
	private static final String fcThemeName = "fc";
	private static final String gcThemeName = "gc";
	/**
	 * Fixed to "fc", so every name built by the by-name lookups starts with "fc_", and isFcBranded
	 * is the only brand check here that returns true.
	 */
	private final String currentThemeName = fcThemeName;
	
	// These are here so we don't have to search by name every time - we only need to do it once.
	private int screen_header_appearance;  
	private int screen_header_background;  
	private int table_header_appearance;   
	private int table_header_background;   
	private int plain_text_foreground;
	private int small_plain_text_appearance;
	private int small_colored_text_appearance;
	private int small_print_plain_appearance;
	private int small_print_colored_appearance;
	private int medium_print_plain_appearance;
	private int medium_print_italic_appearance;
	private int medium_print_colored_appearance;
	private int strong_text_foreground;
	private int colored_strong_text_foreground;
	private int colored_plain_text_foreground;
	private int table_cell_background;
	/**
	 * These hold color resource ids, not ARGB values; callers either pass them to
	 * setBackgroundResource or resolve them with Resources.getColor.
	 */
	private int button_background_color;
	private int button_disabled_background_color;
	private int button_text_appearance;
	/**
	 * applyThemeToView reads these two drawable fields directly, not through getDrawableById, for
	 * the table and table_header themes.
	 */
	private int table_background_drawable;
	private int table_header_background_drawable;
	private int active_conference_call_text;
	
	public static final int screen_header = 1;		// Theme identifiers used by applyThemeToView
	public static final int table_header = 2;		// and the lookup methods.
	public static final int table_text = 3;
	public static final int colored_strong_text = 4;
	public static final int button = 5;
	public static final int button_background = 6;
	public static final int button_text = 7;
	public static final int radioButtonText = 8;
	public static final int spinner = 9;
	public static final int checkbox = 10;
	public static final int table = 11;
	public static final int disabled_button = 12;
	public static final int active_call_text = 13;
	public static final int strong_text = 14;
	public static final int cell_background = 15;
	public static final int flat_button = 16;
	public static final int flat_button_off = 17;
	public static final int small_plain_text = 18;
	public static final int colored_text = 19;
	public static final int separator = 20;
	public static final int listSeparator = 21;
	public static final int listMenuText = 22;
	public static final int small_colored_text = 23;
	public static final int small_print_plain = 24; 
	public static final int small_print_colored = 25;
	public static final int medium_print_plain = 26;
	public static final int medium_print_italic = 27;
	public static final int medium_print_colored = 28;
	/**
	 * One identifier can select different resources in each lookup: table_header has a style, a
	 * color and a drawable. An identifier a lookup does not handle returns -1 there, and one
	 * applyThemeToView does not handle, such as listReadOnly or button_background, leaves the view
	 * unchanged.
	 */
	public static final int listReadOnly = 29;
	
	/**
	 * Light mode sets only appContext and packageName, so every cached id stays 0, and the id
	 * lookups return 0 for the identifiers they know.
	 */
	public StyleInterface(Context context, boolean fromSplash)
	{
		appContext = context;
		packageName = context.getPackageName();
	}
	
	// Default mode. Loads all the brand style resources.
	public StyleInterface(Context context)
	{
		// Do it all once - load all the style data we need
		appContext = context;
		// packageName has to be set before the lookups below, because each getXByName call passes
		// it to getIdentifier.
		packageName = context.getPackageName();
		// Each name is prefixed with the brand and searched among style resources:
		// "screen_title_text_appearance" becomes "fc_screen_title_text_appearance". A name with no
		// match is stored as 0, because getIdentifier returns 0 instead of throwing.
		screen_header_appearance = getStyleByName("screen_title_text_appearance", context);  
		screen_header_background = getColorByName("screen_title_header_background", context);  
		table_header_appearance = getStyleByName("table_title_text_appearance", context);   
		table_header_background = getColorByName("table_title_header_background", context);   
		plain_text_foreground = getStyleByName("normal_text_appearance", context);
		small_plain_text_appearance = getStyleByName("small_normal_text_appearance", context);
		small_colored_text_appearance = getStyleByName("small_colored_text_appearance", context);
		small_print_plain_appearance = getStyleByName("small_print_normal_appearance", context);
		small_print_colored_appearance = getStyleByName("small_print_colored_appearance", context);
		medium_print_plain_appearance = getStyleByName("medium_print_normal_appearance", context);
		medium_print_italic_appearance = getStyleByName("medium_print_italic_appearance", context);
		medium_print_colored_appearance = getStyleByName("medium_print_colored_appearance", context);
		strong_text_foreground = getStyleByName("strong_text_appearance", context);
		colored_strong_text_foreground = getStyleByName("colored_strong_text_appearance", context);
		colored_plain_text_foreground = getStyleByName("colored_plain_text_appearance", context);
		table_cell_background = getColorByName("table_cell_background", context);
		button_background_color = getColorByName("button_background", context);
		button_disabled_background_color = getColorByName("disabled_button_background", context);
		button_text_appearance = getStyleByName("button_text_appearance", context);
		// Drawables resolve the same way, with "rounded_table" becoming "fc_rounded_table" in the
		// "drawable" type.
		table_background_drawable = getDrawableByName("rounded_table", context);
		table_header_background_drawable = getDrawableByName("rounded_table_header", context);
		active_conference_call_text = getStyleByName("active_call_text_appearance", context);
	}
	
	// Returns 'ic', 'gc' or 'fc'
	public String getBrandName()
	{
		// Returns "fc" here, because currentThemeName is a final field set to fcThemeName.
		return currentThemeName;
	}
	
	// Don't assume 'no gc' means 'is ic'. 
	public boolean isGcBranded()
	{
		// Compares by string value against the fixed brand name, so with "fc" this returns false.
		return (currentThemeName.equals(gcThemeName));
	}
	
	// Don't assume 'no ic' means 'is gc'. 
	public boolean isFcBranded()
	{
		return (currentThemeName.equals(fcThemeName));
	}
	
	// Don't assume 'no fc' means 'is gc'. 
	public boolean isIcBranded()
	{
		return (currentThemeName.equals(icThemeName));
	}

	public String addBrandToString(String input)
	{
		// Appends the brand rather than prefixing it, so "logo" becomes "logo_fc", while the
		// by-name lookups would search "fc_logo".
		return input + "_" + currentThemeName;
	}


	public String getStringByName(String itemName, Context context)
	{
		String longName, result;
		// The empty string is what callers get whenever the lookup fails.
		result = "";
		
		try
		{
			// Build the name and find the string
			longName = currentThemeName + "_" + itemName;
			// An unmatched name gives id 0, and getString(0) throws Resources.NotFoundException;
			// the catch turns that into the empty result.
			result = context.getString(context.getResources().getIdentifier(longName, "string", packageName));
		}
		catch (Exception e)
		{
			// Nothing to do - it's not here
		}
		return result;
	}


	private int getStyleByName(String itemName, Context context)
	{
		int styleId;
		String longName;
		
		// -1 survives only if getIdentifier throws; a name with no matching style comes back as 0.
		styleId = -1;
		try
		{
			// Find this style name
			longName = currentThemeName + "_" + itemName;
			// Searches only the "style" type in this package. The brand prefix is added here, so
			// callers pass the unprefixed name.
			styleId = context.getResources().getIdentifier(longName, "style", packageName);
		}
		catch (Exception e)
		{
			// Nothing to do. Checking for failure is left to caller who called on us.
		}
		return styleId;
	}


	private int getColorByName(String itemName, Context context)
	{
		int colorId;
		String longName;
		
		colorId = -1;
		try
		{
			// Find this color name
			longName = currentThemeName + "_" + itemName;
			// Yields the color resource id, not the color itself; use Resources.getColor when the
			// ARGB value is needed.
			colorId = context.getResources().getIdentifier(longName, "color", packageName);
		}
		catch (Exception e)
		{
			// Nothing to do. Checking for failure is left to caller who called on us.
		}
		return colorId;
	}

	
	/**
	 * Public so activitySetup and applyThemeToView can resolve uncached drawables such as
	 * "custom_button" and "hdr_logo"; each call searches again.
	 */
	public int getDrawableByName(String itemName, Context context)
	{
		int drawableId;
		String longName;
		
		drawableId = -1;
		try
		{
			// Find this drawable name
			longName = currentThemeName + "_" + itemName;
			// Callers hand this id straight to Resources.getDrawable, so a 0 here makes that call
			// throw Resources.NotFoundException.
			drawableId = context.getResources().getIdentifier(longName, "drawable", packageName);
		}
		catch (Exception e)
		{
			// Nothing to do. Checking for failure is left to caller who called on us.
		}
		return drawableId;
	}

	// Maps a theme identifier to its style resource, or -1 if there is none.
	public int getStyleByid(int which)
	{
		int result;
		
		// Identifiers with no text appearance, such as button or table, fall through the switch
		// and keep -1.
		result = -1;
		switch (which)
		{
		case StyleInterface.screen_header:
			result = screen_header_appearance;
			break;			
		case StyleInterface.table_header:
			result = table_header_appearance;
			break;			
		case StyleInterface.table_text:
			result = plain_text_foreground;
			break;			
		case StyleInterface.small_plain_text:
			result = small_plain_text_appearance;
			break;	
		case StyleInterface.strong_text:
			result = strong_text_foreground;
			break;			
		case StyleInterface.colored_strong_text:
			result = colored_strong_text_foreground;
			break;			
		case StyleInterface.active_call_text:
			result = active_conference_call_text;
			break;			
		case StyleInterface.colored_text:
			result = colored_plain_text_foreground;
			break;			
		case StyleInterface.button_text:
			result = button_text_appearance;
			break;	
		case StyleInterface.small_colored_text: 
			result = small_colored_text_appearance;
			break;			
		case StyleInterface.small_print_plain: 
			result = small_print_plain_appearance;
			break;			
		case StyleInterface.small_print_colored:
			result = small_print_colored_appearance;
			break;			
		case StyleInterface.medium_print_plain: 
			result = medium_print_plain_appearance;
			break;			
		case StyleInterface.medium_print_italic:
			result = medium_print_italic_appearance;
			break;			
		case StyleInterface.medium_print_colored:  
			result = medium_print_colored_appearance;
			break;			
		}
		return result;
	}


	public int getColorById(int which) 
	{
		int result;
		
		// Identifiers without a color case keep -1. separator and listMenuText both reuse the
		// screen header background.
		result = -1;
		switch (which)
		{
		case StyleInterface.screen_header:
			result = screen_header_background;
			break;			
		case StyleInterface.table_header:
			result = table_header_background;
			break;			
		case StyleInterface.button_background:
			result = button_background_color;
			break;			
		case StyleInterface.disabled_button:
			result = button_disabled_background_color;
			break;			
		case StyleInterface.cell_background:
			result = table_cell_background;
			break;			
		case StyleInterface.separator:

			// Separator bars take the screen header background, so they follow the header's brand
			// color.
			result = screen_header_background;
			break;			
			
		case StyleInterface.listMenuText:
			result = screen_header_background;
			break;			
		}
		return result;
	}


	public int getDrawableById(int which)
	{
		int result;
		
		// Only table and table_header have drawables here; every other identifier returns -1.
		result = -1;
		switch (which)
		{
		case StyleInterface.table:
			result = table_background_drawable;
			break;			
		case StyleInterface.table_header:
			result = table_header_background_drawable;
			break;			
		}
		return result;
	}
		
	
	public void applyThemeToView(View view, int whatTheme)
	{
		// A null view is ignored. Otherwise the identifier picks both the resources and the view
		// type the view is cast to, so passing a plain View with table_text throws
		// ClassCastException.
		if (view != null)
		{
			if (whatTheme == screen_header)  
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(screen_header));
				// setBackgroundResource takes the color resource id directly, so color backgrounds
				// need no getColor call.
				view.setBackgroundResource(getColorById(screen_header));
			}
			else if (whatTheme == table_header)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(table_header));
				// Uses the drawable id cached by the default constructor; after the light
				// constructor that id is 0.
				view.setBackgroundDrawable(appContext.getResources().getDrawable(table_header_background_drawable));
			}
			else if (whatTheme == cell_background) 
			{
				view.setBackgroundResource(getColorById(cell_background));
			}
			else if (whatTheme == table_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(table_text));
			}
			else if (whatTheme == strong_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(strong_text));
			}
			else if (whatTheme == small_plain_text) 
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(small_plain_text));
			}
			else if (whatTheme == small_colored_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(small_colored_text));
			}
			else if (whatTheme == medium_print_plain)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(medium_print_plain));
			}
			else if (whatTheme == medium_print_italic)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(medium_print_italic));
			}
		
			else if (whatTheme == medium_print_colored)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(medium_print_colored));
			}
			else if (whatTheme == small_print_plain) 
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(small_print_plain));
			}
			else if (whatTheme == small_print_colored)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(small_print_colored));
			}
			else if (whatTheme == colored_strong_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(colored_strong_text));
			}
			else if (whatTheme == colored_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(colored_text));
			}
			else if (whatTheme == button_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(button_text));
			}
			else if (whatTheme == active_call_text)
			{
				((TextView)view).setTextAppearance(appContext, getStyleByid(active_call_text));
			}
			else if (whatTheme == StyleInterface.button)
			{
				((Button)view).setBackgroundDrawable(appContext.getResources().
						getDrawable(getDrawableByName("custom_button", appContext)));
				((Button)view).setTextAppearance(appContext, getStyleByid(button_text));
			}
			else if (whatTheme == flat_button)
			{
				((Button)view).setBackgroundDrawable(appContext.getResources().
						getDrawable(getDrawableByName("custom_flat_button", appContext)));
				((Button)view).setTextAppearance(appContext, getStyleByid(button_text));
			}
			else if (whatTheme == flat_button_off)
			{
				((Button)view).setBackgroundDrawable(appContext.getResources().
						getDrawable(getDrawableByName("custom_flat_button_off", appContext)));
				((Button)view).setTextAppearance(appContext, getStyleByid(button_text));
			}
			else if (whatTheme == disabled_button)
			{
				((Button)view).getBackground().setColorFilter(appContext.getResources()
						.getColor(getColorById(disabled_button)), PorterDuff.Mode.MULTIPLY);
			}
			else if (whatTheme == spinner)
			{
				((Spinner)view).getBackground().setColorFilter(appContext.getResources()
						.getColor(getColorById(button_background)), PorterDuff.Mode.MULTIPLY);
			}
			else if (whatTheme == radioButtonText)
			{
				((RadioButton)view).setTextAppearance(appContext, getStyleByid(table_text));
				((RadioButton)view).getBackground().setColorFilter(appContext.getResources().
						getColor(getColorById(button_background)), PorterDuff.Mode.MULTIPLY);
			}
			else if (whatTheme == checkbox)
			{
				((CheckBox)view).setTextAppearance(appContext, getStyleByid(medium_print_plain));
			}
			else if (whatTheme == table)
			{
				// Background for a whole content layout; activitySetup applies it to the layout
				// found by its screenLayout id.
				view.setBackgroundDrawable(appContext.getResources().getDrawable(table_background_drawable));
			}
			else if (whatTheme == separator)
			{
				// Create a background element
				int fromColor = getColorById(separator);
				// TODO: compare these to see if I can use the house color or not.
				int [] colors = { fromColor, fromColor, fromColor };
				// All three gradient stops are the same color, so the drawable paints a solid bar
				// in the screen header background color.
				GradientDrawable dr = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
				view.setBackgroundDrawable(dr);
			}
			else if (whatTheme == listSeparator)
			{
				// TODO: Do something more elegant with this
				ListView lv = (ListView)view;
				if (lv != null)
				{
					// Takes the separator color, so list dividers match the separator bars.
					int fromColor = getColorById(separator);
					int [] colors = { fromColor, fromColor, fromColor };
					GradientDrawable dr = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
					lv.setDivider(dr);
					// setDividerHeight works in pixels, so the divider is two physical pixels
					// thick on any screen density.
					lv.setDividerHeight(2);
				}
			}
			else if (whatTheme == listMenuText)
			{
				// getColorById returns a resource id, so resolve it to the actual color
				int colorId = getColorById(listMenuText);
				((TextView)view).setTextColor(colorId != 0
						? appContext.getResources().getColor(colorId) : colorId);
			}
			
		}
	}
	
	public static void activitySetup(Activity w, int layout, int screenLayout, int header, int textId)
	{
		// Runs the full window and layout setup first, because the header TextView exists only
		// after setContentView has run there.
		StyleInterface.activitySetup(w, layout, screenLayout, header);
		TextView text = (TextView)w.findViewById(header);
		// textId is a string resource id; the overload below sets literal text instead.
		text.setText(textId);
	}
	
	public static void activitySetup(Activity w, int layout, int screenLayout, int header, String text)
	{
		StyleInterface.activitySetup(w, layout, screenLayout, header);
		TextView t = (TextView)w.findViewById(header);
		t.setText(text);
	}
	public static void activitySetup(Activity w, int layout, int screenLayout, int header)
	{
		// Forces portrait for every activity set up through these helpers.
		w.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // TODO: Remove this
		// requestWindowFeature is only accepted before setContentView, which is why the layout is
		// inflated after these window calls.
		boolean isNoTitleSupported = w.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // If hiding the title is supported
	    if(isNoTitleSupported) 
	    {
	        w.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
	    }    
		// Requests a 32-bit RGBA window surface and turns on dithering for the window's drawing.
		w.getWindow().setFormat(PixelFormat.RGBA_8888);
		w.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		w.setContentView(layout);
		// Uses the StyleInterface held by SettingsManager instead of building one. The table and
		// table_header themes below read its cached ids, so it must be one built in default mode.
		StyleInterface styleInterface = SettingsManager.getInstance(
				w.getApplicationContext()).getStyleInterface();

		// Every layout passed in must contain a LinearLayout with id screenTitle and an ImageView
		// with id screenTitleOverlay; otherwise findViewById returns null and the calls below
		// throw NullPointerException.
		LinearLayout screenTitle = (LinearLayout) w.findViewById(R.id.screenTitle);
		screenTitle.setBackgroundDrawable(w.getResources().getDrawable(
				styleInterface.getDrawableByName("hdr_gradient", w)));
		// The logo drawable is looked up by name on each call as "fc_hdr_logo", like the
		// "fc_hdr_gradient" background above.
		ImageView logo = (ImageView) w.findViewById(R.id.screenTitleOverlay);
		logo.setImageDrawable(w.getResources().getDrawable(
				styleInterface.getDrawableByName("hdr_logo", w)));
		screenTitle.setVisibility(View.VISIBLE);

		// This sets the LAYOUT of the screen
		LinearLayout screen = (LinearLayout) w.findViewById(screenLayout); 
		// screenLayout must name a LinearLayout; it gets the brand's table background drawable.
		styleInterface.applyThemeToView(screen, StyleInterface.table);
		TextView headerPanel = (TextView) w.findViewById(header);
		// header must name a TextView; it gets the table header text style and the table header
		// drawable.
		styleInterface.applyThemeToView(headerPanel, StyleInterface.table_header);
	}
	
}
