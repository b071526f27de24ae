package com.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lib.common.util.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Report pages as PDF: bitmaps into a PDF file, and one page of a PDF file back into a bitmap.
 */
public class PdfUtil {

	/**
	 * Writes each bitmap as one page of its own size into the PDF at filePath.
	 * With isRecycle the bitmaps are recycled once written.
	 */
	public static void saveBitmapForPdf(List<Bitmap> list, String filePath, boolean isRecycle) {
		PdfDocument document = new PdfDocument();
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			for (int i = 0; i < list.size(); i++) {
				Bitmap bitmap = list.get(i);
				PdfDocument.Page page = document.startPage(
						new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), i + 1).create());
				// Each page is exactly as large as its bitmap, so drawing at 0,0 with no scaling
				// fills the page.
				page.getCanvas().drawBitmap(bitmap, 0, 0, null);
				document.finishPage(page);
				// The bitmap is recycled only once finishPage has closed its page.
				if (isRecycle && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			document.writeTo(fos);
		} catch (IOException e) {
			KLog.e(e.getMessage());
		} finally {
			// Runs on every path, including when the output file can't be opened.
			document.close();
		}
	}

	/**
	 * Renders page index of the PDF file on a white bitmap of the page's size; null when the file
	 * can't be read or has no such page.
	 */
	public static Bitmap pdfReportToImage(Context context, File pdfFile, int index) {
		try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
			 PdfRenderer renderer = new PdfRenderer(fd)) {
			// An index out of range gives null instead of the exception openPage would throw.
			if (index < 0 || index >= renderer.getPageCount()) {
				return null;
			}
			try (PdfRenderer.Page page = renderer.openPage(index)) {
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				// render draws only the page content and leaves the rest of the bitmap as it was,
				// so the white fill keeps the background from staying transparent.
				new Canvas(bitmap).drawColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
				return bitmap;
			}
		} catch (IOException e) {
			KLog.e(e.getMessage());
			return null;
		}
	}
}
