/*
 * Checks that enabling the plugin creates config.yml and staff_data.db with its five tables. It
 * also checks that each of the ten commands answers an operator with at least one message, and
 * that shutdown closes the database connection.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PluginLoadTest extends ServerTest {
    @Test
    void loadsAndClosesTheDatabaseOnDisable() throws Exception {
        File data = new File(folder, "plugins/TeldetroStaff");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "staff_data.db").isFile());
        // The names are filtered from sqlite_master, so the count is exactly 5 only when every
        // table was created.
        assertEquals(5, rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
            + "('temp_bans', 'check_history', 'player_ips', 'player_playtime', 'check_points')").size());

        Player mod = join("Mod", true);
        for (String command : new String[] {"check", "freeze", "accounts", "inventorysee", "enderchestsee",
                "tempban", "system", "fly", "gm", "language"}) {
            int before = mod.messages.size();
            cmd(mod, command);
            assertTrue(mod.messages.size() > before, command + " answers");
        }

        server.shutdown();
        assertTrue(plugin.getDataManager().getConnection().isClosed());
    }
}
