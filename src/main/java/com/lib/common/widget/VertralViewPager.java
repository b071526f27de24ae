/*
 * A ViewPager that refuses every touch event, so users cannot swipe between pages and only code
 * can change the current page. Its nested transformer fades pages in and out. It cancels the usual
 * sideways slide and moves pages vertically instead, so page changes look like a vertical
 * transition.
 */
package com.lib.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 仿ViewPager的View，自身不处理触摸事件
 */
public class VertralViewPager extends ViewPager {

  public VertralViewPager(Context context) {
    this(context, null);
  }

  public VertralViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private MotionEvent swapEvent(MotionEvent event) {
    float width = getWidth();
    float height = getHeight();
    float swappedX = event.getY() / height * width;
    float swappedY = event.getX() / width * height;
    event.setLocation(swappedX, swappedY);
    return event;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning false here and in onTouchEvent means swipes pass through to children or parents
    // and never move the pager.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return false;
  }

  public static class DefaultTransformer implements PageTransformer {

    public final static String TAG = "simple";

    @Override
    public void transformPage(View view, float position) {

      float alpha = 0;
      // For example, position 0.25 gives alpha 0.75 and position -0.25 also gives 0.75. Positions
      // of 1 or beyond, and -1 or below, stay at alpha 0.
      if (0 <= position && position <= 1) {
        alpha = 1 - position;
      } else if (-1 < position && position < 0) {
        alpha = position + 1;
      }
      view.setAlpha(alpha);
      // The X offset cancels the pager's own horizontal placement. The Y offset then moves the
      // page by its height times position: 0.25 moves it a quarter of its height down, and -1
      // moves it one full height up.
      view.setTranslationX(view.getWidth() * -position);
      float yPosition = position * view.getHeight();
      view.setTranslationY(yPosition);
    }

  }

}
