/*
 * Holds the patient's identity and demographics as plain fields set through setters without
 * checks, and printContent writes them to the debug log.
 */
package com.garmevex.gri;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                        PatientInfo
//
/////////////////////////////////////////////////////////////////////////////////////////////////

public class PatientInfo
{
  private static final String TAG = "MyActivity-PatientInfo";

  /**
   * Fields not set stay null and are logged as the text "null"; Race and Gender stay 0, the
   * unknown code.
   */
  String Id;
  String FirstName;
  String LastName;
  short  Race;        // 0: unknown
  short  Gender;      // 0: unknown, 1: male, 2: female
  String BirthDate;

  public void setId(String id)
  {
    Id = id;
  }

  public void setFirstName(String firstName)
  {
    FirstName = firstName;
  }

  public void setLastName(String lastName)
  {
    LastName = lastName;
  }

  public void setRace(short race)
  {
    Race = race;
  }

  public void setGender(short gender)
  {
    Gender = gender;
  }

  public void setBirthDate(String birthDate)
  {
    BirthDate = birthDate;
  }

  public void printContent()
  {
    Log.d(TAG, "PatientInfo");
    Log.d(TAG, "===========");
    Log.d(TAG, "  Id         : " + Id);
    // First and last names are joined by one space, e.g. "null null" when neither is set.
    Log.d(TAG, "  Name       : " + FirstName + " " + LastName);
    Log.d(TAG, "  Race       : " + Race);
    Log.d(TAG, "  Gender     : " + Gender);
    Log.d(TAG, "  Birth date : " + BirthDate);
    Log.d(TAG, " ");
  }
}
