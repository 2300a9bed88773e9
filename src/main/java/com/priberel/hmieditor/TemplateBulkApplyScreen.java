/*
 * Shows a list of every registered item that can be narrowed by a grid of category buttons and a
 * text search, where the user ticks items and applies the chosen template to all of them at once.
 * Items are loaded once into allItems, and rebuildFilteredItems narrows them into filteredItems. A
 * fixed set of eight checkbox and row button pairs is then relabelled by refreshRows from
 * scrollOffset, instead of one widget being made per item. Selections are kept in selectedItemIds
 * by item id, so they survive searching, category changes and scrolling. Applying first snapshots
 * every config value the template may change, then applies the template item by item through the
 * editor screen and saves once; if the save fails, the snapshot is written back to both the config
 * and RegistryUtil.
 */
package com.priberel.hmieditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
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
import net.minecraft.class_2246;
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
import net.minecraft.class_2561;
import net.minecraft.class_2577;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5544;
import net.minecraft.class_7707;
import net.minecraft.class_7923;

public class TemplateBulkApplyScreen extends class_437 {
    /**
     * Number of list rows on screen; it fixes how many checkbox and row buttons exist, the page
     * size for scrolling, and the scrollbar's track and thumb sizes.
     */
    private static final int VISIBLE_ROWS = 8;

    /**
     * Substrings of the item path (the id after the colon) that put a block item into the BLOCKS
     * category. They are only read after BLOCK_CATEGORY_EXCLUDES has rejected nothing, so a
     * keyword hit never overrides an exclusion.
     */
    private static final String[] BLOCK_CATEGORY_KEYWORDS = new String[] {
        "log", "wood", "planks", "stone", "cobblestone", "mossy_cobblestone", "smooth_stone", "stone_brick",
        "granite", "diorite", "andesite", "deepslate", "tuff", "brick", "packed_mud", "mud", "mud_brick",
        "sand", "sandstone", "red_sand", "red_sandstone", "sea_lantern", "prismarine", "netherrack", "nether_brick",
        "basalt", "blackstone", "end_stone", "end_brick", "purpur", "pillar", "coal_block", "iron_block",
        "gold_block", "diamond_block", "emerald_block", "lapis_block", "redstone_block", "netherite_block",
        "quartz_block", "quartz_brick", "copper", "bulb", "wool", "terracotta", "concrete", "concrete_powder",
        "glazed_terracotta", "glass", "pane", "dirt", "grass_block", "podzol", "mycelium", "farmland",
        "ice", "snow_block", "moss", "calcite", "magma_block", "obsidian", "crying_obsidian", "nylium",
        "soul_sand", "soul_soil", "bone_block", "ore", "raw_", "amethyst", "leaves", "wart_block",
        "mushroom_block", "cactus", "chorus", "coral", "kelp", "sponge", "pumpkin", "melon",
        "hay_block", "slime_block", "honey_block", "sculk", "bedrock", "beehive", "bee_nest", "catalyst",
        "glowstone", "shroomlight", "crafting_table", "cartography_table", "fletching_table", "smithing_table",
        "smithing", "grindstone", "loom", "furnace", "smoker", "blast_furnace", "composter", "note_block",
        "jukebox", "suspicious_", "target", "piston", "dispenser", "dropper", "crafter", "barrel",
        "observer", "tnt", "redstone_lamp", "respawn_anchor", "tripwire_hook", "command_block", "lodestone"
    };

    /**
     * Paths that count as blocks only on a full match; they are checked after the exclusions and
     * before the keyword substrings.
     */
    private static final String[] BLOCK_CATEGORY_EXACT = new String[] {
        "stone", "granite", "polished_granite", "diorite", "polished_diorite",
        "andesite", "polished_andesite", "calcite", "tuff", "sand", "red_sand",
        "netherrack", "bedrock"
    };

    /**
     * Path substrings that keep a block item out of BLOCKS even when a keyword also matches:
     * "oak_slab" hits "_slab" and is rejected, although it is a block item. Shulker boxes are
     * accepted before this list is read.
     */
    private static final String[] BLOCK_CATEGORY_EXCLUDES = new String[] {
        "_bed", "_banner", "banner_pattern", "_door", "trapdoor", "fence", "fence_gate", "_slab", "_stairs", "_button",
        "pressure_plate", "sign", "hanging_sign", "spawn_egg", "music_disc", "potion", "book", "bundle",
        "_boat", "_raft", "carpet",
        "small_amethyst_bud", "medium_amethyst_bud", "large_amethyst_bud", "_wall", "coral_fan",
        "chain", "copper_golem", "iron_bars", "copper_lantern",
        "pane", "stonecutter", "pointed_dripstone", "brain_coral", "tripwire_hook", "kelp", "copper_torch",
        "mace_head", "fire_coral", "bubble_coral", "redstone_torch", "redstone_wire", "horn_coral",
        "seeds", "sculk_sensor", "sculk_vein", "sculk_shrieker", "spore_blossom", "grindstone",
        "tube_coral", "cactus_flower", "amethyst_cluster", "copper_bars", "mace_head", "redstone"
    };

