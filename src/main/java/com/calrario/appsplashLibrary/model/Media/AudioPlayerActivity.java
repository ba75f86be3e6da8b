/*
 * Audio player screen. onCreate builds a MediaPlayer on the URL extra and starts preparing it in
 * the background. onPrepared starts playback and only then wires up the MediaController. The
 * activity itself acts as the controller's MediaPlayerControl, and every control call goes
 * straight to the one MediaPlayer. onDestroy hides the controls and releases the player.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.TextView;

import com.calrario.appsplashLibrary.R;

/**
 * Streams the audio file of the "mediaItemFileName" extra (a URL) and shows the "mediaItemTitle"
 * extra. Playback starts as soon as the stream is prepared; a MediaController anchored to the
 * screen holds the play/pause button and shows again on every touch.
 */
public class AudioPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaController.MediaPlayerControl {

	private static final String TAG = "AudioPlayerActivity";

	/**
	 * Created in onCreate and released in onDestroy; every MediaPlayerControl method below relies
	 * on it existing in between.
	 */
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayerview);

		TextView title = (TextView) findViewById(R.id.now_playing_text);
		title.setText(getIntent().getStringExtra("mediaItemTitle"));

		mediaController = new MediaController(this);
		mediaPlayer = new MediaPlayer();
		// The listener is set before prepareAsync is called, so the prepared callback cannot be
		// missed.
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra("mediaItemFileName"));
			//Buffers the stream off the UI thread, onPrepared starts the playback
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad or null URL is only logged. The player is then never prepared, so playback and
			// the controls never appear.
			Log.v(TAG, "Exception: " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
		// The controller is given its control before show, so its buttons and progress bar have a
		// player to query.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(findViewById(R.id.main_audio_view));
		mediaController.setEnabled(true);
		mediaController.show();
	}

	//Shows the controls again (they hide after a few seconds); before onPrepared this does nothing
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mediaController.show();
		// Returning false leaves the touch unconsumed, while still showing the controls.
		return false;
	}

	@Override
	protected void onDestroy() {
		mediaController.hide();
		// The player is released after the controls are hidden. After release it must not be
		// called again, and nothing below is reached once the activity is destroyed.
		mediaPlayer.release();
		super.onDestroy();
	}

	//MediaPlayerControl: what the MediaController's buttons and progress bar work on

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	//The buffered part of the stream is not shown
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		// Returning true for pause and both seek directions makes the controller show and enable
		// all of those buttons.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}
}
