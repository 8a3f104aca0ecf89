// Stand-in for the Paper server: hands events to the listeners that plug-ins register.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
    private record Handler(JavaPlugin plugin, Listener listener, Method method)
    {}

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Each public method of the listener that carries @EventHandler becomes a handler.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin)
    {
        for(Method method : listener.getClass().getMethods())
        {
            if(method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(plugin, listener, method));
        }
    }

    /**
     * Each handler whose parameter type the event is receives it, in the order they were
     * registered.
     */
    public void callEvent(Event event)
    {
        for(Handler handler : List.copyOf(handlers))
        {
            if(!handler.method().getParameterTypes()[0].isInstance(event)) continue;

            try
            {
                handler.method().invoke(handler.listener(), event);
            }
            catch(ReflectiveOperationException e)
            {
                // Paper logs a handler's exception and goes on; here it stops the dispatch and
                // throws.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method(), e);
            }
        }
    }

    /**
     * The plug-in's onDisable runs, then its listeners stop receiving events.
     */
    public void disablePlugin(JavaPlugin plugin)
    {
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }
}
