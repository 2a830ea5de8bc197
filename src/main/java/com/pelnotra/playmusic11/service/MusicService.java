package com.pelnotra.playmusic11.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.pelnotra.playmusic11.R;
import com.pelnotra.playmusic11.activities.MainActivity;
import com.pelnotra.playmusic11.handlers.CursorHandler;
import com.pelnotra.playmusic11.handlers.PreferenceHandler;
import com.pelnotra.playmusic11.models.Song;
import com.pelnotra.playmusic11.receiver.HeadPhonesReceiver;
import com.pelnotra.playmusic11.receiver.MusicWidgetProvider;
import com.pelnotra.playmusic11.receiver.SleepTimer;
import com.pelnotra.playmusic11.utils.Constants;
import com.pelnotra.playmusic11.utils.ListType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	private static final float DUCK_VOLUME = 0.1f;
	private static final int NOTIFICATION_ID = Constants.NOTIFICATION_ID.FOREGROUND_SERVICE;
	private CursorHandler cursorHandler;
	private PreferenceHandler preferenceHandler;
	private SleepTimer sleepTimer;
	private MediaPlayer mPlayer;
	private Equalizer mEqualizer;
	private Virtualizer mVirtualizer;
	private BassBoost mBassboost;
	private Song playingSong;
	private List<Song> playingSongList;
	private List<Song> userSongList;
	private ListType playingListType;
	private int songIndex;
	private AudioManager mAudioManager;
	private HeadPhonesReceiver headPhonesReceiver;
	private final IBinder musicBind = new MusicBinder();
	private boolean isDataUriSetOnMPlayer = false;
	private int mPlayerPositionStream = 0;
	private boolean repeatOn = false;
	private boolean shuffleOn = false;
	private boolean userEnabledEQ = false;
	private boolean serviceHasPermission = false;

	private NotificationManager mNM;
	private Notification status;
	private RemoteViews contentView;
	private RemoteViews bigContentView;
	private NotificationTarget notificationTargetSmall;
	private NotificationTarget notificationTargetBig;
    private NotificationCompat.Builder notiBuilder;
	private ComponentName thisWidget;
	private RemoteViews widgetViews;
	private AppWidgetManager mWidgetManager;
	private AppWidgetTarget appWidgetTarget;
	private MediaSessionCompat mediaSession;


	// indicates the state our service:
	private enum State {
		Retrieving, // initial state, nothing loaded yet
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!). (but the media player
					// may actually be
		// paused in this state if we don't have audio focus. But we stay
		// in this state so that we know we have to resume playback
		// once we get focus back)
		Paused, // playback paused (media player ready!)
		/**
		 * Set only by onLostAudioFocus; it is the only state from which regaining focus resumes
		 * playback.
		 */
		Lost // playback lost -> waiting
	}

	private State mState = State.Retrieving;

	// Audio focus:
	// Represents the type of audio focus we have:
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
		// ("ducking")
		Focused // we have full audio focus
	}

	private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	@Override
	public void onCreate() {
		super.onCreate();
        //init perms
		requestUserPermission();
		//inits
		initMusicPlayer();
		// The effects attach to mPlayer's audio session, so initEqualizer must follow
		// initMusicPlayer.
		initEqualizer();
		if (mediaSession == null) {
			// The session must exist before initNotification, whose MediaStyle uses its token.
			initMediaSession();
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        tryToGetAudioFocus();
		initNotification();
        initWidget();
		//register headset receiver, unregistered on destroy
		if (headPhonesReceiver == null) {
			headPhonesReceiver = new HeadPhonesReceiver();
			registerReceiver(headPhonesReceiver,
					new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}
		//get Preferences Handler and cursor handler
		preferenceHandler = new PreferenceHandler(this);
		cursorHandler = new CursorHandler(this);
		sleepTimer = new SleepTimer();
		//set sleep timer with user settings
		try {
			// Any non-zero saved hour or minute re-arms the sleep timer on every service creation.
			if (preferenceHandler.getSleepTimeHour() != 0
					|| preferenceHandler.getSleepTimeMinutes() != 0) {
				setSleepTimer(preferenceHandler.getSleepTimeHour(),
						preferenceHandler.getSleepTimeMinutes());
			}
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		// init shuffle mode
		setShuffleOn(preferenceHandler
				.getShuffleModeWasOn());
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A null intent comes from the system recreating this sticky service; returning
			// START_NOT_STICKY here means the system does not schedule another restart for that
			// case.
			return Service.START_NOT_STICKY;
		}

		// retrieve extras
		Bundle extras = null;
		if (intent.getExtras() != null) {
			extras = intent.getExtras();
		}
		// if service is stopped but not destroyed oncreate is not triggered
		// when start service intent is send
		if (mPlayer == null) {
			// relaxResources sets mPlayer to null without destroying the service, so a later start
			// command re-runs the whole initialization here.
			onCreate();
		}
		// take action
		switch (intent.getAction()) {
		//------------------------ start the service request
		case Constants.ACTION.START_SERVICE_NORMAL:
				loadSongsOnStartUp();
			break;
		//------------------------- when a song was clicked
		case Constants.ACTION.START_SERVICE_SINGLE:
			try {
				if (userSongList == null) {
					fetchUserSongs(false);
				}
				if (extras != null) {
					// A missing or non-int audioId throws and is only logged.
					int audioId = (int) extras.get("audioId");
					List<Song> oneSongList = new ArrayList<>();
					oneSongList.add(cursorHandler.getSongByAudioId(audioId));
					setPlayingSongList(oneSongList, ListType.SINGLE);
					setSongIndex(0);
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							playSong();
						}
					}, 200);
				}
			} catch (Exception | Error e) {
				e.printStackTrace();

				}
			break;
			//------------------------- required when enabling the widget while no mp is running
			case Constants.ACTION.WIDGET_ENABLED:
				if (getPlayingSong() != null) {
					updateNotifications("update", getPlayingSong(), isPlaying());
				}
			break;
			//------------------------- play only if a song is loaded and paused
			case Constants.ACTION.PLAY_ONLY:
				if (mPlayer != null && isDataUriSetOnMPlayer && !isPlaying()) {
					playAfterPause();
				}
			break;
			//----------------------------- pause only if it is playing
			case Constants.ACTION.PAUSE_ONLY:
				   if (isPlaying()) {
					   pausePlayer();
				   }
			break;
			//------------------------- play or pause the song
			case Constants.ACTION.PLAY_PAUSE_ACTION:
				// load last played or user library if song list is empty
				if (getPlayingSongList() == null) {
					// The load runs in AsyncTasks, so on a first press the list can still be null
					// when playAfterPause runs; playSong then returns without playing.
					loadSongsOnStartUp();
				}
				if (isPlaying()) {
					pausePlayer();
				} else {
					playAfterPause();
				}
			break;
			// -------------------- start playing if headphones were plugged
			case Constants.ACTION.HEADSET_PLUGGED:
				if (preferenceHandler != null
						&& preferenceHandler
						.getHeadsetPluggedStartPlaying()) {
					playAfterPause();
					updateMediaSessionMetaData();
				}
			break;
			//--------------------- start playing if bluetooth was connected
			case Constants.ACTION.BLUETOOTH_PLUGGED:
				if (preferenceHandler != null
						&& preferenceHandler
						.getBluetoothPluggedStartPlaying()) {
					playAfterPause();
					updateMediaSessionMetaData();
				}
			break;
			//--------------------- play previous
			case Constants.ACTION.PREV_ACTION:
				//load last played or user library if song list is empty
				if (getPlayingSongList() == null) {
					loadSongsOnStartUp();
				}
				playPrev();
			break;
			//--------------------- play next
			case Constants.ACTION.NEXT_ACTION:
				//load last played or user library if song list is empty
				if (getPlayingSongList() == null) {
					loadSongsOnStartUp();
				}
				playNext();
			break;
			//--------------------- set repeat mode
			case Constants.ACTION.REPEAT_ACTION:
				if (extras != null) {
					boolean repeatOn = (boolean) extras.get("repeat");
					setRepeatOn(repeatOn);
				}
			break;
			//--------------------- set shuffle mode
			case Constants.ACTION.SHUFFLE_ACTION:
				if (extras != null) {
					boolean shuffleOn = (boolean) extras.get("shuffle");
					setShuffleOn(shuffleOn);
				}
			break;
			//--------------------- seek to position
			case Constants.ACTION.SEEKBAR_PROGRESS_ACTION:
				if (extras != null) {
					int progress = (int) extras.get("progress");
					seek(progress);
				}
			break;
			//--------------------- destroy service
			case Constants.ACTION.STOP_SERVICE:
				relaxResources();
				// Removes the foreground notification before stopping; onDestroy runs afterwards
				// and finds mPlayer already null.
				stopForeground(true);
				stopSelf();
				Intent stopMainActivity = new Intent("stopMain");
				sendBroadcast(stopMainActivity);
			break;
		}
		// START_STICKY asks the system to recreate the service after it was killed, delivering a
		// null intent.
		return Service.START_STICKY;
	}


	/**
	 * Starts on service creation when start service action is created loads
	 * last played, if there is one, else the user library, this takes some time
	 * anyway, and the user library will be then set in queue on show
	 */

	private void loadSongsOnStartUp() {
		// Without storage permission nothing is loaded and the queue stays null.
		if (serviceHasPermission) {
			if (preferenceHandler.getLastPlayedSongList() != null) {
				fetchLastPlayedSongs();
				// The library is still fetched, without queuing it, so userSongList is filled too.
				fetchUserSongs(false);
			} else {
				fetchUserSongs(true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	@Override
	public void onDestroy() {
		// clear Notification
		updateNotifications("stop", null,false);
		// unregister receiver
		unregisterReceiver(headPhonesReceiver);
		mState = State.Stopped;
		// Shuffle is saved so onCreate can restore it; repeat is not saved.
		try {
			if (sleepTimer != null && isSleepTimerActivated()) {
				sleepTimer.cancelAlarm(this);
			}
			// save shuffle mode
			preferenceHandler
					.saveShuffleModeWasOn(isShuffleOn());
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		// release resources
		relaxResources();
		// giveup audio focus
		giveUpAudioFocus();
	}

	private void relaxResources() {
		// Setting mPlayer to null is what makes onStartCommand re-run onCreate.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (mediaSession != null) {
			mediaSession.release();
			mediaSession = null;
		}
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		if (mBassboost != null) {
			mBassboost.release();
		}
		if (mVirtualizer != null) {
			mVirtualizer.release();
		}
	}

	/**
	 * Initializes MediaPlayer
	 */
	private void initMusicPlayer() {
		mPlayer = new MediaPlayer();
		songIndex = 0;
		// Holds a partial wake lock while playing so the CPU keeps running with the screen off;
		// this needs the WAKE_LOCK permission.
		mPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mState = State.Playing;
		configAndStartMediaPlayer();
		if (getPlayingSong() != null) {
			// Saved only after preparation succeeded, so a track that fails to prepare is not
			// recorded.
			preferenceHandler
					.savedRecentlyPlayedSong(getPlayingSong());
		}
		updateNotifications("update", getPlayingSong(),isPlaying());
		updateMediaSessionMetaData();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			if (mp.getCurrentPosition() > 0) {
				mp.reset();
			}
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		try {
			if (mEqualizer != null) {
				mEqualizer.setEnabled(false);
			}
			if (mBassboost != null) {
				mBassboost.setEnabled(false);
			}
			if (mVirtualizer != null) {
				mVirtualizer.setEnabled(false);
			}
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		// Marks the player as unprepared so playAfterPause calls playSong instead of start() on a
		// reset player.
		isDataUriSetOnMPlayer = false;
		playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		mState = State.Stopped;
		// Returning false makes MediaPlayer call onCompletion next, which advances to the
		// following song, so a track that fails is skipped instead of stopping playback.
		return false;
	}

	/**
	 * Plays the song and sets it as playing song
	 */
	public void playSong() {
		//reset player
		try {
			// Returns the player to the idle state, which setDataSource requires.
			mPlayer.reset();
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		// set current position to 0
		mPlayerPositionStream = 0;
		//check if there are songs in the list, to prevent exceptions
		if (playingSongList != null && playingSongList.size() > 0) {
			// start playing

			try {
				// Song details are re-read from the cursor handler by id rather than taken from
				// the list entry. An index outside the list throws here and ends in the error
				// toast below.
				setPlayingSongByAudioId(playingSongList.get(songIndex).getID());
				long currSong = playingSong.getID();
				Uri trackUri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						currSong);
				mPlayer.setDataSource(getApplicationContext(), trackUri);
				isDataUriSetOnMPlayer = true;
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.service_error_source),
						Toast.LENGTH_LONG).show();
				isDataUriSetOnMPlayer = false;
				return;
			}
			// re-apply the equalizer settings for the song about to be played
			tryToGetAudioFocus();
			// onCompletion disables the effects, so they are re-enabled here from the user's
			// choice for every track.
			setEqualizerSettingsEnabled(userEnabledEQ);
			// prepare
			mState = State.Preparing;
			try {
				// Playback starts in onPrepared once preparation finishes; a failure here leaves
				// mState at Preparing.
				mPlayer.prepareAsync();
			} catch(Exception | Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets and plays the previous song in playlist
	 */
	private void playPrev() {
		if (!serviceHasPermission) {
			showPermissionDeniedToast();
		} else if (isSongListSet()) {
			songIndex--;
			// Wraps to the last song, e.g. index 0 in 5 songs becomes 4. Shuffle and repeat are
			// not applied going back.
			if (songIndex < 0) {
				songIndex = playingSongList.size() - 1;
			}
			playSong();
		}
	}

	/**
	 * Sets and plays the next song in playlist
	 */
	public void playNext() {
		if (!serviceHasPermission) {
			showPermissionDeniedToast();
		} else if (isSongListSet()) {
			// get new id from random number generator
			if (shuffleOn && playingSongList.size() > 1) {
				Random rand = new Random();
				try {
					// Draws until the index differs from the current one, which ends because the
					// list has more than one song. The range check makes an out-of-range index
					// stay as it is instead of looping.
					int hit = songIndex;// set same index to jump in loop
					while (hit == songIndex && songIndex >= 0
							&& songIndex <= playingSongList.size() - 1) {
						hit = rand.nextInt(playingSongList.size());
					}
					songIndex = hit;
				} catch(Exception  e) {
					e.printStackTrace();
				}

			}
			// check repeat and shuffle on
			if (!repeatOn) {
				// With repeat on, the index stays and the same song restarts; with shuffle on, it
				// was already drawn above. Otherwise it advances and wraps, e.g. index 2 of 3
				// songs becomes 0. Shuffle with a one-song list also keeps the index.
				if (!shuffleOn) {
					songIndex++;
					// if end reached jump to first position
					if (songIndex >= playingSongList.size()) {
						songIndex = 0;
					}
				}
			}
			// play next Song
			playSong();
		}

	}

	/**
	 * Pauses the player
	 */
	private void pausePlayer() {
		// Only a player in Playing is paused; the notification and session are updated in any
		// state.
		if (mState == State.Playing) {
			mState = State.Paused;
			mPlayer.pause();
		}
		updateNotifications("pause",null,false);
		updateMediaSessionMetaData();
	}

	/**
	 * Starts the player after a pause. When no data source is set on the
	 * player, the current song is played from the start
	 */
	private void playAfterPause() {
		if (!serviceHasPermission) {
			showPermissionDeniedToast();
		} else if (mPlayer != null && isDataUriSetOnMPlayer) {
			tryToGetAudioFocus();
			mState = State.Playing;
			mPlayer.start();
			updateNotifications("play",null, true);
			updateMediaSessionMetaData();
		} else {
			playSong();
		}
	}

	/**
	 * adjust player resume position
	 * @param position time to seek to
	 */
	private void seek(int position) {
		if (mPlayer != null && playingSong != null) {
			mPlayer.seekTo(position);
		}
	}

	/**
	 * @return the playing song
	 */
	public Song getPlayingSong() {
		return playingSong;
	}

	public ListType getPlayingListType() {
		return playingListType;
	}

	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	/**
	 * @return true if repeat is on
	 */
	public boolean isRepeatOn() {
		return repeatOn;
	}

	/**
	 * @param repeat
	 *            set repeat on or off
	 */
	private void setRepeatOn(boolean repeat) {
		repeatOn = repeat;
		// Repeat and shuffle are mutually exclusive: setting either one always clears the other,
		// so restoring shuffle in onCreate always starts with repeat off.
		shuffleOn = false;
	}

	/**
	 * @return true if shuffle is on
	 */
	public boolean isShuffleOn() {
		return shuffleOn;
	}

	/**
	 * @param shuffle
	 *            set shuffle on or off
	 */
	private void setShuffleOn(boolean shuffle) {
		shuffleOn = shuffle;
		repeatOn = false;
	}

	/**
	 * @return index of the playing song in the playing list
	 */
	public long getSongIndex() {
		return songIndex;
	}

	/**
	 * @param songIndex
	 *            set new playing index
	 */
	public void setSongIndex(int songIndex) {
		this.songIndex = songIndex;
	}

	public class MusicBinder extends Binder {
		public MusicService getService() {
			// Return this instance of MusicService so clients can call public
			// methods
			return MusicService.this;
		}
	}

	/**
	 * @param theSongs
	 *            set new playing songs
	 */
	public synchronized void setPlayingSongList(List<Song> theSongs, ListType type) {
		playingSongList = theSongs;

		playingListType = type;
	}

	public List<Song> getPlayingSongList() {
		// Returns the live list itself, so changes made by callers change the queue.
		return playingSongList;

	}

	/**
	 * @param song
	 *            add a song to the playlist
	 */
	public boolean addSongToQueue(Song song) {
		if (playingSongList == null) {
			return false;
		}
		try {
			// Appends to the list object given to setPlayingSongList; for a LIBRARY queue that is
			// userSongList, so the library list grows too. A failed add is only logged, and true
			// is still returned.
			playingSongList.add(song);
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean addSongListToQueue(List<Song> songs) {
		if (playingSongList == null) {
			return false;
		}
		try {
			playingSongList.addAll(songs);
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * @return true if the playing song list is not null
	 */
	private boolean isSongListSet() {
		return playingSongList != null;
	}

	public List<Song> getUserSongList() {
		return userSongList;
	}

	/**
	 * @return the current song position of stream
	 */
	public int getSongStreamPosition() {
		try {
			// The position is only sampled while playing, so when paused this returns the last
			// sampled value, and 0 right after playSong.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayerPositionStream = mPlayer.getCurrentPosition();
			}
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		return mPlayerPositionStream;
	}

	/**
	 * @return the song duration
	 */
	public int getSongDuration() {
		// Requires a playing song; playingSong stays null until one has been set.
		return playingSong.getDuration();
	}

	/**
	 * queries if player is playing
	 * 
	 * @return Playing state of MediaPlayer
	 */
	public boolean isPlaying() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				return true;
			}
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isSleepTimerActivated() {
		return preferenceHandler != null
				&& (preferenceHandler.getSleepTimeMinutes() != 0 || preferenceHandler
						.getSleepTimeHour() != 0);

	}

	public void setSleepTimer(int hours, int minutes) {
		try {
			sleepTimer.setAlarm(this, hours, minutes);
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
	}

	public void cancelSleepTimer() {
		try {
			sleepTimer.cancelAlarm(this);
		} catch(Exception | Error e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------- audio managment
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		// Permanent and transient loss are handled alike: playback pauses and onGainedAudioFocus
		// can resume it.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			onLostAudioFocus(true);
			break;
		default:
			break;
		}
	}

	/**
	 * request the audio focus
	 *
	 * @return true if successfully requested audio focus
	 */
	private boolean requestFocus() {
		// Asks for long-term focus on the music stream; changes then arrive in onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * abandon audio focus
	 */
	private boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.abandonAudioFocus(this);
	}

	/**
	 * Resumes playback lost on focus loss, or restores the volume after ducking
	 */

	private void onGainedAudioFocus() {
		if (mPlayer != null) {
			// Resumes only playback that a focus loss paused; a pause by the user stays paused.
			if (mState == State.Lost
					&& mAudioFocus == AudioFocus.NoFocusNoDuck) {
				mAudioFocus = AudioFocus.Focused;
				configAndStartMediaPlayer();
			} else if (mState == State.Playing && mPlayer.isPlaying()
					&& mAudioFocus == AudioFocus.NoFocusCanDuck) {
				// Restores full volume after ducking at DUCK_VOLUME.
				mPlayer.setVolume(1.0f, 1.0f);
			}
		}
		mAudioFocus = AudioFocus.Focused;
	}

	private void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
		// When the player is not playing, nothing is paused or ducked; only the focus state is
		// recorded.
		if (mPlayer != null && mPlayer.isPlaying()) {
			// lost focus without ducking: pause playback
			if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
				mPlayer.pause();
				mState = State.Lost;
			} else { // lost focus, but can duck: turn down volume
				// 0.1 on both channels plays at a tenth of the full player volume.
				mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		}
	}

	/**
	 * Will request audio focus If we don't have it
	 */

	private void tryToGetAudioFocus() {
		if (mAudioFocus != AudioFocus.Focused && mAudioManager != null
				&& requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	private void configAndStartMediaPlayer() {
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
			mState = State.Playing;
		}
	}

	/**
	 * Gives up audio focus, if we have any
	 */

	private void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused && mAudioManager != null
				&& abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}
	//------------------------------------------------------------- permission management
	/**
	 * Sets the permission for the service. Needs to be done before using the
	 * service
	 * 
	 * @param hasPermission
	 *            information that is needed to read and play from external storage
	 */
	public void setServiceHasPermission(boolean hasPermission) {
		serviceHasPermission = hasPermission;
	}

	/**
	 * Checks whether the user allowed the app to read from external storage
	 */
	private void requestUserPermission() {
		// request permission class
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// decide
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			setServiceHasPermission(true);
		}
	}

	/**
	 * shows a toast to inform the user that the app has no permission yet
	 */
	private void showPermissionDeniedToast() {
		Toast.makeText(this, getString(R.string.main_permission_denied),
				Toast.LENGTH_SHORT).show();
	}
	//----------------------------------------------------------------- equalizer managment
	public void setEqualizerSettingsEnabled(boolean enabled) {
		// If any effect failed to initialize, the request is dropped and userEnabledEQ keeps its
		// old value.
		if (mPlayer != null && mEqualizer != null && mBassboost != null
				&& mVirtualizer != null) {
			mEqualizer.setEnabled(enabled);
			mBassboost.setEnabled(enabled);
			mVirtualizer.setEnabled(enabled);
			userEnabledEQ = enabled;
		}
	}

	public boolean areEqualizerSettingsEnabled() {
		return userEnabledEQ;
	}

	private boolean initEqualizer() {
		if (mPlayer != null) {
			//enable and disable to apply settings
			try {
				// Priority 0, bound to this player's audio session id.
				mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
				mEqualizer.setEnabled(true);
				mEqualizer.usePreset((short) 0);
				mEqualizer.setEnabled(false);
				mBassboost = new BassBoost(0, mPlayer.getAudioSessionId());
				mBassboost.setEnabled(true);
				// Strength ranges from 0 to 1000, so 100 is a tenth of the maximum.
				mBassboost.setStrength((short) 100);
				mBassboost.setEnabled(false);
				mVirtualizer = new Virtualizer(0, mPlayer.getAudioSessionId());
				mVirtualizer.setEnabled(true);
				// Same 0 to 1000 range as the bass boost.
				mVirtualizer.setStrength((short) 100);
				mVirtualizer.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // True only means a player existed; a failed effect construction is logged and still
            // returns true.
            return true;
		}
        return false;
	}

	public Equalizer getEqualizer() {
		return mEqualizer;
	}

	public void setEqBandlevel(short band, short level) {
		if (mEqualizer != null) {
			// level is in millibels for the given band index.
			mEqualizer.setBandLevel(band, level);
		}
	}

	public BassBoost getBassBoost() {
		return mBassboost;
	}

	public void setBassBoost(short strength) {
		// Requires initEqualizer to have created the effect; strength ranges from 0 to 1000.
		mBassboost.setStrength(strength);
	}

	public Virtualizer getVirtualizer() {
		return mVirtualizer;
	}

	public void setVirtualizerStrength(short strength) {
		// Requires initEqualizer to have created the effect; strength ranges from 0 to 1000.
		mVirtualizer.setStrength(strength);
	}

	//----------------------------------------------------------------- media session
	/**
	 * init media session to get play commands from headphones
	 */
	private void initMediaSession() {
		mediaSession = new MediaSessionCompat(this, "MusicService");
		mediaSession.setCallback(new MediaSessionCompat.Callback() {
			@Override
			public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

				KeyEvent event = mediaButtonEvent.getParcelableExtra(
						Intent.EXTRA_KEY_EVENT);
				// Only key-down is handled, so a press with its down and up events acts once.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Buttons are turned into start commands so they run through the same
					// onStartCommand actions as the notification and the widget.
					Intent intentAction = new Intent(getApplicationContext(), MusicService.class);

					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_HEADSETHOOK:
							// The hook button and play/pause both toggle, like the notification
							// play button.
							intentAction.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							intentAction.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							intentAction.setAction(Constants.ACTION.NEXT_ACTION);
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							intentAction.setAction(Constants.ACTION.PREV_ACTION);
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							intentAction.setAction(Constants.ACTION.PLAY_ONLY);
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
							break;
					}
					// Unmapped keys leave the action null and send nothing.
					if (intentAction.getAction() != null) {
						getApplicationContext().startService(intentAction);
					}
				}
				return super.onMediaButtonEvent(mediaButtonEvent);
			}
		});
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
				MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		mediaSession.setActive(true);
	}

	/**
	 * Update media session when song was changed or control button clicked
	 */
	private void updateMediaSessionMetaData() {
		if (playingSong != null) {
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// A song without loadable album art gets its metadata without a bitmap.
						Bitmap albumArt = null;
						try {
							albumArt = MediaStore.Images.Media
									.getBitmap(getApplicationContext().getContentResolver(),
											Uri.parse(playingSong.getAlbumBmpUri()));
						} catch(Exception e) {
							e.printStackTrace();
						}
						//build meta data
						MediaMetadataCompat metaData = new MediaMetadataCompat.Builder()
								.putString(MediaMetadata.METADATA_KEY_ARTIST, playingSong.getArtist())
								.putString(MediaMetadata.METADATA_KEY_ALBUM, playingSong.getAlbum())
								.putString(MediaMetadata.METADATA_KEY_TITLE, playingSong.getTitle())
								.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, albumArt)
								.putLong(MediaMetadata.METADATA_KEY_DURATION, playingSong.getDuration())
								.build();
						mediaSession.setMetadata(metaData);
						int state;
						// Read when the posted task runs, not when it was queued.
						if (isPlaying()) {
							state = PlaybackStateCompat.STATE_PLAYING;
						} else {
							state = PlaybackStateCompat.STATE_PAUSED;
						}
						// Position and playback speed are passed as 0.
						mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
								.setState(state, 0, 0)
								.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
										PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
										PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
								.build());
						// Object.notify needs the session's monitor; it wakes threads waiting on
						// mediaSession.
						synchronized (mediaSession) {
							mediaSession.notify();
						}
					}catch(Exception | Error e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	//--------------------------------------------------------- song fetching
	public void fetchUserSongs(boolean setInQueue) {
		new FetchUserSongs(setInQueue).execute();
	}

	private void fetchLastPlayedSongs() {
		new FetchLastPlayedSongs().execute();
	}

	/**
	 * Fetch user library is in async task so on first load time is needed
	 */

	public class FetchUserSongs extends AsyncTask<Void, Void, Void> {

		private boolean setToQueue = false;

		FetchUserSongs(boolean toQueue) {
			setToQueue = toQueue;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and replaces userSongList; the result is used in
			// onPostExecute on the main thread.
			userSongList = cursorHandler.getLibrarySongs();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {

			// An existing queue is never replaced; the library is queued only when requested and
			// not empty.
			if (getPlayingSongList() == null) {
				if (setToQueue && userSongList.size() > 0) {
					setPlayingSongList(userSongList, ListType.LIBRARY);
					try {
						int lastId = preferenceHandler.getLastSongId();
						int index = 0;
						if (lastId != -1) {
							// Picks the last entry whose id equals the saved id; with no match or
							// with -1, the first song is used.
							for (int i = 0; i < userSongList.size(); i++) {
								if (userSongList.get(i).getID() == lastId) {
									index = i;
								}
							}

						}
						setSongIndex(index);
						setPlayingSongByAudioId(playingSongList.get(songIndex)
								.getID());

					} catch (Exception e) {
						if (userSongList.size() > 0) {
							setSongIndex(0);
							setPlayingSongByAudioId(playingSongList.get(
									songIndex).getID());
						}
					}
					// update notification layout
					updateNotifications("update",
							getPlayingSong(), isPlaying());
					updateMediaSessionMetaData();
				}
			}
		}
	}

	/**
	 * Fetch last played is in async task so on first load time is needed
	 */
	private class FetchLastPlayedSongs extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// get last played list
			synchronized (MusicService.this) {
				if (playingSongList == null) {
					// The saved list is only taken when no queue was set in the meantime.
					setPlayingSongList(preferenceHandler
							.getLastPlayedSongList(), ListType.LAST_PLAYED);

				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {

			if (getPlayingSongList() != null) {
				try {
					int lastId = preferenceHandler.getLastSongId();
					int index = 0;
					if (lastId != -1) {
						for (int i = 0; i < getPlayingSongList().size(); i++) {
							if (getPlayingSongList().get(i).getID() == lastId) {
								index = i;
							}
						}
					}
					setSongIndex(index);
					setPlayingSongByAudioId(playingSongList.get(songIndex)
							.getID());
				} catch (Exception e) {
					// An empty saved list reaches this branch through get(0) failing, and falls
					// back to the library.
					if (getPlayingSongList().size() > 0) {
						setSongIndex(0);
						setPlayingSongByAudioId(playingSongList
								.get(songIndex).getID());
					} else {
						// fetchusersong if both are 0
						fetchUserSongs(true);
						return;
					}
				}
				// update notification layout
				updateNotifications("update",getPlayingSong(),
						isPlaying());
				updateMediaSessionMetaData();

			} else {
				// No saved list: load the library and queue it.
				fetchUserSongs(true);
			}
		}
	}

	/**
	 * Sets the playing song
	 * @param audioId media store id of the song
	 */
	private void setPlayingSongByAudioId(long audioId) {
		playingSong = cursorHandler.getSongByAudioId((int) audioId);
	}

	//-------------------------------------------- status bar / widget notification
	/**
	 * Updates the custom layout in the status bar
	 */
	private void updateNotifications(String action, Song song, boolean playing) {
		
		// Actions are "update", "play", "pause" and "stop"; any other string does nothing.
		switch(action) {
			case "update":
				try {
					//set play pause button drawable
                    if (playing) {
                        contentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_player);
                        bigContentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_player);
                        widgetViews.setImageViewResource(R.id.status_widget_bar_play, R.drawable.ic_pause_player);
                    } else {
                        contentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_player);
                        bigContentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_player);
                        widgetViews.setImageViewResource(R.id.status_widget_bar_play, R.drawable.ic_play_player);
                    }
                    if(song!=null) {
                        contentView.setTextViewText(R.id.status_bar_track_name, song.getTitle());
                        bigContentView.setTextViewText(R.id.status_bar_track_name, song.getTitle());
                        contentView.setTextViewText(R.id.status_bar_artist_name, song.getArtist());
                        bigContentView.setTextViewText(R.id.status_bar_artist_name, song.getArtist());
                        bigContentView.setTextViewText(R.id.status_bar_album_name, song.getAlbum());
                        // The same RemoteViews objects are reused, so text set here stays until
                        // the next "update"; "play" and "pause" change only the button.
                        status = notiBuilder.setCustomContentView(contentView)
                                .setCustomBigContentView(bigContentView).build();
                        mNM.notify(NOTIFICATION_ID, status);
                        //update Widget
                        widgetViews.setTextViewText(R.id.status_bar_track_name, song.getTitle());
                        widgetViews.setTextViewText(R.id.status_bar_artist_name, song.getArtist());
                        widgetViews.setTextViewText(R.id.status_bar_album_name, song.getAlbum());
                        mWidgetManager.updateAppWidget(thisWidget, widgetViews);
                        //load image
                        Glide.with(getApplicationContext()).load(song.getAlbumBmpUri()).asBitmap().override(64,64).into(notificationTargetSmall);
                        Glide.with(getApplicationContext()).load(song.getAlbumBmpUri()).asBitmap().override(128,128).into(notificationTargetBig);
                        Glide.with(getApplicationContext()).load(song.getAlbumBmpUri()).asBitmap().override(108, 108).into(appWidgetTarget);
                    }else {
                        //clear custom content when there is no song
                        contentView.setTextViewText(R.id.status_bar_track_name, "");
                        bigContentView.setTextViewText(R.id.status_bar_track_name, "");
                        contentView.setTextViewText(R.id.status_bar_artist_name, "");
                        bigContentView.setTextViewText(R.id.status_bar_artist_name, "");
                        bigContentView.setTextViewText(R.id.status_bar_album_name, "");
                        status = notiBuilder.setCustomContentView(contentView).setCustomBigContentView(bigContentView).build();
                        mNM.notify(NOTIFICATION_ID, status);
                        //update Widget
                        widgetViews.setTextViewText(R.id.status_bar_track_name, getString(R.string.widget_thanks_1));
                        widgetViews.setTextViewText(R.id.status_bar_artist_name, getString(R.string.widget_thanks_2));
                        widgetViews.setTextViewText(R.id.status_bar_album_name, getString(R.string.widget_thanks_3));
                        mWidgetManager.updateAppWidget(thisWidget, widgetViews);
                        Glide.with(getApplicationContext()).load(R.drawable.ic_music_cube).asBitmap().fitCenter().into(appWidgetTarget);
                    }

				} catch(Exception | Error e) {
					e.printStackTrace();
				}

                break;
			case "play":
				try {
					contentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_player);
					bigContentView
							.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_player);
					status = notiBuilder.setCustomContentView(contentView)
							.setCustomBigContentView(bigContentView).build();
					mNM.notify(NOTIFICATION_ID, status);
					widgetViews.setImageViewResource(R.id.status_widget_bar_play, R.drawable.ic_pause_player);
					mWidgetManager.updateAppWidget(thisWidget, widgetViews);
				} catch(Exception | Error e) {
					e.printStackTrace();
				}

                break;
			case "pause":
				try {
					contentView.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_player);
					bigContentView
							.setImageViewResource(R.id.status_bar_play, R.drawable.ic_play_player);
					status = notiBuilder.setCustomContentView(contentView)
							.setCustomBigContentView(bigContentView).build();
					mNM.notify(NOTIFICATION_ID, status);
					widgetViews.setImageViewResource(R.id.status_widget_bar_play, R.drawable.ic_play_player);
					mWidgetManager.updateAppWidget(thisWidget, widgetViews);
				} catch(Exception | Error e) {
					e.printStackTrace();
				}

                break;
			case "stop":
				try {
					//update Widget
					widgetViews.setTextViewText(R.id.status_bar_track_name, getString(R.string.widget_thanks_1));
					widgetViews.setTextViewText(R.id.status_bar_artist_name, getString(R.string.widget_thanks_2));
					widgetViews.setTextViewText(R.id.status_bar_album_name, getString(R.string.widget_thanks_3));
					widgetViews.setImageViewResource(R.id.status_widget_bar_play, R.drawable.ic_play_player);
					mWidgetManager.updateAppWidget(thisWidget, widgetViews);
					Glide.with(getApplicationContext()).load(R.drawable.ic_music_cube).asBitmap().fitCenter().into(appWidgetTarget);
				} catch(Exception | Error e) {
					e.printStackTrace();
				}

                break;
		}



	}

	/**
	 * initialize the custom views and intents for notification and widget
	 */

	private void initNotification() {
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		contentView = new RemoteViews(getPackageName(), R.layout.status_bar);
		bigContentView = new RemoteViews(getPackageName(),
				R.layout.status_bar_expanded);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, MusicService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        // All PendingIntents use request code 0 but differ in action, so each button gets its own
        // PendingIntent.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MusicService.class);
        closeIntent.setAction(Constants.ACTION.STOP_SERVICE);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        contentView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigContentView
                .setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        contentView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigContentView
                .setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        contentView
                .setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigContentView.setOnClickPendingIntent(R.id.status_bar_prev,
                ppreviousIntent);

        contentView
                .setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigContentView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pcloseIntent);

        notiBuilder = new NotificationCompat.Builder(this);

        //build notification
        status = notiBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                        //set media style to control with media session
                .setStyle(new NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()))
                        //set it public so the large notification containing album cover is visible even on lock screen
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .build();

        // Assigned, not combined, so this replaces any flags the builder set; ongoing keeps the
        // notification from being swiped away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.contentIntent = pendingIntent;

        // add target for image load anyway
        notificationTargetSmall = new NotificationTarget(
                getApplicationContext(), contentView, R.id.status_bar_album_art,
                status, NOTIFICATION_ID);
        notificationTargetBig = new NotificationTarget(getApplicationContext(),
                bigContentView, R.id.status_bar_album_art_large, status,
                NOTIFICATION_ID);
        // Foreground status shows this notification and makes the system far less likely to kill
        // the service while no activity is visible.
        startForeground(NOTIFICATION_ID, status);
    }

    private void initWidget() {
        // --------------------------- widget
        thisWidget = new ComponentName(this, MusicWidgetProvider.class);
        mWidgetManager = AppWidgetManager.getInstance(this);
        widgetViews = new RemoteViews(getPackageName(), R.layout.status_widget);

        appWidgetTarget = new AppWidgetTarget(getApplicationContext(),
                widgetViews, R.id.status_bar_album_art2, thisWidget);

        Intent previousIntent = new Intent(this, MusicService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        // This intent matches the notification's play intent, so both share one PendingIntent;
        // FLAG_UPDATE_CURRENT only refreshes its extras.
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        widgetViews.setOnClickPendingIntent(R.id.status_widget_bar_play, pplayIntent);

        widgetViews.setOnClickPendingIntent(R.id.status_widget_bar_next, pnextIntent);

        widgetViews.setOnClickPendingIntent(R.id.status_widget_bar_prev, ppreviousIntent);
        // Pushes the views to every instance of MusicWidgetProvider.
        mWidgetManager.updateAppWidget(thisWidget, widgetViews);
    }

}
