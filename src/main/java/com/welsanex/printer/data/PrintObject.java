/*
 * Groups a printer with its paper source, type and size and its output, duplex and mode choices.
 * printSize defaults to 2.
 */
package com.welsanex.printer.data;

public class PrintObject {
    public Printer printer;
    public int printSize = 2;
    public PaperSource paperSource;
    public PaperType paperType;
    public PaperSize paperSize;
    public PrintoutOutput printoutOutput;
    public PrintoutDuplex printoutDuplex;
    public PrintoutMode printoutMode;


}
