/*
 * Registers the operator-only /immersivesmithing command tree with Brigadier and implements each
 * subcommand as a static handler that reads mod state and replies in chat. The handlers read the
 * current smithing data snapshot, the server config source, quality data on the held stack,
 * session and lease registries, and the report writers. They share no state of their own. Most
 * replies go through send, which turns the message gray and does not pass logging on, while
 * failures use the source's error channel. Each handler's int return is the Brigadier result
 * count, zero for "nothing found" or failure.
 */
package com.selradex.immersivesmithing.command;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.config.ServerConfigSource;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.minigame.SmithingSession;
import com.selradex.immersivesmithing.quality.QualityCalculator;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.CompatibilityReport;
import com.selradex.immersivesmithing.recipe.RecipeDecisions;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.recipe.WeaponCatalog;
import com.selradex.immersivesmithing.work.ProcessReport;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.ReloadCommand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * {@code /immersivesmithing}:
 * <ul>
 *   <li>{@code material <item>} - the item's registered {@link MaterialFamily} and
 *       metal-unit value, or its recycling value.</li>
 *   <li>{@code recipe <item>} - the recipes producing the item: pattern, unit
 *       cost, and any compatibility decisions involving the output.</li>
 *   <li>{@code quality} - the stamped quality + multipliers of the held item.</li>
 *   <li>{@code session} - active forge/anvil sessions and known work-leases.</li>
 *   <li>{@code reload} - reloads the server config, then the data packs.</li>
 *   <li>{@code config} - which config source is active (world vs shared).</li>
 *   <li>{@code report} - writes the compatibility report to the server's {@code logs} directory.</li>
 *   <li>{@code process} - writes the process report to the server's {@code logs} directory.</li>
 *   <li>{@code catalog <modid>} - writes one mod's weapon catalog to the server's {@code logs} directory.</li>
 * </ul>
 */
public final class SmithingCommands {

    private SmithingCommands() {}

    /**
     * Builds one literal root whose requires predicate guards every child, because Brigadier
     * checks a node's requirement before it offers or runs anything beneath it. The material and
     * recipe branches resolve the item argument through the build context and pass only the Item,
     * so any stack data typed in the argument is dropped. The catalog suggestions list every
     * loaded mod id, but the word argument accepts any text, so unknown ids still reach the
     * catalog handler.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext buildContext) {
        dispatcher.register(
                Commands.m_82127_("immersivesmithing")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(SmithingCommands::reload))
                        .then(Commands.m_82127_("config")
                                .executes(SmithingCommands::config))
                        .then(Commands.m_82127_("material")
                                .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                                        .executes(c -> material(c, ItemArgument.m_120963_(c, "item").m_120979_()))))
                        .then(Commands.m_82127_("recipe")
                                .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                                        .executes(c -> recipe(c, ItemArgument.m_120963_(c, "item").m_120979_()))))
                        .then(Commands.m_82127_("quality")
                                .executes(SmithingCommands::quality))
                        .then(Commands.m_82127_("report")
                                .executes(SmithingCommands::report))
                        .then(Commands.m_82127_("process")
                                .executes(SmithingCommands::process))
                        .then(Commands.m_82127_("catalog")
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, sb) -> SharedSuggestionProvider.m_82981_(
                                                ModList.get().getMods().stream()
                                                        .map(IModInfo::getModId), sb))
                                        .executes(SmithingCommands::catalog)))
                        .then(Commands.m_82127_("session")
                                .executes(SmithingCommands::sessions)));
    }

    /** Reloads the server config; on success also reloads the data packs. */
    private static int reload(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        // The config reload runs first, and a failure returns early, so the data packs are never
        // reloaded on top of a config that failed to load.
        var result = ServerConfigSource.reload();
        if (!result.ok()) {
            source.m_81352_(Component.m_237110_(
                    "command.immersive_smithing.reload.config_failed", result.error()));
            return 0;
        }
        // Unlike send, this success message is sent with logging enabled.
        source.m_288197_(() -> Component.m_237115_("command.immersive_smithing.reload"), true);
        // Reload the currently selected data packs as well.
        ReloadCommand.m_138235_(source.m_81377_().m_129891_().m_10523_(), source);
        return 1;
    }

