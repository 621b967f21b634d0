package fonts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether the game's font draws a currency's prices; prices in any other currency are shown
 * with the special font.
 */
public class CurrencyFontChecker {
    private final Set<String> supported = new HashSet<>(Arrays.asList(
            "ARS", "AUD", "BSD", "BBD", "BMD", "BND", "CAD", "KYD", "CLP", "XCD", "SVC", "FJD", "GYD", "HKD",
            "LRD", "MXN", "NAD", "NZD", "SGD", "SBD", "SRD", "TVD", "USD", "DKK", "NOK", "ISK", "SEK", "EGP",
            "FKP", "GIP", "GGP", "IMP", "JEP", "LBP", "SHP", "SYP", "GBP", "BYR", "BOB", "BRL", "HUF", "HNL",
            "JMD", "PYG", "RON", "ZAR", "UYU", "EUR", "INR", "BZD", "BAM", "BWP", "COP", "HRK", "DOP", "GTQ",
            "IDR", "MYR", "MZN", "NIO", "PAB", "PEN", "SOS", "CHF", "TTD", "VEF", "ZWD", "JPY"));

    /** True when the currency code (ISO 4217) is one the font draws. */
    public boolean supports(String currencyCode) {
        return supported.contains(currencyCode);
    }
}
