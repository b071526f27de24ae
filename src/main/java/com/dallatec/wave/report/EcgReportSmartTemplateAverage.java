/*
 * Lays out the average-beat or rhythm report page. It sizes the header and footer bands, builds a
 * preview template sized to the space between them, feeds it the ECG samples and renders it, then
 * copies the template's bitmap onto the page canvas. In average mode the template also receives
 * the per-lead measurement strings, but only when it is one of eight known template classes.
 * Title, patient and footer drawing are passed to base-class helpers, and measurement results are
 * not drawn on this page.
 */
package com.dallatec.wave.report;

import android.content.Context;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.EcgPreViewSmartTemplate6Lead3X2;
import com.dallatec.wave.preview.EcgPreViewTemplate6Lead3X2;
import com.dallatec.wave.preview.EcgPreviewSmartTemplate12Lead3X4;
import com.dallatec.wave.preview.EcgPreviewSmartTemplate9lead3X3;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead3X4;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead3X5;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X2Add6X1;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead3X3;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;

import java.util.List;

/**
 * Report page for the average-beat and rhythm layouts, on the A4 landscape page of the other
 * report pages (ifHaveReportRth is not drawn).
 */
public class EcgReportSmartTemplateAverage extends BaseEcgReportSmartTemplate {

	/**
	 * The header band is two text lines plus two grids and the footer band two text lines plus one
	 * grid; with textHeight 30 and smartGrid 20 these are 100 and 80 pixels.
	 */
	public EcgReportSmartTemplateAverage(Context context, boolean ifHaveReportRth, boolean ifHaveNextBeat, ConfigBean configBean) {
		super(context, BaseEcgReportTemplate.PAGE_LONG_SIDE, BaseEcgReportTemplate.PAGE_SHORT_SIDE, ifHaveNextBeat, configBean);
		patientInfoHeight = textHeight * 2 + smartGrid * 2;
		bottomInfoHeight = textHeight * 2 + smartGrid;
	}

	@Override
	public void drawTitleInfo(String title) {
		super.drawTitleInfoBase(title);
	}

	@Override
	public void drawPatientInfoTop(PatientInfoBean patientInfo) {
		// ptText is the paint shared by all text drawing on the page, so bold and size are reset
		// here rather than keeping whatever an earlier call left on it.
		ptText.setFakeBoldText(false);
		ptText.setTextSize(TEXT_SIZE_NORMAL);
		super.drawPatientInfoTopLandscapeSimple(patientInfo);
	}

	@Override
	public void drawEcgImage(float[] bgData, short[][] ecgData, boolean ifAverageMode, List<String> macureResultVector) {
		// The image box spans the page width less one grid on each side and runs from two pixels
		// under the header down to the top of the footer band.
		int leftPosition = rect.left + smartGrid;// 留出smartGrid的空白
		int rightPosition = rect.right - smartGrid;// 留出smartGrid的空白
		int topPosition = currentBottomPosition + 2;
		int bottomPosition = rect.bottom - bottomInfoHeight;
		int drawWidth = rightPosition - leftPosition;
		int drawHeight = bottomPosition - topPosition;
		// The template's height is then stretched past that box, by eight grids in average mode
		// and by three otherwise, so with smartGrid 20 a 600-pixel box becomes 760 or 660.
		if (ifAverageMode) {
			drawHeight += 8 * smartGrid;
		} else {
			drawHeight += 3 * smartGrid;
		}
		// The template renders into its own bitmap, which is fetched with getBgBitmap at the end,
		// so nothing reaches the page canvas before that final call.
		BaseEcgPreviewTemplate baseEcgPreviewTemplate = MainEcgManager.getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, smartGrid, drawWidth, drawHeight, configBean, bgData, drawGridBg, false, null, true);
		baseEcgPreviewTemplate.setAverageTemplateMode(ifAverageMode);
		baseEcgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
		baseEcgPreviewTemplate.initParams();
		// With null ecgData no samples are added and drawEcgReport runs on the empty template.
		if (ecgData != null) {
			baseEcgPreviewTemplate.addEcgData(ecgData);
		}
		baseEcgPreviewTemplate.drawEcgReport();
		// 画每导的特征的描述信息
		if (ifAverageMode) {
			// Checked in order and the first match wins; a template of any other class gets no
			// per-lead text, and in rhythm mode macureResultVector is ignored.
			if (baseEcgPreviewTemplate instanceof EcgPreViewTemplate6Lead3X2) {
				EcgPreViewTemplate6Lead3X2 template6Lead3X2 = (EcgPreViewTemplate6Lead3X2) baseEcgPreviewTemplate;
				template6Lead3X2.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate9lead3X3) {
				EcgPreviewTemplate9lead3X3 template9lead3x3 = (EcgPreviewTemplate9lead3X3) baseEcgPreviewTemplate;
				template9lead3x3.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate12Lead3X4) {
				EcgPreviewTemplate12Lead3X4 template12Lead3X4 = (EcgPreviewTemplate12Lead3X4) baseEcgPreviewTemplate;
				template12Lead3X4.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate15lead3X5) {
				EcgPreviewTemplate15lead3X5 template15lead3x5 = (EcgPreviewTemplate15lead3X5) baseEcgPreviewTemplate;
				template15lead3x5.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate18lead6X2Add6X1) {
				EcgPreviewTemplate18lead6X2Add6X1 template18lead6x2Add6x1 = (EcgPreviewTemplate18lead6X2Add6X1) baseEcgPreviewTemplate;
				template18lead6x2Add6x1.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewSmartTemplate12Lead3X4) {
				EcgPreviewSmartTemplate12Lead3X4 ecgPreviewSmartTemplate12Lead3X4 = (EcgPreviewSmartTemplate12Lead3X4) baseEcgPreviewTemplate;
				ecgPreviewSmartTemplate12Lead3X4.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreviewSmartTemplate9lead3X3) {
				EcgPreviewSmartTemplate9lead3X3 ecgPreviewSmartTemplate9lead3X3 = (EcgPreviewSmartTemplate9lead3X3) baseEcgPreviewTemplate;
				ecgPreviewSmartTemplate9lead3X3.drawLeadMacureInfo(macureResultVector);
			} else if (baseEcgPreviewTemplate instanceof EcgPreViewSmartTemplate6Lead3X2) {
				EcgPreViewSmartTemplate6Lead3X2 ecgPreViewSmartTemplate6Lead3X2 = (EcgPreViewSmartTemplate6Lead3X2) baseEcgPreviewTemplate;
				ecgPreViewSmartTemplate6Lead3X2.drawLeadMacureInfo(macureResultVector);
			}
		}
		// 画到画布上
		ecgCanvas.drawBitmap(baseEcgPreviewTemplate.getBgBitmap(), leftPosition, topPosition, ptLine);
	}

	@Override
	public void drawBottomEcgParamInfo(String ecgParamInfoText) {
		super.drawBottomEcgParamInfoBase(ecgParamInfoText);
	}

	@Override
	public void drawBottomOtherInfo(String leftBottomText, String rightBottomText) {
		super.drawBottomOtherInfoBase(leftBottomText, rightBottomText);
	}

	/**
	 * Left empty, so measurement results never appear on this page.
	 */
	@Override
	public void drawMacureResult(MacureResultBean macureResult) {
	}
}
