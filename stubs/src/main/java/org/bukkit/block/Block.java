// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block
{
    Material getType();
}
