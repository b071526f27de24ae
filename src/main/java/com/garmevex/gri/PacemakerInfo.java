package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                       PacemakerInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Pacemaker spikes found in the ECG, as sample positions; room for MaxSpikes of them.
 */
public class PacemakerInfo
{
  private static final String TAG = "MyActivity-PacemakerInfo";

  short MaxSpikes;
  short NumberOfSpikes;
  short SpikePositions[];

  public PacemakerInfo(short maxSpikes)
  {
    MaxSpikes = maxSpikes;
    NumberOfSpikes = 0;
    // Room is fixed here. A negative maxSpikes throws from the allocation.
    SpikePositions = new short[maxSpikes];
  }

  /**
   * Appends the spike positions after those already held; positions beyond MaxSpikes are dropped.
   */
  public void addPacers(short[] pacers)
  {
    // Calls accumulate. With MaxSpikes 4, 3 held and 2 given, only the first new position is kept.
    for (int i = 0; i < pacers.length && NumberOfSpikes < MaxSpikes; i++)
      SpikePositions[NumberOfSpikes++] = pacers[i];
  }

  public void printContent()
  {
    String spikes = "";
    // Only the held spikes are logged, not the unused room.
    for (int i = 0; i < NumberOfSpikes; i++)
      spikes += SpikePositions[i] + " ";
    Log.d(TAG, "PacemakerInfo");
    Log.d(TAG, "=============");
    Log.d(TAG, "  Spikes    : " + NumberOfSpikes);
    Log.d(TAG, "  Positions : " + spikes);
    Log.d(TAG, " ");
  }
}
