// Stand-in for Minecraft 1.20.1's Items: the vanilla items this mod's code and shipped data name, registered in the item
// registry.
// Blocks' items are plain items here (no block is placed from them).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41913_ = register("iron_block", new Item(new Item.Properties()));
    public static final Item f_41960_ = register("crafting_table", new Item(new Item.Properties()));
    public static final Item f_42647_ = register("oak_planks", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5.0F, -2.4F, new Item.Properties().m_41503_(250)));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /**
     * Vanilla makes this item fire-resistant; this stub builds it from default properties.
     */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    public static final Item f_42469_ = register("iron_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, 6, 0.0F, new Item.Properties().m_41503_(240)));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_265918_ = register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));

    static {
        // The vanilla items that the mod's shipped data names (material sources, cast outputs, guide icons) and its
        // code does not.
        for (String name : new String[] {"copper_ingot", "copper_block", "gold_nugget", "gold_block", "netherite_block",
                "book", "name_tag", "spyglass", "hopper", "barrier"}) {
            // Vanilla gives spyglass a stack size of 1 and makes netherite_block fire-resistant;
            // here each one is built from default properties.
            register(name, new Item(new Item.Properties()));
        }
        // Vanilla also keeps these two in fields of Items; here they can be reached only through
        // the item registry.
        register("diamond_sword", new SwordItem(6.0F, -2.4F, new Item.Properties().m_41503_(1561)));
        register("iron_helmet", new ArmorItem(ArmorItem.Type.HELMET, 2, 0.0F, new Item.Properties().m_41503_(165)));
    }

    private static Item register(String name, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation(name), item);
    }

    private Items() {
    }
}
