/*
 * Shows a dialog with a seek bar and five transport buttons that plays one recording from a URI
 * through a MediaPlayer. The constructor builds and shows the dialog and starts the polling timer,
 * then creates the player and starts asynchronous preparation. The prepared listener sets the seek
 * bar range and, if Play was pressed before preparation finished, starts playback. While the
 * player is started the timer copies its position to the seek bar every half second, except while
 * the user drags the thumb. playerState tracks the MediaPlayer lifecycle and decides which player
 * calls are made; dismissing the dialog stops and releases the player and cancels the timer.
 */
package com.prilerex.conference.android.fc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prilerex.conference.common.fc.DeviceInfo;

import java.io.IOException;

public class PlaybackDialog {

	/**
	 * bPrepared is true from onPrepared until the next stop or completion. bPlay holds a Play
	 * press made while the player was not prepared, so that onPrepared can start playback.
	 */
	private Boolean bPrepared = false, bPlay = false;
	/**
	 * mediaLengthMillis stays 0 until onPrepared reads the duration, so before that every seek
	 * clamps to 0. mediaPositionMillis caches the last position read while started, and is
	 * returned unchanged while paused or stopped.
	 */
	private int mediaLengthMillis = 0, mediaPositionMillis = 0;
	/**
	 * Set while the user drags the seek bar thumb; updateProgressBar leaves the bar alone while it
	 * is true.
	 */
	Boolean bSettingProgressManually = false;
	/**
	 * Ticks still to skip after a drag ends. With the value 3, the first tick lowers it to 2 and
	 * the second to 1, and neither updates the bar. The third tick lowers it to 0 and updates the
	 * bar, about 1.5 s after the seek.
	 */
	private int timerIgnoreTicks = 0;
	private CountDownTimer timer = null;
	private AlertDialog dlg;
	private SeekBar pb;
	private MediaPlayer mp;
	/**
	 * The code branches only on PREPARING, PREPARED, STARTED and PAUSED. The other states are only
	 * recorded.
	 */
	private final int PLAYER_STATE_NULL = 0, PLAYER_STATE_IDLE = 1, PLAYER_STATE_INITIALIZED = 2,
			PLAYER_STATE_PREPARING = 3, PLAYER_STATE_PREPARED = 4, PLAYER_STATE_STARTED = 5,
			PLAYER_STATE_STOPPED = 6, PLAYER_STATE_PAUSED = 7, PLAYER_STATE_COMPLETED = 8,
			PLAYER_STATE_ERROR = 9, PLAYER_STATE_END = 10;
	private int playerState = PLAYER_STATE_NULL;
	private final int MILLIS_PER_HOUR = 60 * 60 * 1000;

	/* Scale factor applied to reported positions on older API levels */
	private final float MEDIA_PLAYER_ACCURACY_COMPENSATION = 2.1f;
	/**
	 * getCurrentPosition multiplies every position read from the player by this value. On API
	 * level 8 or lower a raw 10000 ms becomes 21000 ms; on later levels it stays 10000 ms.
	 */
	private float mediaPlayerAccuracyCompensation = 1.0f;

	/**
	 * Each button id indexes both buttonDrawables and transportButtons. The state (0 or 1) is the
	 * second index into buttonDrawables.
	 */
	private final int N_TRANSPORT_BUTTONS = 5, BUTTON_STATE_NORMAL = 0, BUTTON_STATE_ENABLED = 1, BUTTON_ID_REWIND = 0, BUTTON_ID_FASTFORWARD = 1, BUTTON_ID_PLAY = 2, BUTTON_ID_STOP = 3,
			BUTTON_ID_PAUSE = 4;

	private Context context;
	private String recordingURI;
	private int[][] buttonDrawables;
	private int[] transportButtons;
	private AudioFocusHelper audioFocusHelper;

