/*
 * Holds the analysis output twice: as flat short arrays that the native side fills, and as the
 * LeadMeas, GlobalMeas and VectorMeas objects the rest of the app reads. The constructor sizes
 * every array and marks all entries GRI_UNDEFINED; once the matrices are filled, the three
 * conversion methods copy values across by position, so they must run before the objects are read
 * or printToTextFile is called. The save methods dump the raw arrays as comma separated text, and
 * printToTextFile writes a short readable report from the objects.
 */
package com.garmevex.gri;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                         MeasMatrix
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The measurement output. The native analysis writes the raw matrices (ScalarMeas: one row per
 * lead slot, the LeadMeas fields in their declared order; GlobalScalarMeas: the GlobalMeas fields
 * in their declared order; VectorMeasData: the VectorMeas groups in their declared order), which
 * the conversions below turn into leadMeas, globalMeas and vectorMeas. GRI_UNDEFINED marks a value
 * not measured.
 */
public class MeasMatrix
{
  /**
   * Each count must equal the number of values its conversion reads: 46 per lead, 53 global, and
   * 149 vector entries as 3×7 + 8×12 + 2×6 + 2×7 + 6.
   */
  static final int LEAD_MEAS_COUNT   = 46;
  static final int GLOBAL_MEAS_COUNT = 53;
  static final int VECTOR_MEAS_COUNT = 149;

  private static final String TAG = "MyActivity-MeasMatrix";

  short      ScalarMeas[][];
  short      GlobalScalarMeas[];
  short      VectorMeasData[];

  LeadMeas   leadMeas[];
  GlobalMeas globalMeas;
  VectorMeas vectorMeas;

  public MeasMatrix()
  {
    // Prefilling with GRI_UNDEFINED means anything the analysis leaves unwritten reads as not
    // measured, e.g. "-" in the report.
    ScalarMeas = new short[GarmeVex.GRI_MAX_ECG_LEADS][LEAD_MEAS_COUNT];
    for (short[] row : ScalarMeas)
      Arrays.fill(row, GarmeVex.GRI_UNDEFINED);
    GlobalScalarMeas = new short[GLOBAL_MEAS_COUNT];
    Arrays.fill(GlobalScalarMeas, GarmeVex.GRI_UNDEFINED);
    VectorMeasData = new short[VECTOR_MEAS_COUNT];
    Arrays.fill(VectorMeasData, GarmeVex.GRI_UNDEFINED);

    // One LeadMeas per slot is created up front so the conversion can fill them in place.
    leadMeas = new LeadMeas[GarmeVex.GRI_MAX_ECG_LEADS];
    for (int i = 0; i < leadMeas.length; i++)
      leadMeas[i] = new LeadMeas();
    globalMeas = new GlobalMeas();
    vectorMeas = new VectorMeas();
  }

