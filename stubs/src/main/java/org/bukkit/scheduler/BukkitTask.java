// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a task that runs on server ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final long period;
    Runnable body;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable body, long nextTick, long period) {
        this.owner = owner;
        this.body = body;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
