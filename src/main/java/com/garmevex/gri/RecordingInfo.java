/*
 * Holds the recording details as plain fields set by setters without checks, and printContent
 * writes them to the debug log.
 */
package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                       RecordingInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Date and time of the recording, the patient's age then, drug classes and clinical
 * classifications (two of each, 0: none).
 */
public class RecordingInfo
{
  private static final String TAG = "MyActivity-RecordingInfo";

  int    AgeDays;
  String RecordingDate;
  String RecordingTime;
  /**
   * Both arrays have exactly two slots; SetDrugs and SetClinicalClassification always write both,
   * so a call with one value still needs 0 for the other.
   */
  short  Drugs[] = new short[2];
  short  ClinicalClassification[] = new short[2];

  public void SetAgeDays(int ageDays)
  {
    AgeDays = ageDays;
  }

  public void SetRecordingDate(String recordingDate)
  {
    RecordingDate = recordingDate;
  }

  public void SetRecordingTime(String recordingTime)
  {
    RecordingTime = recordingTime;
  }

  public void SetDrugs(short drug1, short drug2)
  {
    Drugs[0] = drug1;
    Drugs[1] = drug2;
  }

  public void SetClinicalClassification(short class1, short class2)
  {
    ClinicalClassification[0] = class1;
    ClinicalClassification[1] = class2;
  }

  public void printContent()
  {
    Log.d(TAG, "RecordingInfo");
    Log.d(TAG, "=============");
    Log.d(TAG, "  Age (days)     : " + AgeDays);
    // Date and time share one line with a single space between them, and unset strings print as
    // "null".
    Log.d(TAG, "  Recorded       : " + RecordingDate + " " + RecordingTime);
    // Until set, each slot prints 0, the code for none.
    Log.d(TAG, "  Drugs          : " + Drugs[0] + ", " + Drugs[1]);
    Log.d(TAG, "  Classification : " + ClinicalClassification[0] + ", " + ClinicalClassification[1]);
    Log.d(TAG, " ");
  }
}
