// Stand-in for Minecraft's Activity (not served by any registry): named brain activities.
package net.minecraft.world.entity.schedule;

public class Activity {
    /**
     * Only four activities and no registry, unlike Minecraft.
     */
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity REST = new Activity("rest");
    public static final Activity FIGHT = new Activity("fight");

    private final String name;

    public Activity(String name) { this.name = name; }

    public String getName() { return name; }
    public String toString() { return name; }
}
