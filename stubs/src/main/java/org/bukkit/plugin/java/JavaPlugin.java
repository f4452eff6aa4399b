// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor
{
    private Server server;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, File dataFolder)
    {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable()
    {
    }

    public Server getServer()
    {
        return server;
    }

    /** Loads config.yml from the data folder on the first call; empty where there is none. */
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig()
    {
        getConfig().save();
    }

    /** The default executor of the plug-in's commands: handles nothing. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }
}
