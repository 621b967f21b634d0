/*
 * Maps ISO 4217 currency codes to display symbols using a table filled once in the constructor and
 * only read afterwards. get returns the symbol for a listed code and echoes the code itself
 * otherwise, so the result is directly printable for any non-null code. Many codes share one
 * symbol, so a symbol cannot be mapped back to a single currency.
 */
package com.obrerex.vending;

import java.util.HashMap;

public class CurrencySymbolConverter
{
    /**
     * Keys are exact upper-case three-letter codes and values are the symbols shown next to
     * prices.
     */
    private HashMap<String, String> currencySymbols;

    public CurrencySymbolConverter()
    {
        // All entries are inserted here, and each key is listed once, so no later put overwrites
        // an earlier one.
        currencySymbols = new HashMap<>();
        currencySymbols.put("ARS", "$");
        currencySymbols.put("AUD", "$");
        currencySymbols.put("BSD", "$");
        currencySymbols.put("BBD", "$");
        currencySymbols.put("BMD", "$");
        currencySymbols.put("BND", "$");
        currencySymbols.put("CAD", "$");
        currencySymbols.put("KYD", "$");
        currencySymbols.put("CLP", "$");
        currencySymbols.put("XCD", "$");
        currencySymbols.put("SVC", "$");
        currencySymbols.put("FJD", "$");
        currencySymbols.put("GYD", "$");
        currencySymbols.put("HKD", "$");
        currencySymbols.put("LRD", "$");
        currencySymbols.put("MXN", "$");
        currencySymbols.put("NAD", "$");
        currencySymbols.put("NZD", "$");
        currencySymbols.put("SGD", "$");
        currencySymbols.put("SBD", "$");
        currencySymbols.put("SRD", "$");
        currencySymbols.put("TVD", "$");
        currencySymbols.put("USD", "$");
        // The Nordic krone and krona currencies all collapse to "kr", so these four codes produce
        // the same symbol text.
        currencySymbols.put("DKK", "kr");
        currencySymbols.put("NOK", "kr");
        currencySymbols.put("ISK", "kr");
        currencySymbols.put("SEK", "kr");
        currencySymbols.put("EGP", "£");
        currencySymbols.put("FKP", "£");
        currencySymbols.put("GIP", "£");
        currencySymbols.put("GGP", "£");
        currencySymbols.put("IMP", "£");
        currencySymbols.put("JEP", "£");
        currencySymbols.put("LBP", "£");
        currencySymbols.put("SHP", "£");
        currencySymbols.put("SYP", "£");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("BYR", "p.");
        currencySymbols.put("BOB", "$b");
        currencySymbols.put("BRL", "R$");
        currencySymbols.put("HUF", "Ft");
        currencySymbols.put("HNL", "L");
        currencySymbols.put("JMD", "J$");
        currencySymbols.put("PYG", "Gs");
        currencySymbols.put("RON", "lei");
        currencySymbols.put("ZAR", "R");
        currencySymbols.put("UYU", "$U");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("RUB", "руб.");
        currencySymbols.put("INR", "Rs.");
        currencySymbols.put("BZD", "BZ$");
        currencySymbols.put("BAM", "KM");
        currencySymbols.put("BWP", "P");
        // COP is listed apart from the other dollar currencies but still maps to "$".
        currencySymbols.put("COP", "$");
        currencySymbols.put("HRK", "kn");
        currencySymbols.put("DOP", "RD$");
        currencySymbols.put("GTQ", "Q");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("MYR", "RM");
        currencySymbols.put("MZN", "MT");
        currencySymbols.put("NIO", "C$");
        currencySymbols.put("PAB", "B/.");
        currencySymbols.put("PEN", "S/.");
        currencySymbols.put("SOS", "S");
        // CHF maps to itself, so it displays exactly as an unlisted code would.
        currencySymbols.put("CHF", "CHF");
        currencySymbols.put("TTD", "TT$");
        currencySymbols.put("VEF", "Bs");
        currencySymbols.put("ZWD", "Z$");
    }

    /**
     * The lookup is exact and case-sensitive: get("EUR") gives "€", while get("eur") or an
     * unlisted "JPY" comes back unchanged.
     */
    public String get(String iso_4217_code)
    {
        // Return currency symbol if it exists, else return the ISO 4217 code
        return currencySymbols.containsKey(iso_4217_code) ? currencySymbols.get(iso_4217_code) :
                iso_4217_code;
    }

}
