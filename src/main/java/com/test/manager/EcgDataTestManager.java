/*
 * Renders two R-R analysis plots into new bitmaps: a scatter of each R-R interval against the next
 * one, and a scatter of the interval-difference series on an axis symmetric around zero. Both
 * static methods follow the same path: they reject non-positive sizes, fall back to the
 * application context, pick margins and text sizes from the two flags, draw the title, tick labels
 * and axes, then plot one dot per consecutive pair of values. Every Paint, Bitmap and Canvas is
 * created per call, so the methods share no state. A null result still yields a bitmap with title
 * and axes only.
 */
package com.test.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.dallatec.entity.RRAnalysisResultBean;
import com.lib.common.BaseApplication;
import com.main.R;
import com.main.utils.Const;

import java.util.Locale;

/**
 * Holds only static drawing helpers and no instance fields.
 */
public class EcgDataTestManager {

  /**
   * R-R 间隔散点图
   * @param context  context
   * @param result  rr analysis result
   * @param drawWidth  width
   * @param drawHeight  height
   * @param isNeedFixTitle 是否需要固定标题
   * @param isAlphaBitmap  是否需要alpha bitmap
   */
  public static Bitmap getRRIntervalScatterImage(Context context,
      RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle,
      boolean isAlphaBitmap) {
    // A zero or negative size returns null before anything is allocated, since Bitmap.createBitmap
    // does not accept such dimensions.
    if (!(drawWidth > 0 && drawHeight > 0)) {
      return null;
    }
    // The context is used only for getString, so the application instance serves as a fallback.
    if (context == null) {
      context = BaseApplication.getInstance();
    }
    Paint xyTextPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint titlePaint = new Paint();
    labelPaint.setAntiAlias(true);
    xyTextPaint.setAntiAlias(true);
    xyTextPaint.setColor(Color.BLACK);
    titlePaint.setAntiAlias(true);
    titlePaint.setColor(Color.BLACK);

    float xTextMargin = 10;
    float xMargin = 40;
    float yTextMargin = 10;
    float yMargin = 10;
    // Fixed-title mode sets 30 px text on all three paints; otherwise the title paint keeps its
    // default size and only label and axis text are sized.
    if (isNeedFixTitle) {
      xMargin = 80;
      yMargin = 40;
      xTextMargin = 40;
      yTextMargin = 40;
      titlePaint.setTextSize(30);
      labelPaint.setTextSize(30);
      xyTextPaint.setTextSize(30);
    } else {
      labelPaint.setTextSize(10);
      if (Const.BIG_SCRREN) {
        xyTextPaint.setTextSize(12);
      }else {
        xyTextPaint.setTextSize(7);
      }
    }

    Paint linePaint = new Paint();

    linePaint.setPathEffect(new CornerPathEffect(5));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(1);
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.BLACK);