  public void ScalarMeasToGlobalMeas()
  {
    // Reads the global row strictly in order; moving or inserting one assignment shifts every
    // later field. The last read uses s[i], index 52, without advancing.
    short[] s = GlobalScalarMeas;
    GlobalMeas g = globalMeas;
    int i = 0;
    g.QrsFrontalAxis = s[i++]; g.PFrontalAxis = s[i++]; g.STFrontalAxis = s[i++]; g.TFrontalAxis = s[i++];
    g.QrsPsdoVec48SpatVel = s[i++]; g.QrsPsdoVec58SpatVel = s[i++]; g.QrsPsdoVec68SpatVel = s[i++];
    g.QrsPsdoVec78SpatVel = s[i++]; g.QrsPsdoVecMaxAmpl = s[i++];
    g.DeltaWaveAmpI = s[i++]; g.DeltaWaveAmpII = s[i++]; g.DeltaWaveAmpIII = s[i++]; g.DeltaWaveAmpaVF = s[i++];
    g.DeltaWaveFrontalAxis = s[i++];
    g.OverallPOnset = s[i++]; g.OverallPTermination = s[i++]; g.OverallQrsOnset = s[i++];
    g.OverallQrsTermination = s[i++]; g.OverallTOnset = s[i++]; g.OverallTTermination = s[i++];
    g.AtrialPacerPeak = s[i++]; g.VentricularPacerPeak = s[i++];
    g.HeartRateVariability = s[i++]; g.StdDevNormRRIntervals = s[i++];
    g.LVHscore = s[i++]; g.LVstrain = s[i++];
    g.DefaultAge = s[i++]; g.DefaultSex = s[i++]; g.DefaultRace = s[i++];
    g.OverallPDuration = s[i++]; g.OverallQrsDuration = s[i++]; g.OverallSTDuration = s[i++];
    g.OverallTDuration = s[i++]; g.RmaxaVR = s[i++]; g.RmaxaVL = s[i++];
    g.SAmpV1 = s[i++]; g.RAmpV5 = s[i++]; g.SAmpV1PlusRAmpV5 = s[i++];
    g.OverallPRInterval = s[i++]; g.OverallQTInterval = s[i++]; g.HeartRate = s[i++];
    g.PTerminalForceInV1 = s[i++]; g.QTDispersion = s[i++]; g.QTc = s[i++]; g.Flags = s[i++];
    g.QTcHodge = s[i++]; g.QTcBazett = s[i++]; g.QTcFridericia = s[i++]; g.QTcFramingham = s[i++];
    g.SinusRate = s[i++]; g.SinusAverageRR = s[i++]; g.VentRate = s[i++]; g.VentAverageRR = s[i];
  }

  /**
   * Fills each leadMeas row from its row of the scalar matrix. With paediatric electrode placement
   * the row measured at the V3 electrode is the V4R lead.
   */
  public void ScalarMeasToLeadMeas(boolean paediatricPlacement)
  {
    // All GRI_MAX_ECG_LEADS slots are converted, including those no lead uses, which hold
    // GRI_UNDEFINED unless written.
    for (int l = 0; l < leadMeas.length; l++)
    {
      short[] s = ScalarMeas[l];
      LeadMeas m = leadMeas[l];
      int i = 0;
      // The lead id must already be set before this call; only a slot marked V3 is relabelled, and
      // a second call leaves the V4R slot as it is.
      if (paediatricPlacement && m.LeadId == GriLeadId.GRI_LEADID_V3)
        m.setLeadId(GriLeadId.GRI_LEADID_V4R);
      // 46 values in the order of the matrix row, the same order saveScalarToTextFile writes.
      m.setPOnset(s[i++]); m.setPDuration(s[i++]); m.setQrsOnset(s[i++]); m.setQrsDuration(s[i++]);
      m.setST80Amplitude(s[i++]); m.setQDuration(s[i++]); m.setRDuration(s[i++]); m.setSDuration(s[i++]);
      m.setRDashDuration(s[i++]); m.setSDashDuration(s[i++]); m.setRDashDashDuration(s[i++]);
      m.setSDashDashDuration(s[i++]); m.setSTDuration(s[i++]); m.setTOnset(s[i++]); m.setTDuration(s[i++]);
      m.setPPosDuration(s[i++]); m.setTPosDuration(s[i++]); m.setQrsIntrinsicoidDefl(s[i++]);
      m.setPPosAmplitude(s[i++]); m.setPNegAmplitude(s[i++]); m.setPeakToPeakQrsAmplitude(s[i++]);
      m.setR1Amplitude(s[i++]); m.setQAmplitude(s[i++]); m.setRAmplitude(s[i++]); m.setSAmplitude(s[i++]);
      m.setRDashAmplitude(s[i++]); m.setSDashAmplitude(s[i++]); m.setRDashDashAmplitude(s[i++]);
      m.setSDashDashAmplitude(s[i++]); m.setSTAmplitude(s[i++]); m.setSTT28Amplitude(s[i++]);
      m.setSTT38Amplitude(s[i++]); m.setTposAmplitude(s[i++]); m.setTnegAmplitude(s[i++]);
      m.setQrsArea(s[i++]); m.setPArea(s[i++]); m.setTArea(s[i++]);
      m.setPMorphology(s[i++]); m.setTMorphology(s[i++]);
      m.setRNotches(s[i++]); m.setDeltaWaveConfidence(s[i++]); m.setSTSlope(s[i++]); m.setQTInterval(s[i++]);
      m.setSTMAmplitude(s[i++]); m.setST60Amplitude(s[i++]); m.setSTTMidAmplitude(s[i]);
    }
  }

