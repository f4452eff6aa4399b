// Stand-in for a Bukkit server, which can't be had here: it loads plug-ins from their plugin.yml and
// drives them from console lines, one a line on standard input. The README lists the lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager
{
    private final File folder;
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, CommandExecutor> commands = new HashMap<>();
    // Each task with its next tick and its period.
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final CommandSender console = message -> print("CONSOLE", message);
    private long tick;

    /** A server whose plug-ins keep their data in folder/plugins/<name>/. */
    public StandInServer(File folder)
    {
        this.folder = folder;
    }

    /** Starts in the working folder with the plug-in jars given, and reads console lines. */
    public static void main(String[] args) throws Exception
    {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("."));
        for (String jar : args)
        {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            try
            {
                if (!server.run(line))
                {
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /** Creates the main class that the loader's plugin.yml names, hands it its commands and enables it. */
    public void load(ClassLoader loader) throws Exception
    {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml"))
        {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        // Only command names are read; aliases listed in plugin.yml are not registered here,
        // unlike Bukkit, which registers them too.
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet())
        {
            commands.put((String) command, plugin);
        }
        plugin.onEnable();
    }

    /** Runs one console line; false once the server is to stop. */
    public boolean run(String line) throws Exception
    {
        String[] words = line.trim().split("\\s+");
        switch (words[0])
        {
            case "stop":
                return false;
            case "join":
                StandInPlayer joined = new StandInPlayer(words[1], words.length > 2 && words[2].equals("op"));
                online.put(joined.name, joined);
                fire(new PlayerJoinEvent(joined));
                break;
            case "break":
                StandInPlayer player = online.get(words[1]);
                Material type = Material.valueOf(words[2]);
                int count = words.length > 3 && !words[3].equals("silk") ? Integer.parseInt(words[3]) : 1;
                player.hand = words[words.length - 1].equals("silk") ? new ItemStack(Enchantment.SILK_TOUCH) : new ItemStack();
                for (int i = 0; i < count; i++)
                {
                    fire(new BlockBreakEvent(() -> type, player));
                }
                break;
            case "tick":
                for (long n = Long.parseLong(words[1]); n > 0; n--)
                {
                    tick++;
                    for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet()))
                    {
                        if (task.getValue()[0] == tick)
                        {
                            task.getValue()[0] += task.getValue()[1];
                            task.getKey().run();
                        }
                    }
                }
                break;
            default:
                if (words[0].startsWith("/"))
                {
                    command(console, words);
                }
                else if (words.length > 1 && words[1].startsWith("/"))
                {
                    command(online.get(words[0]), Arrays.copyOfRange(words, 1, words.length));
                }
                else if (!line.isBlank())
                {
                    print("CONSOLE", "Unknown console line: " + line);
                }
        }
        return true;
    }

    private void command(CommandSender sender, String[] words)
    {
        String label = words[0].substring(1);
        CommandExecutor executor = commands.get(label.toLowerCase());
        if (executor == null)
        {
            sender.sendMessage("Unknown command: " + label);
        }
        else
        {
            // The returned boolean is dropped here; Bukkit sends the command's usage text from
            // plugin.yml when onCommand returns false.
            executor.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void fire(Object event) throws ReflectiveOperationException
    {
        for (Listener listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
                {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private static void print(String name, String text)
    {
        System.out.println("[" + name + "] " + text);
    }

    public Collection<StandInPlayer> getOnlinePlayers()
    {
        return online.values();
    }

    public PluginManager getPluginManager()
    {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin)
    {
        listeners.add(listener);
    }

    public void runTaskTimer(Runnable task, long delay, long period)
    {
        tasks.put(task, new long[] {tick + delay, period});
    }

    public void cancelTask(Runnable task)
    {
        tasks.remove(task);
    }

    /** An op holds every permission, any other player none. */
    private class StandInPlayer implements Player
    {
        private final String name;
        private final boolean op;
        private ItemStack hand = new ItemStack();

        StandInPlayer(String name, boolean op)
        {
            this.name = name;
            this.op = op;
        }

        public String getName()
        {
            return name;
        }

        public boolean hasPermission(String permission)
        {
            // Every permission gets the op flag here, unlike Bukkit, where a permission declared
            // with default true is also granted to players who are not op.
            return op;
        }

        public ItemStack getItemInHand()
        {
            return hand;
        }

        public Server getServer()
        {
            return StandInServer.this;
        }

        public void sendMessage(String message)
        {
            print(name, message);
        }
    }
}
