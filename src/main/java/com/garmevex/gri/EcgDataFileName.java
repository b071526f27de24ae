package com.garmevex.gri;

import java.io.File;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                      EcgDataFileName
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Names of the result files GarmeVex.SaveResults writes for one ECG: all in one folder, named
 * after the ECG.
 */
public class EcgDataFileName
{
  private final String BasePath;

  public EcgDataFileName(String resultsDir, String ecgName)
  {
    // File joins folder and name with the platform separator. The suffixes below are appended to
    // that path, so "/res" and "ecg1" give "/res/ecg1_matrix.txt".
    BasePath = new File(resultsDir, ecgName).getPath();
  }

  public String getMatrixFileName()
  {
    return BasePath + "_matrix.txt";
  }

  public String getVectorMatrixFileName()
  {
    return BasePath + "_vector.txt";
  }

  public String getEcgReportFileName()
  {
    return BasePath + "_report.txt";
  }

  public String getTuplesFileName()
  {
    return BasePath + "_tuples.txt";
  }

  public String getInterpFileName()
  {
    return BasePath + "_interp.txt";
  }
}
