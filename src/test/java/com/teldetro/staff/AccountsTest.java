/*
 * Checks IP and play-time tracking and the /accounts report on the ServerTest server. The helpers
 * work through the plugin's own database connection: sql runs an update, and playTime reads one
 * player's stored play_time. line picks the newest chat message that contains a given text. Each
 * test joins and quits players from chosen IPs, then asserts on stored rows and on the lines
 * /accounts prints.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.BanList;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AccountsTest extends ServerTest {
    private void sql(String update) throws SQLException {
        try (Statement stmt = plugin.getDataManager().getConnection().createStatement()) {
            stmt.executeUpdate(update);
        }
    }

    private long playTime(Player player) throws SQLException {
        // play_time is counted in seconds. A session of about 1.1 s stores 1, and 90061 in the
        // format test reads as one day, one hour and one minute.
        return ((Number) rows("SELECT play_time FROM player_playtime WHERE player_uuid = '"
            + player.getUniqueId() + "'").get(0).get(0)).longValue();
    }

    /** The latest chat line of the player that holds the text. */
    private static String line(Player player, String text) {
        // reduce((a, b) -> b) keeps the last match. No match gives "", so a following contains or
        // endsWith assertion fails instead of throwing.
        return player.messages.stream().filter(m -> m.contains(text)).reduce((a, b) -> b).orElse("");
    }

    @Test
    void joinAndQuitStoreTheIpAndAddPlayTime() throws Exception {
        Player ann = server.join("Ann", "127.0.0.5");
        // Sleeping 1.1 s makes at least one whole second count. The upper bound of 5 allows for a
        // slow run.
        Thread.sleep(1100);
        ann.quit();
        long first = playTime(ann);
        assertTrue(first >= 1 && first < 5, "" + first);

        // Ann's row is set to 1000 so that the next session, at about 1 s, must give 1001 to 1004.
        // That shows time is added to the stored total, not overwritten.
        sql("UPDATE player_playtime SET play_time = 1000");
        server.join("Ann", "127.0.0.6");
        Thread.sleep(1100);
        ann.quit();
        long second = playTime(ann);
        assertTrue(second >= 1001 && second < 1005, "" + second);
        // Both IPs are kept under Ann's UUID and sorted by IP text, so .5 comes before .6.
        assertEquals(List.of(List.of("Ann", "127.0.0.5"), List.of("Ann", "127.0.0.6")), rows(
            "SELECT player_name, player_ip FROM player_ips WHERE player_uuid = '" + ann.getUniqueId()
                + "' ORDER BY player_ip"));
    }

    @Test
    void accountsListsAccountsSharingAnIpWithBansIpsAndPlayTime() throws Exception {
        server.join("Alt1", "127.0.0.7").quit();
        server.join("Alt1", "127.0.0.9").quit();
        server.join("Alt2", "127.0.0.7").quit();
        server.join("Other", "127.0.0.8").quit();
        // Alt2 is banned through the server's name ban list, not temp_bans, and the report still
        // counts it as banned.
        server.getBanList(BanList.Type.NAME).addBan("Alt2", "cheats", null);
        Player mod = join("Mod", true);

        cmd(mod, "accounts Alt1");
        assertTrue(line(mod, "===").contains("Аккаунт Alt1"));
        String all = line(mod, "Все аккаунты - ");
        assertTrue(all.contains("Alt1") && all.contains("Alt2") && !all.contains("Other") && !all.contains("Mod"), all);
        assertTrue(line(mod, "Аккаунты в бане").endsWith("Аккаунты в бане - Alt2"));
        String ips = line(mod, "Все IP - ");
        // The IP list holds Alt1's own addresses, .7 and .9, but not .8.
        assertTrue(ips.contains("127.0.0.7") && ips.contains("127.0.0.9") && !ips.contains("127.0.0.8"), ips);
        // Alt1 quit at once after each join, so its total shows as "0 минут".
        assertTrue(last(mod).endsWith("Время в игре - 0 минут"), last(mod));
    }

    @Test
    void playTimeIsWrittenInRussianDaysHoursAndMinutes() throws Exception {
        Player mod = join("Mod", true);
        join("Ann", false).quit();
        // Each value is in seconds. 90061 is 86400+3600+60+1, and the leftover second is dropped.
        // 183900 is two days, three hours and five minutes, and 19320 is five hours and 22 minutes
        // with no day part. 950400 is 11 days with the zero parts left out, and 30 gives "0
        // минут". The noun forms change with the number, as in день, дня and дней.
        for (String[] c : new String[][] {{"90061", "1 день 1 час 1 минута"},
                {"183900", "2 дня 3 часа 5 минут"}, {"19320", "5 часов 22 минуты"},
                {"950400", "11 дней"}, {"30", "0 минут"}}) {
            sql("UPDATE player_playtime SET play_time = " + c[0]);
            cmd(mod, "accounts Ann");
            assertTrue(last(mod).endsWith("Время в игре - " + c[1]), last(mod));
        }
        // Ann has no ban of either kind, so the banned-accounts line ends in "Нет".
        assertTrue(line(mod, "Аккаунты в бане").endsWith("Нет"));
    }
}
