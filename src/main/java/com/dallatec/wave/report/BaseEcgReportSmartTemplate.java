/*
 * Renders one ECG report page into an in-memory RGB_565 bitmap. A constructor fixes the page size
 * and the frame rect on a 10 px / 50 px grid, wraps the bitmap in ecgCanvas and fills it white.
 * The draw methods then paint lines and text onto that canvas. Vertical flow is shared through
 * currentBottomPosition: drawRoundTable sets it, drawTitleInfoBase and the simple patient header
 * move it down, and the patient blocks start just below it, so the frame or title must come first.
 * The bottom-line helpers anchor to rect.bottom instead, and every text call shares the one ptText
 * paint, so a font change carries into later calls. Subclasses supply the abstract title, patient,
 * bottom-line, diagnosis and ECG-trace drawing.
 */
package com.dallatec.wave.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.util.UniCodeUtil;

import java.util.List;

/**
 * Each instance owns one page: the bitmap, the canvas bound to it, the frame rect and the two
 * paints. Every draw method writes into that same state, so an instance renders one page, and
 * calls on it must not overlap.
 */
public abstract class BaseEcgReportSmartTemplate {
    /**
     * 边框宽度
     */
    public static final int ONE_PIXEL = 2;
    /**
     * 底部Info文字大小
     */
    public static final float TEXT_SIZE_BOTTOM_INFO = 30.0f;
    /**
     * 正常文字大小
     */
    public static final float TEXT_SIZE_NORMAL = 45.0f;
    /**
     * 标题大字体
     */
    public static final float TEXT_SIZE_TITLE_BIG = 55.0f;

      boolean isVertical=false;
    boolean drawGridBg=true;
    /**
     * Small grid unit in pixels, 10 after the constructors run; the vertical gaps and indents of
     * the text blocks are multiples of it.
     */
    int smartGrid;
    /**
     * Large grid unit, five small grids or 50 px; the margins, the text row height and the title
     * band all use it.
     */
    int largeGrid;

    /**
     * 文字高度
     */
    int textHeight;
    /**
     * 左边距
     */
    int leftMargin;
    /**
     * 上边距
     */
    int topMargin;


    /**
     * 绘图宽度
     */
    int drawWidth;
    /**
     * 绘图高度
     */
    int drawHeight;


    /**
     * Height of the simple patient header block; its two horizontal rules sit patientInfoHeight +
     * 2 px apart. Neither constructor assigns it, so it holds whatever a subclass sets, or 0.
     */
    int patientInfoHeight;
    /**
     * 底部信息高度
     */
    int bottomInfoHeight;

    /**
     * ECGbg
     */
    Bitmap bgEcg;
    /**
     * 绘图框
     */
    Rect rect;
    /**
     * 主画板
     */
    Canvas ecgCanvas;
    /**
     * 文本画笔
     */
    Paint ptText;
    /**
     * 分割线画笔
     */
    Paint ptLine;

    /**
     * 当前长度
     */
    int currentBottomPosition;
    /**
     * 当前左边位置
     */
    int currentLeftPosition;

    /**
     * Used to resolve string resources in patientInfoTexts and the fixed-row patient layout; the
     * multi-row layout resolves its strings through BaseApplication instead.
     */
    Context context;

    /**
     * Caller-supplied settings. The multi-row patient layout reads the height/weight unit fallback
     * and the diagnostic mode from here, but takes the print field list and the unique code type
     * from the SettingManager and MainEcgManager temporary configs.
     */
    ConfigBean configBean;


    /**
     * Returns the same bitmap ecgCanvas draws into, so it reflects every draw made so far; a
     * caller drawing on it changes the page as well.
     */
    public Bitmap getBgEcg() {
        return bgEcg;
    }

    /**
     * Only replaces the field: ecgCanvas stays bound to the bitmap made in the constructor, so
     * later draw calls do not reach a bitmap set here.
     */
    public void setBgEcg(Bitmap bgEcg) {
        this.bgEcg = bgEcg;
    }


    /**
     * Builds a fixed-height page of 730 px. With isFull the page is 2500 px wide and the frame is
     * rect (0, 0, 2450, 730). Otherwise the page is 5400 px wide and the frame is rect (2750, 0,
     * 5350, 730), so it sits in the right part of the page. This constructor leaves
     * currentBottomPosition at 0; the other constructor sets it to the frame top.
     */
    public BaseEcgReportSmartTemplate(Context context,boolean isFull,boolean isVertical,boolean isDrawGrid,ConfigBean configBean){


        this.context=context;
        this.isVertical=isVertical;
        this.drawGridBg=isDrawGrid;
        this.configBean=configBean;


        // smartGrid comes out as 10 and largeGrid as 50; the text row height and both margins
        // equal one large grid.
        smartGrid=15-5;
        largeGrid=smartGrid*5;
        textHeight=largeGrid;
        leftMargin = largeGrid;
        topMargin=largeGrid;



        // availableWidth is used as the bitmap height and availableHeight as the full-page width,
        // so the names read against their use here.
        int availableWidth=730;
        int availableHeight=2500;
        int formalWidth=5400;
       // Not full: xOffset = 2500 + 250 = 2750, which becomes rect.left, while the bitmap width
       // becomes 5400.
       int xOffset=isFull?0: availableHeight+250;
       int width=isFull? availableHeight: formalWidth;

        //绘图框宽高
        drawWidth = width - leftMargin*2;
        // 730 - 2 * 50 = 630 px of drawing height, the same for both widths.
        drawHeight = availableWidth - leftMargin*2;


        //主画板属性设置


        bgEcg = Bitmap.createBitmap(width, availableWidth, Bitmap.Config.RGB_565);

        // Marks the bitmap as 320 dpi. Android uses this when it scales the bitmap onto a canvas
        // or view of another density; drawing through ecgCanvas still works in raw bitmap pixels.
        bgEcg.setDensity(320);
        // rect.right is drawWidth + leftMargin, which is width - 50 in both cases: 2450 full, 5350
        // otherwise. The top is 0 and the bottom is the full page height.
        rect=new Rect(xOffset, 0, this.drawWidth + leftMargin, availableWidth);





        // All drawing goes through this canvas, so its pixels land in bgEcg.
        ecgCanvas=new Canvas(bgEcg);



        // Paints the whole page white before any line or text is drawn, giving every report a
        // white background.
        ecgCanvas.drawColor(Color.WHITE);

        // Paints are created once here and shared by every draw method.
        initPaints();
    }

