package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                        ControlInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The instructive part of the input: rate limits, the leads the analysis may use and the QTc
 * formula to report.
 */
public class ControlInfo
{
  // QTc formulas, in the order GlobalMeas holds their results
  static final short QTC_HODGES      = 0;
  static final short QTC_BAZETT      = 1;
  static final short QTC_FRIDERICIA  = 2;
  static final short QTC_FRAMINGHAM  = 3;

  private static final String TAG = "MyActivity-ControlInfo";

  short BradycardiaLimit;     // bpm
  short TachycardiaLimit;     // bpm
  int   LeadAvailability;     // bit (1 << GriLeadId value) set: the lead may be used
  short QTcFormula;

  public void setBradycardiaLimit(short bradycardiaLimit)
  {
    BradycardiaLimit = bradycardiaLimit;
  }

  public void setTachycardiaLimit(short tachycardiaLimit)
  {
    TachycardiaLimit = tachycardiaLimit;
  }

  public void setLeadAvailability(int leadAvailability)
  {
    LeadAvailability = leadAvailability;
  }

  public void setQTcFormula(short qtcFormula)
  {
    QTcFormula = qtcFormula;
  }

  /**
   * Whether the analysis may use the lead. With paediatric electrode placement the V3 electrode
   * sits at V4R, so V3 is allowed when V4R is.
   */
  public boolean isLeadAvailable(GriLeadId leadId, boolean paediatricPlacement)
  {
    // An undefined lead is never available, even when bit 0 of the mask is set.
    if (leadId == null || leadId == GriLeadId.GRI_LEADID_UNDEFINED)
      return false;
    // Only the lookup changes. Under paediatric placement V3 answers with V4R's bit, and V3's own
    // bit is ignored.
    if (paediatricPlacement && leadId == GriLeadId.GRI_LEADID_V3)
      leadId = GriLeadId.GRI_LEADID_V4R;
    // Lead values run 0 to 16, so the shift stays inside the int mask. For example, V1 (7) tests
    // 0x80.
    return (LeadAvailability & (1 << leadId.getValue())) != 0;
  }

  public void printContent()
  {
    Log.d(TAG, "ControlInfo");
    Log.d(TAG, "===========");
    Log.d(TAG, "  Bradycardia limit : " + BradycardiaLimit);
    Log.d(TAG, "  Tachycardia limit : " + TachycardiaLimit);
    // The mask is logged in hex, the form Integer.decode accepts when it is read back from a GRI
    // file.
    Log.d(TAG, "  Lead availability : 0x" + Integer.toHexString(LeadAvailability));
    Log.d(TAG, "  QTc formula       : " + QTcFormula);
    Log.d(TAG, " ");
  }
}
