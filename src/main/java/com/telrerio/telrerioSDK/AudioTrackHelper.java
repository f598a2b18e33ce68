/*
 * Plays raw PCM audio through an Android AudioTrack that a background thread feeds. Callers push
 * byte packets with write(); the packets queue in a Vector, and the worker thread takes them in
 * order and writes them to the track, sleeping 5 ms whenever the queue is empty. One static helper
 * instance holds the current thread object, and the playback, volume and query methods forward to
 * it, so init() and setupAudioTrack() must run first. The helper instance is also the lock that
 * guards the track, while the queue's own monitor guards the queue and its byte count.
 */
package com.telrerio.telrerioSDK;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Vector;

public class AudioTrackHelper {
	/**
	 * Single shared instance; its monitor is also the lock that the worker and the control methods
	 * take around the AudioTrack.
	 */
	static AudioTrackHelper m_AudioTrackHelper = null;
	private AudioTrackThread m_AudioTrackThread = null;
	/**
	 * clean() reads this field, so the field must still hold the old instance when clean() stops
	 * its worker and releases its track.
	 */
	public static void init () {
		if(null != m_AudioTrackHelper)
		{
			clean();
			m_AudioTrackHelper = null;
		}
		m_AudioTrackHelper = new AudioTrackHelper () ;
	}
	public static void release () {
		if(null != m_AudioTrackHelper)
		{
			clean();
			m_AudioTrackHelper = null;
		}		
	}
	
    /**
     * A channel count of 2 selects stereo and 8 bits selects 8-bit PCM; any other value gives mono
     * or 16-bit.
     */
    public static boolean setupAudioTrack (int nSamplerate, int channelCount, int nBitPerSampleValue) {
    	return m_AudioTrackHelper._setupAudioTrack(nSamplerate, channelCount,nBitPerSampleValue);
    }
	/**
	 * A new call first cleans the previous thread and track, then replaces the thread object.
	 */
	public boolean _setupAudioTrack (int nSamplerate, int channelCount, int nBitPerSampleValue) {
		if(null != m_AudioTrackThread)
			m_AudioTrackThread.clean();
		// The constructor builds the track at once, but the thread only starts on the first
		// playAudio().
		m_AudioTrackThread = new AudioTrackThread(nSamplerate, channelCount,nBitPerSampleValue);
		return true;
	}
	
	/**
	 * Stops the current worker and releases its track, but leaves the thread object in place.
	 */
	public static void clean (){
		if(null != m_AudioTrackHelper.m_AudioTrackThread)
			m_AudioTrackHelper.m_AudioTrackThread.clean();
	}
	
	public static void write (byte[] data){
		m_AudioTrackHelper.m_AudioTrackThread.write(data);
	}
	
	public static boolean isPlay (){
    	return m_AudioTrackHelper.m_AudioTrackThread.isPlayAudio();
	}
	public static boolean isPause (){
    	return m_AudioTrackHelper.m_AudioTrackThread.isPauseAudio();
	}
	public static boolean isStop (){
    	return m_AudioTrackHelper.m_AudioTrackThread.isStopAudio();
	}
	
	public static boolean play () {
		return m_AudioTrackHelper.m_AudioTrackThread.playAudio();
   	}
	public static boolean pause () {
    	return m_AudioTrackHelper.m_AudioTrackThread.pauseAudio();
	}
	public static boolean stop () {
    	return m_AudioTrackHelper.m_AudioTrackThread.stopAudio();
	}
	
	public static void setVolume (float fvolume){
		m_AudioTrackHelper.m_AudioTrackThread.setVolumeAudio (fvolume);
	}
	
	public static float getCurrentTime () {
		return m_AudioTrackHelper.m_AudioTrackThread.getCurrentTime();
	}
	
	public static int getAudioPacketCount () {
		return m_AudioTrackHelper.m_AudioTrackThread.getAudioPacketCount();
	}
	public static int getBufferingAudioDataSize (){
		return m_AudioTrackHelper.m_AudioTrackThread.getBufferingAudioDataSize();
	}
	