    /**
     * A page of pageWidth x pageHeight pixels on the same grid (smartGrid 10, largeGrid 50): the
     * frame runs from x 0 to a large grid before the right edge and keeps a large grid free at the
     * top and the bottom, where drawing starts.
     */
    protected BaseEcgReportSmartTemplate(Context context, int pageWidth, int pageHeight, boolean isDrawGrid, ConfigBean configBean) {
        this.context = context;
        this.drawGridBg = isDrawGrid;
        this.configBean = configBean;
        smartGrid = 15 - 5;
        largeGrid = smartGrid * 5;
        textHeight = largeGrid;
        leftMargin = largeGrid;
        topMargin = largeGrid;
        // Example: pageWidth 2000, pageHeight 1000 gives drawWidth 1900 and drawHeight 900.
        drawWidth = pageWidth - leftMargin * 2;
        drawHeight = pageHeight - topMargin * 2;
        bgEcg = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
        bgEcg.setDensity(320);
        // Same example: rect (0, 50, 1950, 950), a 50 px band left free above and below the frame.
        rect = new Rect(0, topMargin, drawWidth + leftMargin, pageHeight - topMargin);
        // Starting the cursor at the frame top lets a patient block drawn first begin just inside
        // the frame without calling drawRoundTable.
        currentBottomPosition = rect.top;
        ecgCanvas = new Canvas(bgEcg);
        ecgCanvas.drawColor(Color.WHITE);
        initPaints();
    }

    /**
     * Text is black, left-aligned and 45 px, with no anti-aliasing. Lines are black 2 px
     * anti-aliased strokes. Later methods change ptText's bold flag and size in place.
     */
    private void initPaints() {
        //画笔属性设置

        ptText = new Paint();
        // Later methods change ptText's bold flag and size in place and never restore them, so the
        // font one call leaves behind is the one the next call draws with.
        ptText.setColor(Color.BLACK);
        ptText.setTextAlign(Paint.Align.LEFT);
        ptText.setTextSize(TEXT_SIZE_NORMAL);

        ptLine = new Paint();
        ptLine.setColor(Color.BLACK);
        ptLine.setStyle(Paint.Style.STROKE);
        // ONE_PIXEL is 2, so every border and rule is 2 px wide.
        ptLine.setStrokeWidth(ONE_PIXEL);
        ptLine.setAntiAlias(true);

    }

    /**
     * 绘制表格边框
     */
    public void drawRoundTable() {
        //绘制表格边框
        int xStart = largeGrid;
        // The left edge uses largeGrid (x 50), not rect.left, so with the non-full geometry the
        // box still starts at x 50. Full-geometry trace: the top edge runs from (50, 0) to (2450,
        // 2), the bottom from (50, 730) to (2450, 730), the left from (50, 2) to (52, 730) and the
        // right from (2448, 2) to (2450, 730).
        int xEnd = rect.right;
        int yStart = rect.top + ONE_PIXEL;
        int yEnd = rect.bottom;
        //横线上
        ecgCanvas.drawLine(xStart, yStart - ONE_PIXEL, xEnd, yStart, ptLine);
        //横线下
        ecgCanvas.drawLine(xStart, yEnd, xEnd, yEnd, ptLine);
        //竖线左
        ecgCanvas.drawLine(xStart, yStart, xStart + ONE_PIXEL, yEnd, ptLine);
        //竖线右
        ecgCanvas.drawLine(xEnd - ONE_PIXEL, yStart, xEnd, yEnd, ptLine);

        // Moves the cursor to just under the top edge, so a title or patient block drawn next
        // builds downward from there.
        currentBottomPosition=yStart;
        currentLeftPosition=xStart;

    }

    /**
     * 绘制顶部标题
     */
    public void drawTitleInfoBase(String title) {
        //设置属性
        ptText.setFakeBoldText(true);
        // Bold and 55 px stay set on the shared ptText after this call. The bottom-line methods
        // reset both, but the patient blocks do not, so they draw in title style if called right
        // after this.
        ptText.setTextSize(TEXT_SIZE_TITLE_BIG);
        //本次迭代需要的属性
        int xStart = rect.left;
        int xEnd = rect.right;
        // The layout's top goes at the old cursor (yStart - largeGrid), so the title fills a 50 px
        // band and the cursor ends 50 px lower.
        int yStart = currentBottomPosition+ largeGrid;
        //绘制使用CanvasTransform+StaticLayout方法

        ecgCanvas.save();
        // StaticLayout always draws at the canvas origin, so the canvas is moved to the band's
        // top-left first. The restore below keeps that shift from affecting later draws.
        ecgCanvas.translate(xStart,yStart-largeGrid);
        // A null title is formatted as the text "null" rather than throwing.
        String str = String.format("%s", title);

        // The centering width is xEnd - xStart - 50. With the full geometry, xEnd is 2450, so the text
        // centres within 2400 px measured from rect.left.
        StaticLayout layout = new StaticLayout(str, new TextPaint(ptText),
                xEnd-xStart-largeGrid,
                Layout.Alignment.ALIGN_CENTER, 0F, 0F,
                false);
        layout.draw(ecgCanvas);

        ecgCanvas.restore();//返回之前的Canvas

        // Leaves the cursor at the bottom of the title band for the patient block that follows.
        currentBottomPosition=yStart;
        currentLeftPosition=xStart;

    }



