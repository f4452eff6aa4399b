// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin
{
    Server getServer();
}
