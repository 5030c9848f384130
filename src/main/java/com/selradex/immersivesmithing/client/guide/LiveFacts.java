/*
 * Turns the server configuration into a bulleted list of translated fact lines for one guide
 * topic. resolve takes the topic string from the page variables, draw passes it to facts, and
 * facts switches on it to read the matching ServerConfig values. Those values are passed as
 * arguments of keys under "book.immersive_smithing.fact.", while boolean settings pick one of two
 * keys instead. An unknown or absent topic yields a single "unavailable" line. facts runs on every
 * draw, so nothing is cached between frames.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialUnits;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** A fact list rendered from the current server configuration. */
public class LiveFacts extends GuideCard {

    /**
     * Topic key chosen by the page; a null value is treated as an empty string, which matches no
     * case.
     */
    String topic;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        topic = variable(lookup, topic);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX,
                        int mouseY) {
        // Facts start two pixels below the y returned by provenance, and each later line starts
        // one pixel below where the previous one ended.
        int cursorY = provenance(this, graphics, context, false, y) + 2;
        int color = context.getTextColor();
        // Switching on a null String throws NullPointerException, so null is mapped to the empty
        // string first and falls to the default branch.
        for (Component line : facts(topic == null ? "" : topic)) {
            cursorY = text(graphics, context, Component.m_237113_("• ").m_7220_(line), x, cursorY, PAGE_WIDTH, color) + 1;
        }
    }

    /**
     * Builds the lines in display order for one topic; when automation or signing is turned off,
     * that branch gives only its single "off" line.
     */
    static List<Component> facts(String topic) {
        List<Component> out = new ArrayList<>();
        switch (topic) {
            case "forge" -> {
                // Capacity is configured in material units and shown in ingots by dividing by
                // MaterialUnits.INGOT.
                out.add(fact("forge.capacity", ServerConfig.get(ServerConfig.FORGE_CAPACITY_UNITS) / MaterialUnits.INGOT));
                out.add(fact("forge.lava", ServerConfig.get(ServerConfig.MAX_LAVA_BUCKETS)));
                out.add(fact(ServerConfig.get(ServerConfig.ACCEPT_ANY_FURNACE_FUEL) ? "forge.any_fuel" : "forge.tag_fuel"));
                // Locale.ROOT keeps a dot as the decimal separator whatever the client locale, so
                // 4.5 always reads "4.5".
                out.add(fact("forge.reach", String.format(Locale.ROOT, "%.1f",
                        ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE))));
            }
            case "work" -> {
                // Seconds become whole minutes, rounded half up: 90 seconds gives 1.5 and is shown
                // as 2.
                out.add(fact("work.priority", Math.round(ServerConfig.get(ServerConfig.WORK_JOB_PRIORITY_SECONDS) / 60f)));
                out.add(fact("work.idle", ServerConfig.get(ServerConfig.WORK_LEASE_IDLE_SECONDS)));
                out.add(fact(ServerConfig.get(ServerConfig.WORK_OVERHEAT_BURNS) ? "work.burns_on" : "work.burns_off"));
            }
            case "trough" -> {
                out.add(fact("trough.quenches", ServerConfig.get(ServerConfig.TROUGH_QUENCHES_PER_BUCKET)));
                out.add(fact("trough.capacity", ServerConfig.get(ServerConfig.TROUGH_CAPACITY_BUCKETS)));
                // The multiplier is shown as a percentage: 0.75 becomes 75.
                out.add(fact("trough.time",
                        Math.round(ServerConfig.get(ServerConfig.TROUGH_QUENCH_TIME_MULTIPLIER) * 100)));
            }
            case "casting" -> {
                out.add(fact(ServerConfig.get(ServerConfig.CASTING_ENABLED) ? "casting.on" : "casting.off"));
                out.add(fact(ServerConfig.get(ServerConfig.CASTING_ALLOW_NUGGETS) ? "casting.nuggets_on"
                        : "casting.nuggets_off"));
            }
            case "automation" -> {
                if (!ServerConfig.get(ServerConfig.ENABLE_AUTOMATION)) {
                    out.add(fact("automation.off"));
                    // Inside an arrow case this break leaves the switch, so the face and water
                    // lines are skipped when automation is off.
                    break;
                }
                // Face lists are read through list so a value is available even before the spec is
                // loaded.
                out.add(fact("automation.metal", String.join(", ", list(ServerConfig.FORGE_METAL_FACES))));
                out.add(fact("automation.fuel", String.join(", ", list(ServerConfig.FORGE_FUEL_FACES))));
                out.add(fact(ServerConfig.get(ServerConfig.TROUGH_FLUID_INPUT) ? "automation.water_on"
                        : "automation.water_off"));
            }
            case "tools" -> {
                // One line per tier: durability and the blow recovery time in seconds.
                for (SmithingTier tier : SmithingTier.values()) {
                    // Each tier maps to its own recovery setting, counted in ticks.
                    int recovery = switch (tier) {
                        case STONE -> ServerConfig.get(ServerConfig.STONE_BLOW_RECOVERY_TICKS);
                        case IRON -> ServerConfig.get(ServerConfig.IRON_BLOW_RECOVERY_TICKS);
                        case DIAMOND -> ServerConfig.get(ServerConfig.DIAMOND_BLOW_RECOVERY_TICKS);
                        case NETHERITE -> ServerConfig.get(ServerConfig.NETHERITE_BLOW_RECOVERY_TICKS);
                    };
                    // Arguments are the tier's translated name, its durability and its recovery in
                    // seconds with two decimals at 20 ticks per second, so 15 ticks reads "0.75".
                    out.add(fact("tools.tier", Component.m_237115_("tier.immersive_smithing." + tier.m_7912_()),
                        tier.durability(), String.format(Locale.ROOT, "%.2f", recovery / 20d)));
                }
            }
            case "signing" -> {
                if (!ServerConfig.get(ServerConfig.ENABLE_SIGNING)) {
                    out.add(fact("signing.off"));
                    // Same early exit as automation: only the "off" line is shown.
                    break;
                }
                // One line carries all three limits, in this order: title length, inscription line
                // count, inscription line length.
                out.add(fact("signing.limits", ServerConfig.get(ServerConfig.MAX_TITLE_LENGTH),
                    ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINES),
                    ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINE_LENGTH)));
                out.add(fact(ServerConfig.get(ServerConfig.ALLOW_RESIGNING) ? "signing.resign_on"
                        : "signing.resign_off"));
            }
            case "integrations" -> {
                out.add(fact("integrations.spartan", onOff(ServerConfig.get(ServerConfig.SPARTAN_WEAPONRY_INTEGRATION))));
                out.add(fact("integrations.epic_fight", onOff(ServerConfig.get(ServerConfig.EPIC_FIGHT_INTEGRATION))));
                out.add(fact("integrations.epic_knights", onOff(ServerConfig.get(ServerConfig.EPIC_KNIGHTS_INTEGRATION))));
                out.add(fact("integrations.simply_swords", onOff(ServerConfig.get(ServerConfig.SIMPLY_SWORDS_INTEGRATION))));
                out.add(fact("integrations.terrafirmacraft",
                        onOff(ServerConfig.get(ServerConfig.TERRAFIRMACRAFT_INTEGRATION))));
            }
            default -> out.add(Component.m_237115_("book.immersive_smithing.card.unavailable"));
        }
        return out;
    }

    /**
     * Reuses the game's own options.on and options.off keys for integration states.
     */
    private static Component onOff(boolean on) {
        return Component.m_237115_(on ? "options.on" : "options.off");
    }

    /**
     * Prefixes the short key with the book's fact namespace and passes args as translation
     * arguments, filling the entry's placeholders in order.
     */
    private static Component fact(String key, Object... args) {
        return Component.m_237110_("book.immersive_smithing.fact." + key, args);
    }

    /**
     * Falls back to the declared default while the spec is not loaded, so the list can still be
     * built at that point.
     */
    private static List<? extends String> list(ForgeConfigSpec.ConfigValue<List<? extends String>> value) {
        return ServerConfig.SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    @Override
    protected String describe() {
        // The topic doubles as the card's description.
        return topic;
    }
}