    /**
     * 绘制病人基本信息（横版）
     *
     * @param bean 传入值足够多即可，实际解析可根据模板自行完善
     */
    public void drawPatientInfoTopLandscapeSimple(PatientInfoBean bean) {

        // Draws a band framed by two horizontal rules and fills it with the nine labelled fields
        // from patientInfoTexts, run together into one wrapped paragraph.
        int xStart = rect.left;
        int xEnd = rect.right;
        // The block starts 10 px below the cursor. Its bottom rule sits patientInfoHeight + 2 px
        // lower, where the cursor moves next.
        int yStart = currentBottomPosition + smartGrid;
        int yEnd = yStart + patientInfoHeight + ONE_PIXEL;

        // The cursor moves before any text is drawn, and only by patientInfoHeight, so text that
        // wraps to more lines than the band holds can extend past the bottom rule.
        currentBottomPosition=yEnd;

        //横线上
        ecgCanvas.drawLine(xStart, yStart- ONE_PIXEL, xEnd, yStart, ptLine);

        //横线下
        ecgCanvas.drawLine(xStart, yEnd-ONE_PIXEL, xEnd, yEnd, ptLine);
        // The indices follow the order patientInfoTexts returns: 0 identifier, 1 name, 2 sex, 3
        // age, 4 to 7 departments and doctors, 8 bed.
        String[] texts = patientInfoTexts(bean);
        String idStr = texts[0];
        String namestr = texts[1];
        String sexstr = texts[2];
        String agestr = texts[3];
        String applystr = texts[4];
        String docstr = texts[5];
        String checkstr = texts[6];
        String check_docstr = texts[7];
        String bedstr = texts[8];

        // Each "label:value" entry is followed by a tab-space pair. When the matching bean field
        // is empty, twelve more tab-space pairs widen the gap after that label.
        StringBuilder HeaderBuilder = new StringBuilder();
        HeaderBuilder.append(idStr).append("\t \t");
        // This slot tests the patient number, whichever unique code type decided the identifier
        // text.
        if (TextUtils.isEmpty(bean.getPatientNumber()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(namestr).append("\t \t");
        if (TextUtils.isEmpty(bean.getArchivesName()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(sexstr).append("\t \t");
        // Tests the raw sex field, while the printed value comes from PatientInfoManager.getSex.
        if (TextUtils.isEmpty(bean.getSex()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(agestr).append("\t \t");
        if (TextUtils.isEmpty(bean.getAge()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(applystr).append("\t \t");
        if (TextUtils.isEmpty(bean.getApplyDepartment()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(docstr).append("\t \t");
        if (TextUtils.isEmpty(bean.getApplyDoctor()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(checkstr).append("\t \t");
        if (TextUtils.isEmpty(bean.getCheckDepartment()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(check_docstr).append("\t \t");
        if (TextUtils.isEmpty(bean.getCheckTechnician()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");

        HeaderBuilder.append(bedstr).append("\t \t");
        if (TextUtils.isEmpty(bean.getBedNo()))
            HeaderBuilder.append("\t \t \t \t \t \t \t \t \t \t \t \t");
        // Indents the paragraph 10 px from the frame's left edge.
        xStart+=smartGrid;
        ecgCanvas.save();
        // Text is indented 10 px and starts 20 px below the block's top. StaticLayout wraps the
        // whole header over lines of width xEnd - rect.left - 50.
        ecgCanvas.translate(xStart,yStart+2*(smartGrid));

        String headerStr = String.format("%s", HeaderBuilder.toString());

        // Full geometry: the wrap width is 2450 - 0 - 50 = 2400 px. Spacing is the font's own line
        // height with no extra padding.
        StaticLayout header = new StaticLayout(headerStr, new TextPaint(ptText),
                xEnd-rect.left-largeGrid,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0F,
                false);
        header.draw(ecgCanvas);


        // Undoes the translate so later draws use page coordinates again.
        ecgCanvas.restore();

    }

    /**
     * The labelled patient fields of the simple header: the unique code, name, sex, age, applying
     * department and doctor, checking department and doctor, bed number.
     */
    String[] patientInfoTexts(PatientInfoBean bean) {
        // Starts from SettingManager's unique-code string; the switch below replaces it with the
        // label and value for the configured type. A type the switch does not list keeps that
        // starting text, and a null type throws NullPointerException in the switch.
        String idStr ;
        idStr = SettingManager.getInstance().getUniqueCodeTypeStr(bean);

        //修改唯一标识来源
        PatientSettingConfigEnum.UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
        // The type comes from MainEcgManager's temporary config, not from this.configBean.
        switch (uniqueCodeType) {
            case UNIQUE_CODE_ID:
                // Null values print as an empty string after the label, so the output is never
                // "null"; every field below follows the same rule.
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_id), bean.getPatientNumber()==null?"":bean.getPatientNumber());
                break;
            case UNIQUE_CODE_INPATIENT_NO:
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_inpatientno), bean.getInPatientNo()==null?"":bean.getInPatientNo());
                break;
            case UNIQUE_CODE_OUTPATIENT_NO:
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_outpatientno), bean.getOutPatientNo()==null?"":bean.getOutPatientNo());
                break;
            case UNIQUE_CODE_CASE_NO:
                idStr = String.format("%s:%s", context.getString(R.string.print_export_patient_number), bean.getMedicalRecordNo()==null?"":bean.getMedicalRecordNo());
                break;
            case UNIQUE_CODE_PE_NO:
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_testno), bean.getPhysicalNumber()==null?"":bean.getPhysicalNumber());
                break;
            case UNIQUE_CODE_REGISTER_NO:
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_registerno), bean.getRegisterNo()==null?"":bean.getRegisterNo());
                break;
            case UNIQUE_CODE_CHECK_NO:
                idStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_checkno), bean.getCheckNo()==null?"":bean.getCheckNo());
                break;
        }

        String namestr;
        namestr = String.format("%s:%s", context.getString(R.string.print_export_patient_name),  bean.getArchivesName()==null?"":bean.getArchivesName());

        String sexstr;
        sexstr = String.format("%s:%s", context.getString(R.string.print_export_patient_sex), PatientInfoManager.getInstance().getSex(bean));

        String strarchivesage;
        //年龄单位
        strarchivesage = PatientInfoManager.getInstance().getarchivesAge(bean);
        String agestr;
        agestr = String.format("%s:%s ", context.getString(R.string.print_export_patient_age), strarchivesage);

        String applystr;
        applystr = String.format("%s:%s", context.getString(R.string.print_export_patient_apply_department),  bean.getApplyDepartment()==null?"":bean.getApplyDepartment());

        String docstr;
        docstr = String.format("%s:%s", context.getString(R.string.print_export_patient_apply_doctor),  bean.getApplyDoctor()==null?"":bean.getApplyDoctor());

        String checkstr;
        checkstr = String.format("%s:%s", context.getString(R.string.print_export_patient_check_department),  bean.getCheckDepartment()==null?"":bean.getCheckDepartment());

        String check_docstr;
        check_docstr = String.format("%s:%s", context.getString(R.string.print_export_patient_check_doctor),  bean.getCheckTechnician()==null?"":bean.getCheckTechnician());

        String bedstr;
        bedstr = String.format("%s:%s", context.getString(R.string.print_export_patient_bed_number),  bean.getBedNo()==null?"":bean.getBedNo());
        // Keep this order; drawPatientInfoTopLandscapeSimple reads the entries by position 0 to 8.
        return new String[]{idStr, namestr, sexstr, agestr, applystr, docstr, checkstr, check_docstr, bedstr};
    }

    /**
     * 绘制病人基本信息（横版），使用多列，按照层级排列的方式)
     *
     * @param bean 传入值足够多即可，实际解析可根据模板自行完善
     */
    public void drawPatientInfoTopLandscapeMulColume(PatientInfoBean bean) {


        // Draws one field per row down the left of the frame: row 1 is the unique-code text, and
        // the following rows come from the configured print field list, in list order. Text starts
        // 10 px inside the frame and 10 px below the cursor. The cursor is not moved.
        int xStart = rect.left + smartGrid;
        int xEnd = rect.right;
        int yStart = currentBottomPosition + smartGrid;
        int yEnd = yStart + patientInfoHeight;

        KLog.d("ReportLog","\u4e09\u9053\u6253\u5370\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");


        int perWidth = (drawWidth - largeGrid) / 3;
        String idStr;


        // Row counter; row n's baseline is at yStart + heightSet * n, and the identifier takes row
        // 1.
        int line = 1;
        // The four flags are instance fields, so they are cleared at the start of each call;
        // otherwise a second call would inherit the last call's row and offsets.
        isEntered=false;//灵活换行标志
        isSex=false;//Sex标记
        isAge=false;
        isHeight=false;
        configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        // The field list and its order come from SettingManager's temporary config, and each
        // item's isValue switch decides whether it prints.
        List<PrintFieldsBean> printFieldsBeanList = SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();

        idStr = SettingManager.getInstance().getUniqueCodeTypeStr(bean);

        SystemSettingConfigEnum.LanguageMode mode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode();


        String patientName = bean.getArchivesName();
        // Outside Chinese mode the name is built from the first, middle and last name parts; in
        // Chinese mode the archive name is used as is.
        if (!LanguageSettingUtil.isChineseMode(mode.getValue().toString())) {
            patientName = PatientInfoManager.formatPatientName(bean.getFirstName(), bean.getMiddleName(), bean.getLastName());
        }

        // Row pitch is (int) (50 * 0.97) = 48 px, so row 12's baseline is at yStart + 576.
        double offset = 0.97;
        int heightSet = (int) (textHeight * offset);
        // The identifier row is drawn at row 1 without changing the counter.
        ecgCanvas.drawText(idStr,xStart,yStart+heightSet,ptText);
        boolean pacemakerDrawn=false;
        for (PrintFieldsBean item : printFieldsBeanList) {
            // This check runs once, at the top of the first iteration where line is 11 or 12;
            // otherwise the pacemaker row follows the last field after the loop. When it prints,
            // it uses the next row, and the current item is still handled after it while line is
            // at most 12.
            if(line>=11 && line<=12 && !pacemakerDrawn)
            {
                pacemakerDrawn=true;

                // The pacemaker row prints only when both the bean's pacemaker flag and its data
                // pacemaker flag are set.
                if(bean.isPacemaker()&&bean.isDataPacemaker()) {
                    line +=1;
                    String strPacemaker= BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
                    String text=String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker)+":"+"%s" ,strPacemaker);
                    ecgCanvas.drawText(text,xStart,yStart+heightSet*line,ptText);
                }

            }
           // Returning here ends the whole method, so the pacemaker check after the loop is
           // skipped too. The limit is tested only before each item, so a single item that starts
           // on row 12 can still draw on row 13 or 14.
           if(line>12)
           {
               return;
           }
            /**
             * 字段开关单独控制
             * */
            if(item.isValue()) {
                switch (item.getPrintFieldsSetting()) {
                    // If the archive name is empty, the name prints blank even when first and last
                    // names exist.
                    case LAST_NAME://姓名
                        line += 1;
                        String nameStr=String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name) + ":" + "%s ", TextUtils.isEmpty(bean.getArchivesName()) ? "" : patientName);
                        ecgCanvas.drawText(nameStr, xStart, yStart + heightSet * line, ptText);
                        break;
                    case SEX://性别
                        // Sex, age, height and weight share one row. The first of them to print
                        // advances the counter, and the rest draw on the current row. Because
                        // isEntered is never cleared within a call, the list SEX, BED_NUMBER, AGE
                        // puts sex on row 2, bed on row 3, and age on row 3 at x + 528.
                        if (!isEntered)
                        {
                            line +=1;
                            isEntered=true;
                        }
                        String sex="";
                        // The sex field must be a numeric index into Sex.values(); text that is
                        // not a number throws NumberFormatException, and an index outside the enum
                        // throws ArrayIndexOutOfBoundsException.
                        if(!TextUtils.isEmpty(bean.getSex()))
                            sex= PatientSettingConfigEnum.Sex.values()[Integer.parseInt(bean.getSex())].getName();
                        String sexStr=String.format("%s"
                                ,String.format("%s:%s", BaseApplication.getInstance().getString(R.string.print_export_patient_sex), sex));
                        ecgCanvas.drawText(sexStr, xStart, yStart + heightSet * line, ptText);
                        isSex=true;
                        break;
                    case AGE://年龄
                        if (!isEntered)
                        {
                            line +=1;
                            isEntered=true ;
                        }
                        // The age prints without a label. Its unit is added only when the age text
                        // is non-empty, and bean.getAgeUnit() is then dereferenced.
                        String strAge = PatientInfoManager.getInstance().getAge(bean);
                        String strAgeUnit = "";
                        if(!TextUtils.isEmpty(strAge))
                            strAgeUnit = bean.getAgeUnit().getName();
                        // Age moves 528 px right only when sex has already printed; the offsets
                        // count only fields met earlier in the list.
                        if(isSex) { //加了一个性别
                            ecgCanvas.drawText(String.format("%s", String.format( "%s%s", strAge, strAgeUnit))
                                    , xStart + 528, yStart + heightSet * line, ptText);
                        }else
                        { //没加性别
                            ecgCanvas.drawText(String.format("%s", String.format( "%s%s", strAge, strAgeUnit))
                                    , xStart , yStart + heightSet * line, ptText);
                        }
                        isAge=true;
                        break;
                    case HEIGHT://身高
                        if (!isEntered)
                        {
                            line +=1;
                            isEntered=true ;
                        }
                        // The unit name is split on "/", and height takes part 0. The bean's own
                        // unit wins over the configured default.
                        String[] UnitHeight=null;
                        if(bean.getHwUnit()!=null) {
                            UnitHeight = bean.getHwUnit().getName().split("/");
                        }
                        else{
                            UnitHeight = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                        }



                        // Height offsets: both sex and age printed gives x + 814 (286 + 528), one
                        // of them gives x + 528, neither gives x. Value and unit are both left out
                        // when the height is empty.
                        if (isSex && isAge)//有性别和年龄
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getHeight())?"":bean.getHeight(),
                                    TextUtils.isEmpty(bean.getHeight())?"":UnitHeight[0]),
                                    xStart +286+528, yStart + heightSet * line, ptText);
                        } else if ((!isSex && isAge) || (isSex && !isAge))//sexy和 age两者有其一
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getHeight())?"":bean.getHeight(),
                                    TextUtils.isEmpty(bean.getHeight())?"":UnitHeight[0]),
                                    xStart +528, yStart + heightSet * line, ptText);
                        }else
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getHeight())?"":bean.getHeight(),
                                    TextUtils.isEmpty(bean.getHeight())?"":UnitHeight[0]),
                                    xStart, yStart + heightSet * line, ptText);
                        }
                        isHeight=true;

                        break;
                    case WEIGHT://体重
                        if (!isEntered)
                        {
                            line +=1;
                           isEntered=true;
                        }
                        // Weight takes part 1 of the split, so the unit name must contain a "/"
                        // even when no weight is entered, or indexing throws
                        // ArrayIndexOutOfBoundsException.
                        String[] UnitWeight=null;
                        if(bean.getHwUnit()!=null) {
                            UnitWeight = bean.getHwUnit().getName().split("/");
                        }
                        else{
                            UnitWeight = configBean.getPatientInfoSettingBean().getHeightWeightUnit().getName().split("/");
                        }
                        // Weight offsets: sex, age and height all printed gives x + 990, any two
                        // give x + 814, any one gives x + 528, none gives x.
                        if (isSex && isAge && isHeight)//有性别和年龄和身高
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getWeight())?"":bean.getWeight(),
                                    TextUtils.isEmpty(bean.getWeight())?"":UnitWeight[1]),
                                    xStart+990, yStart + heightSet * line, ptText);
                        } else if ((!isSex && isAge && isHeight) || (isSex && !isAge && isHeight)||(isSex && isAge && !isHeight))//age+身高 或 sex+身高 或 sex+age，两者都有
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getWeight())?"":bean.getWeight(),
                                    TextUtils.isEmpty(bean.getWeight())?"":UnitWeight[1]),
                                    xStart+286+528, yStart + heightSet * line, ptText);
                        }else if ((!isSex && !isAge && isHeight) ||(!isSex && isAge && !isHeight)||(isSex && !isAge && !isHeight))//sex||age||身高 三者其一
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getWeight())?"":bean.getWeight(),
                                    TextUtils.isEmpty(bean.getWeight())?"":UnitWeight[1]),
                                    xStart+528, yStart + heightSet * line, ptText);
                        }
                        else//无性别和年龄和身高
                        {
                            ecgCanvas.drawText(String.format("%s%s ",
                                    TextUtils.isEmpty(bean.getWeight())?"":bean.getWeight(),
                                    TextUtils.isEmpty(bean.getWeight())?"":UnitWeight[1]),
                                    xStart, yStart + heightSet * line, ptText);


                        }

                        break;
                    case BLOOD_PRESSURE://血压
                        // The label is the field's own enum name. The pressure unit is added only
                        // when a pressure value exists and the bean has a unit.
                        line += 1;
                        PatientSettingConfigEnum.BloodPressureUnit bpUnit = bean.getBpUnit();
                        String strUnit = "";
                        if (bpUnit!= null) {
                            strUnit = bpUnit.getName().toString();
                        }
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s%s"
                                ,TextUtils.isEmpty(bean.getBloodPressure())?"":bean.getBloodPressure(),TextUtils.isEmpty(bean.getBloodPressure())?"":strUnit)
                                ,xStart, yStart + heightSet * line, ptText);
                        break;
                    case CHECK_DOCTOR://检查医生
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getCheckTechnician())?"":bean.getCheckTechnician())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case CHECK_DEPARTMENT://检查科室
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getCheckDepartment())?"":bean.getCheckDepartment())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case APPLY_DOCTOR://申请医生
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getApplyDoctor())?"":bean.getApplyDoctor())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case APPLY_DEPARTMENT://申请科室
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getApplyDepartment())?"":bean.getApplyDepartment())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case BED_NUMBER://床号
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getBedNo())?"":bean.getBedNo())
                                , xStart, yStart + heightSet * line, ptText);
                        break;

                    case RACE://种族
                        line += 1;
                        String strRace = "";
                        // An out-of-range race index prints an empty value rather than throwing.
                        if (bean.getRace()>-1&&bean.getRace()<PatientSettingConfigEnum.Race.values().length) {
                            strRace =PatientSettingConfigEnum.Race.values()[bean.getRace()].getName();
                        }
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(strRace)?"": strRace)
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case ID_NUMBER://身份证号
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getIdNumber())?"":bean.getIdNumber())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case MEDICATION://服药剂量
                        line += 1;
                        String medicationStr = String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getNowUseMedicine())?"":bean.getNowUseMedicine());

                        //底部允许换行
                        int textWidthMedication = (int) ptText.breakText(medicationStr, 0, medicationStr.length(), true, 550 + 220, null);
                        String currentMedicationStr = medicationStr.substring(0, textWidthMedication);
                        ecgCanvas.drawText(currentMedicationStr, xStart, yStart + heightSet * line, ptText);

                        //超长 可换行
                        if (textWidthMedication < medicationStr.length()) {
                            line += 1;
                            String remainStr = medicationStr.substring(textWidthMedication, medicationStr.length());
                            ecgCanvas.drawText(remainStr, xStart, yStart + heightSet * line, ptText);

                        }
                        break;
                    case MEDICAL_HISTORY://病史
                        line += 1;
                        String strDescribed = String.format(item.getPrintFieldsSetting().getName()+":" + "%s "
                                , TextUtils.isEmpty(bean.getHistoryDescribed())?"":bean.getHistoryDescribed());

                        //底部允许换行
                        int textWidth = (int) ptText.breakText(strDescribed, 0, strDescribed.length(), true, 550 + 220, null);
                        String currentStr = strDescribed.substring(0, textWidth);
                        ecgCanvas.drawText(currentStr, xStart, yStart + heightSet * line, ptText);

                        //超长 可换行
                        if (textWidth < strDescribed.length()) {
                            line += 1;
                            String remainStr = strDescribed.substring(textWidth, strDescribed.length());
                            ecgCanvas.drawText(remainStr, xStart, yStart + heightSet * line, ptText);

                        }
                        break;
                    case BIRTHDATE:         //出生日期
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                , TextUtils.isEmpty(bean.getBirthdate()) ? "" : bean.getBirthdate())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case REGISTER_NO:
                        // Skipped when the configured unique code type is this same number; the
                        // same rule holds for the hospital, check, medical record, outpatient and
                        // physical number fields below.
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!= PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_REGISTER_NO){
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getRegisterNo()) ? "" : bean.getRegisterNo())
                                    , xStart, yStart + heightSet * line, ptText);
                        }
                        break;
                    case HOSPITAL_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!= PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_INPATIENT_NO) {
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getInPatientNo()) ? "" : bean.getInPatientNo())
                                    , xStart, yStart + heightSet * line, ptText);
                        }
                        break;
                    case CHECK_NO:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!= PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CHECK_NO){
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getCheckNo()) ? "" : bean.getCheckNo())
                                    , xStart, yStart + heightSet * line, ptText);
                        }
                        break;
                    case MEDICAL_RECORD_NO:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!=PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_CASE_NO
                                ){
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getMedicalRecordNo()) ? "" : bean.getMedicalRecordNo())
                                    , xStart, yStart + heightSet * line, ptText);
                        }

                        break;
                    case OUT_PATIENT_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!=PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_OUTPATIENT_NO){
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getOutPatientNo()) ? "" : bean.getOutPatientNo())
                                    , xStart, yStart + heightSet * line, ptText);
                        }
                        break;
                    case PATIENT_FROM://患者来源
                        line += 1;
                        // The source name is looked up from the bean's patient-from value; an
                        // empty name prints an empty value.
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                , TextUtils.isEmpty(PatientSettingConfigEnum.PatientSource.getName(bean.getPatientFrom())) ? "" : PatientSettingConfigEnum.PatientSource.getName(bean.getPatientFrom()))
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case PHYSICAL_NUMBER:
                        if (MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()!=PatientSettingConfigEnum.UniqueCodeType.UNIQUE_CODE_PE_NO){
                            line += 1;
                            ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                    , TextUtils.isEmpty(bean.getPhysicalNumber()) ? "" : bean.getPhysicalNumber())
                                    , xStart, yStart + heightSet * line, ptText);
                        }
                        break;
                    case EMAIL:
                        line += 1;
                        ecgCanvas.drawText(String.format(item.getPrintFieldsSetting().getName() + ":" + "%s "
                                , TextUtils.isEmpty(bean.getEmailInfo()) ? "" : bean.getEmailInfo())
                                , xStart, yStart + heightSet * line, ptText);
                        break;
                    case CUSTOM1:
                        // Custom fields print only in local diagnostic mode, as set in
                        // this.configBean.
                        if(configBean.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
                            // The list is indexed by the enum's ordinal, so the print field list
                            // must hold one entry per enum constant, in enum order.
                            List<ChoiceBean>  list= SettingManager.getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList().get(item.getPrintFieldsSetting().ordinal()).getCustomList();
                            if (list!=null){
                                if (list.size()>0) {
                                    // Each checked choice gets its own row, with its content as
                                    // the label and the value resolved from the bean by
                                    // UniCodeUtil. The row test runs before each choice, so the
                                    // last one can land on row 13.
                                    for (int i = 0; i < list.size() && line <= 12; i++) {
                                        if(list.get(i).isChecked()){
                                            line += 1;
                                            ecgCanvas.drawText(String.format("%s:%s ", list.get(i).getContent()
                                                    , TextUtils.isEmpty(UniCodeUtil.setCustomXmlNode(bean, list.get(i).getContent()))?"":UniCodeUtil.setCustomXmlNode(bean, list.get(i).getContent())) , xStart, yStart + heightSet * line, ptText);
                                        }
                                    }
                                }
                            }
                        }



                        break;
                }

            }

        }

        // Reached only when the loop finishes without the row-limit return. The pacemaker row then
        // follows the last field if it fits within 12 rows and was not drawn inside the loop.
        if(!pacemakerDrawn && line<=12 && bean.isPacemaker()&&bean.isDataPacemaker()) {
            line +=1;
            String strPacemaker= BaseApplication.getInstance().getString(R.string.print_pacemaker_on);
            String text=String.format(BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_pacemaker)+":"+"%s" ,strPacemaker);
            ecgCanvas.drawText(text,xStart,yStart+heightSet*line,ptText);
        }

    }
    /**
     * 是否已经进入 灵活换行
     */
    private boolean isEntered=false;
    /**
     * 标记 是否有sex
     */
    private boolean isSex=false;
    /**
     * 标记是否有年龄
     */
    private boolean isAge=false;
    /**
     * 标记是否有身高
     */
    private boolean isHeight=false;

    /**
     * 绘制病人基本信息（横版），使用多列，按照层级排列的方式)
     *
     * @param bean 传入值足够多即可，实际解析可根据模板自行完善
     */
    public void drawPatientInfoTopLandscapeMulColume_bk(PatientInfoBean bean) {
        // Fixed-layout version: eleven rows at the full 50 px text height, in a set order with no
        // per-field switches. Text starts 10 px inside the frame and 10 px below the cursor, and
        // the cursor is not moved.
        int xStart = rect.left + smartGrid;
        int xEnd = rect.right;
        int yStart = currentBottomPosition + smartGrid;
        int yEnd = yStart + patientInfoHeight;

        int perWidth = (drawWidth - largeGrid) / 3;
        String idStr;
        String nameStr;
        String sexStr;
        String ageStr;
        String heightStr;
        String weightStr;
        String applyDepartmentStr;
        String applyDoctorStr;
        String checkDepartmentStr;
        String checkDoctorStr;
        String bedNoStr;
        String pacemakerStr;

        // Row 1 is the unique-code title followed by ":", and row 2 below it is the value from
        // getUniqueCodeTypeValueStr.
        idStr = SettingManager.getInstance().getUniqueCodeTypeTitleStr(bean);



        String lianjistr=SettingManager.getInstance().getUniqueCodeTypeValueStr(bean);

        // The name is always built from the first, middle and last parts here, whatever the
        // language mode.
        String namestr = PatientInfoManager.formatPatientName(bean.getFirstName(), bean.getMiddleName(), bean.getLastName());

        nameStr = String.format("%s:%s", context.getString(R.string.print_export_patient_name),  TextUtils.isEmpty(namestr) ? "" : namestr);



        sexStr = String.format("%s:%s", context.getString(R.string.print_export_patient_sex), PatientInfoManager.getInstance().getSex(bean));

        //年龄单位
        ageStr = PatientInfoManager.getInstance().getarchivesAge(bean);
        // A null height or weight becomes an empty string, which the empty checks below treat as
        // absent.
        heightStr = String.format("%s",  bean.getHeight()==null?"":bean.getHeight());
        weightStr = String.format("%s", bean.getWeight()==null?"":bean.getWeight());
        String heightUnitStr = PatientSettingConfigEnum.HeightUnit.CM.getName();
        String weightUnitStr = PatientSettingConfigEnum.WeightUnit.KG.getName();

        // Units default to centimetres and kilograms and switch to inches and pounds only for
        // UNIT_INCH_LB.
        if (bean.getHwUnit() != null && bean.getHwUnit().equals(PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB)) {
            heightUnitStr = PatientSettingConfigEnum.HeightUnit.INCH.getName();
            weightUnitStr = PatientSettingConfigEnum.WeightUnit.LB.getName();
        }


        ageStr = String.format("%s:%s", context.getString(R.string.print_export_patient_age), ageStr);

        applyDepartmentStr = String.format("%s:%s", context.getString(R.string.print_export_patient_apply_department), bean.getApplyDepartment()==null?"":bean.getApplyDepartment());
        applyDoctorStr = String.format("%s:%s", context.getString(R.string.print_export_patient_apply_doctor),  bean.getApplyDoctor()==null?"":bean.getApplyDoctor());
        checkDepartmentStr = String.format("%s:%s", context.getString(R.string.print_export_patient_check_department), bean.getCheckDepartment()==null?"":bean.getCheckDepartment());
        checkDoctorStr = String.format("%s:%s", context.getString(R.string.print_export_patient_check_doctor),  bean.getCheckTechnician()==null?"":bean.getCheckTechnician());
        bedNoStr = String.format("%s:%s", context.getString(R.string.print_export_patient_bed_number),  bean.getBedNo()==null?"":bean.getBedNo());
        // Only drawn when both pacemaker flags are true, so the printed value is always the "on"
        // string.
        pacemakerStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_pacemaker), bean.isDataPacemaker()?context.getString(R.string.print_pacemaker_on):context.getString(R.string.print_pacemaker_off));

        // Row n's baseline is at yStart + 50 * n; with the cursor at 0 and yStart 10, row 5 sits
        // at y 260.
        ecgCanvas.drawText(idStr + ":", xStart, yStart + textHeight * 1, ptText);
        ecgCanvas.drawText(lianjistr, xStart, yStart + textHeight * 2, ptText);
        ecgCanvas.drawText(nameStr, xStart, yStart + textHeight * 3, ptText);
        ecgCanvas.drawText(sexStr, xStart, yStart + textHeight * 4, ptText);
        ecgCanvas.drawText(ageStr, xStart, yStart + textHeight * 5, ptText);
        // Height goes at x + 300 on the age row and weight at x + 500. Without a height, weight
        // moves into the x + 300 slot.
        if(!TextUtils.isEmpty(heightStr)){
            ecgCanvas.drawText(heightStr + heightUnitStr, xStart + 300, yStart + textHeight * 5, ptText);
            if(!TextUtils.isEmpty(weightStr)){
                ecgCanvas.drawText(weightStr + weightUnitStr, xStart + 500, yStart + textHeight * 5, ptText);
            }
        }else{
            if(!TextUtils.isEmpty(weightStr)){
                ecgCanvas.drawText(weightStr + weightUnitStr, xStart + 300, yStart + textHeight * 5, ptText);
            }
        }

        ecgCanvas.drawText(applyDepartmentStr, xStart, yStart + textHeight * 6, ptText);
        ecgCanvas.drawText(applyDoctorStr, xStart, yStart + textHeight * 7, ptText);
        ecgCanvas.drawText(checkDepartmentStr, xStart, yStart + textHeight * 8, ptText);
        ecgCanvas.drawText(checkDoctorStr, xStart, yStart + textHeight * 9, ptText);
        ecgCanvas.drawText(bedNoStr, xStart, yStart + textHeight * 10, ptText);

        if (bean.isPacemaker() && bean.isDataPacemaker()) {
            ecgCanvas.drawText(pacemakerStr, xStart, yStart + textHeight * 11, ptText);
        }

    }


    /**
     * 绘制底部参数列表
     *
     * @param info 参数信息
     */
    public void drawBottomEcgParamInfoBase(String info) {
        //设置属性
        ptText.setFakeBoldText(false);
        // Resets the shared paint to regular 45 px, undoing any bold title setting before drawing.
        ptText.setTextSize(TEXT_SIZE_NORMAL);
        //起点，终点
        int xStart = smartGrid * 16;
        // The baseline sits 10 px above the frame bottom: y 720 with the 730 px page.
        int yStart = rect.bottom - smartGrid;



        ecgCanvas.drawText(info, xStart, yStart, ptText);

    }


    /**
     * 绘制底部参数列表
     *
     * @param left  左边说明
     * @param right 右边说明
     */
    public void drawBottomOtherInfoBase(String left, String right) {
        //设置属性
        ptText.setFakeBoldText(false);
        // Also resets the shared paint, so this line does not depend on what was drawn before.
        ptText.setTextSize(TEXT_SIZE_NORMAL);
        //起点，终点
        int xStart = rect.left+750;
        // The left text starts 750 px inside the frame, a text line above the parameter line.
        int xEnd=rect.right;
        int yStart = rect.bottom - smartGrid - textHeight;

        // Full geometry: the left text's baseline is 730 - 10 - 50 = 670, the right layout's top
        // is at 640, and its box is 2450 - 0 - 70 = 2380 px wide.
        ecgCanvas.drawText(left, xStart, yStart, ptText);

        ecgCanvas.save();
        // The right text is laid out from the frame's left edge, 30 px above the left text's
        // baseline. ALIGN_OPPOSITE pushes it to the far end of a box xEnd - rect.left - 70 px wide, 70 px
        // inside the frame's right edge.
        ecgCanvas.translate(rect.left,yStart-smartGrid*3);
        String ecgADStatus = String.format("%s", right);

        StaticLayout ecgAdStatu = new StaticLayout(ecgADStatus, new TextPaint(ptText),
               xEnd-rect.left-largeGrid-smartGrid*2,
                Layout.Alignment.ALIGN_OPPOSITE, 1f, 0F,
                false);
        ecgAdStatu.draw(ecgCanvas);


        // Restores the untranslated canvas for any later draw calls.
        ecgCanvas.restore();

    }





    /**
     * 绘制标题
     */
    public abstract void drawTitleInfo(String title);



    /**
     * 绘制病人基本信息
     *
     * @param bean 传入值足够多即可，实际解析可根据模板自行完善
     */
    public abstract  void drawPatientInfoTop(PatientInfoBean bean) ;


    /**
     * 绘制底部超出参数
     */
    public abstract void drawBottomEcgParamInfo(String info) ;


    /**
     * 绘制底部固定参数(审核签名等)
     */
    public abstract void  drawBottomOtherInfo(String left, String right) ;

    /**
     * 绘制诊断信息
     */
    public abstract void drawMacureResult(MacureResultBean bean) ;


    /**
     * 绘制心电图
     */

    public abstract void drawEcgImage(float[] ecgData,short[][] renderData, boolean printData, List<String> ecgName) ;

}
