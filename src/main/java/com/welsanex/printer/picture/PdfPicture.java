/*
 * Renders one PDF page into the bitmap behind a PCanvas. It computes paper and printable sizes and
 * swaps them when the requested orientation differs from the paper's shape. It then clips to the
 * printable area and, for print sizes above zero, scales the page to fit while keeping its aspect
 * ratio. The clip bounds and transform that result go to PDFrender.drawPage, and a non-zero result
 * becomes a RuntimeException.
 */
package com.welsanex.printer.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torrofen.printershare.PDFrender;
import com.welsanex.printer.data.PaperSize;
import com.welsanex.printer.data.PrintObject;
import com.welsanex.printer.utils.SystemUtil;

public class PdfPicture extends DocPicture {

	public PdfPicture(PrintObject printObject, int num, int width, int height) {
		super(printObject, num, width, height);
	}

	@Override
	public void draw(Canvas canvas, boolean otherSideHack) {

		canvas.save();

		int res = -2;

		try {

			Rect canvasRect;

			canvas.drawColor(Color.WHITE);

			PaperSize ps = printObject.paperSize;

			// Paper units are scaled by 100/254; a width of 2159 gives 215900 / 254 = 850.
			int paperWidth = (ps.getWidth() * 100) / 254;
			int paperHeight = (ps.getHeight() * 100) / 254;

			// margins in paper units, converted where used
			int marginLeft = ps.getMarginLeft();
			int marginTop = ps.getMarginTop();
			int marginRight = ps.getMarginRight();
			int marginBottom = ps.getMarginBottom();

			// Margins are subtracted before scaling: a width of 2159 with 100 on each side gives
			// 1959 * 100 / 254 = 771.
			int printableWidth = ((ps.getWidth() - marginLeft - marginRight) * 100) / 254;
			int printableHeight = ((ps.getHeight() - marginTop - marginBottom) * 100) / 254;

			// print size 2: scale into the printable area only
			if (printObject.printSize == 2) {
				paperWidth = printableWidth;
				paperHeight = printableHeight;
			}

			// > binds tighter than ^, so this is true when landscape differs from whether the
			// paper is wider than tall, for example landscape requested on a taller sheet.
			if ((landscape ^ ps.getWidth() > ps.getHeight())) {
				int tmp = printableHeight;
				printableHeight = printableWidth;
				printableWidth = tmp;
				tmp = paperHeight;
				paperHeight = paperWidth;
				paperWidth = tmp;

			}

			// With the page rotated, the margin that lands at the canvas's top-left depends on
			// isLandscape270 and on the paper's shape.
			if ((landscape ^ ps.getWidth() > ps.getHeight())) {
				if (ps.isLandscape270()) {
					if (ps.getWidth() > ps.getHeight()) {
						canvasRect = new Rect(marginTop * 100 / 254, marginRight * 100 / 254,
								marginTop * 100 / 254 + printableWidth, marginRight * 100 / 254 + printableHeight);
					} else {
						canvasRect = new Rect(marginBottom * 100 / 254, marginLeft * 100 / 254,
								marginBottom * 100 / 254 + printableWidth, marginLeft * 100 / 254 + printableHeight);
					}

				} else {
					if (ps.getWidth() > ps.getHeight()) {
						canvasRect = new Rect(marginBottom * 100 / 254, marginLeft * 100 / 254,
								marginBottom * 100 / 254 + printableWidth, marginLeft * 100 / 254 + printableHeight);
					} else {
						canvasRect = new Rect(marginTop * 100 / 254, marginRight * 100 / 254,
								marginTop * 100 / 254 + printableWidth, marginRight * 100 / 254 + printableHeight);
					}

				}
			} else {
				canvasRect = new Rect(marginLeft * 100 / 254, marginTop * 100 / 254,
						marginLeft * 100 / 254 + printableWidth, marginTop * 100 / 254 + printableHeight);
			}

			canvas.clipRect(canvasRect);

			// page size used for the scaling factor
			int fitScaledWidth = width;

			int fitScaledHeight = height;

			// translate for margins
			if (printObject.printSize == 2) {
				// Only print size 2 shrank the target to the printable area, so only that size
				// shifts the origin past the margins.
				if ((landscape ^ ps.getWidth() > ps.getHeight())) {
					if (ps.isLandscape270()) {
						if (ps.getWidth() > ps.getHeight()) {
							canvas.translate((marginTop * 100) / 254, (marginRight * 100) / 254);
						} else {
							canvas.translate((marginBottom * 100) / 254, (marginLeft * 100) / 254);
						}

					} else {
						if (ps.getWidth() > ps.getHeight()) {
							canvas.translate((marginBottom * 100) / 254, (marginLeft * 100) / 254);
						} else {
							canvas.translate((marginTop * 100) / 254, (marginRight * 100) / 254);
						}

					}
				} else {
					canvas.translate((marginLeft * 100) / 254, (marginTop * 100) / 254);
				}
			}

			// scale to paper

			if (printObject.printSize > 0) {
				// Fits by trying the full paper width, then the full paper height. A 600x800 page
				// on 850x1100 paper gives a height of 1133 > 1100, so 825x1100 is used and both
				// factors are 1.375. A zero page width or height throws ArithmeticException.
				RectF scalePageRectW = new RectF(0, 0, paperWidth, paperWidth * fitScaledHeight / fitScaledWidth);
				RectF scalePageRectH = new RectF(0, 0, paperHeight * fitScaledWidth / fitScaledHeight, paperHeight);

				RectF scalePageRect;

				if (scalePageRectW.height() > paperHeight) {
					scalePageRect = scalePageRectH;
				} else {
					scalePageRect = scalePageRectW;
				}

				float scaleFactorWidth = scalePageRect.width() / fitScaledWidth;
				float scaleFactorHeight = scalePageRect.height() / fitScaledHeight;

				canvas.scale(scaleFactorWidth, scaleFactorHeight);

			}

			canvas.clipRect(new Rect(0, 0, width, height));

			// The cast throws ClassCastException unless the caller passes a PCanvas.
			PCanvas pcanvas = ((PCanvas) canvas);

			Bitmap bitmap = pcanvas.bmp;
			Matrix m = canvas.getMatrix();

			int[] rectpos = new int[4];
			// A non-empty clip is mapped through the current matrix into bitmap pixels, with one
			// extra row at the bottom; an empty clip falls back to the whole bitmap.
			if (canvas.getClipBounds(new Rect())) {
				RectF clipBounds = new RectF(canvas.getClipBounds());
				m.mapRect(clipBounds);
				rectpos[0] = (int) clipBounds.left;
				rectpos[1] = (int) clipBounds.top;
				rectpos[2] = (int) clipBounds.right;
				rectpos[3] = (int) clipBounds.bottom + 1;
			} else {
				rectpos[2] = bitmap.getWidth();
				rectpos[3] = bitmap.getHeight();
			}

			float matrix[] = new float[9];
			// When is_o_and_up is true and is_p_and_up is false, the y axis is flipped so that y
			// becomes height - y.
			if (SystemUtil.INSTANCE.is_o_and_up() && !SystemUtil.INSTANCE.is_p_and_up()) {
				m.preTranslate(0, height);
				m.preScale(1, -1);

			}
			m.preScale(1.3888888f, 1.3888888f);
			m.getValues(matrix);

			// The six affine values, in the order scaleX, skewY, skewX, scaleY, transX, transY;
			// the perspective row is dropped.
			float[] mat0 = new float[] { matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5] };

			if (SystemUtil.INSTANCE.is_o_and_up()) {
				res = PDFrender.drawPage(num, rectpos, mat0, otherSideHack ? 2065 : 30737, bitmap);
			} else {
				res = PDFrender.drawPage(num, rectpos, mat0, otherSideHack ? 1 : 1879048193, bitmap);
			}

		} finally {
			// Restoring in finally keeps save and restore paired when the cast or the renderer
			// throws.
			canvas.restore();
		}

		if (res != 0) {
			throw new RuntimeException("PDF Render error " + res + ".");
		}

	}
}
