// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends CommandSender
{
    String getName();

    boolean hasPermission(String name);

    ItemStack getItemInHand();

    Server getServer();
}
