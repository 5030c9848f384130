// Stand-in for Minecraft 1.20.1's ProfilerFiller: profiling does nothing here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
