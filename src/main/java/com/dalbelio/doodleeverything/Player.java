/*
 * Wraps a MediaPlayer for one asset file, creating it lazily on start and reporting completion to
 * native code through the nativePlayer handle. Volume and seek position are remembered, so a
 * player rebuilt after stop or after a failed init gets them back, while close forgets them. Every
 * public method is synchronized and swallows exceptions, returning defaults when no player exists.
 */
package com.dalbelio.doodleeverything;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;

public class Player {
	private static final String TAG = "Player";
	
	private Context context;
	private MediaPlayer mPlayer;
	private String filename;
	private long nativePlayer;
	/**
	 * -1 means no volume has been set; init applies the volume only when it is 0 or more.
	 */
	private float volume;
	/**
	 * Last position passed to seekTo, in milliseconds, or -1. It survives stop, so after
	 * seekTo(5000), stop and start, the new player is prepared and sought to 5000 again.
	 */
	private int seekPos;
	
	public Player(final Context context, final String filename, final long nativePlayer) throws IOException	{
		this.context = context;
		this.filename = filename;
		this.nativePlayer = nativePlayer;
		this.volume = -1.0f;
		this.seekPos = -1;
	}
	
	/**
	 * Failures here are swallowed and the player is dropped, so the next start tries again. The
	 * asset descriptor is always closed in finally, since setDataSource has already taken it.
	 */
	private void init() {

		
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = context.getAssets().openFd(filename);
		
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Passes the handle given at construction, so native code knows which player
					// finished.
					OFAndroidApp.playerCompleted_onCommonThread(nativePlayer);
				}
			});
			mPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
	
			if (volume >= 0)
				mPlayer.setVolume(volume, volume);
			mPlayer.prepare();
			if (seekPos >= 0)
				mPlayer.seekTo(seekPos);

		} catch (Exception e) {
			if (mPlayer != null) mPlayer.release();
			mPlayer = null;
		}
		finally {

			try {
				if (fileDescriptor != null) {
					fileDescriptor.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public synchronized void start() 
	{
		// A missing player, whether never built, stopped or failed, is rebuilt here; if init fails
		// again, start does nothing.
		if(mPlayer ==  null) init();
		
		try {
			if(mPlayer != null)	mPlayer.start();
		} catch (Exception e) {
		} 
	}
	
	public synchronized void stop() 
	{
		if (mPlayer != null)
		{
			try {
				mPlayer.stop();
				// Stopping releases the player, so the next start rebuilds it from the file at the
				// remembered seek position instead of resuming.
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	public synchronized void pause() {
		
		if (mPlayer != null)
		{
			try {
				mPlayer.pause();
			} catch (Exception e) {
			}
		}
	}
	
	public synchronized void setVolume(float volume) {

		try {
			this.volume = volume;
			if(mPlayer != null)	mPlayer.setVolume(volume, volume);
		} catch (Exception e) {
		} 
	}

	public synchronized boolean isPlaying() 
	{
		boolean isPlaying = false;
		try
		{
			if(mPlayer != null)	
				isPlaying = mPlayer.isPlaying();
		} catch (Exception e) 
		{ 
		}
		return isPlaying;	
	}

	public synchronized int getCurrentPosition() 
	{
		// -1 signals that no player exists or that the query failed.
		int CurrentPosition = -1;
		try 
		{
			if(mPlayer != null)	
				CurrentPosition = mPlayer.getCurrentPosition();
		} catch (Exception e) 
		{ }
		return CurrentPosition;
	}

	public synchronized void seekTo(int seekPos) 
	{
		try 
		{
			this.seekPos = seekPos;
			if(mPlayer != null)	mPlayer.seekTo(seekPos);
		} catch (Exception e) 
		{ }
	}	

	public synchronized void close()
	{
		try 
		{
			if (mPlayer != null)
				mPlayer.release();
			mPlayer = null;
			// Unlike stop, close also forgets volume and seek, so a later start begins with
			// defaults.
			this.volume = -1.0f;
			this.seekPos = -1;
		} 
		catch (Exception e) 
		{ }
	}

}
