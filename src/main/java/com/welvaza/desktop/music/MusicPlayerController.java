/*
 * Binds to the stock music app's playback service when constructed and relays play, pause, stop,
 * next and track-info calls through the connection object. Binding finishes asynchronously, so
 * until the service connects these calls fall back to false, null or nothing. dispose must be the
 * last call, because it leaves mConn null.
 */
package com.welvaza.desktop.music;

import android.content.Context;
import android.content.Intent;

/**
 * 音楽プレーヤー操作用クラス
 * 
 */
public class MusicPlayerController {
	/*
	 * MusicPlayerServiceと接続用のクラス
	 */
	public MediaPlayerServiceConnection mConn;

	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public MusicPlayerController(Context context) {
		this.context = context;
		Intent intent = new Intent();
		intent.setClassName("com.android.music", "com.android.music.MediaPlaybackService");
		mConn = new MediaPlayerServiceConnection();
		// BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		if (mConn != null) {
			context.unbindService(mConn);
		}
		// A second dispose skips unbindService because mConn is already null.
		mConn = null;
	}

	/**
	 * 再生中の音楽データを再生する。
	 */
	public void play() {
		mConn.play();
	}

	/**
	 * 再生中の音楽データを一時停止する。
	 */
	public void pause() {
		mConn.pause();
	}

	/**
	 * 再生中の音楽データを停止する。
	 */
	public void stop() {
		// stop is sent only while the service reports playback.
		if (mConn.isPlaying()) {
			mConn.stop();
		}
	}

	/**
	 * 再生中の音楽データの次の音楽データを再生する。
	 */
	public void next() {
		mConn.next();
	}

	/**
	 * 再生中の音楽データのタイトルを取得する。
	 * 
	 * @return タイトル
	 */
	public String getTrackName() {
		return mConn.getTrackName();
	}

	/**
	 * 再生中の音楽データのアーティスト名を取得する
	 * 
	 * @return アーティスト名
	 */
	public String getArtistName() {
		return mConn.getArtistName();
	}

	/**
	 * 再生中の音楽データのアルバム名を取得する。
	 * 
	 * @return アルバム名
	 */
	public String getAlbumName() {
		return mConn.getAlbumName();
	}
}