    Bitmap bitmap = null;
    Canvas canvas = null;
    float verticalMargin = 40;
    // This branch runs after the flag branch, so in alpha mode its text sizes, 5x horizontal text
    // stretch, xMargin of 160 and verticalMargin of 70 override the fixed-title values.
    if (isAlphaBitmap) {
      bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ALPHA_8);
      canvas = new Canvas(bitmap);
      // CLEAR zeroes every pixel so untouched areas stay transparent; the RGB_565 branch has no
      // alpha channel and is filled white instead.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      xyTextPaint.setTextScaleX(5);
      titlePaint.setTextScaleX(5);
      labelPaint.setTextScaleX(5);
      titlePaint.setTextSize(20);
      labelPaint.setTextSize(20);
      xyTextPaint.setTextSize(18);
      xMargin = 160;
      verticalMargin = 70;
    } else {
      bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.RGB_565);
      canvas = new Canvas(bitmap);
      canvas.drawColor(Color.WHITE);
    }

    RectF rect = new RectF(0, 0, drawWidth, drawHeight);
    // With default margins and a 300 px height, yStart is 270 and yEnd is 50, giving a 220 px plot
    // height; screen y shrinks as values grow.
    float yStart = rect.bottom - yMargin * 3; //底部留出用作显示label的空间
    float yEnd = rect.top + yMargin + verticalMargin; //顶部留出空间
    float xStart = rect.left + xMargin;

    //最长数值
    long maxTxtValue = 2000;
    // The axis maximum is the largest interval rounded plus one, raised to the next multiple of
    // 200 strictly above it when over 2000, else fixed at 2000; for a maximum of 2345.4 this gives
    // 2346, then 2400.
    if (result != null) {
      maxTxtValue = Math.round(result.getMAX_RR_interval()) + 1;
      if (maxTxtValue > 2000) {
        for (long i = maxTxtValue + 1; i < maxTxtValue + 201; i++) {
          if (i % 200 == 0) {
            maxTxtValue = i;
            break;
          }
        }
      } else {
        maxTxtValue = 2000;
      }
    }

    float xEndReDrawStartOffset = verticalMargin;
    // The right-hand gap reuses verticalMargin, so it is 70 px in alpha mode and 40 px otherwise.
    float xEnd = rect.right - xEndReDrawStartOffset;
    float xLen = xEnd - xStart;
    float yLen = yStart - yEnd;

    titlePaint.setTextAlign(Paint.Align.CENTER);
    StringBuilder titleBuilder = new StringBuilder(context.getString(R.string.print_RR_interval_scatter));
    if (result != null) {
      int macureTime = result.getMacureTime();
      if (macureTime > 0) {
        titleBuilder.append("(").append(macureTime).append(context.getString(R.string.print_time_second)).append(")");
      }
    }

    canvas.drawText(titleBuilder.toString(), rect.right / 2, rect.top + verticalMargin, titlePaint);

    //每200ms一个刻度
    int xDiffCount = (int) (maxTxtValue / 200);
    for (int i = 0; i <= xDiffCount; i++) {
      String text = String.format(Locale.getDefault(), "%d", i * 200);
      float textWidth = xyTextPaint.measureText(text);
      float startDrawX = xStart + i * xLen / xDiffCount;
      canvas.drawText(text, startDrawX - textWidth / 2, yStart + xTextMargin, xyTextPaint);
      canvas.drawLine(startDrawX, yStart,
          startDrawX, yStart - 5, linePaint);
    }
    //连接刻度线
    canvas.drawLine(xStart, yStart, xEnd, yStart, linePaint);
    //画单位
    labelPaint.setTextAlign(Paint.Align.CENTER);
    // The same unit label is drawn under the x axis and at the top beside the y axis, because both
    // axes measure intervals.
    canvas.drawText(context.getString(R.string.print_RR_interval), rect.right / 2, yStart + yTextMargin * 2.25f, labelPaint);

    canvas.drawText(context.getString(R.string.print_RR_interval), xStart + 10, rect.top + verticalMargin, labelPaint);

    //y
    int yDiffCount = (int) (maxTxtValue / 200);
    xyTextPaint.setTextAlign(Paint.Align.RIGHT);

    Paint.FontMetrics fontMetrics=xyTextPaint.getFontMetrics();
    float fontTotalHeight=fontMetrics.bottom - fontMetrics.top;
    // Half the text height minus the descent, added to the baseline, centres each number
    // vertically on its tick.
    float offsetY=fontTotalHeight /2 -fontMetrics.bottom;
    float yAxisNumOffsetStartX = 10;
    for (int i = 0; i <= yDiffCount; i++){
      float startDrawY = yStart - i * yLen / yDiffCount;
      canvas.drawLine(xStart, startDrawY, xStart + 10, startDrawY, linePaint);
      canvas.drawText(String.format(Locale.getDefault(), "%d", i * 200),
          xStart - yAxisNumOffsetStartX, startDrawY+offsetY, xyTextPaint);
    }
    // The wider stroke applies only to the y axis drawn next; the x axis and ticks were drawn at
    // width 1.
    linePaint.setStrokeWidth(2);
    canvas.drawLine(xStart, yStart, xStart, yEnd, linePaint);
    if (result == null) {
      return bitmap;
    }
    double[] data = result.getRR_interval();
    if (data != null && data.length > 0) {
      // reset clears the corner path effect and stroke settings before switching to filled dots.
      linePaint.reset();
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setAntiAlias(true);
      linePaint.setColor(Color.BLACK);
      float radius = 1.5f;
      if (isNeedFixTitle || isAlphaBitmap) {
        radius = 3;
      }
      // Each dot pairs an interval (x) with the next one (y), so n intervals give n-1 dots and a
      // single interval draws nothing; with maxTxtValue 2000 and yLen 220, a next interval of 1000
      // sits 110 px above yStart.
      for (int i = 0; i < data.length - 1; i++) {
        double yValue = data[i + 1];
        float startDrawY = (float) (yStart - yValue / maxTxtValue * yLen);
        double distance = data[i];
        float startDrawX = (float) (xStart + distance / maxTxtValue * xLen);
        canvas.drawCircle(startDrawX, startDrawY, radius, linePaint);
      }
    }
    return bitmap;
  }

  /**
   * R-R 间隔差值散点图
   * @param context  context
   * @param result  rr analysis result
   * @param drawWidth  width
   * @param drawHeight  height
   * @param isNeedFixTitle 是否需要固定标题
   * @param isAlphaBitmap 是否需要alpha bitmap
   */
  public static Bitmap getRRIntervalDifferenceScatterImage(Context context,
      RRAnalysisResultBean result, int drawWidth, int drawHeight, boolean isNeedFixTitle,
      boolean isAlphaBitmap) {
    // Same size guard and context fallback as the interval plot.
    if (!(drawWidth > 0 && drawHeight > 0)) {
      return null;
    }
    if (context == null) {
      context = BaseApplication.getInstance();
    }
    Paint xyTextPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint titlePaint = new Paint();

    labelPaint.setAntiAlias(true);
    xyTextPaint.setAntiAlias(true);
    xyTextPaint.setColor(Color.BLACK);
    titlePaint.setAntiAlias(true);
    titlePaint.setColor(Color.BLACK);

    float xTextMargin = 10;
    float xMargin = 40;
    float yTextMargin = 10;
    float yMargin = 10;
    if (isNeedFixTitle) {
      // Fixed-title mode here uses an x margin of 90, wider than the interval plot's 80.
      xMargin = 90;
      yMargin = 40;
      xTextMargin = 40;
      yTextMargin = 40;
      titlePaint.setTextSize(30);
      labelPaint.setTextSize(30);
      xyTextPaint.setTextSize(30);
    } else {
      labelPaint.setTextSize(10);
      if (Const.BIG_SCRREN) {
        xyTextPaint.setTextSize(12);
      }else {
        xyTextPaint.setTextSize(7);
      }

    }

    Paint linePaint = new Paint();
    linePaint.setPathEffect(new CornerPathEffect(5));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(1);
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.BLACK);

    Bitmap bitmap = null;
    Canvas canvas = null;
    float verticalMargin = 40;
    // As in the interval plot, alpha mode overrides the fixed-title text sizes and margins.
    if (isAlphaBitmap) {
      bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ALPHA_8);
      canvas = new Canvas(bitmap);
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

      xyTextPaint.setTextScaleX(5);
      titlePaint.setTextScaleX(5);
      labelPaint.setTextScaleX(5);
      titlePaint.setTextSize(20);
      labelPaint.setTextSize(20);
      xyTextPaint.setTextSize(18);

      xMargin = 160;
      verticalMargin = 70;
    } else {
      bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.RGB_565);
      canvas = new Canvas(bitmap);
      canvas.drawColor(Color.WHITE);
    }

    RectF rect = new RectF(0, 0, drawWidth, drawHeight);
    float yStart = rect.bottom - yMargin * 3; //底部留出用作显示label的空间
    float yEnd = rect.top + yMargin + verticalMargin; //顶部留出空间
    float xStart = rect.left + xMargin;

    float xEnd = rect.right - verticalMargin;
    float xLen = xEnd - xStart;
    float yLen = yStart - yEnd;

    // Setting width 2 here means the tick marks and x axis of this plot are drawn 2 px thick,
    // unlike the interval plot.
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(2);

    titlePaint.setTextAlign(Paint.Align.CENTER);
    StringBuilder titleBuilder = new StringBuilder(context.getString(R.string.print_RR_interval_difference_scatter));
    if (result != null) {
      int macureTime = result.getMacureTime();
      if (macureTime > 0) {
        titleBuilder.append("(").append(macureTime).append(context.getString(R.string.print_time_second)).append(")");
      }
    }
    canvas.drawText(titleBuilder.toString(), rect.right / 2, rect.top + verticalMargin, titlePaint);

    // maxAbsCount is the half-range in 200 steps, defaulting to 5 for a ±1000 axis; for max 1500
    // and min 300 the range becomes 1201, which rounds up to 1400 and gives 7, so the axis is
    // ±1400.
    int maxAbsCount = 5;
    if (result != null) {
      long maxRRDiffAbs = Math.round(Math.abs(result.getMAX_RR_interval() - result.getMIN_RR_interval())) + 1;
      if (maxRRDiffAbs > 1000) {
        for (long i = maxRRDiffAbs + 1; i < maxRRDiffAbs + 201; i++) {
          if (i % 200 == 0) {
            maxAbsCount = (int) (i / 200);
            break;
          }
        }
      }
    }

    // nSize labels put zero at index maxAbsCount, and xLen becomes the spacing between ticks, so
    // (nSize-1) spacings equal the full axis length and the last tick sits on xEnd.
    int nSize = maxAbsCount * 2 + 1;
    xLen = xLen / maxAbsCount / 2.0f;
    for (int i = 0; i < nSize; i++) {
      String text = "";
      int textVal = 0;
      // With maxAbsCount 5, index 0 yields -1000, index 5 stays 0 and index 10 yields 1000.
      if (i < maxAbsCount) {
        textVal = (maxAbsCount - i) * -1 * 200;
      } else if (i > maxAbsCount) {
        textVal = (i - maxAbsCount) * 200;
      }
      text = String.format(Locale.getDefault(), "%d",textVal);
      float textWidth = xyTextPaint.measureText(text);
      // Only the label position is shifted by half its width; the tick line below uses the
      // unshifted position.
      float startDrawX = xStart + i * xLen - textWidth / 2;
      canvas.drawText(text, startDrawX , yStart + xTextMargin, xyTextPaint);
      canvas.drawLine(xStart + i * xLen, yStart,
          xStart + i * xLen, yStart - 5, linePaint);
    }
    //连接刻度线
    canvas.drawLine(xStart, yStart, xEnd, yStart, linePaint);
    //画单位
    labelPaint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(context.getString(R.string.print_RR_interval_difference), rect.right / 2, yStart + yTextMargin * 2.25f, labelPaint);
    canvas.drawText(context.getString(R.string.print_RR_interval_difference), xStart + 15, rect.top + verticalMargin, labelPaint);
    //y
    xyTextPaint.setTextAlign(Paint.Align.RIGHT);
    Paint.FontMetrics fontMetrics=xyTextPaint.getFontMetrics();
    float fontTotalHeight=fontMetrics.bottom - fontMetrics.top;
    float offsetY=fontTotalHeight /2 -fontMetrics.bottom;
    float yAxisOffsetXStart = 10;
    // The y spacing is split the same way; index 0 sits at yStart, so the most negative value is
    // at the bottom.
    yLen = yLen / maxAbsCount / 2.0f;

    for (int i = 0; i < nSize; i++) {
      int textVal = 0;
      if (i < maxAbsCount) {
        textVal = (maxAbsCount - i) * -1 * 200;
      } else if (i > maxAbsCount) {
        textVal =  (i - maxAbsCount) * 200;
      }
      float startDrawY = yStart - i * yLen;
      canvas.drawLine(xStart, startDrawY, xStart + 10, startDrawY, linePaint);
      canvas.drawText(String.format(Locale.getDefault(), "%d",textVal),
          xStart - yAxisOffsetXStart, startDrawY+offsetY, xyTextPaint);
    }
    linePaint.setStrokeWidth(2);
    // The top end equals yEnd computed earlier.
    canvas.drawLine(xStart, yStart,xStart, rect.top + yMargin + verticalMargin, linePaint);
    if (result == null) {
      return bitmap;
    }
    double data[] = result.getRR_interval_Diff();
    if (data != null && data.length > 0) {
      linePaint.reset();
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setAntiAlias(true);
      linePaint.setColor(Color.BLACK);
      float radius = 1.5f;
      if (isNeedFixTitle || isAlphaBitmap) {
        radius = 3;
      }
      // nMaxValue is the full span of the axis and nMinValue its lower bound; maxPointX and
      // maxPointY multiply the per-step spacing back to full axis lengths.
      int nMaxValue = (maxAbsCount * 200) * 2;
      int nMinValue = (-1 * maxAbsCount * 200);
      float maxPointX = xLen * maxAbsCount * 2.0f;
      float maxPointY = yLen * maxAbsCount * 2.0f;
      // Subtracting nMinValue shifts the lower bound to the axis origin; with maxAbsCount 5, a
      // difference of 0 becomes 1000 of 2000 and lands mid-axis, and -1000 lands on xStart.
      // Consecutive differences are paired, giving n-1 dots.
      for (int i = 0; i < data.length - 1; i++) {
        double yValue = data[i + 1] - nMinValue;
        float startDrawY = (float) (yStart - yValue / nMaxValue * maxPointY);
        double distance = data[i] - nMinValue;
        float startDrawX = (float) (xStart + distance / nMaxValue * maxPointX);
        canvas.drawCircle(startDrawX, startDrawY, radius, linePaint);
      }
    }
    return bitmap;
  }
}
