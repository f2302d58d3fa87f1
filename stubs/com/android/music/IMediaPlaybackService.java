// Stand-in for the stock music app's playback AIDL interface: the calls MediaPlayerServiceConnection
// makes, and a Stub that serves them in-process only (no onTransact).
package com.android.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMediaPlaybackService extends IInterface {

	boolean isPlaying() throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	void next() throws RemoteException;

	String getTrackName() throws RemoteException;

	String getArtistName() throws RemoteException;

	String getAlbumName() throws RemoteException;

	abstract static class Stub extends Binder implements IMediaPlaybackService {
		private static final String DESCRIPTOR = "com.android.music.IMediaPlaybackService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMediaPlaybackService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A binder from another process gives null here, where generated AIDL code would wrap
			// it in a proxy.
			return (IMediaPlaybackService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
