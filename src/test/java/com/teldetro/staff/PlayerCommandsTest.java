/*
 * Tests the fly, gm and language commands, tab completion, refusals, and the notice sent when a
 * check starts. Commands run as players that ServerTest joins, and replies are read back from
 * their message lists. The chosen language is stored per player UUID in the plugin's config.yml
 * and still applies after the player rejoins. Until a player chooses, replies are in Russian.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlayerCommandsTest extends ServerTest {
    @Test
    void flyTogglesFlightForSelfAndForAnother() {
        Player mod = join("Mod", true);
        Player bob = join("Bob", false);
        cmd(mod, "fly");
        // Fly toggles. Enabling sets both allowFlight and flying, and disabling clears both.
        assertTrue(mod.getAllowFlight() && mod.isFlying());
        assertTrue(last(mod).contains("Режим полёта включён"));
        cmd(mod, "fly");
        assertFalse(mod.getAllowFlight() || mod.isFlying());
        assertTrue(last(mod).contains("Режим полёта выключен"));

        // Given a name, fly changes only that player. The target gets the normal notice and the
        // sender gets a confirmation naming him.
        cmd(mod, "fly Bob");
        assertTrue(bob.getAllowFlight() && bob.isFlying());
        assertFalse(mod.getAllowFlight());
        assertTrue(last(bob).contains("Режим полёта включён"));
        assertTrue(last(mod).contains("Режим полёта ON для игрока Bob"), last(mod));
    }

    @Test
    void gmSetsTheModeOnSelfAndOnAnother() {
        Player mod = join("Mod", true);
        Player bob = join("Bob", false);
        GameMode[] modes = {GameMode.SURVIVAL, GameMode.CREATIVE, GameMode.ADVENTURE, GameMode.SPECTATOR};
        // Counting down from 3 means each mode, including the final SURVIVAL, is set from a
        // different mode. The number indexes SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR, so gm 2
        // gives ADVENTURE.
        for (int i = 3; i >= 0; i--) {
            cmd(mod, "gm " + i);
            assertEquals(modes[i], mod.getGameMode());
            assertTrue(last(mod).contains("Режим игры изменён на " + modes[i].name()), last(mod));
        }
        cmd(mod, "gm 1 Bob");
        assertEquals(GameMode.CREATIVE, bob.getGameMode());
        // Changing Bob's mode leaves the moderator in SURVIVAL, where the loop left him.
        assertEquals(GameMode.SURVIVAL, mod.getGameMode());
        assertTrue(last(mod).contains("Режим игры Bob изменён на CREATIVE"), last(mod));
    }

    @Test
    void languageIsStoredAndKeptAfterRejoining() {
        Player lena = join("Lena", true);
        cmd(lena, "language en");
        assertTrue(last(lena).contains("Language changed to English!"));
        // The choice is saved under language.<player UUID>, which is what lets it survive a
        // rejoin.
        assertEquals("en", FileConfiguration.load(new File(folder, "plugins/TeldetroStaff/config.yml"))
            .getString("language." + lena.getUniqueId()));
        cmd(lena, "fly");
        assertTrue(last(lena).contains("Flight mode enabled"), last(lena));

        lena.quit();
        join("Lena", true);
        cmd(lena, "fly");
        // This second fly turns flight off, and the reply is still in English after the rejoin.
        assertTrue(last(lena).contains("Flight mode disabled"), last(lena));
    }

    @Test
    void tabCompletesSubcommandsModesLanguagesAndOnlinePlayers() {
        Player mod = join("Mod", true);
        join("Bob", false);
        join("Alice", false);
        // Completion depends on the argument's position and matches the prefix without regard to
        // case. Check completes its subcommands, then online names. Gm completes the modes 0-3,
        // then names. Language completes codes.
        assertEquals(List.of("start", "stop"), server.tabComplete(mod, "check st"));
        assertEquals(List.of("Bob"), server.tabComplete(mod, "check start b"));
        assertEquals(List.of("Alice"), server.tabComplete(mod, "check info A"));
        assertEquals(List.of("reset"), server.tabComplete(mod, "check setpos "));
        assertEquals(List.of("Bob"), server.tabComplete(mod, "freeze BO"));
        assertEquals(List.of("Alice"), server.tabComplete(mod, "accounts al"));
        assertEquals(List.of("restart"), server.tabComplete(mod, "system r"));
        // The sender himself is among the offered names.
        assertEquals(List.of("Mod"), server.tabComplete(mod, "fly m"));
        assertEquals(List.of("0", "1", "2", "3"), server.tabComplete(mod, "gm "));
        assertEquals(List.of("Bob"), server.tabComplete(mod, "gm 1 b"));
        assertEquals(List.of("en"), server.tabComplete(mod, "language E"));
    }

    @Test
    void refusesWrongInputAndMissingPermission() {
        Player mod = join("Mod", true);
        Player bob = join("Bob", false);
        // Every use of accounts, fly and gm is refused for a non-operator, whether aimed at
        // himself or at someone else.
        for (String line : new String[] {"accounts Mod", "fly", "fly Mod", "gm 1", "gm 1 Mod"}) {
            cmd(bob, line);
            assertTrue(last(bob).contains("У вас нет прав"), line);
        }

        cmd(mod, "gm");
        // Bare gm prints a five-line usage, so the last five messages are joined and checked
        // together.
        String gm = String.join("\n", mod.messages.subList(mod.messages.size() - 5, mod.messages.size()));
        for (String part : new String[] {"/gm <0-3> [ник]", "0 - выживание", "1 - креатив", "2 - приключение", "3 - наблюдатель"}) {
            assertTrue(gm.contains(part), gm);
        }
        // A mode outside 0-3, or one that is not a number, is refused even with a valid target.
        for (String line : new String[] {"gm 7", "gm x", "gm 4 Bob"}) {
            cmd(mod, line);
            assertTrue(last(mod).contains("Неверный режим"), line);
        }
        cmd(mod, "fly Nobody");
        assertTrue(last(mod).contains("Игрок не найден"));
        cmd(mod, "gm 1 Nobody");
        assertTrue(last(mod).contains("Игрок не найден"));
        // None of the refused lines changed anyone's flight or mode.
        assertFalse(mod.getAllowFlight() || bob.getAllowFlight());
        assertEquals(GameMode.SURVIVAL, mod.getGameMode());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());

        // An unknown code is refused and the language stays Russian, as the next reply shows.
        cmd(mod, "language xx");
        assertTrue(last(mod).contains("Invalid language"));
        cmd(mod, "fly");
        assertTrue(last(mod).contains("Режим полёта включён"));

        ConsoleCommandSender console = server.getConsoleSender();
        cmd(console, "fly");
        assertEquals("This command can only be used by players!", console.messages.get(console.messages.size() - 1));
        // Accounts, unlike fly, accepts the console and gets as far as checking its arguments.
        cmd(console, "accounts");
        assertTrue(console.messages.get(console.messages.size() - 1).contains("Использование: /accounts <ник>"));
    }

    @Test
    void checkStartIsToldToStaffAndConsoleOnly() {
        Player mod = join("Mod", true);
        Player helper = join("Helper", false);
        // Helper is not an operator; holding scraftstaff.staff is what lets him receive the
        // notice.
        helper.permissions.add("scraftstaff.staff");
        Player plain = join("Plain", false);
        join("Bob", false);
        cmd(mod, "check start Bob");
        String told = "Bob на проверке у Mod";
        for (List<String> messages : List.of(mod.messages, helper.messages, server.getConsoleSender().messages)) {
            assertTrue(messages.stream().anyMatch(m -> m.contains(told)), messages.toString());
        }
        // A player with neither operator rights nor the staff permission never sees the notice.
        assertTrue(plain.messages.stream().noneMatch(m -> m.contains(told)));
    }
}
