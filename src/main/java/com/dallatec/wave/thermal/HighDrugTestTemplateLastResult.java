/*
 * Renders the final drug-test result page for a thermal printer as one bitmap. The page has the
 * heart-rate trend image in the upper area, then an analysis-result heading with diagnosis rows, a
 * doctor-confirmation line with an optional electronic signature, and a bottom notice. Text goes
 * onto the PrintTask bitmap through the paintCommon paint from the base template, whose text size
 * and horizontal scale are set here before the line height is measured. A patient-header routine
 * lays out rows switched by configuration and returns the Y where later content may start. The
 * sample-based drawEcg overload draws nothing and reports every sample as consumed.
 */
package com.dallatec.wave.thermal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class HighDrugTestTemplateLastResult extends BaseThermalPrintTemplate {
  /**
   * Label handed unchanged to getDrugTestHeartRateTrendImage; nothing else in this class reads it.
   */
  private String rthName;

  public HighDrugTestTemplateLastResult(String rthName) {
        this.rthName=rthName;
    }



    /**
     * The confirmation line is placed at nHeight minus this value, so that line and the notice two
     * rows below it keep a fixed distance from the bitmap bottom, however many diagnosis rows were
     * drawn.
     */
    float margin=80f;//预留下边距
  @Override
  public int drawEcg(PrintTask printTask) {
    int nWidth = printTask.getBitmapWidth();
    int nHeight = printTask.getBitmapHeight();
    // nTextScale, a base-class field, is 125 divided by the configured lead speed value; for
    // example, a speed value of 25 gives 5.0.
    nTextScale = 125.0f / printTask.getConfigBean().getEcgSettingBean().getLeadSpeedType().getValue();

    // Content starts 42 px below the paper margin reported by the task; drawTopInfo uses the same
    // starting offset.
    float nPosY = printTask.getMnPaperBrighe() +42;


    Canvas mCanvas = new Canvas(printTask.getM_BitMap());
    // Sets every pixel of the task bitmap to fully transparent before drawing, so nothing already
    // on it shows through.
    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    MacureResultBean macureBean = printTask.getMacureResultBean();
    // Stays null when there is no measurement result, which skips both the diagnosis block and the
    // signature.
    AiResultBean aiResultBean = null;
    if (macureBean != null) {
      aiResultBean = macureBean.getAiResultBean();
    }
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3);
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);

    // paintCommon is shared base-class state, so the size 25 and horizontal scale 5 set here stay
    // in effect for any later user of that paint.
    Paint mPaint = paintCommon;
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(25);
    mPaint.setTextAlign(Paint.Align.LEFT);
    mPaint.setTextScaleX(5);
    Paint.FontMetrics fm = mPaint.getFontMetrics();
    // One text row: the span from the font's top to bottom metrics, used as the line step
    // throughout the method.
    float nDiffWord = fm.bottom - fm.top;

    int toph=(int) (nPosY);
    // The trend area ends above the base template's bottom bitmap height and the paper margin; for
    // example, nHeight 1000, nBottomBitmapH 100 and margin 20 give a bottom of 880.
    int bottomh = nHeight - nBottomBitmapH-PrintTask.getMnPaperBrighe();
    Rect trendRect = new Rect(0, toph, nWidth, bottomh);
    KLog.d("lws",nPosY,bottomh,trendRect.height(),trendRect.width(),nWidth);
    KLog.d("lws", MMKV.defaultMMKV().getString("SAMPLE_DRUGTEST_POINT_STR", ""));

    // 趋势图占上半部分区域
    Bitmap bitmap = EcgDataManager.getInstance().getDrugTestHeartRateTrendImage(BaseApplication.getInstance(),
      printTask.getPatientCaseBean().getDrugTestPoints(),trendRect.width(),trendRect.height()/2, true, true, this.rthName,printTask.getPatientCaseBean());

    // The trend image is requested at the full area width and half the area height, then drawn at
    // the area's top-left, so it fills the upper half of the area.
    mCanvas.drawBitmap(bitmap, 0, trendRect.top, mPaint);


    // Moves the cursor to the bottom of the trend image; the next step adds one row so the heading
    // baseline sits a full row below the image.
    nPosY = (trendRect.height()/2)+nPosY;
    String strAnalysisResult = BaseApplication.getInstance().getString(R.string.print_analysis_result);
    nPosY = nPosY + nDiffWord;
    mCanvas.drawText(strAnalysisResult, 0, nPosY, mPaint);//显示分析结果title

    if (aiResultBean != null) {
      List<String> diagnosisResult;
      // Glasgow results go through the Glasgow-specific formatter, which also takes a context;
      // every other result type uses the generic formatter.
      if (macureBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
        diagnosisResult = EcgDataManager.getInstance().get_glasgowDiagnosisResult(BaseApplication.getInstance(), aiResultBean);
      } else {
        diagnosisResult = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
      }

      // A null or empty list leaves only the heading on the page.
      if (diagnosisResult != null&&diagnosisResult.size()>0) {
        // 每行最多三条诊断结果
        StringBuilder showReportedData = new StringBuilder();
        for (int i = 0; i < diagnosisResult.size(); i++) {
          // Flushes a full row of three before the fourth, seventh and later items. For example, 5
          // items put items 0-2 one row below the heading and items 3-4 two rows below it.
          if (i % 3 == 0 && i != 0) {
            nPosY += nDiffWord * 1;
            mCanvas.drawText(showReportedData.toString(), 0, nPosY, mPaint);
            showReportedData.delete(0, showReportedData.length());
          }
          showReportedData.append(diagnosisResult.get(i));
          // Every item, including the last in a row, is followed by a tab-space-tab-space
          // separator.
          showReportedData.append("\t \t ");
        }
        // The leftover group of 1 to 3 items is drawn one row below the last flushed row, or one
        // row below the heading when there were 3 or fewer items. nPosY is not advanced here and
        // is overwritten just after.
        if (!TextUtils.isEmpty(showReportedData)) {
          mCanvas.drawText(showReportedData.toString(), 0, nPosY + nDiffWord, mPaint);
        }
      }
    }

      nPosY=nHeight-margin;
    // The confirmation label is printed with an empty value after the colon, leaving room for the
    // signature image drawn to its right.
    String showReportedData = String.format("%s : %s", BaseApplication.getInstance().getString(R.string.print_report_to_confirm), "");//签名需要心电医生确认的
    mCanvas.drawText(showReportedData, 0, nPosY, mPaint);//签名需要心电医生确认的

    // The signature is drawn only when the AI result carries non-empty picture bytes.
    if(macureBean!=null&&macureBean.getAiResultBean()!=null&&macureBean.getAiResultBean().getSignPicture()!=null&&macureBean.getAiResultBean().getSignPicture().length>0){//绘制电子签名
      // Width of the label text under the current paint, used as the X offset where the signature
      // image begins.
      float paintTextLength = mPaint.measureText(String.format(BaseApplication.getInstance().getString(R.string.print_report_to_confirm) + ":%s", ""));

      Bitmap signBitmap = BitmapUtil.bytesToBimap(macureBean.getAiResultBean().getSignPicture());
      // If decoding yields null, nothing is drawn and the label stays with its empty value.
      if(signBitmap!=null){
        Bitmap backBitmap = BitmapUtil.makeBitmapBgToTranslate(signBitmap);
        // Each step feeds the next: transparent-background version, scale to 200x100, then resize
        // with factors 4 and 1. signBitmap, backBitmap and scaledBitmap are recycled before
        // stretchedSign is drawn, so they must not be used after this point.
        Bitmap scaledBitmap = BitmapUtil.scaleTo(backBitmap, 200, 100);
        Bitmap stretchedSign = BitmapUtil.resizeBitmap(scaledBitmap, 4, 1);
        signBitmap.recycle();
        backBitmap.recycle();
        scaledBitmap.recycle();
        if(stretchedSign!=null){
          // Placed 20 px right of the label and 65 px above its baseline, so the image rises over
          // the text line.
          mCanvas.drawBitmap(stretchedSign, 0 + paintTextLength+20, nPosY-65, mPaint);
          stretchedSign.recycle();
        }
      }
    }
    // The bottom notice goes two rows below the confirmation line, at nHeight - 80 + 2 *
    // nDiffWord.
    nPosY=nPosY+nDiffWord*2;
      //底部信息
    mCanvas.drawText(BaseApplication.getInstance().getString(R.string.print_export_bottom_info), 0, nPosY, mPaint);

    // Resets the task's write index and adds the full width to its available and drawn counters,
    // so the page counts as one finished block of nWidth.
    printTask.setWriteInd(0);
    printTask.addAviableNum(nWidth);
    printTask.addDrawDataNum(nWidth);
    return nWidth;
  }





  /**
   * Draws the patient header onto mCanvas, starting at nPosX and at the same initial Y as drawEcg,
   * and returns the Y for later content. nRowNum counts rows below the first row. Optional rows
   * are switched by the config list, which is indexed by PatientInfoConfigType ordinals, so the
   * list order must match that enum. With every optional row off, nRowNum ends at 4 and the return
   * value is nPosY + 8 * nDiffWord.
   */
  private float drawTopInfo(PrintTask printTask, Canvas mCanvas, float nPosX) {
    ConfigBean configBean = printTask.getConfigBean();
    MacureResultBean macureBean = printTask.getMacureResultBean();
    PatientInfoBean patientInfoBean = printTask.getPatientCaseBean().getArchivesBean();

    // Clears the whole canvas, not only the header area, so this must run before anything else is
    // drawn on that canvas.
    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    float nPosY = printTask.getMnPaperBrighe() +42;

    Paint mPaint = paintCommon;
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(25);
    mPaint.setTextAlign(Paint.Align.LEFT);
    mPaint.setTextScaleX(5);
    Paint.FontMetrics fm = mPaint.getFontMetrics();
    float nDiffWord = fm.bottom - fm.top;
    int nRowNum = 0;

    //拼接布局

    List<PatientInfoConfigBean> patientInfoConfigBeanList = configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
    String showData;
    String patientName = TextUtils.isEmpty(patientInfoBean.getArchivesName()) ? "" : patientInfoBean.getArchivesName();
    // First row: patient number and name. A missing name prints as empty, while the patient number
    // is formatted as returned.
    showData = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_id) + ":%s\t" + BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":%s ", patientInfoBean.getPatientNumber(), patientName);
    mCanvas.drawText(showData, nPosX, nPosY, mPaint);//画病历号
    nRowNum++;
    String sex = "";
    if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
      // The stored sex is a numeric string used as an index into Sex.values(); a non-numeric or
      // out-of-range value throws instead of printing empty.
      sex = PatientSettingConfigEnum.Sex.values()[Integer.parseInt(patientInfoBean.getSex())].getName();
    }
    String age = PatientInfoManager.getInstance().getAge(patientInfoBean);
    // The age unit is appended only when an age string exists.
    String unitStr = !TextUtils.isEmpty(age) ? patientInfoBean.getAgeUnit().getName() : "";

    showData = String.format("%s:%s%s", BaseApplication.getInstance().getString(R.string.print_export_patient_age), age, unitStr);

    String[] units;
    // Unit names are expected in the form height/weight, with units[0] used for height and
    // units[1] for weight. The patient's own unit is preferred over the configured default.
    if (patientInfoBean.getHwUnit() != null) {
      units = patientInfoBean.getHwUnit().getName().split("/");
    } else {
      units = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
    }
    // The second row always holds sex and age. Height and weight are added according to their
    // switches, and each value and unit is printed only when that value is non-empty.
    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue() && patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {//身高体重均下开
      String sexStr = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex) + ":%s\t%s %s%s \t %s%s", sex, showData, TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : units[0], TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : units[1]);
      mCanvas.drawText(sexStr, nPosX, nPosY + nDiffWord, mPaint);//性别
      nRowNum++;
    } else if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.HEIGHT.ordinal()).isValue()) {//只有身高开
      String sexStr = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex) + ":%s\t%s\t%s%s ", sex, showData, TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : patientInfoBean.getHeight(), TextUtils.isEmpty(patientInfoBean.getHeight()) ? "" : units[0]);
      mCanvas.drawText(sexStr, nPosX, nPosY + nDiffWord, mPaint);//性别
      nRowNum++;
    } else if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.WEIGHT.ordinal()).isValue()) {//只有体重开
      String sexStr = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex) + ":%s\t%s\t%s%s ", sex, showData, TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : patientInfoBean.getWeight(), TextUtils.isEmpty(patientInfoBean.getWeight()) ? "" : units[1]);
      mCanvas.drawText(sexStr, nPosX, nPosY + nDiffWord, mPaint);//性别
      nRowNum++;
    } else {//身高体重均不开

      String sexStr = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_sex) + ":%s\t%s", sex, showData);
      mCanvas.drawText(sexStr, nPosX, nPosY + nDiffWord, mPaint);//性别
      nRowNum++;
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER.ordinal()).isValue()) {//开起开关
      if (patientInfoBean.isPacemaker() && patientInfoBean.isDataPacemaker()) {
        String showPace = BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
        showData = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker) + ":%s", showPace);
        // Pacemaker status shares the second row, shifted right by 800 * 2.5 = 2000 px; only the
        // on state is printed.
        mCanvas.drawText(showData, nPosX + 800f * 2.5f, nPosY + nDiffWord, mPaint);//是否起搏
      } else {
        String showPace = BaseApplication.getInstance().getString(R.string.print_pacemaker_off);
        //不起搏的情况下不打印
      }
    }
    // Race and bed number share the third row (nRowNum is 2 here) without advancing nRowNum. The
    // next optional row increments first, so with both off the third row stays blank. A race index
    // outside Race.values() prints as empty.
    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.RACE.ordinal()).isValue()) {
      String raceStr = (patientInfoBean.getRace() > -1 && patientInfoBean.getRace() < PatientSettingConfigEnum.Race.values().length) ? PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName() : "";
      showData = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_race) + ":%s", raceStr);//人种
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);//人种
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.BED_NUMBER.ordinal()).isValue()) {
      showData = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_bed_number) + ":%s", TextUtils.isEmpty(patientInfoBean.getBedNo()) ? "" : patientInfoBean.getBedNo());
      mCanvas.drawText(showData, nPosX + 800f * 2.5f, nPosY + nDiffWord * nRowNum, mPaint);

    }

    //打印信息布局


    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DEPARTMENT.ordinal()).isValue()) {
      // Each following optional row bumps nRowNum before drawing, so enabled rows stack without
      // gaps.
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_apply_department) + ":%s", TextUtils.isEmpty(patientInfoBean.getApplyDepartment()) ? "" : patientInfoBean.getApplyDepartment());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.APPLY_DOCTOR.ordinal()).isValue()) {
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_apply_doctor) + ":%s", TextUtils.isEmpty(patientInfoBean.getApplyDoctor()) ? "" : patientInfoBean.getApplyDoctor());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DEPARTMENT.ordinal()).isValue()) {
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_check_department) + ":%s", TextUtils.isEmpty(patientInfoBean.getCheckDepartment()) ? "" : patientInfoBean.getCheckDepartment());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.CHECK_DOCTOR.ordinal()).isValue()) {
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.print_export_patient_check_doctor) + ":%s", TextUtils.isEmpty(patientInfoBean.getCheckTechnician()) ? "" : patientInfoBean.getCheckTechnician());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }


    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICATION.ordinal()).isValue()) {
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medical) + ":%s", TextUtils.isEmpty(patientInfoBean.getNowUseMedicine()) ? "" : patientInfoBean.getNowUseMedicine());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }

    if (patientInfoConfigBeanList.get(PatientSettingConfigEnum.PatientInfoConfigType.MEDICAL_HISTORY.ordinal()).isValue()) {
      nRowNum++;
      showData = String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_medicalhistory) + ":%s", TextUtils.isEmpty(patientInfoBean.getHistoryDescribed()) ? "" : patientInfoBean.getHistoryDescribed());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);
    }


    // The check time is always printed, on its own row after the optional rows.
    showData = SettingManager.getInstance().formatDateString(BaseApplication.getInstance(), printTask.getPatientCaseBean().getCheckTime());
    nRowNum++;
    mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);//检测时间

    // Advances once more whether or not the Minnesota row is shown, so the returned Y is the same
    // either way.
    nRowNum++;
    AiResultBean aiResultBean = null;
    if (macureBean != null) {
      aiResultBean = macureBean.getAiResultBean();
    }
    if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue()) {//开关控制

      StringBuilder minnSb = new StringBuilder("");
      if (aiResultBean != null) {
        // Codes are joined with newline characters into one string, which goes to a single
        // drawText call.
        String[] minnesotacodes = aiResultBean.getAiResultDiagnosisBean().getMinnesotacodes();
        if (minnesotacodes != null && minnesotacodes.length > 0) {
          for (String tmpMinn : minnesotacodes) {
            minnSb.append(tmpMinn);
            minnSb.append("\n");
          }
        }
      }


      showData = String.format(BaseApplication.getInstance().getString(R.string.print_minnesota_code) + ":%s", minnSb.toString());
      mCanvas.drawText(showData, nPosX, nPosY + nDiffWord * nRowNum, mPaint);

    }
    //打印信息布局 END
    nPosY = (nPosY+nDiffWord*(nRowNum+4));
    return nPosY;
  }

  /**
   * Draws nothing and returns the first lead's sample count, so a caller feeding samples sees the
   * whole block as consumed; data must hold at least one lead.
   */
  @Override
  public int drawEcg(short[][] data, int nNum, PrintTask printTask) {
    return data[0].length;
  }
}
