/*
 * Gathers the input of one ECG, either from sample arrays handed over by the app (setEcg) or by
 * parsing a text file (LoadFromFile), and serves it through getters. LoadFromFile reads key lines
 * until the Data marker, collects one row per sample, then transposes the rows into one array per
 * lead, while setValue stores each recognised key in its field. Keys missing from the file keep
 * the defaults declared below, and every load replaces the leads.
 */
package com.garmevex.gri;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                          GriAsc
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The GRI input of one ECG: patient, recording and control data with the lead samples. It is
 * filled from leads in memory (setEcg) or from a GRI ASCII file (LoadFromFile): lines
 * "Key=value" (keys as the fields below, Leads and Pacers comma separated), then a line "Data"
 * and one line per sample with one value per lead, separated by spaces or commas.
 */
public class GriAsc
{
  private static final String TAG = "MyActivity-GriAsc";

  // Leads in the order the app records them; the first NumberOfLeads are used
  private static final GriLeadId[] STANDARD_LEADS = {
      GriLeadId.GRI_LEADID_I, GriLeadId.GRI_LEADID_II, GriLeadId.GRI_LEADID_III,
      GriLeadId.GRI_LEADID_AVR, GriLeadId.GRI_LEADID_AVL, GriLeadId.GRI_LEADID_AVF,
      GriLeadId.GRI_LEADID_V1, GriLeadId.GRI_LEADID_V2, GriLeadId.GRI_LEADID_V3,
      GriLeadId.GRI_LEADID_V4, GriLeadId.GRI_LEADID_V5, GriLeadId.GRI_LEADID_V6,
      GriLeadId.GRI_LEADID_X, GriLeadId.GRI_LEADID_Y, GriLeadId.GRI_LEADID_Z };

  // The app's samples are 0.9536 uV
  private static final short APP_LSB_PER_MV = 1049;

  /**
   * Strings start empty rather than null, so a file without these keys still yields empty strings
   * from the getters.
   */
  private String Id = "", FirstName = "", LastName = "", DateOfBirth = "", DateOfRecording = "", RecordingTime = "";
  private short Race, Gender;
  private int AgeDays;
  private short[] Drugs = new short[2], ClinicalClassifications = new short[2];
  /**
   * LSBPerMV defaults to the app's own scale and ElectrodePositioning to standard, the values
   * setEcg input relies on since setEcg sets neither.
   */
  private short SamplingFrequency, LSBPerMV = APP_LSB_PER_MV, MainsFilterFrequency, ElectrodePositioning = EcgInfo.ELECTRODES_STANDARD;
  private short BradycardiaLimit = 60, TachycardiaLimit = 100, QTcFormula = ControlInfo.QTC_HODGES;
  private int LeadAvailability = -1;    // -1: every lead given
  private short[] Pacers = new short[0];
  private GriLeadId[] LeadConfig = new GriLeadId[0];
  private short[][] LeadData = new short[0][];

  /**
   * Takes the leads as recorded by the app, in its lead order (I, II, III, aVR, aVL, aVF,
   * V1-V6, then X, Y, Z); leads beyond those 15 are not taken.
   */
  public void setEcg(short[][] leads, int samplingFrequency)
  {
    int count = Math.min(leads.length, STANDARD_LEADS.length);
    LeadConfig = new GriLeadId[count];
    LeadData = new short[count][];
    for (int i = 0; i < count; i++)
    {
      LeadConfig[i] = STANDARD_LEADS[i];
      // The caller's arrays are stored, not copied, so later changes to them show in getLeadData.
      LeadData[i] = leads[i];
    }
    SamplingFrequency = (short) samplingFrequency;
  }

  /**
   * Reads a GRI ASCII file. Returns false, holding no leads, when it cannot be read.
   */
  public boolean LoadFromFile(String fileName)
  {
    List<String> labels = new ArrayList<>();
    List<short[]> samples = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
    {
      String line;
      boolean inData = false;
      while ((line = reader.readLine()) != null)
      {
        // Trimming makes surrounding spaces harmless; blank lines are skipped in both the header
        // and the data part.
        line = line.trim();
        if (line.isEmpty())
          continue;
        if (inData)
        {
          // One or more spaces or commas separate values, so "1, 2 3" gives three values. Only the
          // first labels.size() values are read; too few throw and end the load with false.
          String[] values = line.split("[\\s,]+");
          short[] row = new short[labels.size()];
          for (int i = 0; i < row.length; i++)
            row[i] = Short.parseShort(values[i]);
          samples.add(row);
        }
        else if (line.equalsIgnoreCase("Data"))
          inData = true;
        else
        {
          int eq = line.indexOf('=');
          if (eq < 0)
            continue;
          String key = line.substring(0, eq).trim();
          String value = line.substring(eq + 1).trim();
          // Leads is matched ignoring case, other keys in setValue exactly; a second Leads line
          // appends its labels to the first.
          if (key.equalsIgnoreCase("Leads"))
          {
            for (String label : value.split(","))
              labels.add(label.trim());
          }
          else
            setValue(key, value);
        }
      }
    }
    catch (IOException | RuntimeException e)
    {
      // A bad number, a short data row or an I/O error lands here; the leads are cleared, but
      // header fields already set keep their new values.
      Log.e(TAG, "Cannot read GRI file '" + fileName + "': " + e);
      LeadConfig = new GriLeadId[0];
      LeadData = new short[0][];
      return false;
    }
    // Rows are transposed into one array per lead: labels I,II with rows {1,2},{3,4} give lead I
    // {1,3} and lead II {2,4}. Without a Leads line count is 0 and the load succeeds with no
    // leads.
    int count = Math.min(labels.size(), STANDARD_LEADS.length);
    LeadConfig = new GriLeadId[count];
    LeadData = new short[count][samples.size()];
    for (int l = 0; l < count; l++)
    {
      // A label no lead has becomes GRI_LEADID_UNDEFINED rather than failing the load.
      LeadConfig[l] = GriLeadId.fromLabel(labels.get(l));
      for (int s = 0; s < samples.size(); s++)
        LeadData[l][s] = samples.get(s)[l];
    }
    return true;
  }

