// Stand-in for Minecraft 1.20.1's BlockEntityRendererProvider: makes a block entity's renderer from the context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final ItemRenderer itemRenderer;

        /**
         * The model set is not kept in this stub, unlike Minecraft, whose context holds it for
         * baking model layers.
         */
        public Context(ItemRenderer itemRenderer, EntityModelSet modelSet) {
            this.itemRenderer = itemRenderer;
        }

        /** The context of the client's own item renderer and models. */
        public static Context of(Minecraft minecraft) {
            return new Context(minecraft.m_91291_(), minecraft.m_167973_());
        }

        public ItemRenderer m_234447_() {
            return itemRenderer;
        }
    }
}
