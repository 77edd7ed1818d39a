package com.teldetro.staff.utils;

/**
 * Durations written as a number and a unit (s, m, h or d), such as "2d", and their Russian form.
 */
public class TimeUtils {

    /**
     * "90m" gives 5400000. A missing number or an unknown unit throws IllegalArgumentException.
     */
    public static long parseDuration(String duration) {
        long amount = Long.parseLong(duration.substring(0, duration.length() - 1));
        return switch (duration.charAt(duration.length() - 1)) {
            case 's' -> amount * 1000L;
            case 'm' -> amount * 60_000L;
            case 'h' -> amount * 3_600_000L;
            case 'd' -> amount * 86_400_000L;
            default -> throw new IllegalArgumentException("Неверный формат срока: " + duration);
        };
    }

    /**
     * Whole days, hours and minutes; leftover seconds are dropped. 90061000 gives "1 д. 1 ч. 1 мин."
     * and anything under a minute gives "0 мин.".
     */
    public static String formatDuration(long millis) {
        long minutesTotal = millis / 60_000L;
        long days = minutesTotal / 1440;
        long hours = minutesTotal % 1440 / 60;
        long minutes = minutesTotal % 60;

        StringBuilder result = new StringBuilder();
        if (days > 0) result.append(days).append(" д. ");
        if (hours > 0) result.append(hours).append(" ч. ");
        if (minutes > 0 || result.length() == 0) result.append(Math.max(0, minutes)).append(" мин.");
        return result.toString().trim();
    }
}
