// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask
{
    private Plugin plugin;

    /** Hands this task to the server and returns it. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period)
    {
        this.plugin = plugin;
        plugin.getServer().runTaskTimer(this, delay, period);
        return this;
    }

    /** Stops the task from running again. */
    public void cancel()
    {
        plugin.getServer().cancelTask(this);
    }
}
