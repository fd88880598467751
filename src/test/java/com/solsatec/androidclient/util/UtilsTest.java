/*
 * Checks the phone-number and ID-card format tests in Utils, each with one or more accepted inputs
 * and several rejected ones.
 */
package com.solsatec.androidclient.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void phoneNumberIsElevenDigitsStartingWith13To19() {
        // Surrounding spaces are accepted, so the input is trimmed before matching. A "12" prefix,
        // only ten digits, and the empty string are all rejected.
        assertTrue(Utils.isPhoneNumber(" 13812345678 "));
        assertFalse(Utils.isPhoneNumber("12812345678"));
        assertFalse(Utils.isPhoneNumber("1381234567"));
        assertFalse(Utils.isPhoneNumber(""));
    }

    @Test
    public void idCardIsFifteenOrEighteenDigitsOrSeventeenAndX() {
        assertTrue(Utils.isIdCard("110101199003071234"));
        // A lowercase x is accepted as the 18th character, and 15 digits are accepted too. Sixteen
        // digits match neither accepted length.
        assertTrue(Utils.isIdCard("11010119900307123x"));
        assertTrue(Utils.isIdCard("110101900307123"));
        assertFalse(Utils.isIdCard("1101011990030712"));
    }
}