	/**
	 * Owns one AudioTrack and a FIFO of pending packets.
	 */
	class AudioTrackThread extends Thread{
		private AudioTrack m_AudioTrack = null;
		private int m_nSampleRate = 0;
		private int m_nChannelCount = 0;
		private int m_nBitPerSampleValue = 0;
		/**
		 * Bytes queued but not yet taken by the worker: write() adds to it, dequeuing subtracts
		 * from it, and stop and clean set it to zero.
		 */
		private int m_nBufferingAudioDataSize = 0;
		
		private boolean m_bThreadStop = false;
		private Vector <byte []> m_vectorAudioData = new Vector <byte[]> ();
		/**
		 * run() signals m_objectLockStart so playAudio() can stop waiting, and signals
		 * m_objectLockStop so clean() can stop waiting.
		 */
		private Object  m_objectLockStart = new Object ();
		private Object  m_objectLockStop = new Object ();
		
		public AudioTrackThread (int nSamplerate, int channelCount, int nBitPerSampleValue) {

			m_nSampleRate =  nSamplerate;
			m_nChannelCount = channelCount;
			m_nBitPerSampleValue = nBitPerSampleValue;
			setupAudio ();			
		}
		
		public void run () {
	    	// playAudio() holds this lock from start() until wait(), so this notify cannot arrive
	    	// before the wait.
	    	synchronized (m_objectLockStart) {
	    		m_objectLockStart.notifyAll ();
	    	}
	    	while (false == m_bThreadStop){    		
	    		byte [] abAudioData = null;
	    		synchronized (m_vectorAudioData) {
	    			// The oldest packet is removed and the byte count reduced in one locked step,
	    			// so write() and the size getters always see a matching pair.
	    			if(m_vectorAudioData.size() > 0){
	    				abAudioData = m_vectorAudioData.get(0);
	    				m_vectorAudioData.remove(0);
	    				m_nBufferingAudioDataSize -= abAudioData.length;
	    			}
				}
	    		
	    		if(null == abAudioData){
		    		try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    			continue;
	    		}
	    		// Writing under the helper lock keeps clean() from releasing the track in the
	    		// middle of a write. Without a track the packet is dropped.
	    		synchronized (m_AudioTrackHelper) {
	    			if(null != m_AudioTrack)
	    				m_AudioTrack.write(abAudioData, 0, abAudioData.length);
				}
	    	}

	    	// Wakes clean(), which waits on this lock after it raises the stop flag.
	    	synchronized (m_objectLockStop) {
	    		m_objectLockStop.notifyAll ();
	    	}
		}
	
		public void setupAudio () {
			int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			if(2 == m_nChannelCount)
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			
		    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		    if (8 == m_nBitPerSampleValue)
		    	audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		    
		    int bufferSize = AudioTrack.getMinBufferSize(m_nSampleRate, channelConfiguration,audioFormat);
		    m_AudioTrack = new AudioTrack (AudioManager.STREAM_MUSIC,
		            m_nSampleRate,
		            channelConfiguration,
		            audioFormat,
		            bufferSize,
		            AudioTrack.MODE_STREAM);
		    
		    // A track that fails to initialize becomes null. The methods below treat a null track
		    // as no audio: writes are dropped and play returns false.
		    if(null != m_AudioTrack){
		    	if(AudioTrack.STATE_INITIALIZED != m_AudioTrack.getState()){
		    		m_AudioTrack = null;
		    	}
		    }
		}
		
		/**
		 * Order matters: raise the stop flag and, if the worker is running, wait for its exit
		 * signal without holding the helper lock, so that a worker about to write can finish.
		 * Only then release the track and zero the byte count under the helper lock.
		 */
		public void clean (){
	    		synchronized (m_objectLockStop) {
	    		m_bThreadStop = true;
	    		if (this.isAlive())
		     		try
		     		{
		     			m_objectLockStop.wait ();
		     		}
		     		catch (InterruptedException e)  
		 			{  
		     			e.printStackTrace();  
		 			}  
				}
	    	synchronized (m_AudioTrackHelper) {
	    		if(null != m_AudioTrack){
			    	m_AudioTrack.flush();
			    	m_AudioTrack.stop();
			    	m_AudioTrack.release();
			    	m_AudioTrack = null;
	    		}
	    		m_nBufferingAudioDataSize = 0;
			}
		}
		
