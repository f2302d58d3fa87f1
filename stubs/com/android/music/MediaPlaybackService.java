// Stand-in for the stock music app's playback service (com.android.music/.MediaPlaybackService).
// It plays no sound: it steps through the list of tracks it is given and reports the current one.
package com.android.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MediaPlaybackService extends Service {

	private final PlayerBinder binder = new PlayerBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Tracks come only from addTrack, so a new binder has none. The stock service takes its queue
	 * from the device's music library.
	 */
	public static class PlayerBinder extends IMediaPlaybackService.Stub {
		private final List<String[]> tracks = new ArrayList<String[]>();
		private int current;
		private boolean playing;

		/**
		 * For tests: adds a track at the end of the list. The first track added is the current one.
		 */
		public synchronized void addTrack(String title, String artist, String album) {
			tracks.add(new String[] { title, artist, album });
		}

		@Override
		public synchronized boolean isPlaying() {
			return playing;
		}

		@Override
		public synchronized void play() {
			// Nothing to play without tracks.
			playing = !tracks.isEmpty();
		}

		@Override
		public synchronized void pause() {
			playing = false;
		}

		@Override
		public synchronized void stop() {
			playing = false;
		}

		@Override
		public synchronized void next() {
			// Moves to the next track, back to the first after the last, and plays it.
			if (!tracks.isEmpty()) {
				current = (current + 1) % tracks.size();
				playing = true;
			}
		}

		@Override
		public String getTrackName() {
			return field(0);
		}

		@Override
		public String getArtistName() {
			return field(1);
		}

		@Override
		public String getAlbumName() {
			return field(2);
		}

		private synchronized String field(int index) {
			if (tracks.isEmpty()) {
				return null;
			}
			return tracks.get(current)[index];
		}
	}
}
