// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager
{
    void registerEvents(Listener listener, Plugin plugin);
}
