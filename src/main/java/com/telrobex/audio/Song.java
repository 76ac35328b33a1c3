/*
 * Plays one music track at a time through MediaPlayer, loading it without blocking from either a
 * cached file path or a packaged asset. `player` holds the track being heard and `loadingPlayer`
 * the one still preparing. `onPrepared` swaps the prepared player in and applies the stored volume
 * and loop flag. `onPause` and `onResume` mute and pause the track, then restore and restart it.
 * After `destroy`, a load that finishes preparing is released instead of played.
 */
package com.telrobex.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.telrobex.JniApp;
import com.telrobex.app.GameActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class Song implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	GameActivity activity = null;
	/**
	 * Only this player is ever started; it is replaced in `onPrepared` and cleared by `destroy` or
	 * by `onPause` once playback has finished.
	 */
	MediaPlayer player = null;
	MediaPlayer loadingPlayer = null;
	/**
	 * Kept even while no player exists, so a volume set during loading or before a resume still
	 * takes effect.
	 */
	float lastVolume = 0;
	boolean loop = false;
	/**
	 * One-way flag: once set, no pending load is ever promoted to `player`.
	 */
	boolean destroyed = false;
	
	public Song(GameActivity _activity) {
		activity = _activity;
	}
	

	public void playNew(String url, float volume, boolean _loop, boolean fromCache) {
		// Each call replaces loadingPlayer, so only the most recent request passes the mp ==
		// loadingPlayer check in onPrepared. The superseded load is released.
		if (loadingPlayer != null)
			loadingPlayer.release();
		loadingPlayer = new MediaPlayer();
		loadingPlayer.setOnPreparedListener(this);
		loadingPlayer.setOnErrorListener(this);
		// Volume and loop are stored rather than applied, because the new player can only be
		// configured once `onPrepared` fires.
		lastVolume = volume;
		loop = _loop;
		
		Closeable source = null;
		try {
			// A cached file is read from offset 0 for its whole length, while an asset descriptor
			// covers the package file, so its start offset and length select just that asset's
			// bytes.
			long offset = 0;
			long length = 0;
			FileDescriptor fd = null;
			
			if (fromCache) {
				JniApp.log("Playing new song from cache: " + url);
				File toPlay = new File(url);
                FileInputStream inputStream = new FileInputStream(toPlay);
                source = inputStream;
                fd = inputStream.getFD();
                length = toPlay.length();
			}
			else {
				JniApp.log("Playing new song from assets: " + url);
		        AssetFileDescriptor descriptor = activity.getAssets().openFd(url);
		        source = descriptor;
		        fd = descriptor.getFileDescriptor();
		        offset = descriptor.getStartOffset();
		        length = descriptor.getLength();
			}
				
	        loadingPlayer.setDataSource(fd, offset, length);
	        // The player keeps its own copy of the descriptor.
	        source.close();
	        loadingPlayer.prepareAsync();
		}
		catch (Exception e) {
			JniApp.warn("Exception in Song.playNewSong: " + e.toString());
			// The failed load is dropped, so isPlaying no longer counts it.
			loadingPlayer.release();
			loadingPlayer = null;
        }
	}
	
	

	
	// ------------------------------------------------------------------------------
	// destroy
	// ------------------------------------------------------------------------------
	public void destroy() {
		// A pending load is not released here; `onPrepared` releases it when it finishes
		// preparing, because `destroyed` is set.
		destroyed = true;
		if (player != null) {
			player.release();
			player = null;
		}
	}
	


	// ------------------------------------------------------------------------------
	// setVolume
	// ------------------------------------------------------------------------------
	public void setVolume(float volume) {
		if (player != null) {
			player.setVolume(volume, volume);
		}
		// Stored so the next player prepared or resumed uses this volume.
		lastVolume = volume;
	}
	


	// ------------------------------------------------------------------------------
	// isPlaying
	// ------------------------------------------------------------------------------
	public boolean isPlaying() {
		// A pending load reports true before any sound starts, while a finished non-looping player
		// reports false.
		if (loadingPlayer != null)
			return true;
		
		if (player != null)
			return player.isPlaying();
		
		return false;
	}
	

	
	// ------------------------------------------------------------------------------
	// onpause / onresume
	// ------------------------------------------------------------------------------
	public void onPause() {
		try {
			// if it's done playing, just release it
			if (player != null) {
				// A finished player is released here, so `onResume` finds no player and does not
				// replay the track.
				boolean isPlaying = player.isPlaying();
				if (!isPlaying) {
					player.release();
					player = null;
				}
			}
			if (player != null) {
				// Muted before pausing; `onResume` restores `lastVolume` before restarting.
				player.setVolume(0f, 0f);
				player.pause();
			}
		}
		catch (Exception e) {
			JniApp.warn("Exception in Song.onPause: " + e.toString());
		}
	}
	
	public void onResume() {
		try {
			if (player != null) {
				player.setVolume(lastVolume, lastVolume);
				try {
					// `start` gets its own catch, so a failure there is logged separately from a
					// failure in `setVolume`.
					player.start();
				}
				catch (Throwable e) {
					JniApp.warn("Exception in Song.java onResume: " + e.toString());
				}
			}
		}
		catch (Exception e) {
			JniApp.warn("Exception in Song.onResume: " + e.toString());
		}
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After `destroy`, a load that finishes preparing is released here, so the promotion check
		// below fails and nothing starts.
		if (destroyed && loadingPlayer != null) {
			loadingPlayer.release();
			loadingPlayer = null;
		}
		
		if (!destroyed && mp == loadingPlayer) {
			// The song it replaces stops and is released.
			if (player != null)
				player.release();
			player = mp;
			loadingPlayer = null;
			try {
				player.setVolume(lastVolume, lastVolume);
				// Loop and volume come from the latest `playNew`, or from a later `setVolume` call
				// made during loading.
				player.setLooping(loop);
				player.start();
			}
			catch (Throwable e) {
				JniApp.warn("Exception in Song.java onPrepared: " + e.toString());
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		JniApp.warn("MediaPlayer.onError called. what: " + what + ", extra: " + extra);
		// Resetting the failed player returns it to the idle state; only a pending load is also
		// released, while a failed current `player` stays assigned.
		mp.reset();
		// A load that fails to prepare is dropped, so isPlaying no longer counts it.
		if (mp == loadingPlayer) {
			loadingPlayer.release();
			loadingPlayer = null;
		}
	    return false;
	}
}
