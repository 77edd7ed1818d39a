// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a command that plugin.yml declares, run by
// the executor and completed by the tab completer that the plug-in sets.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin plugin, String usage) {
        super(name);
        this.plugin = plugin;
        this.usage = usage;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return !plugin.isEnabled() || executor == null || executor.onCommand(sender, this, label, args);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
    public JavaPlugin getPlugin() { return plugin; }
    public String getUsage() { return usage; }
}
