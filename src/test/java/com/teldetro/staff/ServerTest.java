package com.teldetro.staff;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads TeldetroStaff through plugin.yml, as
 * the server does; each test then plays players and the console.
 */
public abstract class ServerTest {
    @TempDir
    protected File folder;
    protected Server server;
    protected TeldetroStaff plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder);
        plugin = (TeldetroStaff) server.load(getClass().getClassLoader(),
            getClass().getClassLoader().getResource("plugin.yml"));
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    /** A player who has joined from 127.0.0.1, an operator when asked. */
    protected Player join(String name, boolean op) {
        Player player = server.join(name, "127.0.0.1");
        player.setOp(op);
        server.settle();
        return player;
    }

    /** The sender types a command line (without the slash); the background work is waited for. */
    protected void cmd(org.bukkit.command.CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
        server.settle();
    }

    protected void ticks(int count) {
        server.tick(count);
        server.settle();
    }

    /** The player's last message, as plain text. */
    protected static String last(Player player) {
        return player.messages.isEmpty() ? null : player.messages.get(player.messages.size() - 1);
    }

    /** The rows of a query on the plug-in's database, each a list of its column values. */
    protected List<List<Object>> rows(String sql) throws SQLException {
        server.settle();
        List<List<Object>> rows = new ArrayList<>();
        try (Statement stmt = plugin.getDataManager().getConnection().createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
