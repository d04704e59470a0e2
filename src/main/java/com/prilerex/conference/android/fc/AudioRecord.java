/*
 * Records a spoken greeting from the microphone into a single AMR file on external storage, plays
 * it back, and queues it for upload through the shared background thread. Whether mRecorder and
 * mPlayer are null is the whole recording/playing state: each start method refuses while either is
 * set, so at most one is active. m_file holds the open file whose descriptor the active recorder
 * or player uses, and it is closed and cleared whenever that object is released. setButtons reads
 * the state to refresh the UI after every change, and onPause releases whatever is still active.
 */
package com.prilerex.conference.android.fc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AudioRecord extends Activity
{
  private ApplicationMenu applicationMenu;
  
  private ImageButton m_recordButton = null;
  private MediaRecorder mRecorder = null;
  
  private ImageButton m_playButton = null;
  private MediaPlayer mPlayer = null;
  
  private ImageButton m_stopButton = null;
  
  private ImageButton m_saveButton = null;
  private ProgressDialog m_networkDialog;
  
  private Button m_playSavedButton = null;
  
  private TextView m_status = null;
  private TextView m_hint = null;
  
  private AudioFocusHelper m_audioFocusHelper;
  
  /**
   * Non-null exactly while mRecorder or mPlayer is set; each start method clears both on failure,
   * so the release paths can close it.
   */
  private RandomAccessFile m_file;
  private SettingsManager m_settingsManager;

  private static final String LOG_TAG = "AudioRecord";
  /**
   * Static so that cleanRecording can find the file without an instance; the path is the external
   * storage directory followed by "/audiorecord.3gp".
   */
  private static String mFileName = null;
   
  private Boolean m_recordedOnce = false;
  
  public AudioRecord()
  {
    // Each new instance resets the shared static path, so the path follows the current external
    // storage directory.
    mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
    mFileName += "/audiorecord.3gp";
  }
  
  private static String getFileName() 
  {
	// Lazily builds the same path as the constructor, for static callers that run before any
	// activity exists.
	if (mFileName == null) 
	{
	  mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
	  mFileName += "/audiorecord.3gp";
	}
	    
	return mFileName;
  }
  
  public static void cleanRecording() 
  {
	// File.delete returns false when the file is missing, and the result is ignored, so calling
	// this with no recording present does nothing.
	File f = new File(getFileName());
	f.delete();	
  }
  
  private void onRecord(boolean start) 
  {
    if (start) {
        startRecording();
    } else {
        stopRecording();
    }
  }
  
  private void onPlay(boolean start) 
  {
    if (start) {
        startPlaying();
    } else {
        stopPlaying();
    }
  }
  
  private void onSave()
  {
	  // The upload request receives only the local file path, under the key "file".
	  final Hashtable arguments = new Hashtable();
	    
	  arguments.put("file", mFileName);
	  
	  SettingsManager sm = SettingsManager.getInstance(getApplicationContext());
	   
	  // A no-argument Handler binds to the calling thread's looper; onSave runs from a click, so
	  // that is the UI thread.
	  sm.getBackgroundThread().setUiHandler( new Handler() );    
	  // The dialog is indeterminate, and the field stays non-null until a callback dismisses it,
	  // so the callbacks can tell whether the request is still pending.
	  m_networkDialog = ProgressDialog.show(AudioRecord.this, "", 
			  getString(R.string.network_wait_dialog_text), true);
	  
	  // This operation uploads the recorded audio file
	  sm.getBackgroundThread().RequestBackgroundOperation( false, BackgroundThread.BackgroundOperationRequestSavePG, arguments, UploadSuccessCallback(), UploadFailureCallback(), getApplicationContext() );
  }
  
  private Runnable UploadSuccessCallback()
  {
	  return new Runnable() {
		public void run() {
			try {
				// Only the first run after a save finds the dialog set, so the UI is reset once
				// and later runs do nothing.
				if (m_networkDialog != null) {
					m_networkDialog.dismiss();
					m_networkDialog = null;
					m_saveButton.setImageResource(R.drawable.btn_img_save);
					m_status.setText(R.string.audio_record_status_idle);
					m_hint.setText(R.string.audio_record_hint_idle);
			    }
			} catch (Exception ex) {
				DiagnosticsLog.addMessage( "Exception in UpdateSuccessCallback: " + ex.getMessage(), LOG_TAG, android.util.Log.ERROR);
			}
		}
	 };
  }
  
  private Runnable UploadFailureCallback()
  {
	  return new Runnable() {
		public void run() {
			try {
				if (m_networkDialog != null) {
					m_networkDialog.dismiss();
					m_networkDialog = null;
		        }
		        
		    	// Unlike the success path, the idle UI is restored even if the dialog was already
		    	// gone, so a failure always leaves the screen idle.
		    	m_saveButton.setImageResource(R.drawable.btn_img_save);
				m_status.setText(R.string.audio_record_status_idle);
				m_hint.setText(R.string.audio_record_hint_idle);
				
				// Get the error message
			    SettingsManager sm = SettingsManager.getInstance(getApplicationContext()); 
			    // The error text comes from the SettingsManager, where the failed operation is
			    // expected to have left it.
			    showErrorDialog(sm.getLastError());	
				
				DiagnosticsLog.addMessage( "PG upload failed", LOG_TAG, android.util.Log.ERROR);
			} catch(Exception ex) {
				DiagnosticsLog.addMessage( "Exception in UpdateFailureCallback: " + ex.getMessage(), LOG_TAG, android.util.Log.ERROR);			
			}
	  	
		}
	 };
  }
  
  /**
   * Cancelable one-button dialog; OK only cancels it, and nothing else happens after the error is
   * shown.
   */
  private void showErrorDialog( String message )
  {
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
	  builder.setMessage(message);
	  builder.setCancelable(true);
	  builder.setPositiveButton(getString(R.string.OK),
	          new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	           dialog.cancel();
	      }
	  });
	  
	  AlertDialog alert = builder.create();
	  alert.show();
  }
  
  private void onPlaySaved()
  {
	  String url = m_settingsManager.getPersonalizedGreetingUrl();
	  
	  // If no URL present, don't proceed
	  if ( url == null || url == "" ) return;
	  
	  // The stored download URL is rewritten to name a WAV resource. For example,
	  // ".../GetFSFile.ashx?id=5" becomes ".../audio.wav?id=5&stream=1", so the appended flag
	  // relies on the URL already having a query string.
	  url = url.replace("GetFSFile.ashx", "audio.wav");

	  // Add streaming mode flag
	  url += "&stream=1";

      // Open the URL with a VIEW intent
	  Uri uri = Uri.parse( url );
	  // ACTION_VIEW lets the system choose which installed app opens the stream.
	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity( browserIntent );
  }
  
  /**
   * Posts one raw chunk of the recording. Any completed request returns true, whatever its status
   * code; only a ClientProtocolException or IOException returns false.
   */
  private Boolean SendQuery( byte [] chunk, int chunkNo, int nChunks, Boolean lastChunk )
  {
	 	SettingsManager sm = SettingsManager.getInstance( getApplicationContext() );
		HttpClient httpclient = new DefaultHttpClient();
		String uriQuery = getString(R.string.pg_upload_uri);
		
		uriQuery += "?Base64=false";
		
		// For chunk 3 of 3, the query ends
		// "?Base64=false&UserPlatform=p&UserId=u&ChunkNumber=3&NumberOfChunks=3", while earlier
		// chunks leave off the last parameter.
		uriQuery += "&UserPlatform=" + new Integer( sm.getUserPlatform() ).toString();
		uriQuery += "&UserId=" + new Integer( sm.getUserId() ).toString();
		uriQuery += "&ChunkNumber=" + new Integer( chunkNo ).toString();
		
		// The chunk count is sent only with the last chunk
		if ( lastChunk ) uriQuery += "&NumberOfChunks=" + new Integer( nChunks ).toString();
		
		// The chunk bytes go unencoded as the request body, which matches Base64=false.
		ByteArrayEntity bae = new ByteArrayEntity( chunk );
		bae.setContentType( "application/octet-stream" );
		
		HttpResponse response;
		try 
		{
			HttpPost httppost = new HttpPost( uriQuery );
			httppost.setEntity( bae );
			response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
	        statusLine.getStatusCode();
		} catch (ClientProtocolException e) {
				e.getMessage();
	    	return false;
		} catch (IOException e) {
				e.getMessage();
	    	return false;
		} 

	    return true;
	}
  
  private void startPlaying() 
  {
	// Don't play while recording or already playing
    if (( mRecorder != null ) || ( mPlayer != null)) return;
	    
    // Playback that finishes on its own goes through stopPlaying, which releases the player and
    // returns the UI to idle.
    mPlayer = new MediaPlayer();
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        stopPlaying();
      }
    });

    try {
    	
      // The file is opened read-only and its descriptor is passed to the player, so m_file must
      // stay open until stopPlaying or onPause closes it.
      m_file = new RandomAccessFile(mFileName, "r");
      mPlayer.setDataSource(m_file.getFD());
      mPlayer.prepare();
      mPlayer.start();
    } catch (IOException e) {
      Log.e(LOG_TAG, "prepare() failed");
      // On failure the player and file are both cleared before returning, which keeps the state
      // idle and skips setButtons, so the UI is left unchanged.
      mPlayer.release();
      mPlayer = null;
      
  	  try {
		if ( m_file != null ) m_file.close();
  	  } catch (IOException e2) {
  	  }
	  
  	  m_file = null;
  	  
  	  return;
    }
    
    setButtons(); 
  }
  
  private void stopPlaying() 
  {
    if ( mPlayer != null ) 
    {
    	// Does nothing when idle, so the stop button and onPause can call it without checking the
    	// state.
    	mPlayer.release();
    	mPlayer = null;
	  try {
		if ( m_file != null ) m_file.close();
	  } catch (IOException e2) {
	  }
	  m_file = null;
	  
	  setButtons();
    }
  }
  
  private void startRecording() 
  {
    // Don't start an existing recording; don't start recording if already playing
    if (( mRecorder != null ) || ( mPlayer != null)) return;

    // MediaRecorder requires the audio source before the output format, and the output format
    // before the encoder.
    mRecorder = new MediaRecorder();
    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    try {
    	// Delete any existing audio recording
    	File f = new File(mFileName);
    	// RandomAccessFile in "rw" mode does not truncate, so without the delete a shorter new
    	// take would leave bytes from an older, longer one at the end of the file.
    	f.delete();
    	
    	// Access the file for later use
      m_file = new RandomAccessFile(mFileName, "rw");
    } catch (FileNotFoundException e3) {
      Log.e(LOG_TAG, "recording file failed to open: " + e3.getMessage());
      mRecorder.release();
      mRecorder = null;
      return;
    }
    
    try {
    	
    	  if ( m_file != null ) {
            // The recorder writes through the open descriptor, so m_file must stay open until the
            // recorder is stopped and released.
            mRecorder.setOutputFile(m_file.getFD());
	      mRecorder.prepare();
	      mRecorder.start();
    	  }
    } catch (IOException e) {
      Log.e(LOG_TAG, "prepare() failed");
      mRecorder.release();
      mRecorder = null;

  	  try {
		if ( m_file != null ) m_file.close();
  	  } catch (IOException e2) {
  	  }
	  m_file = null;

	  return;
    }

    m_recordedOnce = true;
    
    setButtons(); 
  }

  private void stopRecording() 
  {
    if (mRecorder != null) 
    {
      // stop finalizes the recorded file before release frees the recorder. It throws when no
      // audio has arrived yet, and the file then holds no valid recording.
      try {
        mRecorder.stop();
      } catch (RuntimeException e) {
        cleanRecording();
      }
      // The file is closed only after the recorder is released, so the recorder never writes to a
      // closed descriptor.
      mRecorder.release();
      mRecorder = null;
	  try {
		if ( m_file != null ) m_file.close();
	  } catch (IOException e2) {
	  }
	  m_file = null;
	  
	  setButtons();
    }
  }
  
  /**
   * Update the status text, hint and button images for the current
   * recording/playing state.
   */
  private void setButtons()
  {
	  // Only one of mRecorder and mPlayer can be set, so at most one of the two branches below
	  // writes the status and hint.
	  if ( mRecorder != null ) {
		  m_status.setText(R.string.audio_record_status_recording);
		  m_hint.setText(R.string.audio_record_hint_recording);
		  m_recordButton.setImageResource(R.drawable.btn_img_recording);
	  } else {
		  m_recordButton.setImageResource(R.drawable.btn_img_record);		  
	  }
	  
	  if ( mPlayer != null ) {
		  m_status.setText(R.string.audio_record_status_playing);
		  m_hint.setText(R.string.audio_record_hint_playing);
		  m_playButton.setImageResource(R.drawable.btn_img_playing);
	  } else {
		  m_playButton.setImageResource(R.drawable.btn_img_play);		  
	  }
	  
	  // The idle texts are written only when both are null, which also covers the case where a
	  // save or an error has left other text on screen.
	  if (( mPlayer == null ) && ( mRecorder == null )) {
		  m_status.setText(R.string.audio_record_status_idle);
		  m_hint.setText(R.string.audio_record_hint_idle); 
	  }
  }

  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);

    applicationMenu = new ApplicationMenu(this); 
    
    // This sets the layout before any findViewById call below, so the views it looks up exist.
    StyleInterface.activitySetup(this, R.layout.audio_record, R.id.home_pg_audio_recording, R.id.pg_recording_title);
    
    DiagnosticsLog.addMessage( "Audio Record activity created.", LOG_TAG, android.util.Log.INFO);

    m_settingsManager = SettingsManager.getInstance(getApplicationContext());
    // Created here, but none of the shown code asks it for focus.
    m_audioFocusHelper = new AudioFocusHelper(getApplicationContext());
    
    StyleInterface styleInterface = m_settingsManager.getStyleInterface();
    
    m_status = (TextView)findViewById(R.id.status);
    styleInterface.applyThemeToView(m_status, StyleInterface.medium_print_plain);
    
    m_hint = (TextView)findViewById(R.id.hint);
    styleInterface.applyThemeToView(m_hint, StyleInterface.medium_print_italic);

    m_recordButton = (ImageButton)findViewById(R.id.record_button);
    m_recordButton.setImageResource(R.drawable.btn_img_record);
    m_recordButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onRecord(true);
      }
    });
    
    m_playButton =  (ImageButton)findViewById(R.id.play_button);
    m_playButton.setImageResource(R.drawable.btn_img_play);
    m_playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onPlay(true);
      }
    });

    m_stopButton = (ImageButton)findViewById(R.id.stop_button);
    m_stopButton.setImageResource(R.drawable.btn_img_stop);
    m_stopButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Both calls do nothing when their object is null, so one button stops whichever of
        // playback or recording is active.
        onPlay(false);
        onRecord(false);
      }
    });
    
    m_saveButton = (ImageButton)findViewById(R.id.save_button);
    m_saveButton.setImageResource(R.drawable.btn_img_save);
    m_saveButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
          // A running recording is stopped first, so the upload reads a finished file.
          onRecord(false);
          m_saveButton.setImageResource(R.drawable.btn_img_saving);
		  m_status.setText(R.string.audio_record_status_saving);
		  m_hint.setText(R.string.audio_record_hint_saving);
    	    
          onSave();
      }
    });

    m_playSavedButton = (Button)findViewById(R.id.play_saved);
    styleInterface.applyThemeToView(m_playSavedButton, StyleInterface.colored_text);
    m_playSavedButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onPlaySaved();
      }
    });
    
    View view = findViewById(R.id.separation_bar);
    styleInterface.applyThemeToView(view, StyleInterface.separator);
    
    setButtons();
    
    // Also runs from onResume, so the saved-greeting controls and button states are refreshed
    // whenever the activity returns to the front.
    populateScreen();
  }
  
  @Override
  public void onPause() 
  {
    super.onPause();
    
    // If the activity has been paused for any reason, kill the existing recording
    if (mRecorder != null) 
    {
      // The recorder is released without calling stop, and no setButtons call follows, because
      // onResume refreshes the UI through populateScreen.
      mRecorder.release();
      mRecorder = null;
      try {
				// No null check is needed here, because m_file is always open while mRecorder or
				// mPlayer is set.
				m_file.close();
		} catch (IOException e) {
		}
	  m_file = null;
    }

    if (mPlayer != null) 
    {
      mPlayer.release();
      mPlayer = null;
      try {
				m_file.close();
		} catch (IOException e) {
		}
	  m_file = null;
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    
    // This refreshes the UI after onPause has cleared the recorder and player.
    populateScreen();
  }
  
  private void populateScreen()
  {
	  ImageView play = (ImageView)findViewById(R.id.icon);
	  
	  // The URL is read twice and compared with != against "", which tests object identity, not
	  // string content.
	  if ( ( m_settingsManager.getPersonalizedGreetingUrl() != null ) && ( m_settingsManager.getPersonalizedGreetingUrl() != "" ) )
	  {
		  m_playSavedButton.setVisibility( View.VISIBLE );
		  play.setVisibility( View.VISIBLE );  
	  }
	  else
	  {
		  m_playSavedButton.setVisibility( View.GONE );
		  play.setVisibility( View.GONE );  
	  }
	  
	  // The play-saved button is always hidden
	  m_playSavedButton.setVisibility( View.GONE );
	  play.setVisibility( View.GONE );  
	  
	  // The button images and the status text are recomputed from the current recorder and player
	  // state.
	  setButtons();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Allow super to be called 
    super.onCreateOptionsMenu(menu);
    
    // Add application defined menu items to the menu selected by the soft key
    return this.applicationMenu.onCreateOptionsMenu(menu);
  }  

  @Override 
  public boolean onMenuItemSelected(int featureId, MenuItem itemSelected)
  {
    // The shared application menu gets the first chance at the item, and the superclass sees it
    // only when the shared menu returns false.
    boolean handled = this.applicationMenu.onMenuItemSelected(featureId, itemSelected);
    
    if (!handled)
    {
      handled = super.onMenuItemSelected(featureId, itemSelected);
    }
    
    return handled;
  }
  
  /**
   * AudioFocusHelper requests and abandons audio focus and reacts to focus changes.
   */
  private class AudioFocusHelper
      implements AudioManager.OnAudioFocusChangeListener {
      AudioManager mAudioManager;
      
      public AudioFocusHelper(Context ctx) {
          mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
      }

  	   /**
  	  * Request audio focus; returns true if it was granted.
  	  */
  	 public boolean requestFocus() {
  		// Asks for lasting focus on the music stream, and returns true only when the request is
  		// granted at once.
  		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
  		             AudioManager.STREAM_MUSIC,
  		             AudioManager.AUDIOFOCUS_GAIN);
  	 }

  	 /** Release audio focus; returns true if the request succeeded. */
  	public boolean abandonFocus() {
  		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
  	 }

  	 @Override
  	 public void onAudioFocusChange(int focusChange) 
  	 {
  		switch ( focusChange )
  		{
  		// While another app may duck, playback continues at a tenth of full volume instead of
  		// stopping.
  		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
  	   		// Lower the volume while ducking.       
  			if (mPlayer.isPlaying()) mPlayer.setVolume(0.1f, 0.1f);
  			break;
  		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
  			// Both transient and lasting focus loss call the activity's own onStop.
  			onStop();
  			break;
  		case AudioManager.AUDIOFOCUS_LOSS:
  			onStop();
  			break;
  		default:
  			break;
  		}
	 }
  }
}
