// Stand-in for the Paper server: a YAML file, parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection
{
    private YamlConfiguration(Map<?, ?> values)
    {
        super(values);
    }

    /**
     * A missing or unparsable file, or one whose top is not a mapping, gives an empty
     * configuration.
     */
    public static YamlConfiguration loadConfiguration(File file)
    {
        try(Reader reader = new FileReader(file, StandardCharsets.UTF_8))
        {
            return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        }
        catch(IOException | YAMLException e)
        {
            // Bukkit logs malformed files, but this stub stays silent.
            return new YamlConfiguration(Map.of());
        }
    }
}
