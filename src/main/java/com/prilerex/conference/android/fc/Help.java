package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;
import com.prilerex.conference.common.fc.ApplicationInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This class provides a view for this app's help
 * 
 */
public class Help extends Activity {

    // options menu handler
    private ApplicationMenu applicationMenu;

    private ListView mFAQItemListView;
    private SettingsManager mSettingsManager;

    /**
     * Called when the help activity is created
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force portrait mode regardless of sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        // After requesting the title feature, set its value
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        }

        setContentView(R.layout.help);

        Context context = getApplicationContext();
        mSettingsManager = SettingsManager.getInstance(context);
        StyleInterface styleInterface = mSettingsManager.getStyleInterface();

        // instantiate application menu (for options menu)
        applicationMenu = new ApplicationMenu(this);

        // set the standard screen title
        LinearLayout screenTitleManager = (LinearLayout) findViewById(R.id.screenTitle);
        screenTitleManager.setBackgroundDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_gradient", this)));
        ImageView screenTitle = (ImageView) findViewById(R.id.screenTitleOverlay);
        screenTitle.setImageDrawable(getResources().getDrawable(styleInterface.getDrawableByName("hdr_logo", this)));
        screenTitleManager.setVisibility(View.VISIBLE);

        LinearLayout tableManager = (LinearLayout) findViewById(R.id.help_about_table_manager);
        styleInterface.applyThemeToView(tableManager, StyleInterface.table);

        tableManager = (LinearLayout) findViewById(R.id.help_help_table_manager);
        styleInterface.applyThemeToView(tableManager, StyleInterface.table);

        TextView tableHeader = (TextView) findViewById(R.id.help_about_textview);
        styleInterface.applyThemeToView(tableHeader, StyleInterface.table_header);

        tableHeader = (TextView) findViewById(R.id.help_help_textview);
        styleInterface.applyThemeToView(tableHeader, StyleInterface.table_header);

        TextView versionView = (TextView) findViewById(R.id.help_version);
        styleInterface.applyThemeToView(versionView, StyleInterface.table_text);

        versionView.setText(getString(R.string.version) + " " + ApplicationInfo.GetInstance(this).getVersion());

        // load frequently asked questions from resources
        int nfaqitems = loadFAQ(context);
        if (nfaqitems == 0) {
            mFAQItemListView = (ListView) findViewById(R.id.faq_item_list);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
            mFAQItemListView.setLayoutParams(params);
        }

        // style and handle click for email support button
        Button emailSupportButton = (Button) findViewById(R.id.email_support_button);
        styleInterface.applyThemeToView(emailSupportButton, StyleInterface.button);
        emailSupportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSupportEmail();
            }
        });

        // style and handle click for quick dial button
        Button quickDialButton = (Button) findViewById(R.id.quick_dial_button);
        styleInterface.applyThemeToView(quickDialButton, StyleInterface.button);
        quickDialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuickDial();
            }
        });

    }

    /**
     * Quick Dial button click method.
     * 
     */
    private void showQuickDial() {

        // Start the Quick Dial activity.
        Intent i = new Intent(this, QuickDial.class);
        startActivity(i);

    }

    /**
     * Email support button click method. Builds the support address, subject and body and sends the email request.
     */
    private void sendSupportEmail() {
        String[] list = { getString(R.string.supportEmailAddress) };
        sendEmail(list, createEmailSubject(), createEmailBody());
    }

    /**
     * Creates the support request email subject
     * 
     */
    private String createEmailSubject() {
        
        return mSettingsManager.getStyleInterface().getStringByName("SupportEmailSubject", this);
    }

    /**
     * Creates the support request email body
     * 
     */
    private String createEmailBody() {
        return getString(R.string.supportEmailBody);
    }

