package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks a Chinese resident ID number: 15 or 18 characters, digits (the 18th may be X), a known
 * province code, a real birth date not in the future and at most 150 years back, and for 18
 * characters the ISO 7064 check character.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));

    /**
     * @return the number itself when it is a valid 18-character one; a 15-character number comes
     * back as its 18-character form; otherwise the reason it is invalid
     */
    public static String validate_effective(String idStr) {
        if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
            return "The ID number must have 15 or 18 characters.";
        }
        // A 15-character number has a two-digit year. Inserting "19" after the 6-digit area code
        // gives the same 17-character layout as the longer form: area 0-5, birth date 6-13,
        // sequence 14-16.
        String body = idStr.length() == 18 ? idStr.substring(0, 17) : idStr.substring(0, 6) + "19" + idStr.substring(6);
        // Only the 17-character body is tested here. An 18th character other than the computed
        // one, a lowercase x included, fails the check-character test below.
        if (!body.matches("\\d+")) {
            return "Except for the last of 18, every character of the ID number must be a digit.";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects day 30 of month 02 instead of rolling it into the next
        // month.
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(body.substring(6, 14));
        } catch (ParseException e) {
            return "The birth date of the ID number is not a date.";
        }
        Calendar earliest = Calendar.getInstance();
        // The limit moves with today: 150 years back from the moment of the check.
        earliest.add(Calendar.YEAR, -150);
        if (birthDate.after(new Date()) || birthDate.before(earliest.getTime())) {
            return "The birth date of the ID number is out of range.";
        }
        if (!PROVINCES.contains(body.substring(0, 2))) {
            return "The area code of the ID number is wrong.";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is weighted by 2 to the power (17 - i), taken mod 11. For example, a sum
            // of 100 leaves 100 % 11 = 1, which selects '0'.
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        String full = body + CHECK_CODES[sum % 11];
        if (idStr.length() == 18 && !full.equals(idStr)) {
            return "The check character of the ID number is wrong.";
        }
        // Success is told apart from a reason by the text: a valid result is 18 digits, or 17
        // digits and X. For a 15-character input it is not the input itself.
        return full;
    }
}
