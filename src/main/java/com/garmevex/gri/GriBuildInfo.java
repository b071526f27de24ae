package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                        GriBuildInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Version of the native interpretation library, as shown in the report footer and the settings.
 */
public class GriBuildInfo
{
  private static final String TAG = "MyActivity-GriBuildInfo";

  String Version = "";

  /**
   * The library is loaded once, when the class is first used. If it cannot be loaded, class
   * initialisation fails.
   */
  static
  {
    System.loadLibrary("GlasgowEcg");
  }

  /**
   * The native side writes the library's build info into this object's fields.
   */
  public native void jGetBuildInfo();

  /**
   * Version stays empty until this has run.
   */
  public void getBuildInfo()
  {
    jGetBuildInfo();
    Log.d(TAG, "GRI library version " + Version);
  }

  public String getVersion()
  {
    return Version;
  }
}
