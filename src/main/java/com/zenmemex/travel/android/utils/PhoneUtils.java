/*
 * Validates form input with precompiled regular expressions. Every check returns false for null.
 * The ID card check adds a weighted checksum on top of the pattern for 18-character numbers.
 */
package com.zenmemex.travel.android.utils;

import java.util.regex.Pattern;

/**
 * Input checks of the member and order forms: mobile numbers, ID card numbers, passwords and car
 * plates.
 */
public class PhoneUtils {

    /** Mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Resident ID card number: 15 digits, or 17 digits and a check digit (0-9 or X). */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /** Car plate: province abbreviation, letter, then 5 (6 for new-energy cars) letters or digits. */
    private static final Pattern CAR_PLATE = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$");
    /**
     * There is one weight for each of the first 17 digits, used in order.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * An 18-digit number must also carry the right check digit (GB 11643).
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        if (idCard.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already made the first 17 characters digits, so subtracting '0' gives
            // their values 0-9.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum modulo 11 picks the expected check character. For example, a sum of 13
        // gives index 2, which is 'X'. A lower-case x is accepted because the last character is
        // upper-cased first.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * Password length of 6 to 16 characters (R.string.please_input_password_length_error).
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    public static boolean isCarPlate(String plate) {
        // Upper-casing lets "jA12345"-style lower-case letters pass; the province character is
        // unaffected.
        return plate != null && CAR_PLATE.matcher(plate.toUpperCase()).matches();
    }
}
