// Stand-in for the Paper server: the base of a plug-in, set up from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin
{
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private File dataFolder;
    private Logger logger;

    /**
     * The server calls this with the parsed plugin.yml before it enables the plug-in. The data
     * folder is plugins/<name> under the server's folder.
     */
    public void init(Map<String, Object> description, File serverFolder)
    {
        String name = (String) description.get("name");
        dataFolder = new File(serverFolder, "plugins/" + name);
        logger = Logger.getLogger(name);
        if(description.get("commands") instanceof Map<?, ?> declared)
        {
            for(Object command : declared.keySet()) commands.put(String.valueOf(command), new PluginCommand());
        }
    }

    public void onEnable()
    {}

    public void onDisable()
    {}

    /**
     * This answers null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name)
    {
        return commands.get(name);
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    public Logger getLogger()
    {
        return logger;
    }

    /**
     * This copies a resource bundled with the plug-in into the data folder, leaving an existing file
     * alone unless replace is true.
     */
    public void saveResource(String path, boolean replace)
    {
        File file = new File(dataFolder, path);
        // Paper logs a warning here; the stub stays silent.
        if(file.exists() && !replace) return;

        file.getParentFile().mkdirs();
        // A missing resource fails inside Files.copy here; Paper throws IllegalArgumentException.
        try(InputStream in = getClass().getClassLoader().getResourceAsStream(path))
        {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
