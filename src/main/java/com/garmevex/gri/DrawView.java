package com.garmevex.gri;

import android.content.Context;
import android.view.View;

/**
 * The drawing surface that StartDraw shows as its whole content.
 */
public class DrawView extends View
{
  /**
   * Only the context constructor exists, so the view can be created in code but not inflated from
   * XML.
   */
  public DrawView(Context context)
  {
    super(context);
  }
}
