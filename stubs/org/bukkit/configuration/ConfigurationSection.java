// Stand-in for the Paper server: one mapping of a YAML file, read by key.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Keys are kept as text in file order, so a key that YAML reads as a number or a boolean is
     * still found by its name.
     */
    public ConfigurationSection(Map<?, ?> map)
    {
        map.forEach((key, value) -> values.put(String.valueOf(key), value));
    }

    /**
     * This lists the keys of this section alone, in file order. Glowing never asks for deep keys.
     */
    public Set<String> getKeys(boolean deep)
    {
        return new LinkedHashSet<>(values.keySet());
    }

    /**
     * This answers null when the value at the path is missing or is not a mapping.
     */
    public ConfigurationSection getConfigurationSection(String path)
    {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path, String def)
    {
        Object value = values.get(path);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * This answers an empty list when the value at the path is missing or is not a list.
     */
    public List<String> getStringList(String path)
    {
        List<String> list = new ArrayList<>();
        // Unlike Bukkit, which skips them, items that are mappings or null are kept here as text.
        if(values.get(path) instanceof List<?> items) items.forEach(item -> list.add(String.valueOf(item)));
        return list;
    }
}