	public PlaybackDialog (Context context, String recordingURI) {
		this.context = context;
		this.recordingURI = recordingURI;

		buttonDrawables = new int[N_TRANSPORT_BUTTONS][2];

		buttonDrawables[BUTTON_ID_REWIND][BUTTON_STATE_NORMAL] = R.drawable.btn_rewind;
		buttonDrawables[BUTTON_ID_REWIND][BUTTON_STATE_ENABLED] = R.drawable.btn_rewind_enabled;

		buttonDrawables[BUTTON_ID_FASTFORWARD][BUTTON_STATE_NORMAL] = R.drawable.btn_fast_forward;
		buttonDrawables[BUTTON_ID_FASTFORWARD][BUTTON_STATE_ENABLED] = R.drawable.btn_fast_forward_enabled;

		buttonDrawables[BUTTON_ID_PLAY][BUTTON_STATE_NORMAL] = R.drawable.btn_play;
		buttonDrawables[BUTTON_ID_PLAY][BUTTON_STATE_ENABLED] = R.drawable.btn_play_enabled;

		buttonDrawables[BUTTON_ID_STOP][BUTTON_STATE_NORMAL] = R.drawable.btn_stop;
		buttonDrawables[BUTTON_ID_STOP][BUTTON_STATE_ENABLED] = R.drawable.btn_stop_enabled;

		buttonDrawables[BUTTON_ID_PAUSE][BUTTON_STATE_NORMAL] = R.drawable.btn_pause;
		buttonDrawables[BUTTON_ID_PAUSE][BUTTON_STATE_ENABLED] = R.drawable.btn_pause_enabled;

		transportButtons = new int[N_TRANSPORT_BUTTONS];

		transportButtons[BUTTON_ID_REWIND] = R.id.playback_dialog_rewind;
		transportButtons[BUTTON_ID_FASTFORWARD] = R.id.playback_dialog_fast_forward;
		transportButtons[BUTTON_ID_PLAY] = R.id.playback_dialog_play;
		transportButtons[BUTTON_ID_STOP] = R.id.playback_dialog_stop;
		transportButtons[BUTTON_ID_PAUSE] = R.id.playback_dialog_pause;

		/* Notes:
		 * 
		 *  Positions reported by the media player are scaled on API level 8 and below.
		 *  API version 9 is GingerBread, which is v2.3
		 */
		mediaPlayerAccuracyCompensation = DeviceInfo.GetInstance().getAPILevel() <= 8 ? MEDIA_PLAYER_ACCURACY_COMPENSATION : 1.0f;
		audioFocusHelper = new AudioFocusHelper(context);
		// The dialog must exist before the player is built: initPlayer's error path writes the
		// error into the dialog title, and onPrepared updates the buttons through dlg.
		showDialog();
		initPlayer();
	}

	/**
	 * Replaces the dialog title text with the message; dlg must already have been created.
	 */
	private void showMessage(String s) {
		TextView tv = (TextView) dlg.findViewById(R.id.playback_dialog_title);
		tv.setText(s);
	}

	private void showDialog () {
		StyleInterface styleInterface = SettingsManager.getInstance(context).getStyleInterface();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.playback_dialog, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.playback_dialog_title);
		tvTitle.setText(context.getString(R.string.recording_playback));

