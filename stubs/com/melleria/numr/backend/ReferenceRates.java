/*
 * Part of the small working replacement of the outside currency converter service that
 * ReceiptDetail.currencyconvert and ReceiptDetailCrop.currencyconvert call (the service can't be
 * reached). It holds the reference rates
 * of one day from the data file ecb-reference-rates.txt beside it (ECB, 29 December 2023:
 * 1 EUR = rate units of each currency) and gives the rate of a pair FROM_TO as a cross-rate
 * through the euro. BackendServer serves it as GET <base>convert?q=FROM_TO(&compact=ultra).
 */
package com.melleria.numr.backend;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

final class ReferenceRates {

    /** currency code -> units of it for one euro */
    private static final Map<String, BigDecimal> PER_EUR = load();

    private ReferenceRates() {
    }

    /** Units of TO for one FROM (six decimals at most), or null for a pair the table lacks. */
    static String rate(String pair) {
        String[] c = pair == null ? new String[0] : pair.split("_");
        if (c.length != 2 || !PER_EUR.containsKey(c[0]) || !PER_EUR.containsKey(c[1])) {
            return null;
        }
        return PER_EUR.get(c[1]).divide(PER_EUR.get(c[0]), 6, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static Map<String, BigDecimal> load() {
        Map<String, BigDecimal> table = new HashMap<String, BigDecimal>();
        InputStream in = ReferenceRates.class.getResourceAsStream("ecb-reference-rates.txt");
        if (in == null) {
            throw new IllegalStateException("ecb-reference-rates.txt is not on the class path");
        }
        try {
            for (String line : new String(BackendStore.readAll(in), BackendStore.UTF8).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !f[0].startsWith("#")) {
                    table.put(f[0], new BigDecimal(f[1]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return table;
    }
}