    private static int config(CommandContext<CommandSourceStack> c) {
        // The status is read once, so every line below describes the same snapshot.
        var status = ServerConfigSource.status();
        // String.valueOf lets a missing active path print as text instead of failing the format.
        send(c, Component.m_237110_("command.immersive_smithing.config.source",
                status.mode().name(), String.valueOf(status.activePath())));
        send(c, Component.m_237110_(status.sharedFileExists()
                        ? "command.immersive_smithing.config.shared_present"
                        : "command.immersive_smithing.config.shared_absent",
                status.sharedPath().toString()));
        if (status.lastError() != null) {
            c.getSource().m_81352_(Component.m_237110_(
                    "command.immersive_smithing.config.error", status.lastError()));
        }
        // A restart hint appears only when the active mode disagrees with whether the shared file
        // exists now: WORLD mode with a shared file present, or SHARED mode with it gone. When
        // mode and file agree, nothing more is printed.
        if (status.mode() == ServerConfigSource.Mode.WORLD && status.sharedFileExists()) {
            send(c, Component.m_237115_("command.immersive_smithing.config.restart_for_shared"));
        } else if (status.mode() == ServerConfigSource.Mode.SHARED && !status.sharedFileExists()) {
            send(c, Component.m_237115_("command.immersive_smithing.config.restart_for_world"));
        }
        return 1;
    }

    /** The registered material source of an item, or else its recycling value. */
    private static int material(CommandContext<CommandSourceStack> c, Item item) {
        // A registered entry takes precedence. The ambiguity check and the recycling fallback are
        // reached only when lookup finds nothing.
        SmithingData data = SmithingData.current();
        MaterialRegistry.Entry entry = data.materials().lookup(item);
        ItemStack probe = new ItemStack(item);
        if (entry != null) {
            // If the entry names a family that the registry cannot resolve, the reply still goes
            // out, with "?" as the display name beside the raw family id.
            Component familyName = data.materials().family(entry.family())
                    .map(f -> f.displayName())
                    .orElse(Component.m_237113_("?"));
            send(c, Component.m_237110_("command.immersive_smithing.material.source",
                    probe.m_41786_(), familyName, entry.family().toString(),
                    entry.units(), entry.rule()));
            return 1;
        }
        // An ambiguous item is reported and returns 0 without trying recycling, so it never gets a
        // recycling value here.
        if (data.materials().isAmbiguous(item)) {
            send(c, Component.m_237110_(
                    "command.immersive_smithing.material.ambiguous", probe.m_41786_()));
            return 0;
        }
        Optional<RecyclingValue> recycling = MaterialResolver.recyclingValue(probe);
        if (recycling.isPresent()) {
            // Both the converted amount from recycledUnits and the raw recycling units are passed,
            // so the message can show each.
            send(c, Component.m_237110_(
                    "command.immersive_smithing.material.recyclable",
                    probe.m_41786_(), recycling.get().family().toString(),
                    MaterialResolver.recycledUnits(recycling.get().units()),
                    recycling.get().units(), recycling.get().rule()));
            return 1;
        }
        send(c, Component.m_237110_(
                "command.immersive_smithing.material.none", probe.m_41786_()));
        return 0;
    }