		ImageView ivCloseDialog = (ImageView) layout.findViewById(R.id.dialog_close_button);
		// The close icon is looked up by name in the current style, so it follows the active
		// theme.
		ivCloseDialog.setImageDrawable(layout.getResources().getDrawable(styleInterface.getDrawableByName("closedialog_smart", context)));
		ivCloseDialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismissDialog();
			}
		});

		// The seek bar is kept in a field because initProgressBar and updateProgressBar use it
		// long after this method returns.
		pb = (SeekBar) layout.findViewById(R.id.playback_dialog_progress_bar);
		ImageView btnRewind = (ImageView) layout.findViewById(R.id.playback_dialog_rewind);
		OnClickListener rewindListener = new OnClickListener() {
			public void onClick(View v) {
				skipBackward();
			}
		};
		btnRewind.setOnClickListener(rewindListener);

		ImageView btnFastForward = (ImageView) layout.findViewById(R.id.playback_dialog_fast_forward);
		OnClickListener fastForwardListener = new OnClickListener() {
			public void onClick(View v) {
				skipForward();
			}
		};
		btnFastForward.setOnClickListener(fastForwardListener);

		ImageView btnPlay = (ImageView) layout.findViewById(R.id.playback_dialog_play);
		OnClickListener playListener = new OnClickListener() {
			public void onClick(View v) {
				startPlayback();
			}
		};
		btnPlay.setOnClickListener(playListener);

		ImageView btnStop = (ImageView) layout.findViewById(R.id.playback_dialog_stop);
		OnClickListener stopListener = new OnClickListener() {
			public void onClick(View v) {
				stopPlayback();
			}
		};
		btnStop.setOnClickListener(stopListener);

		ImageView btnPause = (ImageView) layout.findViewById(R.id.playback_dialog_pause);
		OnClickListener pauseListener = new OnClickListener() {
			public void onClick(View v) {
				pausePlayback();
			}
		};
		btnPause.setOnClickListener(pauseListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);

		dlg = builder.create();

		// Every dismissal of the dialog runs this listener, not only the close button. Playback is
		// stopped before release because stop needs a live player. Here mp keeps its reference and
		// only playerState marks it as END.
		OnDismissListener dismiss = new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				stopPlayback();
				audioFocusHelper.abandonFocus();
				if (mp != null) {
					mp.release();
					playerState = PLAYER_STATE_END;
				}
				killTimer();
			}

		};
		dlg.setOnDismissListener(dismiss);

		dlg.show();
		// The timer runs for the dialog's whole life. Its ticks do nothing unless the player is
		// STARTED.
		initTimer();
	}

	private void dismissDialog () {
		dlg.dismiss();
	}

	/**
	 * At most one button is highlighted at a time: the given button gets the given state and every
	 * other button is reset to normal. Passing BUTTON_STATE_NORMAL therefore clears all
	 * highlights. An out-of-range id or state changes nothing.
	 */
	private void setTransportButton (int buttonid, int state) {
		if (buttonid < 0 || buttonid >= N_TRANSPORT_BUTTONS || state < 0 || state > 1)
			return;

		for (int id = 0; id < N_TRANSPORT_BUTTONS; id++) {
			ImageView btn = (ImageView) dlg.findViewById(transportButtons[id]);
			if (id == buttonid) {
				btn.setImageResource(buttonDrawables[id][state]);
			} else {
				btn.setImageResource(buttonDrawables[id][BUTTON_STATE_NORMAL]);
			}
		}
	}

	/**
	 * The null check stops a second timer from being started. onFinish restarts the timer, so
	 * polling continues beyond four hours.
	 */
	private void initTimer () {
		if (timer == null) {

			// ticks every 500 ms for up to 4 hours
			timer = new CountDownTimer(4 * MILLIS_PER_HOUR, 500) {

				public void onTick (long millisUntilFinished) {
					if (playerState == PLAYER_STATE_STARTED)
					{
						// after a seek from the seekbar, skip a few ticks
						// before using the current position to update the
						// seekbar.
						if (timerIgnoreTicks > 0) {
							timerIgnoreTicks--;
						}
						if (timerIgnoreTicks <= 0) {
							updateProgressBar();
						}
					}
				}

				public void onFinish() {
					/* restart the timer once it runs out */
					timer = null;
					initTimer();
				}
			}.start();
		}
	}

	/**
	 * The field is left non-null, so initTimer will not start a new timer after a cancel.
	 */
	private void killTimer () {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Runs on every onPrepared, so the bar's maximum follows the current duration and the listener
	 * is replaced each time.
	 */
	private void initProgressBar () {
		pb.setMax(mediaLengthMillis);
		pb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Only changes made by the user are stored here, so updateProgressBar's own
			// setProgress calls never change the seek target.
			private int newvalue = 0;

			/*
			 * The user is dragging the thumb; don't update it
			 * programmatically during this time.
			 */
			public void onStartTrackingTouch(SeekBar seekBar) {
				bSettingProgressManually = true;
			}

			/**
			 * Dragging is done. Seek and let the timer update as normal.
			 */
			public void onStopTrackingTouch(SeekBar seekBar) {
				bSettingProgressManually = false;
				timerIgnoreTicks = 3;
				seekTo(newvalue);

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					newvalue = progress;
				}
			}
		});
	}

	private void updateProgressBar () {
		if (!bSettingProgressManually) {
			pb.setProgress(getCurrentPosition());
		}
	}

	private void releasePlayer () {
		if (mp != null) {
			mp.release();
			mp = null;
			playerState = PLAYER_STATE_END;
		}
	}

	private void initPlayer () {
		mp = new MediaPlayer();
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError (MediaPlayer mp, int what, int extra) {
				// An error while preparing is handled here, as a rebuilt player would only be prepared
				// again. Any other error returns false, which lets MediaPlayer go on to call the
				// completion listener, which rebuilds the player.
				boolean handled = playerState == PLAYER_STATE_PREPARING;
				playerState = PLAYER_STATE_ERROR;
				return handled;
			}
		});
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion (MediaPlayer mp) {
				// After completion the player is released and replaced by a freshly prepared one,
				// so Play works again. Passing STOP with NORMAL clears every button highlight.
				bPrepared = false;
				playerState = PLAYER_STATE_COMPLETED;
				setTransportButton(BUTTON_ID_STOP, BUTTON_STATE_NORMAL);
				releasePlayer();
				initPlayer();
			}
		});
		mp.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared (MediaPlayer mp) {
				bPrepared = true;
				playerState = PLAYER_STATE_PREPARED;
				// This duration sets the seek bar maximum, the skip amount and the clamp range in
				// seekTo.
				mediaLengthMillis = mp.getDuration();
				initProgressBar();
				if (bPlay) {
					if (audioFocusHelper.requestFocus()) {
						mp.start();
						playerState = PLAYER_STATE_STARTED;
						setTransportButton(BUTTON_ID_PLAY, BUTTON_STATE_ENABLED);
					}
				}
				/* the pending play request is consumed either way */
				bPlay = false;
			}
		});
		try {
			mp.setDataSource(recordingURI);
			playerState = PLAYER_STATE_INITIALIZED;
			// Preparation is asynchronous: onPrepared or onError is called later, not before this
			// call returns.
			prepareMedia();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			showMessage(String.format(context.getString(R.string.playback_error)));
		} catch (IOException e) {
			showMessage(String.format(context.getString(R.string.playback_error)));
		}
	}

	/**
	 * prepareAsync is accepted only from the INITIALIZED or STOPPED state. In any other state, for
	 * example a second Play press while PREPARING, the IllegalStateException is swallowed and
	 * playerState does not change.
	 */
	private void prepareMedia () {
		try {
			mp.prepareAsync();
			playerState = PLAYER_STATE_PREPARING;
		} catch (IllegalStateException e) {
			// do nothing
		}
	}

	/**
	 * If the player is not prepared, the press is recorded in bPlay and preparation is started,
	 * and onPrepared then starts playback. If it is prepared, playback starts at once, but only
	 * when audio focus is granted; if focus is refused, nothing changes.
	 */
	private void startPlayback() {
		if (!mp.isPlaying())
		{
			if (!bPrepared) {
				bPlay = true;
				prepareMedia();
			}
			else if (audioFocusHelper.requestFocus()) {
				mp.start();
				playerState = PLAYER_STATE_STARTED;
				mediaPositionMillis = 0;
				setTransportButton(BUTTON_ID_PLAY, BUTTON_STATE_ENABLED);
			}
		}
	}

	/**
	 * Works as a toggle: from STARTED it pauses, and from PAUSED it resumes through startPlayback.
	 * bPrepared is still true when paused, so startPlayback resumes directly. Other states are
	 * ignored.
	 */
	private void pausePlayback() {
		if (playerState == PLAYER_STATE_STARTED || playerState == PLAYER_STATE_PAUSED) {
			if (playerState == PLAYER_STATE_STARTED) {
				mp.pause();
				playerState = PLAYER_STATE_PAUSED;
				setTransportButton(BUTTON_ID_PAUSE, BUTTON_STATE_ENABLED);
			} else {
				startPlayback();
			}
		}
	}

	private void stopPlayback () {
		// The Stop button is highlighted even when nothing was playing. The player itself is
		// stopped only from STARTED, and must then be prepared again before it can play.
		setTransportButton(BUTTON_ID_STOP, BUTTON_STATE_ENABLED);
		if (playerState == PLAYER_STATE_STARTED) {
			mp.stop();
			playerState = PLAYER_STATE_STOPPED;
			// Clearing bPrepared makes the next Play go through prepareMedia, which is valid from
			// STOPPED.
			bPrepared = false;
		}
	}

	/**
	 * The skip is a quarter of the length: 120000 ms gives 30000 ms. An unknown length (zero or
	 * negative) gives 0, so skipping does not move the position.
	 */
	private int getSkipAmount () {
		return mediaLengthMillis <= 0 ? 0 : mediaLengthMillis / 4;
	}

	/**
	 * Clamps to 0..mediaLengthMillis. At 100000 of 120000 ms, a fast forward of 30000 lands on
	 * 120000, not 130000. Does nothing unless the player is prepared, started or paused.
	 */
	private void seekTo (int newPosMillis) {
		if (newPosMillis < 0)
			newPosMillis = 0;
		else if (newPosMillis > mediaLengthMillis)
			newPosMillis = mediaLengthMillis;
		if (playerState == PLAYER_STATE_PREPARED || playerState == PLAYER_STATE_STARTED || playerState == PLAYER_STATE_PAUSED)
			mp.seekTo(newPosMillis);
	}

	private void skipForward () {
		seekTo(getCurrentPosition() + getSkipAmount());
	}

	private void skipBackward () {
		seekTo(getCurrentPosition() - getSkipAmount());
	}

	/** Returns player position in ms */
	private int getCurrentPosition () {
		if (mp == null) { return 0; }
		if (playerState == PLAYER_STATE_STARTED) {
			mediaPositionMillis = (int) ((float) mp.getCurrentPosition() * mediaPlayerAccuracyCompensation);
		}
		return mediaPositionMillis;
	}

	/**
	 * Requests focus on the music stream before each start, and gives it up when the dialog is
	 * dismissed. Focus changes adjust the volume, or stop or pause playback. The same instance is
	 * passed as the listener in both calls, which ties the abandon to the earlier request.
	 */
	private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		AudioManager mAudioManager;

		public AudioFocusHelper (Context ctx) {
			mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		}

		/**
		 * try to request audio focus. Call on user attempt play, etc.
		 * 
		 * @return if we successfully obtained audio focus
		 */
		public boolean requestFocus () {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(
					this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		/**
		 * abandon audio focus.
		 * 
		 * @return if we successfully relinquished focus
		 */
		public boolean abandonFocus () {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
		}

		/**
		 * Permanent loss stops the player, so it needs preparing again before it can play.
		 * Transient loss pauses only a started player. Ducking lowers the volume to 0.1, and
		 * regaining focus restores it to 1.0.
		 */
		public void onAudioFocusChange (int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// back to full volume after ducking
				mp.setVolume(1.0f, 1.0f);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// we've lost the audio focus.
				stopPlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// we lost the focus momentarily, so pause if playing.
				if (playerState == PLAYER_STATE_STARTED) pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// we're ok to "duck", meaning keep playing but at low vol.
				if (mp.isPlaying()) {
					mp.setVolume(0.1f, 0.1f);
				}
				break;
			}
		}
	}
}
