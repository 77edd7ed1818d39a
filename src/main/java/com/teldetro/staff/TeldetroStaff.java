/*
 * Boots the staff plugin: on enable it makes sure a config file exists and loads it, builds the
 * managers, and registers the command executors, tab completers and event listeners only if every
 * manager was built. Commands and other code reach the managers through the getters and the static
 * instance. On disable, the managers that were built are cleaned up, and the data manager is
 * closed after the others.
 */
package com.teldetro.staff;

import com.teldetro.staff.commands.AccountsCommand;
import com.teldetro.staff.commands.CheckCommand;
import com.teldetro.staff.commands.EnderChestSeeCommand;
import com.teldetro.staff.commands.FlyCommand;
import com.teldetro.staff.commands.FreezeCommand;
import com.teldetro.staff.commands.GameModeCommand;
import com.teldetro.staff.commands.InventorySeeCommand;
import com.teldetro.staff.commands.LanguageCommand;
import com.teldetro.staff.commands.SystemCommand;
import com.teldetro.staff.commands.TempBanCommand;
import com.teldetro.staff.managers.CheckManager;
import com.teldetro.staff.managers.DataManager;
import com.teldetro.staff.managers.FreezeManager;
import com.teldetro.staff.managers.InventoryManager;
import com.teldetro.staff.managers.PlayerTracker;
import com.teldetro.staff.managers.RestartManager;
import com.teldetro.staff.managers.TempBanManager;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class TeldetroStaff extends JavaPlugin {

    /**
     * Static handle to the running plugin, assigned first thing in onEnable.
     */
    private static TeldetroStaff instance;
    private CheckManager checkManager;
    private FreezeManager freezeManager;
    private TempBanManager tempBanManager;
    private RestartManager restartManager;
    private DataManager dataManager;
    private PlayerTracker playerTracker;
    private InventoryManager inventoryManager;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so getInstance already returns this plugin while
        // their constructors run.
        instance = this;

        // Сохранение конфигурации по умолчанию
        saveDefaultConfig();
        // saveDefaultConfig copies the bundled config.yml only when no file exists yet, and
        // reloadConfig then reads whatever file is on disk, so edits to it take effect.
        reloadConfig();

        // Инициализация менеджеров
        initializeManagers();
        // A manager that failed to start has disabled the plugin, and the others are null.
        if (!isEnabled()) {
            return;
        }

        // Регистрация команд
        registerCommands();

        // Регистрация слушателей
        registerEvents();

        getLogger().info("TeldetroStaff v1.1 has been enabled successfully!");
    }

    /**
     * A failed start can leave any manager null, so each one is checked before its cleanup runs.
     */
    @Override
    public void onDisable() {
        // Очистка ресурсов
        if (checkManager != null) {
            checkManager.cleanup();
        }
        if (freezeManager != null) {
            freezeManager.cleanup();
        }
        if (tempBanManager != null) {
            tempBanManager.cleanup();
        }
        if (dataManager != null) {
            dataManager.close();
        }

        getLogger().info("TeldetroStaff v1.1 has been disabled!");
    }

    private void initializeManagers() {
        try {
            // The order decides what ends up assigned: if one constructor throws, every manager
            // above it stays set and every one below it stays null.
            dataManager = new DataManager(this);
            checkManager = new CheckManager(this);
            freezeManager = new FreezeManager(this);
            tempBanManager = new TempBanManager(this);
            restartManager = new RestartManager(this);
            playerTracker = new PlayerTracker(this);
            // Registers itself as a listener, so registerEvents leaves it out.
            inventoryManager = new InventoryManager(this);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to initialize managers!", e);
            // Disabling from inside onEnable makes isEnabled false, and onEnable checks that to
            // skip registering commands and listeners against null managers.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Binds each command name declared in the plugin description to a new executor instance.
     */
    private void registerCommands() {
        getCommand("check").setExecutor(new CheckCommand(this));
        getCommand("freeze").setExecutor(new FreezeCommand(this));
        getCommand("accounts").setExecutor(new AccountsCommand(this));
        getCommand("inventorysee").setExecutor(new InventorySeeCommand(this));
        getCommand("enderchestsee").setExecutor(new EnderChestSeeCommand(this));
        getCommand("tempban").setExecutor(new TempBanCommand(this));
        getCommand("system").setExecutor(new SystemCommand(this));
        getCommand("fly").setExecutor(new FlyCommand(this));
        getCommand("gm").setExecutor(new GameModeCommand(this));
        getCommand("language").setExecutor(new LanguageCommand(this));

        // Регистрация tab completers
        registerTabCompleters();
    }

    /**
     * These completers are new instances, separate from the executors registered above, so an
     * executor and the completer of the same command share no instance state.
     */
    private void registerTabCompleters() {
        getCommand("check").setTabCompleter(new CheckCommand(this));
        getCommand("freeze").setTabCompleter(new FreezeCommand(this));
        getCommand("accounts").setTabCompleter(new AccountsCommand(this));
        getCommand("system").setTabCompleter(new SystemCommand(this));
        getCommand("fly").setTabCompleter(new FlyCommand(this));
        getCommand("gm").setTabCompleter(new GameModeCommand(this));
        getCommand("language").setTabCompleter(new LanguageCommand(this));
    }

    /**
     * Each manager passed here is registered as a listener owned by this plugin, so Bukkit drops
     * its handlers when the plugin is disabled.
     */
    private void registerEvents() {
        getServer().getPluginManager().registerEvents(checkManager, this);
        getServer().getPluginManager().registerEvents(freezeManager, this);
        getServer().getPluginManager().registerEvents(tempBanManager, this);
        getServer().getPluginManager().registerEvents(restartManager, this);
        getServer().getPluginManager().registerEvents(playerTracker, this);
    }

    // Геттеры для менеджеров
    public static TeldetroStaff getInstance() {
        return instance;
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    public FreezeManager getFreezeManager() {
        return freezeManager;
    }

    public TempBanManager getTempBanManager() {
        return tempBanManager;
    }

    public RestartManager getRestartManager() {
        return restartManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public PlayerTracker getPlayerTracker() {
        return playerTracker;
    }

    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }
}
