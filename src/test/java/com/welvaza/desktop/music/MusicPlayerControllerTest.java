/*
 * Tests MusicPlayerController against a test PlayerBinder that Robolectric hands back when the
 * controller binds the music playback service. Both tests depend on idling the main looper, which
 * is when the connection callback arrives.
 */
package com.welvaza.desktop.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.android.music.MediaPlaybackService;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerControllerTest {
	private final MediaPlaybackService.PlayerBinder player = new MediaPlaybackService.PlayerBinder();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Intent i = new Intent().setClassName("com.android.music", "com.android.music.MediaPlaybackService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), player);
		player.addTrack("T1", "A1", "L1");
		// Two queued tracks, so next moves from T1 to T2.
		player.addTrack("T2", "A2", "L2");
	}

	@Test
	public void controlsTheBoundPlayerUntilDisposed() {
		MusicPlayerController c = new MusicPlayerController(app);
		shadowOf(Looper.getMainLooper()).idle();
		c.play();
		assertTrue(player.isPlaying());
		assertEquals("T1", c.getTrackName());
		c.pause();
		assertFalse(player.isPlaying());
		c.next();
		assertTrue(player.isPlaying());
		assertEquals("T2 A2 L2", c.getTrackName() + " " + c.getArtistName() + " " + c.getAlbumName());
		c.stop();
		assertFalse(player.isPlaying());
		MediaPlayerServiceConnection conn = c.mConn;
		c.dispose();
		// The connection object the controller bound with is the one that was unbound.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
		// A second dispose must not throw.
		c.dispose();
	}

	@Test
	public void commandsBeforeConnectOrAfterDisconnectDoNothing() {
		MusicPlayerController c = new MusicPlayerController(app);
		c.play();
		c.next();
		// Before the looper runs there is no binder, so play and next are dropped and track data
		// is null.
		assertFalse(player.isPlaying());
		assertNull(c.getTrackName());
		shadowOf(Looper.getMainLooper()).idle();
		c.play();
		// Simulates the service dropping. The stop and pause after it do nothing, so the player is
		// still playing.
		c.mConn.onServiceDisconnected(null);
		c.stop();
		c.pause();
		assertTrue(player.isPlaying());
		assertNull(c.getAlbumName());
	}
}
