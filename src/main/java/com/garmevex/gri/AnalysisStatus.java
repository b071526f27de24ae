package com.garmevex.gri;

/**
 * Coarse result of an analysis, as GarmeVex.simplifyAnalysisStatus maps the library's codes.
 */
public enum AnalysisStatus
{
  /**
   * Declaration order sets ordinal(), so reordering changes any ordinal that is stored or
   * compared.
   */
  GRIERR_OK,                    // analysed, measurements and statements are valid
  GRIERR_ANLYS_WAVETYPING,      // the beats could not be typed or aligned
  GRIERR_ANLYS_NO_QRS,          // no QRS complex found
  GRIERR_ANLYS_MEAS_INVALID,    // measurements computed but probably invalid
  GRIERR_PROC_INIT,             // bad parameters or the input could not be loaded
  GRIERR_PROC_JAVAFIELD,        // the library could not read or write a Java field
  GRIERR_ANLYS_UNDEFINED        // any other code
}
