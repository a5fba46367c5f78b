// Stand-in for Minecraft's Minecraft: the client's one instance, with its texture manager, player and game-thread tasks.
package net.minecraft.client;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private Set<Thread> settledThreads = Thread.getAllStackTraces().keySet();
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Hands the task to the game thread, which runs it in runTasks. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Host side, on the game thread: waits for the background work started since the last call (the common pool,
     * and the threads CompletableFuture starts where that pool has one worker), running the tasks it hands on.
     */
    public void runTasks() throws InterruptedException {
        boolean busy;
        do {
            ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!thread.isDaemon() && thread != Thread.currentThread() && !settledThreads.contains(thread)) {
                    thread.join();
                    busy = true;
                }
            }
            for (Runnable task; (task = tasks.poll()) != null; busy = true) {
                task.run();
            }
        } while (busy);
        settledThreads = Thread.getAllStackTraces().keySet();
    }
}
