// Stand-in for the Paper server: runs tasks on server ticks, and time moves only when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The task runs once, on the next tick.
     */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task)
    {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /**
     * The task first runs after delay ticks, at least one, then every period ticks. A period below
     * 1 runs it once.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period)
    {
        // A period of 0 runs once here; the server repeats it every tick.
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public List<BukkitTask> getPendingTasks()
    {
        return tasks.stream().filter(task -> !task.isCancelled()).toList();
    }

    /**
     * Each tick runs the tasks due then, in the order they were scheduled. A task scheduled during
     * a tick runs on a later one.
     */
    public void tick(int ticks)
    {
        for(int i = 0; i < ticks; i++)
        {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for(BukkitTask task : List.copyOf(tasks))
            {
                if(task.isCancelled() || task.nextTick > currentTick) continue;

                if(task.period > 0) task.nextTick += task.period;
                else tasks.remove(task);
                task.runnable.run();
            }
        }
    }
}
