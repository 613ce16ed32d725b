package com.telrevan.filetransfer.imagefinder;

import java.util.Locale;

/** A byte count as text in B, KB, MB or GB with one decimal above bytes. */
public class SizeFormatter {

    public static String format(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
