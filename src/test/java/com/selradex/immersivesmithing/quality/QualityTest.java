/*
 * Covers item quality end to end on a booted host. It checks grade thresholds, multipliers under
 * the default config, the attack, wear and dig speed of stamped items, and crafting inheritance
 * with maker's mark and recycling. It also checks the signing flow through its two packets and its
 * refusals, and projectile damage scaling on hurt events. boot() registers a recycling provider
 * worth 18 iron units for the sword item, and the inheritance test depends on it. The network is
 * simulated: sendToServer acts as whatever player setClientPlayer last set, so send() switches
 * players and the @AfterEach hook switches back to smith. Tags, player inventories and the
 * sent-packet log are shared, so tests rebind tags and clear the log before they read it.
 */
package com.selradex.immersivesmithing.quality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.client.screen.MakersMarkScreen;
import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;
import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingData;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.OpenMakersMarkPacket;
import com.selradex.immersivesmithing.network.packet.SignWorkPacket;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.registry.ModItems;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QualityTest {

    static final ResourceLocation IRON = new ResourceLocation("minecraft", "iron");
    static final Item PICK = Registry.m_122965_(BuiltInRegistries.f_257033_,
            new ResourceLocation("test", "quality_pick"), new Item(new Item.Properties().m_41503_(100)));
    static Host host;
    static ServerPlayer smith;
    static ServerPlayer other;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        smith = host.player;
        // A second player on the same level, used as the other player in signing and as the target
        // in hurt().
        other = new ServerPlayer(host.server, host.server.m_129783_(), "Other");
        // An iron sword is worth two ingots here.
        ImmersiveSmithingAPI.registerRecyclingValueProvider(stack -> stack.m_150930_(Items.f_42383_)
                ? Optional.of(new RecyclingValue(IRON, 18, "test")) : Optional.empty());
    }

    @AfterEach
    void client() {
        SimpleChannel.setClientPlayer(smith);
    }

    static ItemStack stamped(Item item, int forge, int anvil, boolean faulty) {
        ItemStack stack = new ItemStack(item);
        new QualityData(forge, anvil, faulty).apply(stack);
        return stack;
    }

    @Test
    void gradesFollowTheMeanScoreAndFaultyWins() {
        // Each row holds forge, anvil and the expected grade index. The grade follows the mean
        // score, with boundaries at 40, 70 and 90: (39+40)/2 = 39.5 gives 1, 40 gives 2, 69.5
        // gives 2, 70 gives 3, 89.5 gives 3 and 90 gives 4.
        int[][] grades = {{39, 40, 1}, {40, 40, 2}, {69, 70, 2}, {70, 70, 3}, {90, 89, 3}, {90, 90, 4}, {100, 100, 4}};
        for (int[] g : grades) {
            assertEquals(SmithingQuality.values()[g[2]], new QualityData(g[0], g[1], false).quality(), g[0] + "/" + g[1]);
        }
        assertEquals(SmithingQuality.FAULTY, new QualityData(100, 100, true).quality());
        // Durability quality follows the forge score alone and efficacy quality follows the anvil
        // score alone, so a 95/10 split grades both ways at once.
        QualityData split = new QualityData(95, 10, false);
        assertEquals(SmithingQuality.MASTERWORK, split.durabilityQuality());
        assertEquals(SmithingQuality.CRUDE, split.efficacyQuality());
    }

    @Test
    void stampedStackGradesAndItsMultipliersFollowTheConfig() {
        ItemStack sword = stamped(Items.f_42383_, 100, 0, false);
        QualityData quality = QualityData.get(sword).orElseThrow();
        assertEquals(new QualityData(100, 0, false), quality);
        // The mean is (100+0)/2 = 50, which grades STANDARD.
        assertEquals(SmithingQuality.STANDARD, quality.quality());
        // Config defaults: durability 0.8 to 1.5, efficacy 0.9 to 1.25, faulty 0.5 and 0.75.
        assertEquals(1.5, QualityCalculator.durabilityMultiplier(quality), 1e-9);
        assertEquals(0.9, QualityCalculator.efficacyMultiplier(quality), 1e-9);
        // A neutral stack takes the midpoint of each range: (0.8+1.5)/2 = 1.15 and (0.9+1.25)/2 =
        // 1.075.
        assertEquals(1.15, QualityCalculator.durabilityMultiplier(QualityEligibility.neutral()), 1e-9);
        assertEquals(1.075, QualityCalculator.efficacyMultiplier(QualityEligibility.neutral()), 1e-9);
        QualityData faulty = new QualityData(100, 100, true);
        // A faulty stack ignores its scores and uses the fixed faulty multipliers.
        assertEquals(0.5, QualityCalculator.durabilityMultiplier(faulty), 1e-9);
        assertEquals(0.75, QualityCalculator.efficacyMultiplier(faulty), 1e-9);
        assertTrue(QualityData.get(new ItemStack(Items.f_42383_)).isEmpty());
    }

    static double attack(ItemStack stack) {
        // Adds up the amounts of every main-hand attack modifier, so the comparison covers the
        // whole attack value.
        return stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).stream()
                .mapToDouble(AttributeModifier::m_22218_).sum();
    }

    /** Wears the held stack, then a server tick lets the player notice the change. */
    static void wear(ItemStack stack, int points) {
        stack.m_41721_(stack.m_41773_() + points);
        host.server.tick();
    }

    static ItemStack equip(ItemStack stack) {
        // The server tick after a hand change lets the player pick up the new stack's effect.
        smith.m_21008_(InteractionHand.MAIN_HAND, stack);
        host.server.tick();
        return stack;
    }

    @Test
    void stampedSwordHitsHarderAndStampedToolWearsAtItsRate() {
        double base = attack(new ItemStack(Items.f_42383_));
        assertTrue(base > 0);
        // Anvil 100 gives efficacy ×1.25, which scales the summed attack.
        assertEquals(base * 1.25, attack(stamped(Items.f_42383_, 50, 100, false)), 1e-6);

        // Forge score 100: durability x1.5, so three points of wear become two.
        ItemStack pick = equip(stamped(PICK, 100, 50, false));
        // The expected values are the total wear divided by 1.5 and rounded down: 3 → 2, 4 → 2.67
        // → 2, 5 → 3.33 → 3, 6 → 4.
        int[] expected = {2, 2, 3, 4};
        for (int i = 0; i < expected.length; i++) {
            wear(pick, i == 0 ? 3 : 1);
            assertEquals(expected[i], pick.m_41773_(), "step " + i);
        }
        // Faulty: x0.5, so each point counts twice.
        ItemStack weak = equip(stamped(PICK, 100, 50, true));
        wear(weak, 1);
        assertEquals(2, weak.m_41773_());
    }

    @Test
    void stampedPickaxeDigsAtItsEfficacyOnlyWhereItIsTheRightTool() {
        Item pickaxe = Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("test", "quality_pickaxe"),
                new PickaxeItem(new Item.Properties().m_41503_(250)));
        Block anvil = ModItems.SMITHS_ANVIL_BLOCK.get();
        MappedRegistry<Block> blocks = (MappedRegistry<Block>) BuiltInRegistries.f_256975_;
        // Binding mineable/pickaxe to the anvil block makes the pickaxe the right tool for that
        // block only.
        blocks.bindTags(Map.of(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("mineable/pickaxe")), List.of(anvil)));
        try {
            // Anvil score 100: efficacy x1.25 on the pickaxe's own speed of 6.
            equip(stamped(pickaxe, 50, 100, false));
            assertEquals(7.5F, smith.getDigSpeed(anvil.m_49966_(), BlockPos.f_121853_), 1e-4);
            // On a block outside the tag, the dig speed is 1.0 and no efficacy applies.
            assertEquals(1.0F, smith.getDigSpeed(Blocks.f_50016_.m_49966_(), BlockPos.f_121853_), 1e-4);
            equip(new ItemStack(pickaxe));
            // An unstamped pickaxe digs at its own speed of 6.
            assertEquals(6.0F, smith.getDigSpeed(anvil.m_49966_(), BlockPos.f_121853_), 1e-4);
        } finally {
            // Block tags and the held item are reset even if an assertion fails, so later tests
            // start bare-handed.
            blocks.bindTags(Map.of());
            equip(ItemStack.f_41583_);
        }
    }

    @Test
    void craftedResultInheritsQualityMarkAndRecycling() {
        // The result must be in quality_eligible before anything can be inherited onto it.
        ItemTags.bind(Map.of(new ResourceLocation("immersive_smithing", "quality_eligible"), List.of(Items.f_42383_)));
        ItemStack first = stamped(Items.f_42383_, 80, 60, false);
        MakersMark.stamp(first, smith);
        RecyclingData.record(first, IRON, 10);
        ItemStack second = stamped(Items.f_42383_, 70, 90, false);
        RecyclingData.record(second, IRON, 5);
        TransientCraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
        grid.m_6836_(0, first);
        grid.m_6836_(4, second);
        ItemStack result = new ItemStack(Items.f_42383_);

        QualityInheritance.inherit(result, grid);

        // Each score takes its lowest across the inputs: min(80, 70) = 70 and min(60, 90) = 60.
        assertEquals(Optional.of(new QualityData(70, 60, false)), QualityData.get(result));
        // Only the first input is stamped, and its maker carries over to the result.
        assertEquals(smith.m_20148_(), MakersMark.maker(result));
        // The recorded values are added together: 10 + 5 = 15, which is still under the provider's
        // base value of 18.
        assertEquals(15, MaterialResolver.recyclingValue(result).orElseThrow().units());
        ItemTags.bind(Map.of());
    }

    /** The message keys the player was sent as station notices. */
    static List<String> notices(ServerPlayer player) {
        List<String> keys = new ArrayList<>();
        for (Object packet : ModNetwork.CHANNEL.sentTo(player)) {
            // Only station notices with translatable messages are counted. The message prefix is
            // stripped, leaving short keys like sign_faulty.
            if (packet instanceof StationNoticePacket notice && notice.message().m_214077_() instanceof TranslatableContents t) {
                keys.add(t.m_237508_().replace("message.immersive_smithing.", ""));
            }
        }
        return keys;
    }

    static void send(ServerPlayer player, int slot, ItemStack piece) {
        SimpleChannel.setClientPlayer(player);
        // The packet carries the slot, the piece it expects there, the name and two lines, the
        // second of them empty.
        ModNetwork.CHANNEL.sendToServer(new SignWorkPacket(slot, piece, "Oathkeeper", List.of("For the smith", "")));
    }

    @Test
    void finishedPieceIsSignedThroughBothPacketsAndShowsTheMark() {
        ItemStack piece = stamped(Items.f_42383_, 80, 80, false);
        MakersMark.stamp(piece, smith);
        smith.m_150109_().m_6836_(3, piece);
        // The sent-packet log is cleared so that the open packet is the first one sent to smith.
        ModNetwork.CHANNEL.clearSent();

        // open sends OpenMakersMarkPacket to the player, and on the simulated client that packet
        // opens MakersMarkScreen.
        SigningService.open(smith, 3, null);
        OpenMakersMarkPacket open = (OpenMakersMarkPacket) ModNetwork.CHANNEL.sentTo(smith).get(0);
        assertEquals(3, open.slot());
        // The client opened the screen; its confirm sends the engraving back.
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof MakersMarkScreen);
        send(smith, open.slot(), open.piece());

        List<Component> lines = new ArrayList<>(List.of(piece.m_41786_()));
        // The tooltip event runs on the inventory stack, so the assertion sees what signing stored
        // there.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(smith.m_150109_().m_8020_(3), smith, lines, TooltipFlag.NORMAL));
        List<String> text = lines.stream().map(Component::getString).toList();
        assertTrue(text.containsAll(List.of("Oathkeeper", "For the smith", "Made by Dev")), text.toString());
        // Once signed, a piece can't be signed again.
        assertFalse(SigningService.canSign(smith.m_150109_().m_8020_(3), smith));
        assertEquals(List.of(), notices(smith).stream().filter(k -> k.startsWith("sign_")).toList());
    }

    @Test
    void signingRefusesOthersWorkFaultyAndSignedPiecesAndChangedOnes() {
        // Each piece is set up to trip one refusal: made by smith but held by other, marked
        // faulty, already signed, or replaced by a plain sword in the packet.
        ItemStack theirs = stamped(Items.f_42383_, 80, 80, false);
        MakersMark.stamp(theirs, smith);
        other.m_150109_().m_6836_(0, theirs);
        ItemStack faulty = stamped(Items.f_42383_, 80, 80, true);
        MakersMark.stamp(faulty, smith);
        smith.m_150109_().m_6836_(5, faulty);
        ItemStack signed = stamped(Items.f_42383_, 80, 80, false);
        MakersMark.stamp(signed, smith);
        MakersMark.sign(signed, "Old", List.of());
        smith.m_150109_().m_6836_(6, signed);
        ModNetwork.CHANNEL.clearSent();

        assertFalse(SigningService.canSign(theirs, other));
        send(other, 0, theirs.m_41777_());
        send(smith, 5, faulty.m_41777_());
        send(smith, 6, signed.m_41777_());
        // Slot 6 holds the signed piece, but this packet names a plain sword, so the piece no
        // longer matches.
        send(smith, 6, new ItemStack(Items.f_42383_));
        assertEquals(List.of("sign_not_yours"), notices(other));
        // Notices come back in the order the packets were sent.
        assertEquals(List.of("sign_faulty", "sign_already", "sign_piece_changed"), notices(smith));
        assertFalse(MakersMark.signed(theirs));
    }

    static class Shot extends Entity {
        Shot(Level level) {
            super(level, 0.5F, 0.5F);
        }
    }

    /**
     * A DirectDamage projectile scales its own damage, so the hurt handler leaves it alone even
     * after a snapshot.
     */
    static class SelfScaledShot extends Shot implements NativeProjectile.DirectDamage {
        SelfScaledShot(Level level) {
            super(level);
        }
    }

    static class Javelin extends Shot implements NativeProjectile.ThrownStack {
        final ItemStack stack;

        Javelin(Level level, ItemStack stack) {
            super(level);
            this.stack = stack;
        }

        @Override
        public ItemStack immersive_smithing$thrownStack() {
            return stack;
        }
    }

    static float hurt(Entity projectile) {
        // The source's direct entity is the projectile and its causing entity is smith, and the
        // base damage of 8 is scaled by the launch multiplier.
        LivingHurtEvent event = new LivingHurtEvent(other, new DamageSource("arrow", projectile, smith), 8.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    @Test
    void launchedAndThrownProjectilesTakeTheirLaunchersEfficacy() {
        ItemStack gun = stamped(Items.f_42383_, 50, 100, false);
        Shot shot = new Shot(host.server.m_129783_());
        assertEquals(1.0, ProjectileEfficacy.launchMultiplier(shot));
        ProjectileEfficacy.epicSnapshot(shot, gun);
        assertEquals(1.25, ProjectileEfficacy.launchMultiplier(shot), 1e-9);
        // The snapshot gives 1.25, so the 8 damage becomes 10.
        assertEquals(10.0F, hurt(shot), 1e-4);

        Shot selfScaled = new SelfScaledShot(host.server.m_129783_());
        ProjectileEfficacy.epicSnapshot(selfScaled, gun);
        assertEquals(8.0F, hurt(selfScaled), 1e-4);

        // A thrown stack is read at hit time: the stamped one gives 10, and an unstamped one
        // leaves 8.
        assertEquals(10.0F, hurt(new Javelin(host.server.m_129783_(), gun)), 1e-4);
        assertEquals(8.0F, hurt(new Javelin(host.server.m_129783_(), new ItemStack(Items.f_42383_))), 1e-4);
    }
}
