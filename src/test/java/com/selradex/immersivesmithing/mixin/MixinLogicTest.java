/*
 * Runs the helpers the mixins delegate to. It covers crafting-grid quality inheritance,
 * launch-efficacy snapshots for gun shots, Artillery, Boomsticks-style and Spartan thrown weapons,
 * and the two name-keeping hook methods, which are called through reflection. The test items are
 * registered under the mixintest namespace with 100 durability when the class loads, and each test
 * instance boots Host for its player and level. Tag bindings, ModList declarations and the
 * ranged-efficacy config are global, so every test that changes one puts it back in a finally
 * block.
 */
package com.selradex.immersivesmithing.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.oblivioussp.spartanweaponry.entity.projectile.ThrowingWeaponEntity;
import com.selradex.immersivesmithing.compat.epicknights.ArtilleryShot;
import com.selradex.immersivesmithing.compat.epicknights.ArtilleryThrow;
import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.quality.ProjectileEfficacy;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.QualityInheritance;
import com.selradex.immersivesmithing.registry.ModTags;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import host.Host;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** What the mixins call, run directly: mixins are not applied here. */
class MixinLogicTest {
    /**
     * These registrations run once, in static initialisation, so every test shares the same four
     * items.
     */
    private static final Item BLADE = item("blade");
    private static final Item SWORD = item("sword");
    private static final Item GUN = item("gun");
    private static final Item JAVELIN = item("javelin");

