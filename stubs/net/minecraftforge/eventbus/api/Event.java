// Stand-in for Forge's eventbus Event: only the members this mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** What a listener decided about a use (e.g. PlayerInteractEvent.RightClickBlock's use of the block). */
    public enum Result {
        /**
         * Forge's Event.Result also has ALLOW; this stub has only DENY and DEFAULT.
         */
        DENY, DEFAULT
    }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        }
        this.canceled = cancel;
    }
}
