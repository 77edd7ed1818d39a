/*
 * Checks /check end to end on the test server, with Mod (staff) and Bob (a plain player) joined
 * before each test. The helpers read temp_bans as "reason days" strings and check_history statuses
 * in id order. They also find chat lines, the first boss bar's plain title and a player's location
 * text. The tests drive the clock with ticks to cover timeout, stop, tempban, addtime, the saved
 * check point across a reload, the info listing, respawn, movement, death and quitting during a
 * check, and input errors.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CheckTest extends ServerTest {
    Player mod, bob;

    @BeforeEach
    void players() {
        mod = join("Mod", true);
        bob = join("Bob", false);
    }

    List<String> col(String sql) throws Exception {
        return rows(sql).stream().map(r -> String.valueOf(r.get(0))).toList();
    }

    List<String> bans() throws Exception {
        // Integer division turns the ban length into whole days, so a 2-day timeout ban reads
        // "Закончилось время 2".
        return col("SELECT reason || ' ' || ((unban_time - ban_time) / 86400000) FROM temp_bans ORDER BY id");
    }

    List<String> history() throws Exception {
        return col("SELECT status FROM check_history ORDER BY id");
    }

    static boolean got(Player p, String text) {
        return p.messages.stream().anyMatch(m -> m.contains(text));
    }

    static String bar(Player p) {
        // Only the first boss bar is read, which fits while a player shows a single check bar.
        return Server.plain(p.bossBars.iterator().next().name());
    }

    static String at(Player p) {
        return p.getLocation().toString();
    }

    @Test
    void startFreezesAndTimeoutBansForTwoDays() throws Exception {
        Player staff = join("Staff", true);
        cmd(mod, "check start Bob");
        ticks(1);
        assertTrue(got(staff, "Bob на проверке у Mod"));
        assertTrue(got(bob, "Вы на проверке") && got(bob, "Вас заморозил Mod"));
        assertTrue(bar(bob).contains("ПРОВЕРКА") && bar(mod).contains("ПРОВЕРКА Bob"));

        // 300 s at 20 ticks per second is 6000 ticks. Bob is still online after 5991 ticks and
        // gone by 6011.
        ticks(5990);
        assertTrue(bob.isOnline());
        ticks(20);
        assertFalse(bob.isOnline());
        // A timeout gives a 2-day ban and a single FAILED history row.
        assertEquals(List.of("Закончилось время 2"), bans());
        assertEquals(List.of("FAILED"), history());
        assertTrue(got(staff, "Bob не прошёл проверку! Причина: Время вышло"));
        assertTrue(mod.bossBars.isEmpty());
    }

    @Test
    void stopPassesAndReleases() throws Exception {
        cmd(mod, "check start Bob");
        ticks(1);
        // Stopping records PASSED and removes both boss bars.
        cmd(mod, "check stop");
        assertEquals(List.of("PASSED"), history());
        assertTrue(bob.bossBars.isEmpty() && mod.bossBars.isEmpty());
        // Bob can move after the stop, so he is no longer frozen.
        bob.move(5, 64, 5);
        assertEquals("world 5.0 64.0 5.0", at(bob));
        // Running past the original 6000-tick end proves a stopped check never times out into a
        // ban.
        ticks(6100);
        assertTrue(bob.isOnline());
    }

    @Test
    void tempbanBansOnceWithReasonAndDays() throws Exception {
        cmd(mod, "check start Bob");
        // The moderator's ban gives exactly one 7-day row and FAILED_BY_MODERATOR, with no extra
        // ban from Bob being kicked mid-check.
        cmd(mod, "check tempban читы и обход 7");
        assertFalse(bob.isOnline());
        assertEquals(List.of("читы и обход 7"), bans());
        assertEquals(List.of("FAILED_BY_MODERATOR"), history());
    }

    @Test
    void addtimeRestartsCountdown() throws Exception {
        cmd(mod, "check start Bob");
        ticks(100);
        // Had the minute been added, about 355 s would remain. The bar showing 60 s at full
        // progress proves the countdown restarts instead.
        cmd(mod, "check addtime 1");
        ticks(1);
        for (Player p : List.of(bob, mod)) {
            assertTrue(bar(p).contains("60 сек"), bar(p));
            assertEquals(1.0f, p.bossBars.iterator().next().progress());
        }
        // 1200 ticks is the restarted 60 s, so Bob is banned just after it.
        ticks(1190);
        assertTrue(bob.isOnline());
        ticks(20);
        assertFalse(bob.isOnline());
        ticks(5000); // past the first countdown's end, which must not ban again
        assertEquals(List.of("Закончилось время 2"), bans());
        assertEquals(List.of("FAILED"), history());
    }

    @Test
    void savedCheckPointSurvivesReloadAndResets() throws Exception {
        // The point is saved before any check, and starting a check teleports Bob to it.
        cmd(mod, "check setpos 100 70 200");
        cmd(mod, "check start Bob");
        assertEquals("world 100.0 70.0 200.0", at(bob));
        cmd(mod, "check stop");

        // A new Server on the same folder reloads the plugin, and the point is still used, so it
        // was read back from storage.
        server.shutdown();
        server = new Server(folder);
        plugin = (TeldetroStaff) server.load(getClass().getClassLoader(),
            getClass().getClassLoader().getResource("plugin.yml"));
        mod = join("Mod", true);
        bob = join("Bob", false);
        cmd(mod, "check start Bob");
        assertEquals("world 100.0 70.0 200.0", at(bob));

        cmd(mod, "check stop");
        // After reset, starting a check leaves Bob where he stands.
        cmd(mod, "check setpos reset");
        bob.move(5, 64, 5);
        cmd(mod, "check start Bob");
        assertEquals("world 5.0 64.0 5.0", at(bob));
    }

    @Test
    void infoListsChecksNewestFirst() throws Exception {
        cmd(mod, "check start Bob");
        cmd(mod, "check stop");
        // The short sleep gives the two checks different times, so the newest-first order can be
        // asserted.
        Thread.sleep(5);
        cmd(mod, "check start Bob");
        cmd(mod, "check tempban x 1");
        cmd(mod, "check info Bob");
        List<String> m = mod.messages;
        int n = m.size();
        // The last three lines are the header, the newer failed check, then the older passed one
        // by Mod.
        assertTrue(m.get(n - 3).contains("История проверок Bob"));
        assertTrue(m.get(n - 2).contains("ПРОВАЛЕНА"));
        assertTrue(m.get(n - 1).contains("ПРОЙДЕНА | Модератор: Mod"));
    }

    @Test
    void respawnWalkDeathAndQuitDuringCheck() throws Exception {
        bob.move(10.5, 64, 10.5);
        bob.die(); // on the death screen when the check starts
        cmd(mod, "check start Bob");
        bob.respawn();
        // Respawning during a check puts Bob back at the check spot. A move is then undone with a
        // warning to stay put.
        assertEquals("world 10.5 64.0 10.5", at(bob));
        bob.move(11.5, 64, 10.5);
        assertEquals("world 10.5 64.0 10.5", at(bob));
        assertTrue(got(bob, "Оставайтесь на месте"));

        // Death ends the check: the bars go, Bob can walk, and DIED is recorded.
        bob.die();
        assertTrue(bob.bossBars.isEmpty());
        bob.move(20, 64, 20);
        assertEquals("world 20.0 64.0 20.0", at(bob));

        cmd(mod, "check start Bob");
        bob.quit();
        // Quitting during a check gives a 3-day ban "Лив с проверки" and a LEFT row, and the
        // rejoin is refused.
        assertTrue(bans().contains("Лив с проверки 3"));
        assertEquals(List.of("DIED", "LEFT"), history());
        assertFalse(server.join("Bob", "127.0.0.1").isOnline());
    }

    @Test
    void wrongInputAndRules() throws Exception {
        // An unknown subcommand prints the help, whose last line is the info entry.
        cmd(mod, "check foo");
        assertTrue(last(mod).contains("/check info"));
        cmd(mod, "check start Nobody");
        assertTrue(last(mod).contains("Игрок не найден"));
        // With no running check, each of these reports no_active_check, even tempban with valid
        // arguments.
        for (String sub : List.of("stop", "addtime 5", "tempban x 1")) {
            cmd(mod, "check " + sub);
            assertTrue(last(mod).contains("У вас нет активных проверок"), sub);
        }
        cmd(mod, "check info Nobody");
        assertTrue(last(mod).contains("не найдена"));

        cmd(mod, "check start Bob");
        cmd(mod, "check addtime abc");
        assertTrue(last(mod).contains("Неверный формат времени"));
        cmd(mod, "check addtime 0");
        assertTrue(last(mod).contains("Время должно быть больше 0"));
        cmd(mod, "check tempban x y");
        assertTrue(last(mod).contains("Срок должен быть числом"));
        // "a" is not a number, so the error line comes second from last and the example comes
        // last.
        cmd(mod, "check setpos 1 a 3");
        assertTrue(mod.messages.get(mod.messages.size() - 2).contains("Неверный формат координат"));
        cmd(mod, "check start Bob");
        assertTrue(last(mod).contains("уже на проверке"));
        cmd(mod, "check start Mod");
        assertTrue(last(mod).contains("самого себя"));
        // None of the refused commands left a ban, history row or saved point.
        assertTrue(bob.isOnline() && bans().isEmpty() && history().isEmpty());
        assertTrue(rows("SELECT * FROM check_points").isEmpty());

        // Bob lacks the permission, and the console has it but is refused as a non-player.
        cmd(bob, "check stop");
        assertTrue(last(bob).contains("У вас нет прав"));
        cmd(server.getConsoleSender(), "check stop");
        assertEquals("This command can only be used by players!", server.getConsoleSender().messages
            .get(server.getConsoleSender().messages.size() - 1));
    }
}