		/**
		 * Packets queue in call order with no size limit; two 4096-byte packets raise the count to
		 * 8192.
		 */
		public void write (byte [] data){
    		synchronized (m_vectorAudioData) {
    			m_vectorAudioData.add(data);
    			m_nBufferingAudioDataSize += data.length;
			}
		}
		
		public boolean isPlayAudio (){
			synchronized (m_AudioTrackHelper) {
				if(null == m_AudioTrack)
					return false;				
				if(AudioTrack.PLAYSTATE_PLAYING == m_AudioTrack.getPlayState())
					return true;
				return false;		
			}
		}
		public boolean isPauseAudio (){
			synchronized (m_AudioTrackHelper) {
				if(null == m_AudioTrack)
					return false;				
				if(AudioTrack.PLAYSTATE_PAUSED == m_AudioTrack.getPlayState())
					return true;
				return false;		
			}
		}
		/**
		 * No track counts as stopped, while play and pause report false for it.
		 */
		public boolean isStopAudio (){
			synchronized (m_AudioTrackHelper) {
				if(null == m_AudioTrack)
					return true;				
				if(AudioTrack.PLAYSTATE_STOPPED == m_AudioTrack.getPlayState())
					return true;
				return false;		
			}
		}
		
		/**
		 * The first call starts the worker and blocks until run() signals. Holding
		 * m_objectLockStart across both start() and wait() keeps that signal from being missed.
		 * Returns false only when there is no track.
		 */
		public boolean playAudio (){
			if (!this.isAlive()){
		    	synchronized (m_objectLockStart) {
				start ();
		     		try
		     		{
		     			m_objectLockStart.wait ();
		     		}
		     		catch (InterruptedException e)  
		 			{  
		     			e.printStackTrace();  
		 			}  
					}
			}	
			synchronized (m_AudioTrackHelper) {
	    		if(null != m_AudioTrack)
	    		{
	    			if(true == AudioTrackHelper.isPlay())
	    				return true;		    			
    				m_AudioTrack.play();
    		    	return true;
	    		}
			}
			return false;
		}

		public boolean pauseAudio () {
			synchronized (m_AudioTrackHelper) {
	    		if(null != m_AudioTrack){
	    			if(true == AudioTrackHelper.isPause())
	    				return true;		    			
	    			m_AudioTrack.pause();
	    	    	return true;
	    		}
			}
			return false;
		}
		/**
		 * Drops every queued packet and zeroes the byte count before stopping the track; the
		 * worker thread keeps running, and the method returns true even without a track.
		 */
		public boolean stopAudio () {
			synchronized (m_AudioTrackHelper) {
	    		m_vectorAudioData.clear();
	    		m_nBufferingAudioDataSize = 0;
	    		if(null != m_AudioTrack){
	    			if(true == AudioTrackHelper.isStop())
	    				return true;		    			
	    			m_AudioTrack.flush();
	    			m_AudioTrack.stop();
	    	    	return true;
	    		}
			}
			return true;
		}
		
		public void setVolumeAudio (float fvolume){
			synchronized (m_AudioTrackHelper) {
	    		if(null != m_AudioTrack){
	    			float minVolume = AudioTrack.getMinVolume();
	    			float maxVolume = AudioTrack.getMaxVolume();
	    			// Maps fvolume linearly onto the track's range: if the range were 0.0 to 1.0,
	    			// an fvolume of 0.5 would give 0.5. Nothing here clamps fvolume.
	    			float stereoVolume = minVolume + (maxVolume - minVolume) * fvolume;
	    	    	m_AudioTrack.setStereoVolume (stereoVolume, stereoVolume);
	    		}
			}
		}
		
		public float getCurrentTime () {
			synchronized (m_AudioTrackHelper) {
				// Head position in frames divided by sample rate gives seconds, and times 1000
				// gives milliseconds: 22050 frames at 44100 Hz give 500.0.
				return (((float)m_AudioTrack.getPlaybackHeadPosition() / (float)m_AudioTrack.getSampleRate()) * 1000.0f);
			}
		}
		public int getAudioPacketCount () {		
			synchronized (m_vectorAudioData) {
				return m_vectorAudioData.size();
			}
		}
		public int getBufferingAudioDataSize () {
			synchronized (m_vectorAudioData) {
				return m_nBufferingAudioDataSize;
			}
		}
	}
	
}
