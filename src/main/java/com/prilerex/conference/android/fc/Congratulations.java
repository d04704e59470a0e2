/*
 * Shows a list of messages and one button that opens a follow-up activity; the messages and the
 * button label both come from the launching intent. createIntent packs string resource ids, the
 * follow-up class and the button text id as extras. onCreate unpacks them through
 * processParameters before building the views, turns the ids into text, and styles the rows and
 * the button through StyleInterface.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.ArrayList;

public class Congratulations extends Activity {
	
	private static final String LOG_TAG = "Congratulations";
	
	private Button 	    m_startConferencingButton = null;

	private int m_buttonText;
	private String[] m_items = null;
	private Class<?> m_followup = null;

	private static final String ITEMS = "ITEMS";
	private static final String FOLLOWUP_ACTIVITY = "FOLLOWUP_ACTIVITY";
	private static final String BUTTON_TEXT = "BUTTON_TEXT";
	
	 
	/**
	 * items and buttonText are string resource ids, and the class travels as a Serializable extra.
	 * CLEAR_TOP with SINGLE_TOP reuses an instance of this activity already in the task and
	 * removes the activities above it.
	 */
	public static Intent createIntent( Activity fromActivity, ArrayList<Integer> items, int buttonText, Class<?> nextActivityClass )
	{
	    Intent i = new Intent( fromActivity, Congratulations.class);
	    i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
	    i.putExtra( ITEMS, items );
	    i.putExtra( FOLLOWUP_ACTIVITY, nextActivityClass );
	    i.putExtra(BUTTON_TEXT, buttonText);
	    return i;
	}
	
	private void processParameters()
	{
	    Bundle bundle = getIntent().getExtras();
        
        if ( bundle != null )
        {
        	// Each resource id is turned into its text here, so the adapter only holds strings.
        	ArrayList<Integer> tmp = bundle.getIntegerArrayList( ITEMS );
        	m_items = new String[tmp.size()];
        	for ( int i=0; i < tmp.size(); i++)
        	{
        		m_items[i] = getString(tmp.get(i));
        	}
        	m_followup = (Class<?>) bundle.get( FOLLOWUP_ACTIVITY );
        	m_buttonText = bundle.getInt(BUTTON_TEXT);
        }
	}
    
    private void onStartConferencing()
    {
    	// Starts the class chosen by the caller of createIntent, using the same clear-top and
    	// single-top flags.
    	Intent i = new Intent( this, m_followup );
    	i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity(i);
    }
    
    
	@Override
	public void onCreate(Bundle icicle) 
	{    
		super.onCreate(icicle);   
		
		// Must run before the views are set up, because the list and the button use m_items and
		// m_buttonText.
		processParameters();
		
    	StyleInterface.activitySetup(this,R.layout.congratulations, R.id.home, R.id.title);

 	    DiagnosticsLog.addMessage("Congratulations activity created.", LOG_TAG, Log.INFO );
 	    
 	    SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
        StyleInterface styleInterface  = settingsManager.getStyleInterface();
        
        TextView t = (TextView) findViewById(R.id.congratulations_added_features);
        styleInterface.applyThemeToView(t, StyleInterface.strong_text ); 

        ListView lv = (ListView) findViewById(R.id.features);
        lv.setDividerHeight(0);
        
        lv.setAdapter( new RowAdapter(this, m_items) );
        
        m_startConferencingButton = (Button) findViewById(R.id.start_conferencing);
        m_startConferencingButton.setText(m_buttonText);
                
        styleInterface.applyThemeToView(m_startConferencingButton, StyleInterface.button );
        m_startConferencingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onStartConferencing();
            }
        });

		
	}
	

	
	/**
	 * Builds one styled text row for each message string.
	 */
	private class RowAdapter extends ArrayAdapter<String>
	{
        Context m_context; 
        String[] m_items;
        
        public RowAdapter(Context ctx, String[] items ) { 
            super(ctx, R.layout.congratulations_row_layout, items); 
            m_context = ctx;
            m_items = items;
        } 
  
        @Override public View getView(int position, View convertView, ViewGroup parent) { 
            // Inflates a new row for every position without using convertView, and applies the
            // list text theme to each row.
            LayoutInflater inflater=(LayoutInflater)m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE); 
            View rowView = inflater.inflate(R.layout.congratulations_row_layout, parent, false); 
            TextView textView = (TextView) rowView.findViewById(R.id.label); 
             
            textView.setText(m_items[position]);
            
            SettingsManager settingsManager = SettingsManager.getInstance(m_context);
            StyleInterface styleInterface  = settingsManager.getStyleInterface();
            styleInterface.applyThemeToView(textView, StyleInterface.listMenuText); 

            
            return rowView; 
        } 
	}
	
}
