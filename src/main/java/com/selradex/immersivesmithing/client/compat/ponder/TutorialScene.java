package com.selradex.immersivesmithing.client.compat.ponder;

import net.createmod.ponder.api.scene.PonderStoryBoard;

/** A scene's layout plus the storyboard told on it. */
record TutorialScene(SceneKit.Layout layout, PonderStoryBoard board) {
}
