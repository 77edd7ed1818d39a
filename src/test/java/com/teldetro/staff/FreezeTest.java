/*
 * Drives the freeze command through the join and cmd helpers. A frozen player is held in place
 * when walking or teleporting, each attempt is reported to the moderator, and the bare command
 * releases them. A second test covers each refusal and checks that refusals freeze no one.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class FreezeTest extends ServerTest {
    @Test
    void freezeHoldsAlertsAndReleases() {
        Player mod = join("Mod", true), bob = join("Bob", false);
        cmd(mod, "freeze Bob");
        bob.move(3, 64, 3);
        // The move to 3, 64, 3 is undone, and Bob stays where he joined.
        assertEquals("world 0.5 64.0 0.5", bob.getLocation().toString());
        assertTrue(last(mod).contains("Bob пытается двигаться"));
        bob.teleportAsync(new Location(bob.getWorld(), 50, 64, 50));
        assertEquals("world 0.5 64.0 0.5", bob.getLocation().toString());
        assertTrue(last(bob).contains("не можете телепортироваться"));

        // With no name, freeze releases the player this moderator froze. With nobody frozen it
        // answers that there is no one to release, as the second test shows.
        cmd(mod, "freeze");
        assertTrue(last(bob).contains("Вас разморозили"));
        bob.move(3, 64, 3);
        // Once released, the same move now goes through.
        assertEquals("world 3.0 64.0 3.0", bob.getLocation().toString());

        cmd(mod, "freeze Bob");
        // Quitting while frozen sends the moderator a notice naming both the player and the
        // moderator who froze him.
        bob.quit();
        assertTrue(last(mod).contains("Bob вышел с сервера во время заморозки модератором Mod"));
        // no check was running, so no ban
        assertTrue(join("Bob", false).isOnline());
    }

    @Test
    void refusals() {
        Player mod = join("Mod", true), bob = join("Bob", false);
        cmd(mod, "freeze");
        assertTrue(last(mod).contains("нет замороженных"));
        cmd(mod, "freeze Nobody");
        assertTrue(last(mod).contains("Игрок не найден"));
        cmd(bob, "freeze Mod");
        assertTrue(last(bob).contains("У вас нет прав"));
        List<String> console = server.getConsoleSender().messages;
        cmd(server.getConsoleSender(), "freeze Bob");
        assertEquals("This command can only be used by players!", console.get(console.size() - 1));
        // Both moves land, so none of the refused commands froze either player.
        mod.move(3, 64, 3);
        bob.move(3, 64, 3);
        assertEquals("world 3.0 64.0 3.0", mod.getLocation().toString());
        assertEquals("world 3.0 64.0 3.0", bob.getLocation().toString());
    }
}
