package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                      SpatialVelocity
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Spatial velocity of the representative complex, one value per complex sample. Written by the
 * native analysis.
 */
public class SpatialVelocity
{
  private static final String TAG = "MyActivity-SpatialVelocity";
  short                Data[];

  public SpatialVelocity()
  {
    // The array is sized to GRI_COMPLEX_SAMPLES and zero-filled until the native analysis writes
    // it.
    Data = new short[GarmeVex.GRI_COMPLEX_SAMPLES];
  }

  public void printContent()
  {
    String resultText = "";

    Log.d(TAG, "SpatialVelocity");
    Log.d(TAG, "===============");
    // Ten values per logged line
    for (int i = 0; i < Data.length; i++)
    {
      // A short takes at most 6 characters, so the 8-column fields always stay aligned.
      resultText += String.format("%8d", Data[i]);
      // A line is flushed every ten values and at the last one, so 25 values log as 10, 10 and 5.
      if ((i + 1) % 10 == 0 || i == Data.length - 1)
      {
        Log.d(TAG, resultText);
        resultText = "";
      }
    }
    Log.d(TAG, " ");
  }
}
