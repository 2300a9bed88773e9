/*
 * Sets up a few items, loads the mod from its fabric.mod.json, joins a world, then turns each line
 * of standard input into a command followed by one client tick. Minecraft's Main instead parses
 * launcher options, among them the game directory, and starts the windowed client. Here the game
 * directory is just the first argument, or run when none is given.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1746;
import net.minecraft.class_1747;
import net.minecraft.class_1748;
import net.minecraft.class_1749;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_1822;
import net.minecraft.class_1826;
import net.minecraft.class_2185;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2440;
import net.minecraft.class_2478;
import net.minecraft.class_2480;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5544;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7707;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game: a text-mode Minecraft 1.21 client with Fabric Loader, not Minecraft itself.
 * It registers a few dozen vanilla items, loads the mod through its fabric.mod.json (lang file, mixins
 * config, client entrypoints), joins a world (one client tick) and reads one command a line from standard
 * input. After each command it runs one client tick and prints the open screen. The commands are in README.md.
 */
public final class Main {
    private final class_310 client = class_310.method_1551();
    private final class_746 player = new class_746();

    public static void main(String[] args) throws IOException {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.print(game.show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            System.out.print(game.run(line));
            if (line.trim().equals("quit")) return;
        }
        game.run("quit");
    }

    public Main(Path gameDir) throws IOException {
        FabricLoader.getInstance().setGameDir(gameDir);
        registerItems();
        System.out.println(loadMod());
        System.out.println(join());
    }

    private void registerItems() {
        item("minecraft:diamond_sword", "Diamond Sword", new class_1792());
        item("minecraft:bow", "Bow", new class_1792());
        item("minecraft:apple", "Apple", new class_1792());
        item("minecraft:stone", "Stone", new class_1747(new class_2248()));
        item("minecraft:oak_log", "Oak Log", new class_1747(new class_2248()));
        item("minecraft:oak_planks", "Oak Planks", new class_1747(new class_2248()));
        item("minecraft:glass_pane", "Glass Pane", new class_1747(new class_2248()));
        item("minecraft:oak_shelf", "Oak Shelf", new class_1747(new class_2248()));
        item("minecraft:oak_fence", "Oak Fence", new class_1747(new class_2354()));
        item("minecraft:oak_fence_gate", "Oak Fence Gate", new class_1747(new class_2349()));
        item("minecraft:red_bed", "Red Bed", new class_1748(new class_2244()));
        item("minecraft:candle", "Candle", new class_1747(new class_5544()));
        item("minecraft:oak_slab", "Oak Slab", new class_1747(new class_2482()));
        item("minecraft:stone_button", "Stone Button", new class_1747(new class_2269()));
        item("minecraft:oak_trapdoor", "Oak Trapdoor", new class_1747(new class_2533()));
        item("minecraft:oak_door", "Oak Door", new class_1747(new class_2323()));
        item("minecraft:stone_pressure_plate", "Stone Pressure Plate", new class_1747(new class_2440()));
        item("minecraft:white_banner", "White Banner", new class_1746(new class_2185()));
        item("minecraft:oak_stairs", "Oak Stairs", new class_1747(new class_2510()));
        item("minecraft:white_carpet", "White Carpet", new class_1747(new class_2577()));
        item("minecraft:oak_sign", "Oak Sign", new class_1822(new class_2478()));
        item("minecraft:oak_hanging_sign", "Oak Hanging Sign", new class_7707(new class_2478()));
        item("minecraft:zombie_spawn_egg", "Zombie Spawn Egg", new class_1826());
        item("minecraft:potion", "Potion", new class_1812());
        item("minecraft:music_disc_cat", "Music Disc", new class_1792());
        item("minecraft:bundle", "Bundle", new class_1792());
        item("minecraft:oak_boat", "Oak Boat", new class_1749());
        item("minecraft:shulker_box", "Shulker Box", new class_1747(new class_2480()));
    }

