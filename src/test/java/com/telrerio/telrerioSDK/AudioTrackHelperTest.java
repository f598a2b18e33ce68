/*
 * Tests AudioTrackHelper's packet queue against Robolectric's ShadowAudioTrack, whose data
 * listener records each buffer written to the track along with its format. stop() empties the
 * queue, and packets queued while stopped reach the track in order once play() runs. The release
 * tests run release() on a daemon thread with a timeout, so a hang shows up as a failure. A shadow
 * whose native setup fails checks that packets for a track that never opened are discarded.
 */
package com.telrerio.telrerioSDK;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackHelperTest {
	/**
	 * Thread-safe lists, because the listener runs on the helper's writing thread while the test
	 * thread reads them.
	 */
	private final List<byte[]> written = new CopyOnWriteArrayList<>();
	private final List<AudioFormat> formats = new CopyOnWriteArrayList<>();
	/**
	 * The track the listener last saw; tests check its state after release.
	 */
	private AudioTrack track;

	@Before
	public void listen() {
		ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
			track = audioTrack;
			written.add(data);
			formats.add(format);
		});
	}

	private void awaitWritten(int count) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds, then asserts the exact count, so extra
		// writes also fail.
		for (int i = 0; i < 500 && written.size() < count; i++) Thread.sleep(10);
		assertEquals(count, written.size());
	}

	/** Runs release() on another thread, so that a hang shows as a failure. */
	private static void releaseWithin(long millis) throws InterruptedException {
		Thread releasing = new Thread(AudioTrackHelper::release);
		// A daemon thread, so a hung release does not keep the JVM alive after the test fails.
		releasing.setDaemon(true);
		releasing.start();
		releasing.join(millis);
		assertFalse("release() did not return", releasing.isAlive());
	}

	@Test
	public void pcmReachesTheTrackInOrderAndPlayStateFollows() throws Exception {
		AudioTrackHelper.init();
		assertTrue(AudioTrackHelper.setupAudioTrack(44100, 2, 16));
		AudioTrackHelper.write(new byte[]{9, 9, 9, 9});
		assertEquals(1, AudioTrackHelper.getAudioPacketCount());
		// Buffered size counts bytes: one 4-byte packet gives 4.
		assertEquals(4, AudioTrackHelper.getBufferingAudioDataSize());
		AudioTrackHelper.stop();
		assertEquals(0, AudioTrackHelper.getAudioPacketCount());
		assertTrue(AudioTrackHelper.isStop());

		AudioTrackHelper.write(new byte[]{1, 2, 3, 4});
		AudioTrackHelper.write(new byte[]{5, 6, 7, 8});
		AudioTrackHelper.play();
		assertTrue(AudioTrackHelper.isPlay());
		awaitWritten(2);
		assertArrayEquals(new byte[]{1, 2, 3, 4}, written.get(0));
		assertArrayEquals(new byte[]{5, 6, 7, 8}, written.get(1));
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
		assertEquals(2, formats.get(0).getChannelCount());

		AudioTrackHelper.pause();
		assertTrue(AudioTrackHelper.isPause());
		AudioTrackHelper.play();
		assertTrue(AudioTrackHelper.isPlay());
		AudioTrackHelper.setVolume(0.5f);
		// Only the two packets written after stop reached the track: 8 bytes of 16-bit stereo is 2
		// frames, and 2 frames at 44100 Hz is 2 × 1000 / 44100 ≈ 0.0454 ms.
		assertEquals(2 * 1000f / 44100, AudioTrackHelper.getCurrentTime(), 1e-6f);
		AudioTrackHelper.stop();
		assertTrue(AudioTrackHelper.isStop());
		AudioTrackHelper.release();
		// After release the track reads as uninitialized.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void eightBitSetupMakesAnEightBitTrack() throws Exception {
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(22050, 1, 8);
		AudioTrackHelper.play();
		AudioTrackHelper.write(new byte[]{127});
		awaitWritten(1);
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, formats.get(0).getEncoding());
		assertEquals(1, formats.get(0).getChannelCount());
		AudioTrackHelper.release();
	}

	@Test
	public void releaseReturnsWhenPlayWasNeverCalled() throws Exception {
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(44100, 1, 16);
		AudioTrackHelper.write(new byte[]{1, 2});
		releaseWithin(5000);
	}

	@Test
	public void releaseReturnsWhilePacketsAreQueuedAndTheTrackWritesSlowly() throws Exception {
		// Added alongside the recording listener from listen(), so each 4096-byte buffer takes at
		// least 2 ms and packets are still queued when release() runs.
		ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(44100, 2, 16);
		AudioTrackHelper.play();
		for (int i = 0; i < 100; i++) AudioTrackHelper.write(new byte[4096]);
		// Waits for the first buffer so that release happens mid-playback and the track is known
		// for the final assertion.
		for (int i = 0; i < 500 && track == null; i++) Thread.sleep(10);
		releaseWithin(5000);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void releaseWithoutSetupCleansNothing() {
		// Release with no track set up is expected to return without error.
		AudioTrackHelper.init();
		AudioTrackHelper.release();
	}

	/** A device that can't open the track, as when the audio hardware has no room for it. */
	@Implements(AudioTrack.class)
	public static class ShadowFailingAudioTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_setup(Object track, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
				int format, int bufferSize, int mode, int[] sessionId, Parcel attributionSource, long nativeTrack,
				boolean offload, int encapsulationMode, Object tunerConfiguration, String opPackageName) {
			return -20;
		}
	}

	@Test
	@Config(shadows = ShadowFailingAudioTrack.class)
	public void packetsForATrackThatFailedToOpenAreDropped() throws Exception {
		AudioTrackHelper.init();
		AudioTrackHelper.setupAudioTrack(44100, 2, 16);
		// play() reports false because the track never opened.
		assertFalse(AudioTrackHelper.play());
		AudioTrackHelper.write(new byte[]{1, 2});
		AudioTrackHelper.write(new byte[]{3, 4});
		// Waits for the queue to drain, showing that the packets are dropped rather than held for
		// a track that will never play.
		for (int i = 0; i < 500 && AudioTrackHelper.getAudioPacketCount() > 0; i++) Thread.sleep(10);
		assertEquals(0, AudioTrackHelper.getAudioPacketCount());
		releaseWithin(5000);
	}
}
