// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file in which a dotted path names nested sections: "diamonds.Steve" is Steve under diamonds. */
public class FileConfiguration
{
    private final File file;
    private final Map<String, Object> root;

    public FileConfiguration(File file)
    {
        this.file = file;
        Map<String, Object> loaded = null;
        if (file.exists())
        {
            try (Reader reader = new FileReader(file, StandardCharsets.UTF_8))
            {
                loaded = new Yaml().load(reader);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        root = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create)
    {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && section != null; i++)
        {
            if (create && !(section.get(keys[i]) instanceof Map))
            {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            Object child = section.get(keys[i]);
            section = child instanceof Map ? (Map<String, Object>) child : null;
        }
        return section;
    }

    private Object get(String path)
    {
        Map<String, Object> section = parent(path, false);
        return section == null ? null : section.get(path.substring(path.lastIndexOf('.') + 1));
    }

    public boolean contains(String path)
    {
        return get(path) != null;
    }

    /** The number at the path, or 0 where none is stored. */
    public int getInt(String path)
    {
        // A stored numeric string reads as 0 here, unlike Bukkit, whose getInt parses it.
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public void set(String path, Object value)
    {
        // A null value is kept under its key here, unlike Bukkit, where setting null removes the
        // key.
        parent(path, true).put(path.substring(path.lastIndexOf('.') + 1), value);
    }

    public void save()
    {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8))
        {
            new Yaml(options).dump(root, writer);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
