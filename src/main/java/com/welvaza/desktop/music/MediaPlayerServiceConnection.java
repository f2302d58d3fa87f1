package com.welvaza.desktop.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.music.IMediaPlaybackService;

/**
 * Holds the music playback service's remote interface while bound and forwards playback commands
 * and track queries to it. The system sets the field on connection and clears it on disconnect.
 * Every wrapper catches any Exception, logs it, and falls back to false, null or no action, so a
 * call made before connecting or after the service is lost does not throw.
 */
public class MediaPlayerServiceConnection implements ServiceConnection {
	/* 再生サービス */
	public IMediaPlaybackService mService;

	@Override
	public void onServiceConnected(ComponentName name, IBinder boundService) {
		// asInterface wraps the binder in a proxy so the AIDL methods can be called directly.
		mService = IMediaPlaybackService.Stub.asInterface(boundService);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/**
	 * データが再生中かどうかを取得する。
	 * 
	 * @return 再生中の場合、true
	 */
	public boolean isPlaying() {
		try {
			return mService.isPlaying();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
		// Reached when mService is null or the remote call fails.
		return false;
	}

	/**
	 * 再生中のデータを再生する。
	 */
	public void play() {
		try {
			mService.play();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
	}

	/**
	 * 再生中のデータを一時停止する。
	 */
	public void pause() {
		try {
			mService.pause();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
	}

	/**
	 * 再生中のデータを停止する。
	 */
	public void stop() {
		try {
			mService.stop();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
	}

	/**
	 * 再生中のデータの次のデータを再生する。
	 */
	public void next() {
		try {
			mService.next();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
	}

	/**
	 * 再生中のデータのタイトルを取得する。
	 * 
	 * @return タイトル
	 */
	public String getTrackName() {
		try {
			return mService.getTrackName();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
		return null;
	}

	/**
	 * 再生中のデータのアーティスト名を取得する。
	 * 
	 * @return アーティスト名
	 */
	public String getArtistName() {
		try {
			return mService.getArtistName();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
		return null;
	}

	/**
	 * 再生中のデータのアルバム名を取得する。
	 * 
	 * @return アルバム名
	 */
	public String getAlbumName() {
		try {
			return mService.getAlbumName();
		} catch (Exception e) {
			Log.e("ABC", "", e);
		}
		return null;
	}
}
