// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a plug-in's main class with its data folder,
// logger, config.yml and declared commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Logger logger = Logger.getAnonymousLogger();
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server once, before onEnable. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Server.print(record.getLevel() + "] [" + name, record.getMessage()
                    + (record.getThrown() != null ? ": " + record.getThrown() : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public boolean isEnabled() { return enabled; }
    @Override
    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }

    /** Null for a name that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        // Unlike the real server, which also tries the plug-in's lowercased name, a colon and the
        // command name, this stub looks up only the lowercased name.
        return commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.load(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** Writes the jar's config.yml into the data folder unless a file is already there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        // A config.yml missing from the jar leads to a NullPointerException in this stub, where
        // the real server throws IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
