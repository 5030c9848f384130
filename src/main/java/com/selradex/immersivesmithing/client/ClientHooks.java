package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.guide.GuideNavigator;

/**
 * Client-only landing surface referenced from common entry points.
 */
public final class ClientHooks {

    /**
     * The chapter is forwarded unchanged, with no range check here.
     */
    public static void openGuide(int chapter) {
        GuideNavigator.openChapter(chapter);
    }

    private ClientHooks() {
    }
}
