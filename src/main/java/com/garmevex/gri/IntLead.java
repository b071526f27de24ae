/*
 * Holds a fixed-size array of 16-bit samples for one lead. The constructor sizes the array once,
 * and SetLeadData fills it whole while SetSample and GetSample work on one index at a time.
 */
package com.garmevex.gri;

/*
 Sample data of one ECG lead.
*/

public class IntLead
{
    private static final String TAG = "MyActivity-IntLead";

    short [] Data;
    short NumSamples;

    public IntLead(int NumOfSamples)
    {
        Data = new short[NumOfSamples];
        NumSamples = (short) NumOfSamples;
    }

    public void SetLeadData(short [] LeadArray)
    {
        if (NumSamples < LeadArray.length)
        {
            for (int I = NumSamples; I < LeadArray.length; I++)
            {
            }
        }
        // Copies every element of the input, so LeadArray must be no longer than the constructed
        // size, or an ArrayIndexOutOfBoundsException is thrown part way through the copy.
        for (int I = 0; I < LeadArray.length; I++)
        {
            Data[I] = LeadArray[I];
        }
    }

    public void SetSample(int IndexIntLead, short SampleValue)
    {
        Data[IndexIntLead] = SampleValue;
    }

    public short GetSample (int IndexIntLead)
    {
        return (Data[IndexIntLead]);
    }
}
