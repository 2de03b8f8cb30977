// Stand-in for Minecraft's ProfilerFiller (not served by any registry): records named profiling sections.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    void startTick();
    void push(String name);
    void pop();
}
