/*
 * Holds a fixed block of 70 serial data values as shorts and logs them in rows of ten, eight
 * characters per value.
 */
package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                        SerialData
//
/////////////////////////////////////////////////////////////////////////////////////////////////

public class SerialData
{
  //Maximum number of serial data items in serial data matrix
  static final short GRI_SERIAL_DATA_SIZE    = 70;

  private static final String TAG = "MyActivity-SerialData"; 
  short                Data[];
  
  public SerialData()
  {
    Data = new short[GRI_SERIAL_DATA_SIZE];  
  }


  public void printContent()
  {
    int i;
    short n=1;
    String resultText="";

    Log.d(TAG, "SerialData");
    Log.d(TAG, "==========");
    // Ten values per logged line
    for (i=0; i<GRI_SERIAL_DATA_SIZE; i++, i=(short)i, n++)
    {
      resultText += String.format("%8d", Data[i]);
      // n counts the values in the current row; after a flush it is set to 0 and the loop update
      // raises it to 1, so 70 values give seven full rows and the leftover check prints nothing.
      if (n % 10 == 0)
      {
        Log.d(TAG, resultText+"\n");
        n=0;
        resultText="";
      }
    }
    if (!resultText.equals(""))
    {
      Log.d(TAG, resultText+"\n");
    }
    Log.d(TAG, " ");
  }
};
