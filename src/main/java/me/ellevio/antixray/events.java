/*
 * Counts how many of each ore type every player breaks and alerts staff when a player mines
 * diamond ore quickly. The class is the plugin entry point, the event listener and the command
 * handler at once. All counters live in the plugin's config under keys of the form
 * "category.playerName", and each change is written to disk straight away. Joining starts a
 * repeating timer that zeroes the player's short-window diamond count, and block breaks raise that
 * count and the lifetime ore totals. Staff alerts fire when the short-window count reaches 25, 50
 * or 100, and staff use the command to pick which of those tiers reach them and to read any
 * player's lifetime totals.
 */
package me.ellevio.antixray;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class events extends JavaPlugin implements CommandExecutor, Listener {
    /**
     * Set to this in onEnable. The join handler schedules its timer against this field, so it must
     * be assigned before any player joins.
     */
    Plugin plugin;
    FileConfiguration config;
    // Each player's running reset timer, by name.
    Map<String, BukkitTask> resetTasks = new HashMap<>();

    public void onEnable()
    {
        plugin = this;
        // Called for its side effect of loading the config before any handler reads it; the
        // returned object is not kept.
        getConfig();
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent e)
    {
        // Only players holding antixray.use get a warn limit entry.
        if (e.getPlayer().hasPermission("antixray.use"))
        {
            // An existing entry is left alone, so a limit chosen with the command survives a
            // rejoin; a new one starts at 1, which lets all three alert tiers through.
            if (!getConfig().contains("warnlimit." + e.getPlayer().getName()))
            {
                getConfig().set("warnlimit." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }

        // A rejoin cancels the player's earlier timer, so only the newest one resets the count.
        if (resetTasks.containsKey(e.getPlayer().getName()))
        {
            // Without this cancel, each rejoin would add another timer for the same name, and the
            // count would be zeroed more often than once per period.
            resetTasks.get(e.getPlayer().getName()).cancel();
        }
        // Reset the player's diamond count every 6000 ticks (5 minutes)
        resetTasks.put(e.getPlayer().getName(), new BukkitRunnable() {
            // The first run comes 6000 ticks after the join and then every 6000 ticks, so the
            // windows are fixed periods counted from join time, not a sliding five minutes.
            public void run()
            {
                // The join event is captured by the anonymous class, so the timer keeps using the
                // player from this join. The count is written as 0 rather than removed, so later
                // breaks take the increment path.
                Player player = e.getPlayer();
                getConfig().set("diamondsperfiveminutes." + player.getName(), 0);
                saveConfig();
            }
        }.runTaskTimer(plugin, 6000L, 6000L));
    }

    /**
     * Each ore check below compares the broken block's type on its own, and only the diamond
     * branch can raise alerts.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e)
    {
        if (e.getBlock().getType() == Material.DIAMOND_ORE)
        {
            // Silk-touch breaks are left out of the five-minute count only; the lifetime diamond
            // total further down still counts them.
            if (!(e.getPlayer().getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)))
            {
                // A missing key means this is the player's first counted break in the stored data,
                // so the count starts at 1 instead of reading and adding.
                if (getConfig().contains("diamondsperfiveminutes." + e.getPlayer().getName()))
                {
                    getConfig().set("diamondsperfiveminutes." + e.getPlayer().getName(), getConfig().getInt("diamondsperfiveminutes." + e.getPlayer().getName()) + 1);
                    saveConfig();
                }
                else
                {
                    getConfig().set("diamondsperfiveminutes." + e.getPlayer().getName(), 1);
                    saveConfig();
                }
                // The checks use equality, so each alert fires once per window, on the break that
                // lifts the count to exactly that number. For example, going from 24 to 25 alerts,
                // but going from 25 to 26 does not. After the timer resets the count to 0, the
                // alert can fire again.
                if (getConfig().getInt("diamondsperfiveminutes." + e.getPlayer().getName()) == 25)
                {
                    for (Player staff : e.getPlayer().getServer().getOnlinePlayers())
                    {
                        if (staff.hasPermission("antixray.use"))
                        {
                            // getInt returns 0 for a staff member with no stored limit, so that
                            // person gets every tier. The 25 alert reaches limits of 1 or less,
                            // the 50 alert reaches limits up to 2, and the 100 alert reaches
                            // limits up to 3. A higher limit therefore means fewer and later
                            // alerts.
                            if (getConfig().getInt("warnlimit." + staff.getName()) <= 1)
                            {
                                staff.sendMessage(ChatColor.YELLOW + "[Anti X-Ray] " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " has mined " + ChatColor.YELLOW + "25" + ChatColor.GRAY + " diamond ore in the past 5 minutes.");
                            }
                        }
                    }
                }
                // Second tier: staff whose limit is 2 or less are told.
                if (getConfig().getInt("diamondsperfiveminutes." + e.getPlayer().getName()) == 50)
                {
                    for (Player staff : e.getPlayer().getServer().getOnlinePlayers())
                    {
                        if (staff.hasPermission("antixray.use"))
                        {
                            if (getConfig().getInt("warnlimit." + staff.getName()) <= 2)
                            {
                                staff.sendMessage(ChatColor.GOLD + "[Anti X-Ray] " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " has mined " + ChatColor.GOLD + "50" + ChatColor.GRAY + " diamond ore in the past 5 minutes.");
                            }
                        }
                    }
                }
                // Third tier: every limit the command can set (1 to 3) passes this check.
                if (getConfig().getInt("diamondsperfiveminutes." + e.getPlayer().getName()) == 100)
                {
                    for (Player staff : e.getPlayer().getServer().getOnlinePlayers())
                    {
                        if (staff.hasPermission("antixray.use"))
                        {
                            if (getConfig().getInt("warnlimit." + staff.getName()) <= 3)
                            {
                                staff.sendMessage(ChatColor.RED + "[Anti X-Ray] " + ChatColor.WHITE + e.getPlayer().getName() + ChatColor.GRAY + " has mined " + ChatColor.RED + "100" + ChatColor.GRAY + " diamond ore in the past 5 minutes.");
                            }
                        }
                    }
                }
            }
            // This lifetime total grows on every diamond ore break, silk touch or not, and nothing
            // in this class ever resets it.
            if (getConfig().contains("diamonds." + e.getPlayer().getName()))
            {
                getConfig().set("diamonds." + e.getPlayer().getName(), getConfig().getInt("diamonds." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("diamonds." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        // The remaining ore types only keep lifetime totals, using the same read-add-save pattern
        // with a first break starting at 1. None of them trigger alerts.
        if (e.getBlock().getType() == Material.IRON_ORE)
        {
            if (getConfig().contains("iron." + e.getPlayer().getName()))
            {
                getConfig().set("iron." + e.getPlayer().getName(), getConfig().getInt("iron." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("iron." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        if (e.getBlock().getType() == Material.EMERALD_ORE)
        {
            if (getConfig().contains("emeralds." + e.getPlayer().getName()))
            {
                getConfig().set("emeralds." + e.getPlayer().getName(), getConfig().getInt("emeralds." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("emeralds." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        if (e.getBlock().getType() == Material.GOLD_ORE)
        {
            if (getConfig().contains("gold." + e.getPlayer().getName()))
            {
                getConfig().set("gold." + e.getPlayer().getName(), getConfig().getInt("gold." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("gold." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        if (e.getBlock().getType() == Material.LAPIS_ORE)
        {
            if (getConfig().contains("lapis." + e.getPlayer().getName()))
            {
                getConfig().set("lapis." + e.getPlayer().getName(), getConfig().getInt("lapis." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("lapis." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        if (e.getBlock().getType() == Material.REDSTONE_ORE)
        {
            if (getConfig().contains("redstone." + e.getPlayer().getName()))
            {
                getConfig().set("redstone." + e.getPlayer().getName(), getConfig().getInt("redstone." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("redstone." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
        // Coal is the last type counted; any block type not listed here leaves the config
        // untouched.
        if (e.getBlock().getType() == Material.COAL_ORE)
        {
            if (getConfig().contains("coal." + e.getPlayer().getName()))
            {
                getConfig().set("coal." + e.getPlayer().getName(), getConfig().getInt("coal." + e.getPlayer().getName()) + 1);
                saveConfig();
            }
            else
            {
                getConfig().set("coal." + e.getPlayer().getName(), 1);
                saveConfig();
            }
        }
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text. Every outcome,
     * including errors, is reported to the sender by a chat message instead.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // Console senders are turned away because warn limits are stored under the sender's player
        // name.
        if (sender instanceof Player)
        {
            Player player = (Player) sender;
            if (player.hasPermission("antixray.use"))
            {
                if (args.length > 0)
                {
                    if (args[0].equalsIgnoreCase("warnlimit"))
                    {
                        if (args.length > 1)
                        {
                            // Only the strings 1, 2 and 3 are accepted. Anything else, including a
                            // missing second argument, gets the error message and leaves the
                            // stored limit unchanged.
                            if (args[1].equalsIgnoreCase("1"))
                            {
                                getConfig().set("warnlimit." + player.getName(), 1);
                                saveConfig();
                                player.sendMessage(ChatColor.GREEN + "Your warn limit was set to 1");
                            }
                            else if (args[1].equalsIgnoreCase("2"))
                            {
                                getConfig().set("warnlimit." + player.getName(), 2);
                                saveConfig();
                                player.sendMessage(ChatColor.GREEN + "Your warn limit was set to 2");
                            }
                            else if (args[1].equalsIgnoreCase("3"))
                            {
                                getConfig().set("warnlimit." + player.getName(), 3);
                                saveConfig();
                                player.sendMessage(ChatColor.GREEN + "Your warn limit was set to 3");
                            }
                            else
                            {
                                player.sendMessage(ChatColor.RED + "Please provide a proper warn limit! (1-3)");
                            }
                        }
                        else
                        {
                            player.sendMessage(ChatColor.RED + "Please provide a proper warn limit! (1-3)");
                        }
                    }
                    else if (args[0].equalsIgnoreCase("stats"))
                    {
                        // args[1] is used verbatim as the key suffix, so the lookup matches only
                        // the exact name spelling stored at break time. With no second argument,
                        // stats sends nothing at all.
                        if (args.length > 1)
                        {
                            player.sendMessage(ChatColor.YELLOW + "Stats for " + args[1] + ":");
                            // Each category falls back to showing 0 when the player has no key for
                            // it, so an unknown name prints a full list of zeros rather than an
                            // error.
                            if (getConfig().contains("diamonds." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Diamonds: " + getConfig().getInt("diamonds." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Diamonds: 0");
                            }
                            if (getConfig().contains("emeralds." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Emeralds: " + getConfig().getInt("emeralds." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Emeralds: 0");
                            }
                            if (getConfig().contains("gold." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Gold: " + getConfig().getInt("gold." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Gold: 0");
                            }
                            if (getConfig().contains("iron." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Iron: " + getConfig().getInt("iron." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Iron: 0");
                            }
                            if (getConfig().contains("redstone." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Redstone: " + getConfig().getInt("redstone." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Redstone: 0");
                            }
                            if (getConfig().contains("lapis." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Lapis: " + getConfig().getInt("lapis." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Lapis: 0");
                            }
                            if (getConfig().contains("coal." + args[1]))
                            {
                                player.sendMessage(ChatColor.YELLOW + "Coal: " + getConfig().getInt("coal." + args[1]));
                            }
                            else
                            {
                                player.sendMessage(ChatColor.YELLOW + "Coal: 0");
                            }
                        }
                    }
                    else
                    {
                        player.sendMessage(ChatColor.RED + "Incorrect syntax!");
                        // The unrecognised subcommand is written to standard output with no
                        // trailing newline.
                        System.out.print(args[0]);
                    }
                }
                else
                {
                    // With no arguments, the command only replies with the version banner.
                    player.sendMessage(ChatColor.GREEN + "Anti X-Ray v1.0");
                }
            }
            else
            {
                // Players without antixray.use get this message, and nothing in the config is read
                // or written.
                player.sendMessage(ChatColor.RED + "You do not have access to this command!");
            }
        }
        else
        {
            sender.sendMessage(ChatColor.RED + "You must be a player to use this command!");
        }
        return true;
    }
}