  public void VectorToVectMeas()
  {
    short[] s = VectorMeasData;
    VectorMeas v = vectorMeas;
    int i = 0;
    // Three groups of 7 time-normalised ST-T values, for X, Y and Z, take indexes 0 to 20.
    for (VectorMeas.VectorSTTTimeNormalisedMeas t : new VectorMeas.VectorSTTTimeNormalisedMeas[] {
        v.STTTimeNormalised_X, v.STTTimeNormalised_Y, v.STTTimeNormalised_Z })
    {
      t.ST_T_18 = s[i++]; t.ST_T_28 = s[i++]; t.ST_T_38 = s[i++]; t.ST_T_48 = s[i++];
      t.ST_T_58 = s[i++]; t.ST_T_68 = s[i++]; t.ST_T_78 = s[i++];
    }
    for (VectorMeas.VectorPlaneMeas p : new VectorMeas.VectorPlaneMeas[] {
        v.Angles_Frontal, v.Angles_RightSagittal, v.Angles_Transverse,
        v.Lengths_Frontal, v.Lengths_RightSagittal, v.Lengths_Transverse, v.Magnitude, v.Positions })
    {
      // Eight blocks of 12 follow, indexes 21 to 116; copyOfRange gives each block its own array,
      // so later writes to VectorMeasData do not change them.
      p.setMeasurements(Arrays.copyOfRange(s, i, i + 12));
      i += 12;
    }
    // Two groups of 6 QRS division values, indexes 117 to 128.
    for (VectorMeas.VectorQRSDivisionMeas d : new VectorMeas.VectorQRSDivisionMeas[] {
        v.QRSDivisions_3Lead, v.QRSDivisions_12Lead })
    {
      d.QRS_10 = s[i++]; d.QRS_20 = s[i++]; d.QRS_30 = s[i++];
      d.QRS_neg10 = s[i++]; d.QRS_neg20 = s[i++]; d.QRS_neg30 = s[i++];
    }
    // Two groups of 7, indexes 129 to 142.
    for (VectorMeas.VectorQRSTimeNormalisedMeas q : new VectorMeas.VectorQRSTimeNormalisedMeas[] {
        v.QRSTimeNormalised_3Lead, v.QRSTimeNormalisedQRS_12Lead })
    {
      q.QRS_18 = s[i++]; q.QRS_28 = s[i++]; q.QRS_38 = s[i++]; q.QRS_48 = s[i++];
      q.QRS_58 = s[i++]; q.QRS_68 = s[i++]; q.QRS_78 = s[i++];
    }
    // The last six single values take indexes 143 to 148.
    v.MaximumQRSSpatialVelocity_3Lead = s[i++]; v.MaximumQRSSpatialVelocity_12Lead = s[i++];
    v.MaximumTSpatialVelocity_3Lead = s[i++]; v.MaximumTSpatialVelocity_12Lead = s[i++];
    v.MaximumQRS_TSpatialAngle_3Lead = s[i++]; v.MaximumQRS_TSpatialAngle_12Lead = s[i];
  }

  /**
   * Writes the first leadCount rows of the scalar matrix, one comma separated line per lead, then
   * the global row.
   */
  public void saveScalarToTextFile(String fileName, int leadCount)
  {
    // leadCount must not exceed GRI_MAX_ECG_LEADS. Errors are only logged, so the caller cannot
    // tell a partial or missing file from a written one.
    try (FileWriter out = new FileWriter(fileName))
    {
      for (int l = 0; l < leadCount; l++)
        out.write(join(ScalarMeas[l]) + "\n");
      // The global row follows the lead rows, so a file for 12 leads has 13 lines.
      out.write(join(GlobalScalarMeas) + "\n");
    }
    catch (IOException e)
    {
      Log.e(TAG, "Problem saving scalar matrix to file '" + fileName + "'");
    }
  }