    /**
     * Obtains the most recent logcat messages.
     * 
     * @return stdout and stderr messages from the device log in a vector (one element per line)
     */
    private Vector<String> getLogcatMessages() {
        try {
            Process logCat = Runtime.getRuntime().exec("logcat -d");

            if (logCat != null) {
                Vector<String> returnedData = new Vector<String>();
                String line;

                // get stdout
                returnedData.addElement("----- logcat stdout -----");
                BufferedReader stdOut = new BufferedReader(new InputStreamReader(logCat.getInputStream()));
                while ((line = stdOut.readLine()) != null) {
                    returnedData.addElement(line);
                }
                stdOut.close();

                // get stderr
                returnedData.addElement("----- logcat stderr -----");
                BufferedReader stdErr = new BufferedReader(new InputStreamReader(logCat.getErrorStream()));
                while ((line = stdErr.readLine()) != null) {
                    returnedData.addElement(line);
                }
                stdErr.close();

                logCat.destroy();

                return returnedData;
            }
        } catch (Exception ex) {
            DiagnosticsLog.addMessage("Exception launching logcat: " + ex.getMessage(), "Help", Log.ERROR);
        }
        return null;
    }

    /**
     * Issues an implicit intent to send an email. Will result in a chooser window being displayed.
     * 
     * @param addressList
     *            for the "to" field in the email
     * @param subject
     *            for the subject line of the email
     * @param message
     *            for the body of the email
     */
    private void sendEmail(String[] addressList, String subject, String message) {
        if (addressList != null) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addressList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("text/plain");

            Vector<String> logMessages = DiagnosticsLog.getMessages(Log.DEBUG);

            // format the message to include log messages
            StringBuilder emailText = new StringBuilder();
            emailText.append(message);
            emailText.append("\n\n\n===== Log Messages - Do Not Edit =====\n");

            // append the log messages
            for (int i = 0; i < logMessages.size(); i++) {
                emailText.append(logMessages.get(i));
                emailText.append("\n");
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText.toString());

            DiagnosticsLog.addMessage("sending support request email to " + addressList[0], "Help", Log.DEBUG);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_with)));

        }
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

    /*
     * our adapter class showing each FAQ question and answer
     */
    private class MyListAdapter extends ArrayAdapter<FAQItem> {
        private FAQItem[] items;
        private StyleInterface styleInterface = mSettingsManager.getStyleInterface();

        public MyListAdapter(Context context, int viewResourceId, FAQItem[] items) {
            super(context, viewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.faq_item_row, null);
                styleInterface.applyThemeToView(v, StyleInterface.cell_background);
            }

            TextView vq = (TextView) v.findViewById(R.id.faq_question_textview);
            vq.setText(items[position].question);
            styleInterface.applyThemeToView(vq, StyleInterface.colored_strong_text);

            TextView va = (TextView) v.findViewById(R.id.faq_answer_textview);
            va.setText(items[position].answer);
            styleInterface.applyThemeToView(va, StyleInterface.table_text);

            return v;
        }
    }

    /*
     * small class to hold one FAQ (the question and answer)
     */
    private class FAQItem {
        public String question = null;
        public String answer = null;

        public FAQItem(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

    }

    /*
     * Method to load the FAQ questions and answers
     */
    private int loadFAQ(Context context) {
        Resources r = context.getResources();
        int nitems = r.getInteger(R.integer.faq_quantity);
        if (nitems >= 1 && nitems <= 200) {

            // get all the strings we need from the string resources
            FAQItem[] items = new FAQItem[nitems];
            int count = 0;
            String pn = context.getPackageName();
            for (int i = 1; i <= nitems; i++) {
                String q = "faq_q" + i;
                String a = "faq_a" + i;

                int id = r.getIdentifier(q, "string", pn);
                String qq = context.getString(id);
                id = r.getIdentifier(a, "string", pn);
                String aa = context.getString(id);

                // only add strings that are not blank
                if (qq.length() > 0 && aa.length() > 0) {
                    items[count++] = new FAQItem(qq, aa);
                }
            }
            FAQItem[] shownItems = new FAQItem[count];
            System.arraycopy(items, 0, shownItems, 0, count);

            // set up the list view
            mFAQItemListView = (ListView) findViewById(R.id.faq_item_list);
            mFAQItemListView.setAdapter(new MyListAdapter(this, R.layout.faq_item_row, shownItems));
            mFAQItemListView.setVisibility(View.VISIBLE);

        } else {
            DiagnosticsLog.addMessage("Invalid FAQ item count: " + nitems, "Help", Log.ERROR);
            nitems = 0;
        }

        return nitems;
    }
}
