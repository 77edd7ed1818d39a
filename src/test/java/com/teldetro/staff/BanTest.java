/*
 * Checks /tempban end to end on the test server: the kick, the stored temp_bans row, the staff
 * notice and the refusal of later logins. It also covers a ban that has already ended, bad input,
 * a missing permission and use from the console. kick strips formatting from the disconnect
 * message so the assertions compare plain text.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.BanList;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BanTest extends ServerTest {
    private static String kick(Player p) {
        return Server.strip(p.disconnectMessage);
    }

    @Test
    void tempBanKicksStoresTellsStaffAndRefusesLogins() throws Exception {
        Player mod = join("Mod", true), admin = join("Admin", true), pleb = join("Pleb", false),
            bob = join("Bob", false);
        // A three-word reason with 7 days.
        cmd(mod, "tempban Bob Спам в чате 7");

        assertFalse(bob.isOnline());
        assertTrue(kick(bob).contains("Причина - Спам в чате"));
        assertTrue(last(admin).contains("Bob был забанен модератором Mod"));
        // Only players with staff rights see the ban notice, so Pleb gets none.
        assertFalse(pleb.messages.stream().anyMatch(m -> m.contains("был забанен")));
        List<Object> row = rows("SELECT player_name, moderator_name, reason, is_active, "
            + "unban_time - ban_time FROM temp_bans").get(0);
        // Seven days is 7 × 86400000 = 604800000 ms between ban and unban time, and is_active is
        // stored as 1.
        assertEquals(List.of("Bob", "Mod", "Спам в чате", 1, 7 * 86_400_000L),
            List.of(row.get(0), row.get(1), row.get(2), row.get(3), ((Number) row.get(4)).longValue()));

        assertTrue(bob.isBanned());
        // Only the stored ban is left to refuse the login.
        server.getBanList(BanList.Type.NAME).pardon("Bob");
        assertFalse(server.join("Bob", "127.0.0.1").isOnline());
        assertTrue(kick(bob).contains("Причина - Спам в чате"));
        // Slightly under seven days remain, shown as about "6 д. 23 ч. 59 мин.", so only days and
        // hours are matched.
        assertTrue(kick(bob).contains("Срок - 6 д. 23 ч."));
    }

    @Test
    void endedBanDoesNotRefuse() throws Exception {
        Player mod = join("Mod", true), carl = join("Carl", false);
        // Zero days makes the unban time equal the ban time. Bob is still kicked with "0 мин."
        // shown, but may join straight back.
        cmd(mod, "tempban Carl проверка 0");
        assertTrue(kick(carl).contains("Срок - 0 мин."));
        assertTrue(server.join("Carl", "127.0.0.1").isOnline());
        assertFalse(carl.isBanned());
    }

    @Test
    void wrongInputConsoleAndMissingPermission() throws Exception {
        Player mod = join("Mod", true), pleb = join("Pleb", false), bob = join("Bob", false);
        // "Bob 7" gives only two arguments, so the usage line comes second from last and the
        // example comes last.
        cmd(mod, "tempban Bob 7");
        assertTrue(mod.messages.get(mod.messages.size() - 2).contains("Использование: /tempban"));
        assertTrue(last(mod).contains("Пример: /tempban"));
        cmd(mod, "tempban Bob Спам неделю");
        assertTrue(last(mod).contains("Срок должен быть числом"));
        cmd(pleb, "tempban Bob Спам 7");
        assertTrue(last(pleb).contains("У вас нет прав"));
        assertTrue(bob.isOnline());
        // None of the refused attempts left a row.
        assertTrue(rows("SELECT id FROM temp_bans").isEmpty());

        // The console is not a Player, so the ban has a null moderator, which is stored and shown
        // as "System".
        cmd(server.getConsoleSender(), "tempban Bob Спам 1");
        assertFalse(bob.isOnline());
        assertTrue(kick(bob).contains("Модератор - System"));
        assertEquals(List.of(List.of("System")), rows("SELECT moderator_name FROM temp_bans"));
    }
}