    private static Item item(String path) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("mixintest", path),
                new Item(new Item.Properties().m_41503_(100)));
    }

    private final ServerPlayer player = Host.boot().player;
    private final Level level = player.m_9236_();

    /**
     * Stores the given forge and anvil scores on a fresh stack, never marked faulty.
     */
    private static ItemStack graded(Item item, int forge, int anvil) {
        ItemStack stack = new ItemStack(item);
        new QualityData(forge, anvil, false).apply(stack);
        return stack;
    }

    private Entity projectile() {
        // Each call makes a new entity, so a launch multiplier from one shot never carries over to
        // another.
        return new Entity(level, 0.5F, 0.5F) { };
    }

    /**
     * Implementing ThrownStack is how an entity that carries its own weapon stack hands that stack
     * to ProjectileEfficacy.
     */
    private static final class ThrownWeapon extends Entity implements NativeProjectile.ThrownStack {
        private final ItemStack stack;

        ThrownWeapon(Level level, ItemStack stack) {
            super(level, 0.5F, 0.5F);
            this.stack = stack;
        }

        @Override
        public ItemStack immersive_smithing$thrownStack() {
            return stack;
        }
    }

    @Test
    void craftedResultTakesTheLowestQualityOfItsInputs() {
        // Each score takes its lowest across the inputs on its own. Forge is min(80, 70) = 70 and
        // anvil is min(60, 90) = 60, so no single blade's pair wins.
        CraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        grid.m_6836_(0, graded(BLADE, 80, 60));
        grid.m_6836_(1, graded(BLADE, 70, 90));
        ItemStack result = new ItemStack(SWORD);
        MappedRegistry<Item> items = (MappedRegistry<Item>) BuiltInRegistries.f_257033_;
        // The current bindings are saved so that the finally block can restore them exactly.
        Map<TagKey<Item>, List<Item>> bound = items.boundTags();
        Map<TagKey<Item>, List<Item>> eligible = new HashMap<>(bound);
        // Merging keeps any items already in QUALITY_ELIGIBLE and adds SWORD, so the result is
        // allowed to carry quality.
        eligible.merge(ModTags.QUALITY_ELIGIBLE, List.of(SWORD), (a, b) -> Stream.concat(a.stream(), b.stream()).toList());
        items.bindTags(eligible);
        try {
            QualityInheritance.inherit(result, grid);
        } finally {
            items.bindTags(bound);
        }
        assertEquals(Optional.of(new QualityData(70, 60, false)), QualityData.get(result));
    }

    @Test
    void rangedWeaponsPassTheirEfficacyOn() {
        ItemStack gun = graded(GUN, 50, 100);
        // The gun's 50/100 scores give a multiplier other than 1, while an unscored gun gives
        // exactly 1.0.
        double efficacy = ProjectileEfficacy.efficacy(gun);
        assertNotEquals(1.0, efficacy);
        assertEquals(1.0, ProjectileEfficacy.efficacy(new ItemStack(GUN)));

        // a gun or crossbow shot, also when the procedure queues it for later
        Entity shot = projectile();
        ArtilleryShot.begin(gun);
        // capture is called inside the begin/end bracket, but the runnable runs only after end().
        // The matching multiplier shows the runnable still sees the gun that was current when it
        // was captured.
        Runnable queued = ArtilleryShot.capture(() -> ProjectileEfficacy.epicSnapshot(shot, ArtilleryShot.current()));
        ArtilleryShot.end();
        queued.run();
        assertEquals(efficacy, ProjectileEfficacy.launchMultiplier(shot));

        // an Artillery thrown weapon: recorded while used, given back as the same stack
        ItemStack javelin = graded(JAVELIN, 60, 100);
        // The custom name puts data on the stack, so the tag comparison below checks that the
        // stored stack keeps it.
        javelin.m_41714_(Component.m_237113_("Longshot"));
        Entity thrown = projectile();
        // The throw is recorded only between begin and end. stored() then gives back a stack with
        // the same item and tag, and the entity gets the javelin's efficacy.
        ArtilleryThrow.begin(player, javelin);
        ArtilleryThrow.snapshot(thrown);
        ArtilleryThrow.end();
        ItemStack back = ArtilleryThrow.stored(thrown);
        assertSame(JAVELIN, back.m_41720_());
        assertEquals(javelin.m_41783_(), back.m_41783_());
        assertEquals(efficacy, ProjectileEfficacy.launchMultiplier(thrown));

        // Boomsticks and Spartan thrown weapons carry their own stack
        assertEquals(efficacy, ProjectileEfficacy.launchMultiplier(new ThrownWeapon(level, javelin)));
        Entity spartan = new ThrowingWeaponEntity(level, javelin);
        // The Spartan entity is scaled only while spartanweaponry is declared, and it stays at 1.0
        // otherwise.
        assertEquals(1.0, ProjectileEfficacy.launchMultiplier(spartan));
        ModList.declare("spartanweaponry", "3.1.0");
        try {
            assertEquals(efficacy, ProjectileEfficacy.launchMultiplier(spartan));
        } finally {
            ModList.undeclare("spartanweaponry");
        }

        // with ranged efficacy off no snapshot is taken
        ServerConfig.EPIC_KNIGHTS_RANGED_EFFICACY.set(false);
        try {
            Entity plain = projectile();
            ProjectileEfficacy.epicSnapshot(plain, gun);
            assertEquals(1.0, ProjectileEfficacy.launchMultiplier(plain));
        } finally {
            ServerConfig.EPIC_KNIGHTS_RANGED_EFFICACY.set(true);
        }
    }

    @Test
    void customNameSurvivesDecoratingAndUndecorating() throws Exception {
        ItemStack named = new ItemStack(SWORD);
        named.m_41714_(Component.m_237113_("Aegis"));
        CraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        grid.m_6836_(4, named);
        ItemStack decorated = new ItemStack(SWORD);
        // The hooks are found by their exact parameter types and made accessible. The heraldry
        // hook is an instance method, called on an anonymous subclass. The decoration hook is
        // called with a null receiver, so it is static.
        Method assemble = EpicHeraldryNameMixin.class.getDeclaredMethod("immersiveSmithing$personalName",
                CraftingContainer.class, RegistryAccess.class, CallbackInfoReturnable.class);
        assemble.setAccessible(true);
        // The hook reads the named sword from slot 4 and gives its name to the stack the callback
        // returns.
        assemble.invoke(new EpicHeraldryNameMixin() { }, grid, RegistryAccess.BUILTIN,
                new CallbackInfoReturnable<>("assemble", false, decorated));
        assertEquals("Aegis", decorated.m_41786_().getString());

        List<ItemStack> parts = List.of(new ItemStack(SWORD), new ItemStack(BLADE));
        Method takeApart = EpicDecorationNameMixin.class.getDeclaredMethod("immersiveSmithing$personalName",
                ItemStack.class, CallbackInfoReturnable.class);
        takeApart.setAccessible(true);
        // When the decorated sword is taken apart, only the first returned part gets the name
        // back.
        takeApart.invoke(null, decorated, new CallbackInfoReturnable<>("takeApart", false, parts));
        assertEquals("Aegis", parts.get(0).m_41786_().getString());
        assertFalse(parts.get(1).m_41788_());
    }
}
