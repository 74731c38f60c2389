// Stand-in for Bukkit's scheduler: repeating tasks, counted in ticks (20 a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long now = 0;

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, now + delay, period));
    }

    // Moves one tick on and runs each task that is due.
    public void tick() {
        now++;
        for (Task task : tasks) {
            if (task.next <= now) {
                task.next += task.period;
                task.runnable.run();
            }
        }
    }

    private static class Task {
        private final Runnable runnable;
        private long next;
        private final long period;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
