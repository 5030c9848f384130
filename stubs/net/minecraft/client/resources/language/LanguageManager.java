// Stand-in for Minecraft 1.20.1's LanguageManager: the selected language code (the host may change it).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String m_264236_() {
        return selected;
    }
}
