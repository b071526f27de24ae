/*
 * Activity whose whole screen is a single DrawView on a white background, created in onCreate
 * after the superclass setup.
 */
package com.garmevex.gri;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

public class StartDraw extends Activity 
{
    DrawView drawView;

    private static final String TAG = "MyActivity-StartDraw"; 

    /** Called when the activity is first created. */
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        drawView = new DrawView(this);
        drawView.setBackgroundColor(Color.WHITE);
        setContentView(drawView);
    }
}
