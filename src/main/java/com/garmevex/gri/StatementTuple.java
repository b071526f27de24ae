package com.garmevex.gri;

import android.content.Context;

/**
 * One interpretation statement as (group, type, code), with the text and summary code that the
 * statement dictionary gives it. The dictionary is in the string resources: the string
 * gri_stmt_&lt;group&gt;_&lt;code&gt; holds the text (a text starting with '+' is added to the
 * statement before it), and the string-array gri_stmt_summary lists "group,code,summary code".
 */
public class StatementTuple {

    public short Group;
    public short Type;
    public int Code;
    public short SummaryCode;
    public String Statement_array_name = "";
    public String StatementText = "";

    /**
     * The dictionary fields are cleared so text from an earlier tuple never stays. Call
     * updateDictionaryInfo again afterwards.
     */
    public void setTuple(short group, short type, int code) {
        Group = group;
        Type = type;
        Code = code;
        SummaryCode = 0;
        Statement_array_name = "";
        StatementText = "";
    }

    public short getGroup() {
        return Group;
    }

    public short getType() {
        return Type;
    }

    public int getCode() {
        return Code;
    }

    /**
     * Reads the text and summary code of this tuple from the dictionary. A statement the
     * dictionary lacks gets an empty text and summary code 0.
     */
    public void updateDictionaryInfo(Context context) {
        // For example, group 3 with code 120 looks up gri_stmt_3_120.
        Statement_array_name = "gri_stmt_" + Group + "_" + Code;
        int id = GarmeVex.getStringIdentifier(context, Statement_array_name);
        // Identifier 0 means not found, and the text is then empty rather than an error.
        StatementText = id == 0 ? "" : context.getString(id);

        // This is reset first so a tuple missing from the summary list gets 0.
        SummaryCode = 0;
        int arrayId = GarmeVex.getStringArrayIdentifier(context, "gri_stmt_summary");
        if (arrayId != 0) {
            // The list is scanned on every call, and the first matching entry wins.
            for (String entry : context.getResources().getStringArray(arrayId)) {
                String[] parts = entry.split(",");
                // An entry with fewer than three fields, or with a non-number, throws out of this
                // method.
                if (Short.parseShort(parts[0].trim()) == Group && Integer.parseInt(parts[1].trim()) == Code) {
                    SummaryCode = Short.parseShort(parts[2].trim());
                    break;
                }
            }
        }
    }

    /**
     * The statement text and, as text, its summary code.
     */
    public String[] getInfo() {
        return new String[]{StatementText, String.valueOf(SummaryCode)};
    }

    public String getStatementText() {
        return StatementText;
    }

    public boolean isNullTuple() {
        // (0, 0, 0) marks an empty tuple.
        return Group == 0 && Type == 0 && Code == 0;
    }

    public boolean isBlankText() {
        // Text of only whitespace counts as blank.
        return StatementText == null || StatementText.trim().isEmpty();
    }

    public boolean isConcatenatedStatement() {
        // Only a '+' in the very first character marks a continuation; leading spaces before it do
        // not.
        return StatementText != null && StatementText.startsWith("+");
    }

    /**
     * Reasons are indented under the statement they support.
     */
    public String getStatementPrefix() {
        return Type == StatementTuples.GRITUPLE_TYPE_REASON ? "    " : "";
    }
}