  private void setValue(String key, String value)
  {
    // Keys are compared case-sensitively here; an unrecognised one is logged and skipped. A value
    // that does not parse throws out to LoadFromFile.
    switch (key)
    {
      case "Id": Id = value; break;
      case "FirstName": FirstName = value; break;
      case "LastName": LastName = value; break;
      case "Race": Race = Short.parseShort(value); break;
      case "Gender": Gender = Short.parseShort(value); break;
      case "DateOfBirth": DateOfBirth = value; break;
      case "AgeDays": AgeDays = Integer.parseInt(value); break;
      case "DateOfRecording": DateOfRecording = value; break;
      case "RecordingTime": RecordingTime = value; break;
      case "Drug1": Drugs[0] = Short.parseShort(value); break;
      case "Drug2": Drugs[1] = Short.parseShort(value); break;
      case "ClinicalClassification1": ClinicalClassifications[0] = Short.parseShort(value); break;
      case "ClinicalClassification2": ClinicalClassifications[1] = Short.parseShort(value); break;
      case "SamplingFrequency": SamplingFrequency = Short.parseShort(value); break;
      case "LSBPerMV": LSBPerMV = Short.parseShort(value); break;
      case "MainsFilterFrequency": MainsFilterFrequency = Short.parseShort(value); break;
      case "ElectrodePositioning": ElectrodePositioning = Short.parseShort(value); break;
      case "BradycardiaLimit": BradycardiaLimit = Short.parseShort(value); break;
      case "TachycardiaLimit": TachycardiaLimit = Short.parseShort(value); break;
      case "QTcFormula": QTcFormula = Short.parseShort(value); break;
      // decode accepts decimal, 0x hex and a sign, so "0x1FFE" and "-1" both parse.
      case "LeadAvailability": LeadAvailability = Integer.decode(value); break;
      case "Pacers":
        // An empty value gives no pacers; splitting an empty string would give one empty item that
        // parseShort rejects.
        String[] positions = value.isEmpty() ? new String[0] : value.split(",");
        Pacers = new short[positions.length];
        for (int i = 0; i < positions.length; i++)
          Pacers[i] = Short.parseShort(positions[i].trim());
        break;
      default:
        Log.w(TAG, "Unknown GRI key '" + key + "'");
    }
  }

  public GriLeadId[] getLeadConfig() { return LeadConfig; }
  public short[] getLeadData(int lead) { return LeadData[lead]; }
  public short getNumberOfLeads() { return (short) LeadConfig.length; }
  /**
   * Taken from the first lead only; 0 when there are no leads.
   */
  public short getSamplesPerLead() { return (short) (LeadData.length == 0 ? 0 : LeadData[0].length); }

  /**
   * Unless the input names the available leads, every lead it holds is available.
   */
  public int getLeadAvailability()
  {
    // -1 is the unset marker, so an input that gives -1 is treated like one that gives none.
    if (LeadAvailability != -1)
      return LeadAvailability;
    int mask = 0;
    for (GriLeadId id : LeadConfig)
      mask |= 1 << id.getValue();
    return mask;
  }

  public short getBradycardiaLimit() { return BradycardiaLimit; }
  public short getTachycardiaLimit() { return TachycardiaLimit; }
  public short getQTcFormula() { return QTcFormula; }
  public short[] getPacers() { return Pacers; }
  public String getId() { return Id; }
  public String getFirstName() { return FirstName; }
  public String getLastName() { return LastName; }
  public short getRace() { return Race; }
  public short getGender() { return Gender; }
  public String getDateOfBirth() { return DateOfBirth; }
  public short getSamplingFrequency() { return SamplingFrequency; }
  public short getElectrodePositioning() { return ElectrodePositioning; }
  public short getLSBPerMV() { return LSBPerMV; }
  public short getMainsFilterFrequency() { return MainsFilterFrequency; }
  public int getAgeDays() { return AgeDays; }
  public String getDateOfRecording() { return DateOfRecording; }
  public String getRecordingTime() { return RecordingTime; }
  public short getDrug(int index) { return Drugs[index]; }
  public short getClinicalClassification(int index) { return ClinicalClassifications[index]; }
}