    /** The recipes producing an item plus every recorded decision that touches the output. */
    private static int recipe(CommandContext<CommandSourceStack> c, Item item) {
        SmithingData data = SmithingData.current();
        ItemStack probe = new ItemStack(item);

        // An empty result does not end the command. After the "none" line, suppressed recipes and
        // decisions for the item are still listed.
        List<SmithingRecipe> recipes = data.recipesProducing(item);
        if (recipes.isEmpty()) {
            send(c, Component.m_237110_(
                    "command.immersive_smithing.recipe.none", probe.m_41786_()));
        }
        for (SmithingRecipe r : recipes) {
            send(c, Component.m_237110_(r.isAuto()
                            ? "command.immersive_smithing.recipe.auto"
                            : "command.immersive_smithing.recipe.explicit",
                    r.m_6423_().toString(), r.family().toString(),
                    r.metalUnits(), r.forgePattern().toString(), r.anvilPattern().toString()));
            // A recipe counts as an upgrade if at least one auxiliary ingredient consumes
            // equipment. Otherwise it is labelled as a new item.
            boolean upgrade = r.auxiliary().stream().anyMatch(AuxiliaryIngredient::consumesEquipment);
            send(c, Component.m_237110_(
                    "command.immersive_smithing.recipe.operation",
                    Component.m_237115_(upgrade
                            ? "command.immersive_smithing.recipe.upgrade"
                            : "command.immersive_smithing.recipe.new"),
                    r.recoverableUnits()));
            for (AuxiliaryIngredient aux : r.auxiliary()) {
                // Each auxiliary ingredient's matching stacks are joined into one component. The
                // separator is added only once something has already been appended, so options A,
                // B and C read "A / B / C" with no leading slash.
                MutableComponent alternatives = Component.m_237119_();
                for (ItemStack option : aux.ingredient().m_43908_()) {
                    if (!alternatives.m_7360_().isEmpty()) alternatives.m_130946_(" / ");
                    alternatives.m_7220_(option.m_41786_());
                }
                send(c, Component.m_237110_(
                        "command.immersive_smithing.recipe.auxiliary", aux.count(), alternatives));
            }
            // The source recipe line is printed only for recipes that record one.
            if (r.sourceRecipe() != null) {
                send(c, Component.m_237110_("command.immersive_smithing.recipe.source",
                        r.sourceRecipe().toString()));
            }
        }
        // Suppressed recipes whose output is this item.
        for (Map.Entry<ResourceLocation, Item> suppressed : data.suppressedRecipes().entrySet()) {
            // Reference equality is enough for Item, since each item is a single registered
            // instance.
            if (suppressed.getValue() == item) {
                send(c, Component.m_237110_("command.immersive_smithing.recipe.suppressed",
                        suppressed.getKey().toString()));
            }
        }
        List<RecipeDecisions.Decision> decisions = data.decisionsFor(item);
        if (!decisions.isEmpty()) {
            send(c, Component.m_237110_(
                    "command.immersive_smithing.recipe.decisions", probe.m_41786_()));
            for (RecipeDecisions.Decision d : decisions) {
                send(c, Component.m_237110_("command.immersive_smithing.recipe.decision",
                        data.report().decisions().describe(d)));
            }
        } else if (recipes.isEmpty()) {
            send(c, Component.m_237110_(
                    "command.immersive_smithing.recipe.no_decisions", probe.m_41786_()));
        }
        // Returns the recipe count, so an item with only suppressed recipes or decisions still
        // yields 0.
        return recipes.size();
    }

    private static int quality(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Fetching the player throws CommandSyntaxException when the source is not a player, for
        // example the console, and Brigadier reports that as a command error.
        var player = c.getSource().m_81375_();
        // Only the main-hand stack is inspected. An empty hand simply has no quality data and
        // takes the "none" branch.
        ItemStack held = player.m_21205_();
        Optional<QualityData> data = QualityData.get(held);
        if (data.isEmpty()) {
            send(c, Component.m_237110_(
                    "command.immersive_smithing.quality.none", held.m_41786_()));
            return 0;
        }
        QualityData q = data.get();
        // The multipliers are formatted to three decimals, so a multiplier of 1.25 shows as
        // "1.250".
        send(c, Component.m_237110_("command.immersive_smithing.quality.info",
                held.m_41786_(), q.quality().displayName(), q.forgeScore(), q.anvilScore(),
                q.faulty(), String.format("%.3f", QualityCalculator.durabilityMultiplier(q)),
                String.format("%.3f", QualityCalculator.efficacyMultiplier(q))));
        return 1;
    }

