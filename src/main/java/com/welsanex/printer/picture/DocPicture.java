package com.welsanex.printer.picture;

import com.welsanex.printer.data.PrintObject;

/**
 * One page of a rendered document. width and height are the page size in 1/100 inch; the picture
 * itself measures the paper of printObject in the same unit, so that drawing it into a rect of
 * printer dots scales it to the printer's resolution.
 */
public abstract class DocPicture extends XPicture {

	protected PrintObject printObject;
	protected int num;
	protected int width;
	protected int height;
	protected boolean landscape;

	public DocPicture(PrintObject printObject, int num, int width, int height) {
		this.printObject = printObject;
		this.num = num;
		this.width = width;
		this.height = height;
		// Landscape only when the page is strictly wider than it is high; a square page counts as
		// portrait.
		landscape = width > height;
	}

	/**
	 * Paper sizes are in tenths of a millimetre, so ×100/254 gives 1/100 inch.
	 */
	@Override
	public int getWidth() {
		// Integer division rounds down: an A4 width of 2100 gives 826, from 826.77.
		return printObject.paperSize.getWidth() * 100 / 254;
	}

	@Override
	public int getHeight() {
		return printObject.paperSize.getHeight() * 100 / 254;
	}
}
