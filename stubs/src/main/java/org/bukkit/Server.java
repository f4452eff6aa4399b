// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server
{
    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    /** Runs the task delay ticks from now, then every period ticks. */
    void runTaskTimer(Runnable task, long delay, long period);

    /** Stops a task that runTaskTimer started. */
    void cancelTask(Runnable task);
}
