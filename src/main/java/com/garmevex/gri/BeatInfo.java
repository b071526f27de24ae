package com.garmevex.gri;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                          BeatInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The QRS complexes the analysis found: their count and sample positions. Written by the native
 * analysis.
 */
public class BeatInfo
{
  /**
   * The native analysis writes these fields by name and type, so renaming or retyping them breaks
   * it.
   */
  short NumberOfBeats;
  short BeatPositions[];

  public BeatInfo()
  {
    NumberOfBeats = 0;
    // Only the first NumberOfBeats entries are valid.
    BeatPositions = new short[GarmeVex.GRI_MAX_QRS];
  }
}
