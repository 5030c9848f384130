// Stand-in for Minecraft 1.20.1's Language: the key -> text table the host loads from the lang files.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new ConcurrentHashMap<>();

    public static Language m_128107_() {
        return INSTANCE;
    }

    public String m_118919_(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean m_6722_(String key) {
        return table.containsKey(key);
    }

    /**
     * Entries only pile up here; Minecraft swaps in a new Language on reload.
     */
    public void putAll(Map<String, String> entries) {
        table.putAll(entries);
    }
}