    /**
     * Filter tabs for the list. Declaration order is the order of the buttons in the two-column
     * grid and in categoryButtons, and ALL comes first as the default. Categories can overlap:
     * each test mixes a block or item type check with substring checks on the lowercase path, so
     * one item can match several tabs.
     */
    private enum ItemCategory {
        ALL("category.hmieditor.bulk_apply.all") {
            @Override
            boolean matches(ItemEntry entry) {
                return true;
            }
        },
        BLOCKS("category.hmieditor.bulk_apply.blocks") {
            @Override
            boolean matches(ItemEntry entry) {
                return matchesBlocksCategory(entry);
            }
        },
        BEDS("category.hmieditor.bulk_apply.beds") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1748 || entry.block instanceof class_2244 || entry.pathEndsWith("_bed");
            }
        },
        CANDLES("category.hmieditor.bulk_apply.candles") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_5544 || entry.pathContains("candle");
            }
        },
        FENCES("category.hmieditor.bulk_apply.fences") {
            @Override
            boolean matches(ItemEntry entry) {
                // The name test rejects fence gates, whose ids also contain "fence":
                // "oak_fence_gate" is left to GATES, while "oak_fence" stays here.
                return (entry.block instanceof class_2354 && !(entry.block instanceof class_2349)) || (entry.pathContains("fence") && !entry.pathContains("fence_gate"));
            }
        },
        SLABS("category.hmieditor.bulk_apply.slabs") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2482 || entry.pathContains("slab");
            }
        },
        BUTTONS("category.hmieditor.bulk_apply.buttons") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2269 || entry.pathContains("button");
            }
        },
        TRAPDOORS("category.hmieditor.bulk_apply.trapdoors") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2533 || entry.pathContains("trapdoor");
            }
        },
        DOORS("category.hmieditor.bulk_apply.doors") {
            @Override
            boolean matches(ItemEntry entry) {
                // Trapdoor ids are kept out by name, so doors and trapdoors are listed in separate
                // tabs.
                return entry.block instanceof class_2323 || (entry.pathEndsWith("_door") && !entry.pathContains("trapdoor"));
            }
        },
        PRESSURE_PLATES("category.hmieditor.bulk_apply.pressure_plates") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2440 || entry.pathContains("pressure_plate");
            }
        },
        BANNERS("category.hmieditor.bulk_apply.banners") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1746 || entry.block instanceof class_2185 || entry.pathEndsWith("_banner");
            }
        },
        GATES("category.hmieditor.bulk_apply.gates") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2349 || entry.pathContains("fence_gate");
            }
        },
        STAIRS("category.hmieditor.bulk_apply.stairs") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2510 || entry.pathContains("stairs");
            }
        },
        CARPETS("category.hmieditor.bulk_apply.carpets") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.block instanceof class_2577 || entry.pathContains("carpet");
            }
        },
        GLASS_PANES("category.hmieditor.bulk_apply.glass_panes") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.pathEndsWith("_pane") || entry.pathEquals("glass_pane");
            }
        },
        SHELVES("category.hmieditor.bulk_apply.shelves") {
            @Override
            boolean matches(ItemEntry entry) {
                // Bookshelf ids also contain "shelf", so they are excluded here.
                return entry.pathContains("shelf") && !entry.pathContains("bookshelf");
            }
        },
        SIGNS("category.hmieditor.bulk_apply.signs") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1822
                    || entry.item instanceof class_7707
                    || entry.block instanceof class_2478
                    || entry.pathContains("sign");
            }
        },
        SPAWN_EGGS("category.hmieditor.bulk_apply.spawn_eggs") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1826 || entry.pathContains("spawn_egg");
            }
        },
        POTIONS("category.hmieditor.bulk_apply.potions") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1812 || entry.pathEquals("potion") || entry.pathEquals("splash_potion") || entry.pathEquals("lingering_potion");
            }
        },
        DISCS("category.hmieditor.bulk_apply.discs") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.pathContains("music_disc") || entry.pathContains("disc");
            }
        },
        BUNDLES("category.hmieditor.bulk_apply.bundles") {
            @Override
            boolean matches(ItemEntry entry) {
                // These are plain substring tests, so any path containing "bag" or "sack" lands
                // here as well as bundles.
                return entry.pathContains("bundle") || entry.pathContains("bag") || entry.pathContains("sack");
            }
        },
        BOATS("category.hmieditor.bulk_apply.boats") {
            @Override
            boolean matches(ItemEntry entry) {
                return entry.item instanceof class_1749
                    || entry.pathContains("_boat")
                    || entry.pathContains("_raft")
                    || entry.pathContains("chest_boat")
                    || entry.pathContains("chest_raft");
            }
        };

        /**
         * Language key shown on this category's button.
         */
        private final String translationKey;

        ItemCategory(String translationKey) {
            this.translationKey = translationKey;
        }

        abstract boolean matches(ItemEntry entry);
    }

    /**
     * Screen that method_25419 switches back to, whether the user pressed Back or an apply
     * succeeded.
     */
    private final TemplatesScreen parentScreen;
    private final HMIEditorScreen editorScreen;
    /**
     * Shared config holding templates, offset entries and per-item heaviness; the snapshot and
     * rollback code reads and writes its maps directly.
     */
    private final HMIEditorConfig config;
    private final class_310 clientRef;
    private final String templateName;
    /**
     * Every registered item with a non-empty stack, except air, built once by loadItems and sorted
     * by display name; it is never filtered in place.
     */
    private final List<ItemEntry> allItems = new ArrayList<>();
    /**
     * Current view of allItems for selectedCategory and searchQuery. It is replaced by a new list
     * on every rebuild, and all row indices are offsets into it.
     */
    private List<ItemEntry> filteredItems = new ArrayList<>();
    private final List<class_4185> categoryButtons = new ArrayList<>();
    private final List<class_4185> checkButtons = new ArrayList<>();
    private final List<class_4185> rowButtons = new ArrayList<>();
    /**
     * Chosen item ids. They are kept across search, category and scroll changes, so the selected
     * count can include items the current filter hides.
     */
    private final Set<String> selectedItemIds = new HashSet<>();

    private class_342 searchField;
    private class_4185 applyButton;
    private class_4185 selectAllButton;
    private String searchQuery = "";
    private ItemCategory selectedCategory = ItemCategory.ALL;
    /**
     * Index in filteredItems of the item shown in the top row; every path that sets it keeps it
     * between 0 and maxScrollOffset().
     */
    private int scrollOffset = 0;
    /**
     * Layout coordinates computed in method_25426 and reused by rendering and the scrollbar hit
     * tests, so they follow the current window width.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int categoryX;
    private int categoryY;
    private int categoryWidth;
    private int listX;
    private int listY;
    private int listWidth;
    /**
     * Set by a press inside the scrollbar area and cleared by any mouse release; while it is set,
     * mouse drags move the list.
     */
    private boolean draggingScrollbar = false;

    public TemplateBulkApplyScreen(TemplatesScreen parentScreen, HMIEditorScreen editorScreen, HMIEditorConfig config, String templateName) {
        super(class_2561.method_43471("screen.hmieditor.templates.bulk_apply.title"));
        this.parentScreen = parentScreen;
        this.editorScreen = editorScreen;
        this.config = config;
        this.templateName = templateName;
        // Client instance captured once and used only to switch back to the parent screen.
        this.clientRef = class_310.method_1551();
    }

    /**
     * Builds the whole layout each time the screen is initialised. The widgets are created fresh
     * every time, so the button lists are cleared before they are refilled; this keeps their
     * indices matched to rows and categories.
     */
    @Override
    protected void method_25426() {
        // Items are loaded only on the first build. Later builds, such as after a window resize,
        // keep the loaded list and the current selection.
        if (this.allItems.isEmpty()) {
            this.loadItems();
        }

        this.panelWidth = 600;
        this.panelHeight = 320;
        // The panel is centred horizontally and sits 24 pixels from the top. With the fixed 600
        // width, listX lies 10 + 138 + 12 = 160 pixels right of panelX, and listWidth works out to
        // 600 - 160 - 10 = 430.
        this.panelX = (this.field_22789 - this.panelWidth) / 2;
        this.panelY = 24;
        this.categoryX = this.panelX + 10;
        this.categoryY = this.panelY + 26;
        this.categoryWidth = 138;
        this.listX = this.categoryX + this.categoryWidth + 12;
        this.listY = this.panelY + 26;
        this.listWidth = this.panelWidth - (this.listX - this.panelX) - 10;

        int widgetHeight = 16;
        int rowHeight = 20;

        this.searchField = new class_342(this.field_22793, this.listX, this.listY, this.listWidth, widgetHeight, class_2561.method_43471("field.hmieditor.templates.bulk_apply.search"));
        this.searchField.method_1880(80);
        // The saved query is restored before the listener is attached, so restoring it does not
        // run the listener. That listener calls updateButtons, which needs selectAllButton, and
        // that button is only built further down.
        this.searchField.method_1852(this.searchQuery);
        // Every edit rebuilds the filter from scratch and jumps back to the top of the list.
        this.searchField.method_1863(value -> {
            this.searchQuery = value == null ? "" : value;
            this.rebuildFilteredItems(true);
            this.refreshRows();
            this.updateButtons();
        });
        this.method_37063(this.searchField);

        this.buildCategoryButtons(widgetHeight);

        // Called without resetting the scroll, so a rebuild keeps the previous position, clamped
        // to the new list length.
        this.rebuildFilteredItems(false);

        // Rows start 28 pixels under listY: one 20-pixel row for the search field plus an 8-pixel
        // gap. With listWidth 430, each row button is 430 - 20 - 4 - 10 = 396 wide, which leaves
        // room for the scrollbar.
        int rowsY = this.listY + rowHeight + 8;
        int checkboxWidth = 20;
        int scrollbarReserved = 10;
        int rowWidth = this.listWidth - checkboxWidth - 4 - scrollbarReserved;
        this.checkButtons.clear();
        this.rowButtons.clear();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int rowY = rowsY + i * rowHeight;
            final int rowIndex = i;
            // The checkbox and the wider row button share one handler, so clicking either one
            // toggles the item at that row position.
            class_4185 check = class_4185.method_46430(class_2561.method_43470(""), b -> this.toggleRowSelection(rowIndex))
                .method_46433(this.listX, rowY)
                .method_46437(checkboxWidth, widgetHeight)
                .method_46431();
            this.method_37063(check);
            this.checkButtons.add(check);

            class_4185 row = class_4185.method_46430(class_2561.method_43470(""), b -> this.toggleRowSelection(rowIndex))
                .method_46433(this.listX + checkboxWidth + 4, rowY)
                .method_46437(rowWidth, widgetHeight)
                .method_46431();
            this.method_37063(row);
            this.rowButtons.add(row);
        }

        // The action buttons sit 6 pixels under the last row. Select All is 96 wide and Apply
        // takes the remaining 430 - 96 - 6 = 328 pixels; Back spans the full width one line lower.
        int actionY = rowsY + VISIBLE_ROWS * rowHeight + 6;
        int selectAllWidth = 96;
        int applyWidth = this.listWidth - selectAllWidth - 6;
        this.selectAllButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_bulk_apply_select_all"), b -> this.selectAllFiltered())
            .method_46433(this.listX, actionY)
            .method_46437(selectAllWidth, widgetHeight)
            .method_46431());
        this.applyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_bulk_apply_apply"), b -> this.applyToSelectedItems())
            .method_46433(this.listX + selectAllWidth + 6, actionY)
            .method_46437(applyWidth, widgetHeight)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_back"), b -> this.method_25419())
            .method_46433(this.listX, actionY + 22)
            .method_46437(this.listWidth, widgetHeight)
            .method_46431());

        // These three calls must run after all widgets exist, because they index categoryButtons
        // and the row lists and change selectAllButton and applyButton.
        this.refreshCategoryButtons();
        this.refreshRows();
        this.updateButtons();
    }

    /**
     * Lays the category buttons out in a two-column grid below the heading, with one 18-pixel row
     * per pair. Button width is (138 - 4) / 2 = 67, so index 5 lands in column 1, row 2, at
     * categoryX + 71 and categoryY + 18 + 36.
     */
    private void buildCategoryButtons(int widgetHeight) {
        this.categoryButtons.clear();
        int cols = 2;
        int gap = 4;
        int buttonWidth = (this.categoryWidth - gap) / cols;
        for (int i = 0; i < ItemCategory.values().length; i++) {
            ItemCategory category = ItemCategory.values()[i];
            int col = i % cols;
            int row = i / cols;
            int x = this.categoryX + col * (buttonWidth + gap);
            int y = this.categoryY + 18 + row * 18;
            class_4185 button = class_4185.method_46430(class_2561.method_43471(category.translationKey), b -> this.selectCategory(category))
                .method_46433(x, y)
                .method_46437(buttonWidth, widgetHeight)
                .method_46431();
            this.method_37063(button);
            this.categoryButtons.add(button);
        }
    }

    /**
     * Choosing the category that is already active does nothing, so its scroll position is not
     * reset. Any other choice rebuilds the filter from the top and refreshes every widget that
     * depends on it.
     */
    private void selectCategory(ItemCategory category) {
        if (this.selectedCategory == category) {
            return;
        }
        this.selectedCategory = category;
        this.rebuildFilteredItems(true);
        this.refreshCategoryButtons();
        this.refreshRows();
        this.updateButtons();
    }

    /**
     * The selected category's button is disabled to mark it as current, and all the others are
     * enabled. The index pairing works only because categoryButtons is built in
     * ItemCategory.values() order.
     */
    private void refreshCategoryButtons() {
        ItemCategory[] categories = ItemCategory.values();
        for (int i = 0; i < categories.length; i++) {
            class_4185 button = this.categoryButtons.get(i);
            button.field_22763 = categories[i] != this.selectedCategory;
        }
    }

    /**
     * Collects every item from the item registry into allItems. It skips items whose default stack
     * is empty and the air entry, matched by id, and it records the block of each block item so
     * that categories can test block types.
     */
    private void loadItems() {
        this.allItems.clear();
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = new class_1799(item);
            if (stack.method_7960()) {
                continue;
            }
            String itemId = class_7923.field_41178.method_10221(item).toString();
            if ("minecraft:air".equals(itemId)) {
                continue;
            }
            class_2248 block = item instanceof class_1747 blockItem ? blockItem.method_7711() : null;
            this.allItems.add(new ItemEntry(itemId, stack, stack.method_7964().getString(), item, block));
        }
        // Sorts by shown name without regard to case; when two names compare equal, the full id
        // decides, so items that share a name keep a fixed order.
        this.allItems.sort((a, b) -> {
            int byName = a.displayName.compareToIgnoreCase(b.displayName);
            return byName != 0 ? byName : a.itemId.compareToIgnoreCase(b.itemId);
        });
    }

    /**
     * Rebuilds filteredItems from allItems, keeping entries that pass the category test and, if
     * the query is not blank, whose lowercase display name or full id contains it. For example,
     * the query " Oak " becomes "oak" and matches "minecraft:oak_log" by id. Because the full id
     * is searched, a namespace such as "minecraft" matches every item in that namespace.
     */
    private void rebuildFilteredItems(boolean resetScroll) {
        String query = this.searchQuery == null ? "" : this.searchQuery.trim().toLowerCase(Locale.ROOT);
        this.filteredItems = new ArrayList<>();
        for (ItemEntry entry : this.allItems) {
            if (!this.selectedCategory.matches(entry)) {
                continue;
            }
            if (!query.isEmpty() && !entry.displayNameLower.contains(query) && !entry.itemIdLower.contains(query)) {
                continue;
            }
            this.filteredItems.add(entry);
        }
        if (resetScroll) {
            this.scrollOffset = 0;
        }
        // Clamping after the optional reset keeps the top row inside the new list: if the list
        // shrank to 30 items, an old offset of 40 becomes 30 - 8 = 22.
        this.scrollOffset = Math.max(0, Math.min(this.maxScrollOffset(), this.scrollOffset));
    }

    /**
     * Decides BLOCKS membership in a fixed order: an entry with no block is rejected, then a
     * shulker box is accepted, then any exclusion substring rejects, and finally an exact path or
     * a keyword substring accepts. For example, "oak_log" passes on the keyword "log", while
     * "oak_slab" stops at the "_slab" exclusion before any keyword is tried.
     */
    private static boolean matchesBlocksCategory(ItemEntry entry) {
        if (entry.block == null) {
            return false;
        }
        if (entry.block instanceof class_2480 || entry.pathContains("shulker_box")) {
            return true;
        }
        for (String excluded : BLOCK_CATEGORY_EXCLUDES) {
            if (entry.pathContains(excluded)) {
                return false;
            }
        }
        for (String exact : BLOCK_CATEGORY_EXACT) {
            if (entry.pathEquals(exact)) {
                return true;
            }
        }
        for (String keyword : BLOCK_CATEGORY_KEYWORDS) {
            if (entry.pathContains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flips one item's selection: Set.add returns false when the id is already present, and the id
     * is then removed. Clicks on rows past the end of filteredItems are ignored, although
     * refreshRows also hides those buttons.
     */
    private void toggleRowSelection(int rowIndex) {
        ItemEntry entry = this.getEntryAtRow(rowIndex);
        if (entry == null) {
            return;
        }
        if (!this.selectedItemIds.add(entry.itemId)) {
            this.selectedItemIds.remove(entry.itemId);
        }
        this.refreshRows();
        this.updateButtons();
    }

    /**
     * Maps a visible row to its entry through scrollOffset and returns null for rows past the end
     * of filteredItems; with 5 items and offset 0, rows 5 to 7 return null.
     */
    private ItemEntry getEntryAtRow(int rowIndex) {
        int index = this.scrollOffset + rowIndex;
        if (index < 0 || index >= this.filteredItems.size()) {
            return null;
        }
        return this.filteredItems.get(index);
    }

    /**
     * Matches the eight row widgets to the current window into filteredItems. Rows without an
     * entry are hidden and disabled so they cannot be clicked; filled rows show a coloured "X" on
     * the checkbox when selected, and the display name on the row button. It must run after every
     * change to scrollOffset, filteredItems or selectedItemIds.
     */
    private void refreshRows() {
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            ItemEntry entry = this.getEntryAtRow(i);
            class_4185 check = this.checkButtons.get(i);
            class_4185 row = this.rowButtons.get(i);
            if (entry == null) {
                check.field_22764 = false;
                check.field_22763 = false;
                row.field_22764 = false;
                row.field_22763 = false;
            } else {
                check.field_22764 = true;
                check.field_22763 = true;
                row.field_22764 = true;
                row.field_22763 = true;
                check.method_25355(selectedItemIds.contains(entry.itemId)
                    ? class_2561.method_43470("X").method_27692(class_124.field_1060)
                    : class_2561.method_43470(""));
                row.method_25355(class_2561.method_43470(entry.displayName));
            }
        }
    }

    /**
     * Select All is disabled when the filter is empty and is relabelled Clear All when every
     * filtered item is already chosen. Apply is enabled only when at least one item is selected
     * and the template name is still in config.templates.
     */
    private void updateButtons() {
        this.selectAllButton.field_22763 = !this.filteredItems.isEmpty();
        this.selectAllButton.method_25355(class_2561.method_43471(this.allFilteredSelected() ? "button.hmieditor.templates_bulk_apply_clear_all" : "button.hmieditor.templates_bulk_apply_select_all"));
        this.applyButton.field_22763 = !this.selectedItemIds.isEmpty() && config.templates.containsKey(templateName);
    }

    /**
     * Toggles the filtered view as a group: if every filtered item is selected, they are all
     * deselected; otherwise all of them are added. Selections outside the current filter are left
     * alone, so with 3 of 5 visible items picked, one press picks the other 2.
     */
    private void selectAllFiltered() {
        if (this.filteredItems.isEmpty()) {
            return;
        }
        boolean allSelected = this.allFilteredSelected();
        for (ItemEntry entry : this.filteredItems) {
            if (allSelected) {
                this.selectedItemIds.remove(entry.itemId);
            } else {
                this.selectedItemIds.add(entry.itemId);
            }
        }
        this.refreshRows();
        this.updateButtons();
    }

    /**
     * Returns false for an empty filter, so an empty view never shows the Clear All label.
     */
    private boolean allFilteredSelected() {
        if (this.filteredItems.isEmpty()) {
            return false;
        }
        for (ItemEntry entry : this.filteredItems) {
            if (!this.selectedItemIds.contains(entry.itemId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the template to each selected id in turn through the editor screen, snapshotting the
     * config values that id can touch just before applying to it, then saves the config once. On
     * success the editor reloads, the count is reported and this screen closes. If an IOException
     * escapes the loop or the save, the snapshots are restored and the error is shown, while this
     * screen stays open with its selection kept.
     */
    private void applyToSelectedItems() {
        // Uses the same conditions updateButtons uses to enable Apply, checked again here before
        // any state is captured.
        if (this.selectedItemIds.isEmpty() || !config.templates.containsKey(this.templateName)) {
            return;
        }
        // Snapshot state: previousEntries and previousItemHeaviness hold values to put back, while
        // missingEntryKeys and missingItemHeaviness list keys that did not exist and must be
        // removed on rollback.
        final Map<String, ItemOffsets> previousEntries = new HashMap<>();
        final Set<String> missingEntryKeys = new HashSet<>();
        final Map<String, Double> previousItemHeaviness = new HashMap<>();
        final Set<String> missingItemHeaviness = new HashSet<>();
        try {
            for (String itemId : this.selectedItemIds) {
                // The snapshot is taken before this id's apply, so it holds the value from before
                // this screen changed it, unless an earlier id already recorded the same key.
                this.snapshotTemplateTargets(itemId, previousEntries, missingEntryKeys, previousItemHeaviness, missingItemHeaviness);
                editorScreen.applyTemplateToItemId(templateName, itemId);
            }
            config.save();
            editorScreen.reloadFromConfig();
            editorScreen.notifyMessage(class_2561.method_43469("message.hmieditor.templates_bulk_apply_done", this.selectedItemIds.size()));
            this.method_25419();
        } catch (IOException e) {
            this.rollbackTemplateTargets(previousEntries, missingEntryKeys, previousItemHeaviness, missingItemHeaviness);
            editorScreen.notifyMessage(class_2561.method_43469("message.hmieditor.template_save_failed", e.getMessage()));
        }
    }

    // Records the prior state of every config entry the template may touch, so a failed save can be rolled back.
    private void snapshotTemplateTargets(String itemId,
                                         Map<String, ItemOffsets> previousEntries,
                                         Set<String> missingEntryKeys,
                                         Map<String, Double> previousItemHeaviness,
                                         Set<String> missingItemHeaviness) {
        // The key for the item's own offsets follows the hand the editor is applying templates to;
        // the off hand gives, for example, "hmi_item_offsets:OFF:minecraft:stick". The hand-item
        // keys for both hands are recorded every time.
        String handKey = editorScreen.getCurrentHandForTemplateApplication() == class_1268.field_5810 ? "OFF" : "MAIN";
        snapshotEntry("hmi_item_offsets:" + handKey + ":" + itemId, previousEntries, missingEntryKeys);
        snapshotEntry("hmi_hand_item_offsets:MAIN:" + itemId, previousEntries, missingEntryKeys);
        snapshotEntry("hmi_hand_item_offsets:OFF:" + itemId, previousEntries, missingEntryKeys);

        // With mirroring on and the main hand in use, the off-hand counterparts are recorded too,
        // including the shared "hmi_hand_offsets:OFF" key that is not tied to any one item. The
        // repeated hand-item key is skipped by snapshotEntry.
        if (editorScreen.isMirrorRightToLeftEnabled() && editorScreen.getCurrentHandForTemplateApplication() == class_1268.field_5808) {
            snapshotEntry("hmi_item_offsets:OFF:" + itemId, previousEntries, missingEntryKeys);
            snapshotEntry("hmi_hand_offsets:OFF", previousEntries, missingEntryKeys);
            snapshotEntry("hmi_hand_item_offsets:OFF:" + itemId, previousEntries, missingEntryKeys);
        }

        // Per-item heaviness is recorded the same way: the old value if one exists, otherwise the
        // id is marked for removal on rollback.
        if (config.itemHeavinessOnlyByItem.containsKey(itemId)) {
            previousItemHeaviness.put(itemId, config.itemHeavinessOnlyByItem.get(itemId));
        } else {
            missingItemHeaviness.add(itemId);
        }
    }

    /**
     * Records each key at most once for the whole bulk apply, so the first snapshot wins. This
     * matters for keys shared between items, such as "hmi_hand_offsets:OFF", because a later
     * snapshot would already see the earlier item's changes. A key ends up in exactly one of the
     * two collections.
     */
    private void snapshotEntry(String key, Map<String, ItemOffsets> previousEntries, Set<String> missingEntryKeys) {
        if (previousEntries.containsKey(key) || missingEntryKeys.contains(key)) {
            return;
        }
        ItemOffsets existing = config.entries.get(key);
        if (existing != null) {
            previousEntries.put(key, existing.copy());
        } else {
            missingEntryKeys.add(key);
        }
    }

    /**
     * Restores every snapshotted key both in the config maps and through RegistryUtil: recorded
     * values are put back and keys that did not exist before are removed. It then reloads the
     * editor so its view matches the restored config. Heaviness values are written under the key
     * from HMIEditorClient.getItemOnlyHeavinessKey, not under the bare item id.
     */
    private void rollbackTemplateTargets(Map<String, ItemOffsets> previousEntries,
                                         Set<String> missingEntryKeys,
                                         Map<String, Double> previousItemHeaviness,
                                         Set<String> missingItemHeaviness) {
        for (Map.Entry<String, ItemOffsets> entry : previousEntries.entrySet()) {
            ItemOffsets restored = entry.getValue().copy();
            config.entries.put(entry.getKey(), restored);
            RegistryUtil.writeOffsets(entry.getKey(), restored);
        }
        for (String key : missingEntryKeys) {
            config.entries.remove(key);
            RegistryUtil.removeOffsets(key);
        }
        for (Map.Entry<String, Double> entry : previousItemHeaviness.entrySet()) {
            config.itemHeavinessOnlyByItem.put(entry.getKey(), entry.getValue());
            RegistryUtil.writeDouble(HMIEditorClient.getItemOnlyHeavinessKey(entry.getKey()), entry.getValue());
        }
        for (String itemId : missingItemHeaviness) {
            config.itemHeavinessOnlyByItem.remove(itemId);
            RegistryUtil.removeOffsets(HMIEditorClient.getItemOnlyHeavinessKey(itemId));
        }
        editorScreen.reloadFromConfig();
    }

    /**
     * Largest top-row index that still fills the view, or 0 when everything fits; 40 items give
     * 32, and 5 items give 0.
     */
    private int maxScrollOffset() {
        return Math.max(0, this.filteredItems.size() - VISIBLE_ROWS);
    }

    /**
     * Draws the full-screen backdrop and the panel itself, then the title and labels, then the
     * widgets through super. Item icons and names are drawn last so they sit on top of the row
     * buttons. The scrollbar appears only when filteredItems has more than VISIBLE_ROWS entries.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x55000000);
        UiLayout.drawPanel(context, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.templates.selected", this.templateName), this.listX, this.panelY + 12, 0xD5DCF0);
        context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.templates_bulk_apply_selected_count", this.selectedItemIds.size()), this.listX, this.panelY + this.panelHeight - 12, 0x9099AE);
        context.method_27535(this.field_22793, class_2561.method_43471("label.hmieditor.bulk_apply_categories"), this.categoryX, this.panelY + 12, 0xD5DCF0);
        context.method_27535(this.field_22793, this.visibleRangeText(), this.panelX + this.panelWidth - 104, this.panelY + this.panelHeight - 12, 0x9099AE);

        super.method_25394(context, mouseX, mouseY, delta);

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            ItemEntry entry = this.getEntryAtRow(i);
            if (entry == null) {
                continue;
            }
            // Uses the same 20-pixel pitch as the row buttons, which start 28 pixels below listY.
            // The icon at listX + 28 lies just inside the row button, which begins at listX + 24.
            int rowY = this.listY + 28 + i * 20;
            context.method_51427(entry.stack, this.listX + 28, rowY);
            context.method_27535(this.field_22793, class_2561.method_43470(entry.displayName), this.listX + 50, rowY + 4, 0xFFFFFF);
        }

        if (this.filteredItems.size() > VISIBLE_ROWS) {
            int trackX = this.scrollbarX();
            int trackY = this.scrollbarY();
            int trackHeight = this.scrollbarTrackHeight();
            context.method_25294(trackX, trackY, trackX + 2, trackY + trackHeight, 0x66444444);
            int thumbHeight = this.scrollbarThumbHeight();
            int thumbOffset = this.scrollbarThumbOffset();
            context.method_25294(trackX, trackY + thumbOffset, trackX + 2, trackY + thumbOffset + thumbHeight, 0xFFBEB38A);
        }
    }

    /**
     * Shows the one-based range of visible items and the filtered total: offset 16 with 40 items
     * gives "17-24 / 40", 5 items give "1-5 / 5", and an empty filter shows "0 / 0".
     */
    private class_2561 visibleRangeText() {
        if (this.filteredItems.isEmpty()) {
            return class_2561.method_43470("0 / 0");
        }
        int start = this.scrollOffset + 1;
        int end = Math.min(this.scrollOffset + VISIBLE_ROWS, this.filteredItems.size());
        return class_2561.method_43470(start + "-" + end + " / " + this.filteredItems.size());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawn in method_25394, under the panel
    }

    @Override
    public void method_25393() {
        super.method_25393();
        class_304.method_1424();
    }

    /**
     * Scrolls one row per wheel event whatever the amount, with a positive verticalAmount moving
     * toward the top. If the list fits, the amount is zero or the offset is already at an end, the
     * event goes to the default handler instead.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.filteredItems.size() <= VISIBLE_ROWS || verticalAmount == 0.0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        int nextOffset = this.scrollOffset - (verticalAmount > 0.0 ? 1 : -1);
        nextOffset = Math.max(0, Math.min(this.maxScrollOffset(), nextOffset));
        if (nextOffset == this.scrollOffset) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        this.scrollOffset = nextOffset;
        this.refreshRows();
        return true;
    }

    /**
     * A press inside the scrollbar's hit area starts a drag and moves the list to that point at
     * once. Other presses, and every press when the list fits, reach the widgets as usual.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.filteredItems.size() > VISIBLE_ROWS && this.isInsideScrollbar(mouseX, mouseY)) {
            this.draggingScrollbar = true;
            this.setScrollOffsetFromMouse(mouseY);
            this.refreshRows();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * While a scrollbar drag is active, each move works out the offset again from the pointer's
     * absolute y position rather than from the drag delta.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.draggingScrollbar) {
            this.setScrollOffsetFromMouse(mouseY);
            this.refreshRows();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared on every release, whatever the button, so a drag ends with the release that
        // follows it.
        this.draggingScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    private int scrollbarX() {
        return this.listX + this.listWidth + 2;
    }

    private int scrollbarY() {
        return this.listY + 24;
    }

    /**
     * Eight 20-pixel rows minus 4 gives a 156-pixel track.
     */
    private int scrollbarTrackHeight() {
        return VISIBLE_ROWS * 20 - 4;
    }

    /**
     * Thumb length is proportional to the visible share of the list, with a minimum of 12 pixels;
     * 40 items give 156 * 8 / 40 = 31.2, truncated to 31.
     */
    private int scrollbarThumbHeight() {
        return Math.max(12, (int)((double)this.scrollbarTrackHeight() * VISIBLE_ROWS / this.filteredItems.size()));
    }

    /**
     * Maps scrollOffset linearly onto the free track below the thumb. With 40 items the free track
     * is 156 - 31 = 125, so offset 16 gives 16 * 125 / 32 = 62.5, rounded to 63.
     */
    private int scrollbarThumbOffset() {
        int maxThumbOffset = Math.max(0, this.scrollbarTrackHeight() - this.scrollbarThumbHeight());
        return this.maxScrollOffset() == 0 ? 0 : (int)Math.round((double)this.scrollOffset * maxThumbOffset / this.maxScrollOffset());
    }

    /**
     * The hit area is 8 pixels wide, starting 2 pixels left of the drawn 2-pixel track, and it
     * covers the track's full height.
     */
    private boolean isInsideScrollbar(double mouseX, double mouseY) {
        int x = this.scrollbarX() - 2;
        int y = this.scrollbarY();
        int width = 8;
        int height = this.scrollbarTrackHeight();
        return mouseX >= x && mouseX <= x + width
            && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Inverse of scrollbarThumbOffset: the pointer is taken as the thumb's centre, clamped to the
     * free track and scaled to an offset. With 40 items, a pointer 80 pixels below the track top
     * gives 80 - 15.5 = 64.5, and 64.5 / 125 * 32 rounds to 17. maxThumbOffset is at least 1, so
     * the division never divides by zero.
     */
    private void setScrollOffsetFromMouse(double mouseY) {
        int maxScroll = this.maxScrollOffset();
        if (maxScroll <= 0) {
            this.scrollOffset = 0;
            return;
        }
        int trackY = this.scrollbarY();
        int thumbHeight = this.scrollbarThumbHeight();
        int maxThumbOffset = Math.max(1, this.scrollbarTrackHeight() - thumbHeight);
        double centeredY = mouseY - trackY - thumbHeight / 2.0;
        double clamped = Math.max(0.0, Math.min(maxThumbOffset, centeredY));
        this.scrollOffset = (int)Math.round(clamped / maxThumbOffset * maxScroll);
    }

    @Override
    public boolean method_25421() {
        return true;
    }

    /**
     * Closing returns to the templates screen instead of leaving the menus; both the Back button
     * and a successful apply go through here.
     */
    @Override
    public void method_25419() {
        this.clientRef.method_1507(this.parentScreen);
    }

    /**
     * Per-item data cached for filtering and drawing. The lowercase forms are computed once, so
     * each filter pass does no case conversion, and itemPathLower drops the namespace, so
     * "minecraft:oak_fence" is tested as "oak_fence".
     */
    private static final class ItemEntry {
        private final String itemId;
        private final String itemIdLower;
        private final String itemPathLower;
        private final String displayName;
        private final String displayNameLower;
        private final class_1799 stack;
        private final class_1792 item;
        private final class_2248 block;

        private ItemEntry(String itemId, class_1799 stack, String displayName, class_1792 item, class_2248 block) {
            this.itemId = itemId;
            this.itemIdLower = itemId.toLowerCase(Locale.ROOT);
            this.itemPathLower = this.itemIdLower.contains(":") ? this.itemIdLower.substring(this.itemIdLower.indexOf(':') + 1) : this.itemIdLower;
            this.displayName = displayName;
            this.displayNameLower = displayName.toLowerCase(Locale.ROOT);
            this.stack = stack;
            this.item = item;
            // The air block is stored as null, so category tests treat such items like items with
            // no block.
            this.block = block == class_2246.field_10124 ? null : block;
        }

        private boolean pathContains(String token) {
            return this.itemPathLower.contains(token);
        }

        private boolean pathEndsWith(String suffix) {
            return this.itemPathLower.endsWith(suffix);
        }

        private boolean pathEquals(String value) {
            return this.itemPathLower.equals(value);
        }
    }
}
