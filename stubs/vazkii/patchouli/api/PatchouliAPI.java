// Stand-in for Patchouli's PatchouliAPI: opening books records what was opened.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = new Recording();

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    /** One opening: the book, and the entry and page (null entry for the landing page). */
    public record Opened(ResourceLocation book, @Nullable ResourceLocation entry, int page) {}

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);

        void openBookEntry(ResourceLocation book, ResourceLocation entry, int page);

        /** The book whose screen is open, or null. */
        @Nullable
        ResourceLocation getOpenBookGui();

        /** Every opening so far, oldest first (stand-in only). */
        List<Opened> opened();
    }

    /**
     * Unlike Patchouli, this stub opens no screen: both open calls only append an Opened record
     * and mark the book as open, and nothing here ever clears that mark.
     */
    private static final class Recording implements IPatchouliAPI {
        private final List<Opened> opened = new ArrayList<>();
        @Nullable
        private ResourceLocation open;

        @Override
        public synchronized void openBookGUI(ResourceLocation book) {
            opened.add(new Opened(book, null, 0));
            open = book;
        }

        @Override
        public synchronized void openBookEntry(ResourceLocation book, ResourceLocation entry, int page) {
            opened.add(new Opened(book, entry, page));
            open = book;
        }

        @Override
        @Nullable
        public synchronized ResourceLocation getOpenBookGui() {
            return open;
        }

        @Override
        public synchronized List<Opened> opened() {
            return List.copyOf(opened);
        }
    }
}
