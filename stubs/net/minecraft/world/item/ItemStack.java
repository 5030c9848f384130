// Stand-in for Minecraft 1.20.1's ItemStack: keeps its item, count and tag; only the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import org.jetbrains.annotations.Nullable;

public final class ItemStack implements IForgeItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, tag.m_128445_("Count"));
        if (tag.m_128425_("tag", 10)) {
            stack.tag = tag.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag into) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        into.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        into.m_128344_("Count", (byte) count);
        if (tag != null) {
            into.m_128365_("tag", tag.m_6426_());
        }
        return into;
    }

    public boolean m_41619_() {
        return item == null || count <= 0 || item == BuiltInRegistries.f_257033_.m_7745_(null);
    }

    public Item m_41720_() {
        return m_41619_() ? BuiltInRegistries.f_257033_.m_7745_(null) : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return !m_41619_() && m_41720_().m_204114_().m_203656_(tag);
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int n) {
        count += n;
    }

    public void m_41774_(int n) {
        count -= n;
    }

    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, count);
        ItemStack split = m_255036_(taken);
        m_41774_(taken);
        return split;
    }

    public int m_41741_() {
        return m_41619_() ? 64 : item.m_41459_();
    }

    public boolean m_41753_() {
        return m_41741_() > 1 && (!m_41763_() || !m_41768_());
    }

    public ItemStack m_41777_() {
        return m_255036_(count);
    }

    public ItemStack m_255036_(int n) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, n);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    public CompoundTag m_41698_(String key) {
        if (m_41737_(key) == null) {
            m_41784_().m_128365_(key, new CompoundTag());
        }
        return tag.m_128469_(key);
    }

    public boolean m_41763_() {
        return !m_41619_() && item.isDamageable(this) && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public int m_41776_() {
        return m_41619_() ? 0 : item.getMaxDamage(this);
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public boolean m_41768_() {
        return m_41763_() && m_41773_() > 0;
    }

    /** Damages the stack by {@code amount} (not for creative players); at its maximum it breaks: onBroken runs and it shrinks. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (!m_41763_() || amount <= 0 || entity instanceof Player p && p.m_150110_().f_35937_) {
            return;
        }
        // Unlike vanilla, Unbreaking never lowers the amount, Forge's damageItem hook is not
        // asked, client-side levels take damage too, and breaking awards no statistic.
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /**
     * The attribute modifiers this stack gives in a slot: the item's own, then changed by whoever listens to
     * Forge's ItemAttributeModifierEvent (posted on MinecraftForge.EVENT_BUS each time).
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // An AttributeModifiers list in the stack's tag is ignored, while vanilla reads it in
        // place of the item's own modifiers.
        Multimap<Attribute, AttributeModifier> own = m_41619_()
                ? LinkedHashMultimap.create() : item.getAttributeModifiers(slot, this);
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, own);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public float m_41691_(BlockState state) {
        return m_41619_() ? 1.0F : item.m_8102_(this, state);
    }

    /** After a player crafted or smithed this stack ({@code amount} items). */
    public void m_41678_(Level level, Player player, int amount) {
        // No crafted-item statistic is awarded, unlike vanilla.
        if (!m_41619_()) {
            item.m_7836_(this, level, player);
        }
    }

    // ---- names ----

    /** The custom name in display.Name (a JSON component), else the item's name for this stack. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            try {
                Component name = Component.Serializer.fromJson(display.m_128461_("Name"));
                if (name != null) {
                    // When the JSON parses to null, the Name stays in the tag, while vanilla
                    // removes it in that case too.
                    return name;
                }
            } catch (RuntimeException e) {
                display.m_128473_("Name");
            }
        }
        return m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) {
                display.m_128473_("Name");
                // An emptied display compound is dropped here. Vanilla's setHoverName keeps it,
                // and even creates it when clearing the name.
                if (display.m_128456_()) {
                    tag.m_128473_("display");
                }
            }
        } else {
            m_41698_("display").m_128359_("Name", Component.Serializer.toJson(name));
        }
        return this;
    }

    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }

    // ---- enchantments ----

    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    // ---- Forge's IForgeItemStack ----

    @Override
    public boolean hasCraftingRemainingItem() {
        return !m_41619_() && item.hasCraftingRemainingItem(this);
    }

    public ItemStack getCraftingRemainingItem() {
        return m_41619_() ? f_41583_ : item.getCraftingRemainingItem(this);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41619_() && b.m_41619_() || a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
