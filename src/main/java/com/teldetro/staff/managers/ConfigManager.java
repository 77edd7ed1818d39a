/*
 * Loads the plugin configuration, registers defaults for check timing and bans, freeze and check
 * messages, SQLite storage path and logging flags, then saves so missing keys are written to the
 * file. getMessage reads text from the messages section. loadConfig must run before getMessage,
 * because the config field stays null until then.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Менеджер конфигурации
 * Управляет настройками плагина
 */
public class ConfigManager {
    
    private final TeldetroStaff plugin;
    /**
     * Null until loadConfig runs; getMessage dereferences it.
     */
    private FileConfiguration config;
    
    public ConfigManager(TeldetroStaff plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Загружает конфигурацию плагина
     */
    public void loadConfig() {
        // Re-reading the file first means edits made on disk are picked up before the defaults are
        // layered underneath.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        
        // Устанавливаем значения по умолчанию, если их нет
        config.addDefault("check.auto-ban-time", 172800); // 48 часов в секундах
        config.addDefault("check.ban-duration-days", 2);
        config.addDefault("check.auto-ban-reason", "Не прошёл проверку на читы");
        
        config.addDefault("freeze.movement-message", "&cИгрок {player} пытается двигаться во время заморозки!");
        config.addDefault("freeze.freeze-message", "&cВас заморозил администратор! Не двигайтесь!");
        config.addDefault("freeze.unfreeze-message", "&aВас разморозили. Приятной игры!");
        
        config.addDefault("messages.check-start", "&eВас вызвали на проверку! У вас есть {time} до автоматического бана.");
        config.addDefault("messages.time-added", "&aДобавлено {seconds} секунд к проверке!");
        config.addDefault("messages.banned-message", "&cВы забанены за использование читов!");
        config.addDefault("messages.check-stopped", "&aПроверка остановлена, игрок отпущен.");
        config.addDefault("messages.toggle-message", "&aОтображение движения: {status}");
        
        config.addDefault("database.type", "sqlite");
        config.addDefault("database.sqlite-path", "plugins/TeldetroStaff/playerdata.db");
        
        config.addDefault("logging.log-admin-actions", true);
        config.addDefault("logging.log-bans", true);
        
        // With copyDefaults on, saveConfig writes registered defaults for keys the file lacks,
        // while values already set in the file are kept.
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }
    
    /**
     * Получает сообщение из конфигурации
     * @param path путь к сообщению
     * @param defaultValue значение по умолчанию
     * @return сообщение
     */
    public String getMessage(String path, String defaultValue) {
        // The path is prefixed, so getMessage("check-start", d) reads messages.check-start;
        // placeholders such as {time} and & colour codes are returned unchanged for the caller to
        // handle.
        return config.getString("messages." + path, defaultValue);
    }
}
