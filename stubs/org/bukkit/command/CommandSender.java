// Stand-in for the Paper server: whoever sends a command, a player or the console.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class CommandSender
{
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private boolean op;

    public CommandSender(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isOp()
    {
        return op;
    }

    public void setOp(boolean op)
    {
        this.op = op;
    }

    /**
     * Only a granted node answers true. Being an operator is asked separately, with isOp.
     */
    public boolean hasPermission(String node)
    {
        // Unlike Bukkit, an operator does not pass by default here; Bukkit grants operators nodes
        // whose default is op.
        return permissions.contains(node);
    }

    public void addPermission(String node)
    {
        permissions.add(node);
    }

    /**
     * The message is kept and printed as "[name] text", its colors written as MiniMessage tags.
     */
    public void sendMessage(Component message)
    {
        String text = text(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    public List<String> getMessages()
    {
        return messages;
    }

    /**
     * This writes the component as the console shows it, its colors as MiniMessage tags.
     */
    protected static String text(Component component)
    {
        return MiniMessage.miniMessage().serialize(component);
    }
}
