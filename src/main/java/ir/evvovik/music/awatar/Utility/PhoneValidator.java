/*
 * Input checks: a regular expression for mobile numbers, and Android's email pattern applied to
 * the trimmed text of an EditText.
 */
package ir.evvovik.music.awatar.Utility;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks of what the user types: Iranian mobile numbers (09xxxxxxxxx, +989xxxxxxxxx, in Latin or
 * Persian digits) and email addresses.
 */
public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        // (?U) makes \d match any Unicode digit, so Persian digits are accepted after the 9.
        // Because the prefix is optional, "9123456789" (ten digits starting with 9) also passes.
        return phone.matches("(?U)^(\\+98|\\+۹۸|0|۰)?[9۹]\\d{9}$");
    }

    public static boolean isEmpty(EditText input) {
        return input.getText().toString().trim().length() == 0;
    }

    public static boolean isValidEmail(EditText input) {
        return Patterns.EMAIL_ADDRESS.matcher(input.getText().toString().trim()).matches();
    }
}
