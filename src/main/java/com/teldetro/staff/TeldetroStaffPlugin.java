/*
 * Bootstraps the staff plugin: on enable it writes the default config file if absent, builds and
 * loads the config manager, creates the freeze, check, account, inventory and play-time managers,
 * then wires six commands and one event listener. Other classes reach the managers through the
 * static instance and the getters below. On disable, freezes and checks are cleared first and the
 * account and play-time managers are then closed.
 */
package com.teldetro.staff;

import com.teldetro.staff.commands.AccountsCommand;
import com.teldetro.staff.commands.CheckCommand;
import com.teldetro.staff.commands.EnderChestSeeCommand;
import com.teldetro.staff.commands.FreezeCommand;
import com.teldetro.staff.commands.InventorySeeCommand;
import com.teldetro.staff.commands.SystemCommand;
import com.teldetro.staff.listeners.PlayerListener;
import com.teldetro.staff.managers.AccountManager;
import com.teldetro.staff.managers.CheckManager;
import com.teldetro.staff.managers.ConfigManager;
import com.teldetro.staff.managers.FreezeManager;
import com.teldetro.staff.managers.InventoryManager;
import com.teldetro.staff.managers.PlayTimeManager;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина TeldetroStaff
 * 
 * Плагин предоставляет функциональность для администраторов:
 * - Проверка игроков на читы с таймером
 * - Заморозка игроков во время проверки
 * - Просмотр аккаунтов игрока (твинков)
 * - Просмотр инвентаря игроков
 */
public class TeldetroStaffPlugin extends JavaPlugin {
    
    /**
     * Static handle shared with the rest of the plugin; it is null until onEnable assigns it.
     */
    private static TeldetroStaffPlugin instance;
    private FreezeManager freezeManager;
    private CheckManager checkManager;
    private AccountManager accountManager;
    private InventoryManager inventoryManager;
    private ConfigManager configManager;
    private PlayTimeManager playTimeManager;
    
    @Override
    public void onEnable() {
        // Assigned before any manager is built, so code constructed below that calls getInstance
        // gets this object rather than null.
        instance = this;
        
        // Инициализация конфигурации
        saveDefaultConfig();
        // The config manager is created and loaded before the other managers, so any of them that
        // reads settings while being constructed sees values already merged with the registered
        // defaults.
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfig();
        
        // Инициализация менеджеров
        this.freezeManager = new FreezeManager(this);
        this.checkManager = new CheckManager(this);
        this.accountManager = new AccountManager(this);
        this.inventoryManager = new InventoryManager(this);
        // The listener still null-checks this manager before using it, even though it is always
        // assigned here.
        this.playTimeManager = new PlayTimeManager(this);
        
        // Регистрация команд
        registerCommands();
        
        // Регистрация слушателей событий
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        
        getLogger().log(Level.INFO, "=========================================");
        getLogger().log(Level.INFO, "TeldetroStaff плагин успешно загружен!");
        // The version comes from the plugin description, which Bukkit reads from plugin.yml.
        getLogger().log(Level.INFO, "Версия: " + getDescription().getVersion());
        getLogger().log(Level.INFO, "=========================================");
    }
    
    /**
     * Each manager is null-checked because Bukkit can call onDisable after an onEnable that
     * stopped before creating it; without the checks shutdown would throw NullPointerException.
     */
    @Override
    public void onDisable() {
        // Очистка всех временных данных
        if (freezeManager != null) {
            freezeManager.clearAllFreezes();
        }
        if (checkManager != null) {
            checkManager.clearAllChecks();
        }
        if (accountManager != null) {
            accountManager.close();
        }
        if (playTimeManager != null) {
            playTimeManager.close();
        }
        
        getLogger().log(Level.INFO, "TeldetroStaff плагин выгружен!");
    }
    
    /**
     * Регистрация команд плагина
     */
    private void registerCommands() {
        // Команда /check
        CheckCommand checkCommand = new CheckCommand(this);
        // getCommand returns null when the name is not declared in plugin.yml, so each block is
        // guarded and a missing entry just skips that command instead of throwing; the command
        // object is still constructed either way.
        if (getCommand("check") != null) {
            getCommand("check").setExecutor(checkCommand);
            getCommand("check").setTabCompleter(checkCommand);
        }
        
        // Команда /freeze
        FreezeCommand freezeCommand = new FreezeCommand(this);
        if (getCommand("freeze") != null) {
            getCommand("freeze").setExecutor(freezeCommand);
            getCommand("freeze").setTabCompleter(freezeCommand);
        }
        
        // Команда /accounts
        AccountsCommand accountsCommand = new AccountsCommand(this);
        if (getCommand("accounts") != null) {
            getCommand("accounts").setExecutor(accountsCommand);
            getCommand("accounts").setTabCompleter(accountsCommand);
        }
        
        // Команда /inventorysee
        InventorySeeCommand invSeeCommand = new InventorySeeCommand(this);
        if (getCommand("inventorysee") != null) {
            getCommand("inventorysee").setExecutor(invSeeCommand);
            getCommand("inventorysee").setTabCompleter(invSeeCommand);
        }
        
        // Команда /enderchestsee
        EnderChestSeeCommand ecSeeCommand = new EnderChestSeeCommand(this);
        if (getCommand("enderchestsee") != null) {
            getCommand("enderchestsee").setExecutor(ecSeeCommand);
            getCommand("enderchestsee").setTabCompleter(ecSeeCommand);
        }
        
        // Команда /system
        SystemCommand systemCommand = new SystemCommand(this);
        if (getCommand("system") != null) {
            getCommand("system").setExecutor(systemCommand);
            getCommand("system").setTabCompleter(systemCommand);
        } else {
            // Only the system command logs a warning when undeclared; the other five are skipped
            // silently.
            getLogger().warning("Команда 'system' не найдена в plugin.yml!");
        }
    }
    
    // Геттеры
    public static TeldetroStaffPlugin getInstance() {
        // Returns null before onEnable has run.
        return instance;
    }
    
    /**
     * Each manager getter returns null until onEnable has created that manager.
     */
    public FreezeManager getFreezeManager() {
        return freezeManager;
    }
    
    public CheckManager getCheckManager() {
        return checkManager;
    }
    
    public AccountManager getAccountManager() {
        return accountManager;
    }
    
    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public PlayTimeManager getPlayTimeManager() {
        return playTimeManager;
    }
}
