/*
 * Holds the recording parameters of one ECG as plain fields set one by one through setters, with
 * no checks on the values. isPaediatricElectrodePlacement turns the positioning code into a flag,
 * and printContent writes every field to the debug log, with the lead list shown as its labels.
 */
package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                          EcgInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * How the ECG was recorded: sampling, amplitude scale, mains filter, electrode placement and the
 * leads in the order of GarmeVex.ecgLeads.
 */
public class EcgInfo
{
  static final short ELECTRODES_STANDARD   = 0;
  static final short ELECTRODES_PAEDIATRIC = 1;   // V4R taken in the place of V3

  private static final String TAG = "MyActivity-EcgInfo";

  short       EcgSamplingFrequency;   // Hz
  short       ElectrodePositioning;
  short       LSBPerMV;               // sample units per mV
  short       MainsFilterToApply;     // Hz, 0: none
  short       NumberOfLeads;
  /**
   * Samples in each lead; as a short it holds at most 32767.
   */
  short       EcgSamplesPerLead;
  /**
   * Empty rather than null by default, so printContent can run before setLeadConfig is called.
   */
  GriLeadId[] LeadConfig = new GriLeadId[0];

  public void setEcgSamplingFrequency(short ecgSamplingFrequency)
  {
    EcgSamplingFrequency = ecgSamplingFrequency;
  }

  public void setElectrodePositioning(short electrodePositioning)
  {
    ElectrodePositioning = electrodePositioning;
  }

  public void setLSBPerMV(short lsbPerMV)
  {
    LSBPerMV = lsbPerMV;
  }

  public void setMainsFilterToApply(short mainsFilterToApply)
  {
    MainsFilterToApply = mainsFilterToApply;
  }

  public void setNumberOfLeads(short numberOfLeads)
  {
    NumberOfLeads = numberOfLeads;
  }

  public void setEcgSamplesPerLead(short ecgSamplesPerLead)
  {
    EcgSamplesPerLead = ecgSamplesPerLead;
  }

  public void setLeadConfig(GriLeadId[] leadConfig)
  {
    // Keeps the caller's array itself, so later changes to that array show here.
    LeadConfig = leadConfig;
  }

  public boolean isPaediatricElectrodePlacement()
  {
    // Only the paediatric code counts; any other value, not just ELECTRODES_STANDARD, reads as
    // standard placement.
    return ElectrodePositioning == ELECTRODES_PAEDIATRIC;
  }

  public void printContent()
  {
    String leads = "";
    for (GriLeadId id : LeadConfig)
      leads += id.getLabel() + " ";
    Log.d(TAG, "EcgInfo");
    Log.d(TAG, "=======");
    Log.d(TAG, "  Sampling frequency    : " + EcgSamplingFrequency);
    Log.d(TAG, "  Electrode positioning : " + ElectrodePositioning);
    Log.d(TAG, "  LSB per mV            : " + LSBPerMV);
    Log.d(TAG, "  Mains filter          : " + MainsFilterToApply);
    Log.d(TAG, "  Number of leads       : " + NumberOfLeads);
    Log.d(TAG, "  Samples per lead      : " + EcgSamplesPerLead);
    Log.d(TAG, "  Leads                 : " + leads);
    Log.d(TAG, " ");
  }
}