    private static int report(CommandContext<CommandSourceStack> c) {
        CompatibilityReport report = SmithingData.current().report();
        // The reports go to a logs folder resolved under the server's base directory, not the
        // world folder.
        Path dir = c.getSource().m_81377_().m_6237_().toPath().resolve("logs");
        try {
            // The file is written first, and the lines are copied to the server log only after
            // that succeeds. An IOException skips the copy and sends only the error.
            Path written = report.write(dir);
            // Also mirror the report lines to the server log.
            report.lines().forEach(ImmersiveSmithing.LOGGER::info);
            send(c, Component.m_237110_("command.immersive_smithing.report",
                    report.summary(), written.toString()));
            return 1;
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237110_(
                    "command.immersive_smithing.report.failed", e.getMessage()));
            return 0;
        }
    }

    /** Writes the process report to the server's logs directory. */
    private static int process(CommandContext<CommandSourceStack> c) {
        Path dir = c.getSource().m_81377_().m_6237_().toPath().resolve("logs");
        try {
            // The count in the reply comes from a separate rows() call after the write, not from
            // the write itself.
            Path written = ProcessReport.write(dir);
            send(c, Component.m_237110_("command.immersive_smithing.process.written",
                    written.toString(), ProcessReport.rows().size()));
            return 1;
        } catch (IOException e) {
            // This reuses the compatibility report's failure message key for a process report
            // failure.
            c.getSource().m_81352_(Component.m_237110_(
                    "command.immersive_smithing.report.failed", e.getMessage()));
            return 0;
        }
    }

    /** Writes the weapon catalog of one mod to the server's logs directory. */
    private static int catalog(CommandContext<CommandSourceStack> c) {
        String modid = StringArgumentType.getString(c, "modid");
        Path dir = c.getSource().m_81377_().m_6237_().toPath().resolve("logs");
        try {
            // The catalog is built here only to count its "items" array for the reply. The file is
            // written by a separate write call that takes the same mod id and registry access.
            JsonObject catalog = WeaponCatalog.build(
                    modid, c.getSource().m_81377_().m_206579_());
            Path written = WeaponCatalog.write(
                    dir, modid, c.getSource().m_81377_().m_206579_());
            send(c, Component.m_237110_("command.immersive_smithing.catalog",
                    modid, catalog.getAsJsonArray("items").size(), written.toString()));
            return 1;
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237110_(
                    "command.immersive_smithing.report.failed", e.getMessage()));
            return 0;
        }
    }

    /** Active UI sessions and claimed world work. */
    private static int sessions(CommandContext<CommandSourceStack> c) {
        // Both registries are read once up front, so the empty check, the listing and the returned
        // count use the same collections.
        Collection<SmithingSession> ui = SessionManager.all();
        List<WorkLeases.Lease> work = WorkLeases.all();
        if (ui.isEmpty() && work.isEmpty()) {
            send(c, Component.m_237115_("command.immersive_smithing.session.none"));
            return 0;
        }
        for (SmithingSession s : ui) {
            // UI sessions share the lease row format, with kind fixed to "pattern_book" and "-" in
            // the focus column, so the two kinds of rows line up.
            send(c, Component.m_237110_("command.immersive_smithing.session.entry",
                    name(c, s.playerId), "pattern_book", s.pos.m_123344_(),
                    s.dimension.m_135782_().toString(), "-"));
        }
        for (var lease : work) {
            // Each lease's kind is lower-cased with Locale.ROOT, so the text does not change with
            // the server's default locale.
            send(c, Component.m_237110_("command.immersive_smithing.session.entry",
                    name(c, lease.player), lease.kind.name().toLowerCase(Locale.ROOT),
                    lease.station.m_122646_().m_123344_(),
                    lease.station.m_122640_().m_135782_().toString(),
                    lease.focused() ? "focused" : "world view"));
        }
        // Returns the total number of rows listed, UI sessions plus leases.
        return ui.size() + work.size();
    }

    private static String name(CommandContext<CommandSourceStack> c, UUID id) {
        // Only online players resolve to a name. A session or lease held by someone who has logged
        // out shows the raw UUID.
        ServerPlayer player = c.getSource().m_81377_().m_6846_().m_11259_(id);
        return player != null ? player.m_36316_().getName() : id.toString();
    }

    private static void send(CommandContext<CommandSourceStack> c, Component message) {
        // Applies gray formatting to the message before sending, and passes false so these
        // informational lines are not logged on to other operators.
        c.getSource().m_288197_(() -> message.m_6881_()
                .m_130940_(ChatFormatting.GRAY), false);
    }
}
