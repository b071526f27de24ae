/*
 * Prints an averaged-beat result into a print task's bitmap in one pass. It clears the bitmap,
 * sets the text scale from the configured lead speed, and lets DrawECGData2Graph draw the average
 * template in the area between the paper margins and the bottom image. It then marks the full
 * bitmap width as written. The raw-data overload draws nothing.
 */
package com.dallatec.wave.thermal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.dallatec.entity.MacureResultBean;
import com.dallatec.print.thermal.PrintTask;
import com.taltarex.backentity.ConfigBean;

public class AverageTemplateResult extends BaseThermalPrintTemplate {

    @Override
    public int drawEcg(PrintTask task) {

        int ecgdata_len = task.getBitmapWidth();
        int bitmap_heitht = PrintTask.getBitmapHeight();
        Canvas mTmpCanvas = new Canvas(task.getM_BitMap());
        mTmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空画布
        ConfigBean configBean = task.getConfigBean();
        MacureResultBean result = task.getMacureResultBean();
        nTextScale = 125f / configBean.getEcgSettingBean().getLeadSpeedType().getValue();
        // Drawing area spans the full width, from the top margin down to height minus bottom image
        // minus margin. For example, height 1000, bottom 100 and margin 20 give rows 20 to 880.
        Rect drawEcgMapRect = new Rect(0, PrintTask.getMnPaperBrighe(), ecgdata_len, bitmap_heitht - nBottomBitmapH - PrintTask.getMnPaperBrighe());
        DrawECGData2Graph.drawAverageTemplate(configBean,result, paintCommon, drawEcgMapRect, mTmpCanvas, task,this);
        // Resets the write index and counts the whole width as both available and drawn, since the
        // template fills the bitmap at once.
        task.setWriteInd(0);
        task.addAviableNum(ecgdata_len);
        task.addDrawDataNum(ecgdata_len);
        return ecgdata_len;

    }

    @Override
    public int drawEcg(short[][] ecgdata, int peak_index, PrintTask task) {
        // Draws nothing and just reports the first channel's length; an empty data array throws
        // here.
        return ecgdata[0].length;
    }
}
