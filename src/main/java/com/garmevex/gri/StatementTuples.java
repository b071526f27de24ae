package com.garmevex.gri;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Fixed-capacity list of statement tuples. Slots 0..TupleCount-1 are in use, and every slot up to
 * MaxTuples is pre-allocated so callers never see a null entry.
 */
public class StatementTuples {

    private static final String TAG = "MyActivity-StatementTuples";

    static final short GRITUPLE_TYPE_REASON = 0;
    static final short GRITUPLE_TYPE_STATEMENT = 1;
    static final short GRITUPLE_TYPE_ADD_STATEMENT = 2;

    public StatementTuple[] Tuples;
    public short TupleCount;
    public short MaxTuples;
    private boolean bSummaryCodeAdded;

    /**
     * Allocates all MaxTuples tuple objects up front. A MaxTuples of zero gives an empty list on
     * which addTuple always returns false.
     */
    public StatementTuples(short MaxTuples) {
        this.MaxTuples = MaxTuples;
        this.TupleCount = 0;
        this.Tuples = new StatementTuple[MaxTuples];
        for (short i = 0; i < MaxTuples; i++) {
            this.Tuples[i] = new StatementTuple();
        }
    }

    /**
     * Writes into the next free slot rather than allocating. Returns false and drops the tuple
     * once TupleCount reaches MaxTuples, so callers must check the result if losing a statement
     * matters.
     */
    public boolean addTuple(short group, short type, int code) {
        if (this.TupleCount < this.MaxTuples) {
            this.Tuples[this.TupleCount].setTuple(group, type, code);
            this.TupleCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets every slot, not just the used ones, so stale group/type/code values cannot reappear
     * after TupleCount grows again.
     */
    public void clearTuples() {
        for (short i = 0; i < this.MaxTuples; i++) {
            this.Tuples[i].setTuple((short) 0, (short) 0, 0);
        }
        this.TupleCount = 0;
    }

    public void printTuples() {
        Log.d(TAG, ">> STATEMENT TUPLES");
        Log.d(TAG, "Max number of tuples  : " + MaxTuples);
        Log.d(TAG, "Tuple count           : " + TupleCount);

        for (short i = 0; i < this.TupleCount; i++) {
            Log.d(TAG, String.format("[%2d] %3d  %2d  %5d", i + 1, this.Tuples[i].Group, this.Tuples[i].Type, this.Tuples[i].Code));
        }
    }

    /**
     * The context parameter is not read here. Only the tuples already present decide the summary
     * code.
     */
    public void appendSummaryStatement(Context context) {
        // This will look through the list of tuples, and append the summary statement at the end
        // of the statement tuples.

        // Check first if summary statement tuple has been added yet.  If so, exit function.
        boolean bHasSummaryTuple = false;
        for (short i = 0; i < this.TupleCount; i++) {
            // Group 14 marks the summary statement. Its presence makes this method a no-op, so
            // repeated calls add at most one summary tuple.
            if (this.Tuples[i].Group == 14) {
                bHasSummaryTuple = true;
                break;
            }
        }

        if (bHasSummaryTuple)
            return;

        // Find highest summary statement value
        int highestSummaryCode = 0;

        // With no tuples, or no positive SummaryCode, the highest value stays 0 and the summary
        // code becomes 8.
        for (short i = 0; i < this.TupleCount; i++) {
            if (this.Tuples[i].SummaryCode > highestSummaryCode) {
                highestSummaryCode = this.Tuples[i].SummaryCode;
            }
        }

        Log.d(TAG, "Highest summary code value is " + highestSummaryCode);

        // Add 8 to highest summary code value and add summary statement to end of tuples
        int codeValue = highestSummaryCode + 8;

        // Can silently fail when the list is full, in which case no summary tuple is appended.
        this.addTuple((short) 14, (short) 1, codeValue);
    }

    /**
     * statementArrayNames must hold at least TupleCount + 1 entries, because the summary tuple's
     * name is written one past the original count. This adds a group 14 tuple on every call, with
     * no check like the one in appendSummaryStatement, so calling it twice appends two summaries.
     */
    public String[] getStatementText(Context context, String[] statementArrayNames) {
        // This returns an array of strings based on the list of Statement Tuples.
        // It also updates the dictionary info of each tuple and appends the summary statement tuple.

        int maxSummaryCode = 0;
        int currSummaryCode;
        // One extra slot is reserved for the summary statement text appended after the loop.
        String[] statementList = new String[this.TupleCount + 1];

        for (short i = 0; i < this.TupleCount; i++) {
            // Dictionary info must be refreshed before getInfo and Statement_array_name are read,
            // since both come from it.
            this.Tuples[i].updateDictionaryInfo(context);
            statementArrayNames[i] = this.Tuples[i].Statement_array_name;

            String[] info = this.Tuples[i].getInfo();
            statementList[i] = info[0];

            // info[1] carries the tuple's summary code as text. A non-numeric value or one outside
            // the short range throws NumberFormatException.
            currSummaryCode = Short.parseShort(info[1]);
            if (currSummaryCode > maxSummaryCode) {
                maxSummaryCode = currSummaryCode;
            }
        }

        // Add a new tuple for summary statement code (use code = 8 above highest summary statement code)
        maxSummaryCode += 8;
        // If the list was already full, addTuple does nothing and the indexing below refers to the
        // last existing tuple instead of a summary.
        this.addTuple((short) 14, (short) 1, maxSummaryCode);

        // Add summary text to the entry of the last tuple in statementList
        this.Tuples[this.TupleCount - 1].updateDictionaryInfo(context);
        statementList[this.TupleCount - 1] = this.Tuples[this.TupleCount - 1].getStatementText();
        statementArrayNames[this.TupleCount - 1] = this.Tuples[this.TupleCount - 1].Statement_array_name;

        return statementList;
    }

    /**
     * Writes one "group,type,code" line per non-null tuple. An IOException is only logged, and on
     * that path the streams are left unclosed.
     */
    public void saveTuplesToTextFile(String fileName) {

        Log.d(TAG, "Printing tuples to file '" + fileName + "'");

        try {
            File tupleFile = new File(fileName);

            // createNewFile returns false when the file already exists. That is harmless, because
            // the FileOutputStream truncates it anyway.
            tupleFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(tupleFile);

            OutputStreamWriter outWriter = new OutputStreamWriter(fOut);

            // Cycle through each tuple and print to file
            for (short i = 0; i < this.TupleCount; i++) {
                // Does tuple contain any substantive data (e.g. not the null tuple)
                if (this.Tuples[i].isNullTuple())
                    continue;

                // Save tuple info (in format group,type,code)
                outWriter.append(String.format("%d,%d,%d\n",
                        this.Tuples[i].getGroup(),
                        this.Tuples[i].getType(),
                        this.Tuples[i].getCode()));
            }

            outWriter.close();
            fOut.close();

        } catch (IOException e) {
            Log.e(TAG, "Problem saving tuples to file '" + fileName + "'");

        }

    }

    /**
     * The output lines come from getInterpText, so the skipping and concatenation rules there
     * decide the file content.
     */
    public void printStatementsToTextFile(String fileName) {

        try {
            // Save interpretation statements to text file
            File interpFile = new File(fileName);

            interpFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(interpFile);

            OutputStreamWriter outWriter = new OutputStreamWriter(fOut);

            // Get text string array including statement prefix
            String[] statementlines = this.getInterpText();

            // Append lines to output file
            for (short i = 0; i < statementlines.length; i++) {

                // append current line to file with new line terminator
                outWriter.append(statementlines[i] + "\n");

            }

            outWriter.close();
            fOut.close();

        } catch (IOException e) {
            Log.e(TAG, "Problem saving interpretation to file '" + fileName + "'");
        }

    }

    /**
     * Must apply exactly the same skip rules as getInterpText, because its result sizes that
     * method's array.
     */
    private short getPrintableStatementCount() {
        // Get the number of statements that need to be printed to output

        short iNumPrintableStatements = 0;

        for (short i = 0; i < this.TupleCount; i++) {
            // Is this a null tuple?  If so, just ignore
            if (this.Tuples[i].isNullTuple())
                continue;

            // Is this a blank statement?  If so, just ignore
            if (this.Tuples[i].isBlankText())
                continue;

            // Is this a concatenated statement?  If so, just ignore
            if (this.Tuples[i].isConcatenatedStatement())
                continue;

            // Current tuple is a printable statement, so increment printable count
            iNumPrintableStatements++;
        }

        return iNumPrintableStatements;
    }

    /**
     * Builds one line per printable tuple. Concatenated tuples are appended to the preceding line
     * instead of taking a slot of their own.
     */
    public String[] getInterpText() {
        // Return an array of strings of statements for print/save to output

        // Set up string array of printable statements
        String[] interpLines = new String[this.getPrintableStatementCount()];
        short currStatement = -1;

        for (short i = 0; i < this.TupleCount; i++) {
            // Is this a null tuple?  If so, just ignore
            if (this.Tuples[i].isNullTuple())
                continue;

            // Is this a blank statement?  If so, just ignore
            if (this.Tuples[i].isBlankText())
                continue;

            // Is this a concatenated statement (i.e. it consists of additional text,
            // rather than a statement)?
            if (this.Tuples[i].isConcatenatedStatement()) {
                // Make sure that a statement has already been defined before additional
                // text is added
                if (currStatement < 0)
                    continue;

                // Concatenate additional text at end of current statement
                interpLines[currStatement] += this.Tuples[i].StatementText.substring(1);
            } else {
                currStatement++;

                // The statement prefix goes on the start of each new line only, not on
                // concatenated text.
                interpLines[currStatement] = this.Tuples[i].getStatementPrefix() + this.Tuples[i].StatementText;

            }

        }

        return interpLines;
    }

    public void printInterpText() {
        /* This function just prints the final list of statement text to the log.
         */

        String[] interpText = this.getInterpText();

        for (int i = 0; i < interpText.length; i++) {
            Log.d(TAG, "[" + i + "] [" + interpText[i] + "]");
        }

        Log.d(TAG, " ");
    }

    public void printContent() {
        // This function is for debugging purposes, and prints the field content of the class
        // to the log
        Log.d(TAG, "StatementTuples");
        Log.d(TAG, "===============");
        Log.d(TAG, "Max tuples            : " + this.MaxTuples);
        Log.d(TAG, "Tuple Count           : " + this.TupleCount);

        for (int i = 0; i < this.TupleCount; i++) {
            Log.d(TAG, "[" + i + "] " + String.format("[%2d,%2d,%6d]",
                    this.Tuples[i].getGroup(),
                    this.Tuples[i].getType(),
                    this.Tuples[i].getCode())
                    + " [" + this.Tuples[i].getStatementText() + "]");
        }

        Log.d(TAG, " ");

    }

}
