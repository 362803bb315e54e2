/*
 * Plays asset sound files through a SoundPool, addressing each sound by its position in a list
 * that addSound fills without duplicates. Loading is lazy: the first play on an unloaded sound
 * starts the load and returns 0, and onLoadComplete then plays it once without looping. A queue of
 * recently used positions limits loaded samples: when starting a load pushes it past five entries,
 * the oldest entry's sample is unloaded. Each SoundInfo tracks its live stream IDs with expiry
 * times so stop, volume changes, pause and isPlaying act on current streams.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AndroidSound implements OnLoadCompleteListener { 
  private GameService mGameService = null;
  /**
   * Milliseconds after starting at which a stream stops being tracked, whether or not it is still
   * sounding.
   */
  public final long MAX_SOUND_LENGTH = 20000;

  /**
   * Positions in soundArray are the handles returned by addSound; soundMap maps filename to
   * position, soundQueue holds positions oldest first, soundLoaded maps SoundPool sample ID to
   * position.
   */
  private ArrayList<SoundInfo> soundArray;
  private Map<String, Integer> soundMap;
  private ArrayList<Integer> soundQueue;
  private Map<Integer, Integer> soundLoaded; 
  
  private SoundPool soundPool;
  private static final String TAG = "AndroidSound";

  public AndroidSound(GameService gameService) {
    // At most 10 simultaneous streams, routed to the music audio stream.
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    soundArray = new ArrayList<SoundInfo>();
    soundMap = new HashMap<String, Integer>();
    soundLoaded = new HashMap<Integer, Integer>();
    soundQueue = new ArrayList<Integer>();
    
    mGameService = gameService;
    soundPool.setOnLoadCompleteListener(this);
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    if (status == 0 /*SUCCESS*/) {
      // Only samples registered by load are in soundLoaded; an evicted sample is removed from it,
      // so a late completion for it plays nothing.
      if (soundLoaded.containsKey(sampleId) && soundArray.size() > soundLoaded.get(sampleId)) {
        Integer posSound = soundLoaded.get(sampleId);

        if (posSound != null)
          play(posSound, false);
      }
    }
  }

  public void onPause() {
    soundPool.autoPause();

    // autoPause pauses active streams, then each sound's oldest unexpired stream is stopped and
    // all its tracking is cleared.
    for (SoundInfo soundInfo : soundArray) {
      if (soundInfo != null) {
        Integer streamID = soundInfo.popStream();
        if (streamID != null)
          soundPool.stop(streamID);
      }
      soundInfo.onPause();
    }
  }

  public void onResume() {
    soundPool.autoResume();
  }

  /**
   * Load sound
   * @param pos id in soundArray
   */
  private int load(int pos) {
    SoundInfo si = soundArray.get(pos);
    int soundID = -2;
    try {
      AssetFileDescriptor file = mGameService.getAssetFileDescriptor(si.filename);
      int loadedID = soundPool.load(file, 1);
      file.close();
      soundLoaded.put(loadedID, pos);
      si.id = loadedID;
      soundID = loadedID;
    } catch (Exception e) {
      si.id = -2;
    }
    return soundID;
  }

  /**
   * A repeated filename returns its existing position; a new entry starts with id -1, meaning not
   * loaded.
   */
  public synchronized int addSound(String filename) {
    Integer pos = soundMap.get(filename);

    if (pos == null) 
    {
      SoundInfo soundInfo = new SoundInfo(this);
      soundInfo.id = -1;
      soundInfo.filename = filename;
      soundArray.add(soundInfo);    
      int soundPos = soundArray.size() - 1;
      soundInfo.pos = soundPos;
      soundMap.put(filename, soundPos);
      pos = soundPos;
    }
    return pos;
  }

  /**
   * Returns a positive stream ID when playback starts, and 0 for an out-of-range position, a null
   * entry, a just-started load or a failed SoundPool play.
   */
  public int play(int pos, boolean loop) {  
    if (soundArray.size() <= pos)
    {
      return 0;
    }
    SoundInfo soundInfo = soundArray.get(pos);
    
    if (soundInfo == null)
      return 0; 
    
    if (soundInfo.id == -1) {
      soundQueue.add(pos);
      // Example: queue [0,1,2,3,4] and an unloaded position 5 gives six entries, so position 0's
      // sample is unloaded and its id reset to -1, forcing a reload on its next play.
      if (soundQueue.size() > 5) {
        Integer posRemove = soundQueue.remove(0);
        if (posRemove != null && soundArray.size() > posRemove.intValue()) {
          SoundInfo soundInfoRemove = soundArray.get(posRemove);
          soundPool.unload(soundInfoRemove.id);
          if (soundLoaded.containsKey(soundInfoRemove.id)) {
            soundLoaded.remove(soundInfoRemove.id);
          }
          soundInfoRemove.id = -1;
        }
      }
      load(pos);
      return 0;
    }

    // Moves the position to the back so the front always holds the least recently used sound, the
    // one evicted next.
    int queuePos = soundQueue.indexOf(pos);
    if (queuePos >= 0)
      soundQueue.remove(queuePos);
    soundQueue.add(pos);

    int looping = 0;
    // SoundPool treats loop -1 as repeat forever and 0 as play once.
    if (loop)  
      looping = -1;  
    int streamID = soundPool.play(soundInfo.id, soundInfo.volume, soundInfo.volume, 0, looping, 1f);

    if (streamID > 0)
    {
      soundInfo.pushStream(streamID);
    }
    
    return streamID;
  } 
  
  public void stop(int pos, int streamID)  
  {  
    if (soundArray.size() <= pos)
    {
      return;
    }
    
    SoundInfo soundInfo = soundArray.get(pos);

    if (soundInfo != null) 
    {
      // The stream is stopped even when it is no longer tracked, for example after expiring.
      soundInfo.removeStream(streamID);
      soundPool.stop(streamID);              
    }
  }
  
  public void setVolume(int pos, float volume) 
  {
    if (soundArray.size() <= pos)
    {
      return;
    }
    SoundInfo soundInfo = soundArray.get(pos);

    if (soundInfo != null) 
    {
      // The stored volume applies to future plays; tracked streams are updated only once the sound
      // has a sample ID.
      soundInfo.volume = volume;
      if (soundInfo.id >= 0)
      {
        soundInfo.setVolume(volume);
      }
    }    
  }

  public void pause(int pos)  {  }
  
  public boolean isPlaying(int pos) 
  {
    if (soundArray.size() <= pos)
    {
      return false;
    }
    
    SoundInfo soundInfo = soundArray.get(pos);

    // Expired streams still count here until the next pushStream or popStream clears them.
    return (soundInfo != null) ? soundInfo.isPlaying() : false;
  } 
  

  /**
   * streamList and timeList are parallel: index i holds a stream ID and the time in milliseconds
   * at which it stops being tracked.
   */
  private class SoundInfo {
    public int pos = -1;
    public int id = -1;
    public float volume = 1.0f;
    public String filename = null;
    public AndroidSound androidSound = null;

    private List<Integer> streamList = new LinkedList<Integer>();
    private List<Long> timeList = new LinkedList<Long>();
    
    @Override
    public String toString() {
      return "Pos: " + Integer.toString(pos) + ", id = " + Integer.toString(id) + ", filename = " + filename;
    }

    public SoundInfo(AndroidSound android) {
      androidSound = android;
    }
    
    synchronized public void pushStream(int streamID)
    {
      clearOldStreams();
      streamList.add(streamID); 
      // Example: a stream started at time 1000 expires at 21000.
      timeList.add(System.currentTimeMillis() + MAX_SOUND_LENGTH);
    }
    
    /**
     * Returns the oldest unexpired tracked stream and forgets it, or null when none remain.
     */
    synchronized public Integer popStream()
    {
      Integer streamID = null;
      clearOldStreams();
      
      if (timeList.isEmpty() == false)
      {
        timeList.remove(0);
        streamID = streamList.remove(0);
      }
      return streamID;
    }
    
    /**
     * Forgets the given stream, if it is tracked.
     */
    synchronized public void removeStream(int streamID)
    {
      int index = streamList.indexOf(streamID);
      if (index >= 0)
      {
        timeList.remove(index);
        streamList.remove(index);
      }
    }
    
    synchronized public void setVolume(float _volume)
    {
      for (Integer streamID : streamList)
      {
        soundPool.setVolume(streamID, _volume, _volume);
      }
    }
    
    synchronized public void onPause()
    {
      streamList.clear();
      timeList.clear();
    }
    
    synchronized public boolean isPlaying()
    {
      return !streamList.isEmpty();
    }
    
    // Drops streams whose expiry time has passed; indices are collected from the end so removal keeps them valid
    synchronized public void clearOldStreams()
    {
      List<Integer> listIndex = new ArrayList<Integer>();
      for (int i = timeList.size() - 1; i >= 0; --i)
      {
        if (timeList.get(i) < System.currentTimeMillis())
        {
          listIndex.add(i);
        }
      }
      
      for (Integer i : listIndex)
      {
        // intValue selects remove(int index) rather than remove(Object), which would search for a
        // matching value.
        timeList.remove(i.intValue());
        streamList.remove(i.intValue());
      }
    }
  }
}
