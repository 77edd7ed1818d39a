/*
 * Tests system restart, cancel and say, along with their refusals. Time moves only through ticks.
 * The countdown totals 1200 ticks: 1 + 600 + 599 gives 1 second left, and one more tick kicks
 * every player. The server stops 20 ticks after that. Going from 60 to 30 seconds in 600 ticks
 * means 20 ticks per second.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SystemTest extends ServerTest {
    @Test
    void restartCountsDownRefusesLoginsThenKicksAllAndStops() {
        Player mod = join("Mod", true), pleb = join("Pleb", false);
        cmd(mod, "system restart");
        // The first tick runs the first announcement, 60 seconds.
        ticks(1);
        assertTrue(last(pleb).contains("Рестарт будет через 60 секунд"));
        ticks(600);
        assertTrue(last(pleb).contains("Рестарт будет через 30 секунд"));
        // This calls server.join directly rather than the helper, because logins are refused
        // during the countdown with the restart message.
        Player late = server.join("Late", "127.0.0.1");
        assertFalse(late.isOnline());
        assertEquals("Сервер перезагружается! Попробуйте зайти через минуту.", Server.strip(late.disconnectMessage));
        ticks(599);
        assertTrue(last(pleb).contains("Рестарт будет через 1 секунд"));
        assertFalse(server.isStopped());
        // This is tick 1200: everyone is kicked with the restart message, but the server has not
        // stopped yet.
        ticks(1);
        assertFalse(mod.isOnline());
        assertFalse(pleb.isOnline());
        assertTrue(pleb.disconnectMessage.contains("Сервер перезагружается"));
        ticks(20);
        assertTrue(server.isStopped());
    }

    @Test
    void cancelStopsTheRestart() {
        Player mod = join("Mod", true), pleb = join("Pleb", false);
        cmd(mod, "system restart");
        ticks(100);
        cmd(mod, "system cancel");
        assertTrue(last(pleb).contains("Mod отменил рестарт"));
        // 1500 ticks runs past the whole countdown, so no stop, no kick and a late login
        // succeeding mean the restart really ended.
        ticks(1500);
        assertFalse(server.isStopped());
        assertTrue(pleb.isOnline());
        assertTrue(join("Late", false).isOnline());
    }

    @Test
    void sayReachesEveryone() {
        Player mod = join("Mod", true), pleb = join("Pleb", false);
        cmd(mod, "system say Привет всем");
        // Say prefixes the text with "| " and sends it to every player, the sender included.
        assertEquals("| Привет всем", last(pleb));
        assertEquals("| Привет всем", last(mod));
    }

    @Test
    void wrongInputAndMissingPermission() {
        Player mod = join("Mod", true), pleb = join("Pleb", false);
        for (String line : new String[] {"system", "system foo"}) {
            cmd(mod, line);
            // Bare system and an unknown subcommand both print a help block whose heading is
            // fourth from the last message.
            assertTrue(mod.messages.get(mod.messages.size() - 4).contains("Команды System"), line);
        }
        cmd(mod, "system say");
        assertTrue(last(mod).contains("Использование: /system say"));
        cmd(mod, "system cancel");
        assertTrue(last(mod).contains("Рестарт не был запущен"));
        for (String line : new String[] {"system restart", "system say Эй", "system cancel"}) {
            cmd(pleb, line);
            assertTrue(last(pleb).contains("У вас нет прав"), line);
        }
        // The refused restart started nothing, since logins still work.
        assertTrue(join("Late", false).isOnline());
        cmd(mod, "system restart");
        cmd(mod, "system restart");
        // A second restart is refused while one is already counting down.
        assertTrue(last(mod).contains("Рестарт уже запущен"));
    }
}
