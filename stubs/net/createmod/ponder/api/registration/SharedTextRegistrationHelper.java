// Stand-in for Ponder's SharedTextRegistrationHelper: text lines every scene of a mod can use.
package net.createmod.ponder.api.registration;

public interface SharedTextRegistrationHelper {
    void registerSharedText(String key, String en_us);
}
