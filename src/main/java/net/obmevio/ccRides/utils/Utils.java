/*
 * Static string helpers: keeping the list entries a regex matches, and printing a double with a
 * fixed number of decimals.
 */
package net.obmevio.ccRides.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    //The entries in which the regex finds a match
    public static List<String> filterList(List<String> list, String regex) {
        Pattern pattern = Pattern.compile(regex);
        List<String> ret = new ArrayList<>();
        for (String entry : list) {
            // find() matches anywhere in the entry, so the pattern "SUB" keeps "SUB_RADIUS".
            if (pattern.matcher(entry).find()) {
                ret.add(entry);
            }
        }
        return ret;
    }

    public static String formatDouble(double value, int places) {
        // Locale.ROOT keeps a dot as the decimal separator; value 2.345 with places 1 gives "2.3".
        return String.format(Locale.ROOT, "%." + places + "f", value);
    }
}
