// Stand-in host for Patchouli (not part of Patchouli's API): builds a custom component from a
// template component's JSON the way a book page does — the JSON's fields set the class's fields by
// name, then build(x, y, page), then onVariablesAvailable — and renders it into a recording context.
package vazkii.patchouli.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class PatchouliHost {
    private static final Gson GSON = new Gson();

    private PatchouliHost() {
    }

    public static ICustomComponent build(JsonObject component, Map<String, ?> variables, int pageNum) {
        String className = component.get("class").getAsString();
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No custom component class " + className, e);
        }
        if (!ICustomComponent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(className + " is not an ICustomComponent");
        }
        ICustomComponent built = (ICustomComponent) GSON.fromJson(component, type);
        int x = component.has("x") ? component.get("x").getAsInt() : 0;
        int y = component.has("y") ? component.get("y").getAsInt() : 0;
        built.build(x, y, pageNum);
        built.onVariablesAvailable(lookup(variables));
        return built;
    }

    /**
     * Resolves "#name#" (or "#name") to the template variable {@code name}; an unknown name gives an
     * empty variable and any other value comes back unchanged.
     */
    public static UnaryOperator<IVariable> lookup(Map<String, ?> variables) {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        variables.forEach((k, v) -> values.put(k, v instanceof JsonElement e ? e : GSON.toJsonTree(v)));
        return variable -> {
            JsonElement raw = variable.unwrap();
            if (!raw.isJsonPrimitive() || !raw.getAsJsonPrimitive().isString()) {
                return variable;
            }
            String s = raw.getAsString();
            if (!s.startsWith("#") || s.length() < 2) {
                return variable;
            }
            String name = s.endsWith("#") && s.length() > 2 ? s.substring(1, s.length() - 1) : s.substring(1);
            JsonElement found = values.get(name);
            return found == null ? IVariable.empty() : IVariable.wrap(found);
        };
    }

    /** Shows the page (onDisplayed) and returns the context its widgets went to. */
    public static Context display(ICustomComponent component) {
        Context context = new Context();
        component.onDisplayed(context);
        return context;
    }

    /** What a page drew through the context and which widgets it added. */
    public static final class Context implements IComponentRenderContext {
        public record Widget(AbstractWidget widget, int page) {}

        public record DrawnStack(int x, int y, ItemStack stack) {}

        public record DrawnIngredient(int x, int y, Ingredient ingredient) {}

        public final List<Widget> widgets = new ArrayList<>();
        public final List<DrawnStack> stacks = new ArrayList<>();
        public final List<DrawnIngredient> ingredients = new ArrayList<>();
        public int ticksInBook;
        public int textColor = 0xFF000000;
        public int headerColor = 0xFF333333;

        /**
         * This always returns one fixed Style, whereas Patchouli gives the style of the open
         * book's font.
         */
        @Override
        public Style getFont() {
            return Style.f_131099_;
        }

        @Override
        public int getTextColor() {
            return textColor;
        }

        @Override
        public int getHeaderColor() {
            return headerColor;
        }

        /**
         * This stays at whatever the caller set and never advances, unlike Patchouli, where it
         * counts the ticks since the book was opened.
         */
        @Override
        public int getTicksInBook() {
            return ticksInBook;
        }

        /**
         * Both render methods only record their arguments and draw nothing, whereas Patchouli
         * draws the stack or ingredient on the page.
         */
        @Override
        public void renderItemStack(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, ItemStack stack) {
            stacks.add(new DrawnStack(x, y, stack));
        }

        @Override
        public void renderIngredient(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, Ingredient ingredient) {
            ingredients.add(new DrawnIngredient(x, y, ingredient));
        }

        /**
         * This only records the widget and its page, whereas Patchouli adds the widget to the book
         * screen.
         */
        @Override
        public void addWidget(AbstractWidget widget, int pageNum) {
            widgets.add(new Widget(widget, pageNum));
        }
    }
}