  public void saveVectorToTextFile(String fileName)
  {
    try (FileWriter out = new FileWriter(fileName))
    {
      out.write(join(VectorMeasData) + "\n");
    }
    catch (IOException e)
    {
      Log.e(TAG, "Problem saving vector matrix to file '" + fileName + "'");
    }
  }

  /**
   * A readable report of the main measurements: the global ones with the QTc of the chosen
   * formula, then one line per recorded lead. "-" stands for a value not measured.
   */
  public void printToTextFile(String fileName, ControlInfo controlInfo, short numberOfLeads)
  {
    GlobalMeas g = globalMeas;
    // Ordered as the QTC_ constants, so QTcFormula indexes both arrays.
    short[] qtc = { g.QTcHodge, g.QTcBazett, g.QTcFridericia, g.QTcFramingham };
    String[] qtcNames = { "Hodges", "Bazett", "Fridericia", "Framingham" };
    // A formula outside 0 to 3 falls back to Hodges: e.g. 2 reports Fridericia, while 7 or -1
    // report Hodges.
    int formula = controlInfo.QTcFormula >= 0 && controlInfo.QTcFormula < qtc.length ? controlInfo.QTcFormula : ControlInfo.QTC_HODGES;
    try (FileWriter out = new FileWriter(fileName))
    {
      // The rate limits are printed as given, not compared with the heart rate.
      out.write("Heart rate (bpm)   : " + text(g.HeartRate) + "  (limits " + controlInfo.BradycardiaLimit + "-" + controlInfo.TachycardiaLimit + ")\n");
      out.write("PR interval (ms)   : " + text(g.OverallPRInterval) + "\n");
      out.write("QRS duration (ms)  : " + text(g.OverallQrsDuration) + "\n");
      out.write("QT interval (ms)   : " + text(g.OverallQTInterval) + "\n");
      out.write("QTc " + qtcNames[formula] + " (ms) : " + text(qtc[formula]) + "\n");
      out.write("Axes P/QRS/T (deg) : " + text(g.PFrontalAxis) + " / " + text(g.QrsFrontalAxis) + " / " + text(g.TFrontalAxis) + "\n");
      out.write("Lead    Q(ms)  R(ms)  S(ms)  Q(uV)  R(uV)  S(uV)  ST80(uV)  T+(uV)\n");
      // numberOfLeads must not exceed the number of slots; rows come in slot order with the label
      // each slot holds.
      for (int l = 0; l < numberOfLeads; l++)
      {
        LeadMeas m = leadMeas[l];
        // Fixed widths line the values up under the header, e.g. a missing Q duration prints as a
        // right-aligned "-" in its 7-wide column.
        out.write(String.format("%-6s%7s%7s%7s%7s%7s%7s%10s%8s\n", m.LeadId.getLabel(),
            text(m.QDuration), text(m.RDuration), text(m.SDuration), text(m.QAmplitude), text(m.RAmplitude),
            text(m.SAmplitude), text(m.ST80Amplitude), text(m.TposAmplitude)));
      }
    }
    catch (IOException e)
    {
      Log.e(TAG, "Problem printing measurements to file '" + fileName + "'");
    }
  }

  private static String text(short value)
  {
    // Any value equal to GRI_UNDEFINED prints as "-", so that value itself never appears in the
    // report.
    return value == GarmeVex.GRI_UNDEFINED ? "-" : String.valueOf(value);
  }

  private static String join(short[] values)
  {
    StringBuilder line = new StringBuilder();
    // Commas go only between values: {1, -2, 3} gives "1,-2,3", and an empty array gives an empty
    // line.
    for (int i = 0; i < values.length; i++)
      line.append(i == 0 ? "" : ",").append(values[i]);
    return line.toString();
  }
}
