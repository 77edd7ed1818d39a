// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: legacy colour codes.
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {
    }

    /** Turns altChar followed by a colour or format code (0-9, a-f, k-o, r) into the section sign. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altChar)) + "(?=[0-9A-Fa-fK-Ok-oRr])",
            Matcher.quoteReplacement("\u00a7"));
    }
}
