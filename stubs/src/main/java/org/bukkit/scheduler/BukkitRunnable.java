// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask
{
    /** Hands this task to the server and returns it. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period)
    {
        plugin.getServer().runTaskTimer(this, delay, period);
        return this;
    }
}
