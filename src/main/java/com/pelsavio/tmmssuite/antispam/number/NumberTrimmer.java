package com.pelsavio.tmmssuite.antispam.number;

/**
 * The part of a phone number that block and allow lists match on: its last digits, so that the
 * same number written with or without a country or area code matches.
 */
public final class NumberTrimmer {

    private NumberTrimmer() {
    }

    /** The last maxDigits digits of the number, without spaces, dashes, brackets or a plus. */
    public static String trim(String number, int maxDigits) {
        if (number == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.length() > maxDigits ? digits.substring(digits.length() - maxDigits) : digits.toString();
    }

    public static String toCheckNumber(String number, int maxDigits) {
        return trim(number, maxDigits);
    }
}