    private static void item(String id, String name, class_1792 item) {
        class_7923.field_41178.register(id, item);
        class_5250.LANGUAGE.put("item." + id.replace(':', '.'), name);
    }

    /** Reads fabric.mod.json as Fabric Loader does: the lang file, the mixins configs, then the client entrypoints. */
    private String loadMod() throws IOException {
        JsonObject mod = readJson("fabric.mod.json");
        String id = mod.get("id").getAsString();
        // Fills the language table from the en_us file alone, whereas Minecraft loads language
        // files through its resource reloading, with the player's chosen language over en_us.
        for (Map.Entry<String, JsonElement> e : readJson("assets/" + id + "/lang/en_us.json").entrySet()) {
            class_5250.LANGUAGE.put(e.getKey(), e.getValue().getAsString());
        }
        StringBuilder loaded = new StringBuilder("Loaded " + id + " " + mod.get("version").getAsString());
        try {
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config = readJson(configName.getAsString());
                for (JsonElement mixin : config.getAsJsonArray("client")) {
                    // Only loads each mixin class by name, so nothing is mixed into any target
                    // class here, unlike Fabric Loader, whose Mixin setup applies them to the
                    // game's classes as those load.
                    Class.forName(config.get("package").getAsString() + "." + mixin.getAsString());
                    loaded.append(", mixin ").append(mixin.getAsString());
                }
            }
            // Runs only the client entrypoints, where Fabric Loader also runs any main entrypoints
            // before them.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Class<?> type = Class.forName(entrypoint.getAsString());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                loaded.append(", client entrypoint ").append(type.getSimpleName());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load mod " + id, e);
        }
        return loaded.toString();
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Missing " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs one command, then one client tick, and returns what the game prints. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        String said = "";
        try {
            said = switch (words[0]) {
                case "hold" -> hold(arg);
                case "key" -> key(arg);
                case "press", "release" -> modifier(words[0].equals("press"), arg);
                case "click" -> click(arg, -1);
                case "slide" -> click(arg.substring(0, arg.lastIndexOf(' ')), Double.parseDouble(arg.substring(arg.lastIndexOf(' ') + 1)));
                case "type" -> type(arg);
                case "scroll" -> scroll(Double.parseDouble(arg));
                case "wait" -> waitSeconds(Double.parseDouble(arg));
                case "leave", "quit" -> leave();
                case "join" -> join();
                case "registry" -> registry();
                default -> "Commands: hold main|off ITEM_ID, key NAME, press|release shift|control, click W, slide W FRACTION, type TEXT, scroll AMOUNT, wait SECONDS, leave, join, registry, quit";
            };
        } catch (RuntimeException e) {
            said = "Cannot do that: " + e.getMessage();
        }
        tick();
        return (said.isEmpty() ? "" : said + "\n") + show();
    }

    private String hold(String arg) {
        String[] parts = arg.split("\\s+");
        if (client.field_1724 == null) return "Not in a world";
        class_1792 item = class_7923.field_41178.get(parts[1]);
        if (item == null && !parts[1].equals("minecraft:air")) return "No item " + parts[1];
        player.setStackInHand(parts[0].equals("off") ? class_1268.field_5810 : class_1268.field_5808,
                item == null ? class_1799.field_8037 : new class_1799(item));
        return "";
    }

    private String key(String name) {
        int code = switch (name.toLowerCase()) {
            case "escape" -> 256;
            case "backspace" -> 259;
            default -> name.length() == 1 && Character.isLetter(name.charAt(0)) ? Character.toUpperCase(name.charAt(0)) : -1;
        };
        if (code < 0) return "Keys: a letter, escape, backspace";
        if (client.field_1755 != null) {
            client.field_1755.keyPressed(code);
        } else {
            class_304.onKeyPressed(code);
        }
        return "";
    }

    /** Holds Shift or Control down until it is released. */
    private String modifier(boolean down, String name) {
        int code = switch (name.toLowerCase()) {
            case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            default -> -1;
        };
        if (code < 0) return "Keys to hold: shift, control";
        if (down) {
            class_3675.HELD.add(code);
        } else {
            class_3675.HELD.remove(code);
        }
        return "";
    }

    /** Presses and releases the left button on widget W: at its centre, or at that fraction of a slider's width. */
    private String click(String name, double fraction) {
        class_437 screen = client.field_1755;
        if (screen == null) return "No screen is open";
        class_339 widget = findWidget(screen.children(), name);
        if (widget == null) return "No widget " + name;
        if (fraction >= 0 && !(widget instanceof class_357)) return "Not a slider: " + name;
        double x = widget.getX() + (fraction >= 0 ? fraction : 0.5) * widget.getWidth();
        double y = widget.getY() + widget.getHeight() / 2.0;
        screen.method_25402(x, y, 0);
        if (client.field_1755 != null) {
            client.field_1755.method_25406(x, y, 0);
        }
        return "";
    }

    private static class_339 findWidget(List<class_339> widgets, String name) {
        if (name.matches("\\d+")) {
            int index = Integer.parseInt(name) - 1;
            return index < widgets.size() ? widgets.get(index) : null;
        }
        for (class_339 widget : widgets) {
            if (widget.field_22764 && plain(widget.shownText()).equalsIgnoreCase(name)) return widget;
        }
        for (class_339 widget : widgets) {
            if (widget.field_22764 && plain(widget.shownText()).toLowerCase().contains(name.toLowerCase())) return widget;
        }
        return null;
    }

    private String type(String text) {
        if (client.field_1755 == null) return "No screen is open";
        for (char c : text.toCharArray()) {
            client.field_1755.charTyped(c);
        }
        return "";
    }

    private String scroll(double amount) {
        if (client.field_1755 == null) return "No screen is open";
        client.field_1755.method_25401(class_310.SCREEN_WIDTH / 2.0, class_310.SCREEN_HEIGHT / 2.0, 0, amount);
        return "";
    }

    /** Lets the time pass as the game does, twenty ticks a second. */
    private String waitSeconds(double seconds) {
        try {
            for (long i = Math.round(seconds * 20); i > 0; i--) {
                Thread.sleep(50);
                tick();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "";
    }

    private String join() {
        if (client.field_1687 != null) return "Already in a world";
        client.field_1724 = player;
        client.field_1687 = new class_638();
        // Passes null for the network handler and packet sender, where Fabric API hands listeners
        // those of the live connection.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
        tick();
        return "Joined a world";
    }

    private String leave() {
        if (client.field_1687 == null) return "Not in a world";
        // The handler is null here too, unlike in Fabric API.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
        client.method_1507(null);
        client.field_1724 = null;
        client.field_1687 = null;
        return "Left the world";
    }

    private String registry() {
        StringBuilder out = new StringBuilder();
        new TreeMap<>(client.field_1773.field_4012.registry).forEach((k, v) -> out.append(k).append(" = ").append(v).append('\n'));
        return out.toString().stripTrailing();
    }

    private void tick() {
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The open screen: its title, the texts it draws, each visible widget with its number; then the messages sent. */
    public String show() {
        StringBuilder out = new StringBuilder();
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.append("(no screen open)\n");
        } else {
            out.append("=== ").append(screen.getTitle().getString()).append(" ===\n");
            class_332 context = new class_332();
            screen.method_25394(context, -1, -1, 0f);
            for (String text : context.texts) {
                out.append("  ").append(plain(text)).append('\n');
            }
            List<class_339> widgets = screen.children();
            for (int i = 0; i < widgets.size(); i++) {
                class_339 widget = widgets.get(i);
                if (!widget.field_22764) continue;
                out.append(String.format("  %2d. %s%s%n", i + 1, plain(widget.shownText()), widget.field_22763 ? "" : "  [inactive]"));
            }
        }
        for (String message : player.messages) {
            out.append(plain(message)).append('\n');
        }
        player.messages.clear();
        return out.toString();
    }

    /** Drops the formatting codes (section sign and one character) that text mode cannot show. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
