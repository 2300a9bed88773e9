/*
 * Lists the templates stored in the config maps under their names, with a search box, a sort cycle
 * and a details column for favoriting, renaming, deleting, applying or bulk-applying the selected
 * entry. method_25426 lays out fixed-size panels centred on the screen width, reloads names from
 * config.templates and creates eight row buttons that are reused; their labels are rewritten from
 * filteredTemplateNames starting at scrollOffset. State shared by every handler is templateNames,
 * filteredTemplateNames, selectedTemplate and scrollOffset. Each change runs
 * rebuildVisibleTemplates first, then refreshes the rows, the rename field, the enabled flags and
 * the button labels. Edits touch several parallel config maps under one key, call config.save()
 * and put the earlier entries back if it throws IOException.
 */
package com.priberel.hmieditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TemplatesScreen extends class_437 {
    /**
     * Three list orders that the sort button steps through; translationKey is the label shown
     * inside the sort button's text.
     */
    private enum SortMode {
        NAME_ASC("hmieditor.sort.name_asc"),
        NAME_DESC("hmieditor.sort.name_desc"),
        UPDATED_DESC("hmieditor.sort.updated_desc");

        private final String translationKey;

        SortMode(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Cycles NAME_ASC to NAME_DESC to UPDATED_DESC and back to NAME_ASC; the switch is
         * exhaustive, so a new constant needs its own case here.
         */
        SortMode next() {
            return switch (this) {
                case NAME_ASC -> NAME_DESC;
                case NAME_DESC -> UPDATED_DESC;
                case UPDATED_DESC -> NAME_ASC;
            };
        }
    }

    private final HMIEditorScreen parent;
    private final HMIEditorConfig config;
    private final class_310 clientRef;
    /**
     * Every key of config.templates, copied in the map's iteration order by refreshTemplateNames.
     */
    private List<String> templateNames = new ArrayList<>();
    /**
     * The subset of templateNames that matches the search, sorted with favorites first; row i of
     * the list shows the entry at scrollOffset + i.
     */
    private List<String> filteredTemplateNames = new ArrayList<>();
    /**
     * An empty string means nothing is selected; rebuildVisibleTemplates replaces a selection that
     * is not in the filtered list with its first entry.
     */
    private String selectedTemplate = "";
    private String searchQuery = "";
    private SortMode sortMode = SortMode.NAME_ASC;
    /**
     * Index of the filtered entry shown in the top row, kept between 0 and maxScrollOffset().
     */
    private int scrollOffset = 0;
    /**
     * Number of row buttons, and also the page size used by every scroll and scrollbar
     * calculation.
     */
    private static final int VISIBLE_ROWS = 8;
    private class_342 searchField;
    private class_342 renameField;
    private class_4185 applyButton;
    private class_4185 deleteButton;
    private class_4185 renameButton;
    private class_4185 sortButton;
    private class_4185 favoriteToggleButton;
    private class_4185 bulkApplyButton;
    /**
     * Row buttons are created once per layout and relabelled on scroll or filter changes instead
     * of being rebuilt.
     */
    private final List<class_4185> listButtons = new ArrayList<>();
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listY;
    private int listWidth;
    private int detailsX;
    private int detailsY;
    private int detailsWidth;
    /**
     * Set by a press inside the scrollbar track and cleared by any mouse release, so a drag keeps
     * scrolling even after the cursor leaves the track.
     */
    private boolean draggingScrollbar = false;

    public TemplatesScreen(HMIEditorScreen parent, HMIEditorConfig config) {
        super(class_2561.method_43471("screen.hmieditor.templates.title"));
        this.parent = parent;
        this.config = config;
        // Kept so the screen can switch to the parent or to the bulk-apply screen later.
        this.clientRef = class_310.method_1551();
    }

    @Override
    protected void method_25426() {
        // Must run before the rows are built, because each row reads filteredTemplateNames;
        // passing false keeps the current scrollOffset, clamped to the new list size.
        refreshTemplateNames();
        this.panelWidth = 390;
        // Centres the fixed 390-wide panel; for a screen width of 854 this gives (854 - 390) / 2 =
        // 232.
        this.panelX = (this.field_22789 - this.panelWidth) / 2;
        this.panelY = 24;
        this.panelHeight = 270;
        int rowHeight = 18;
        int widgetHeight = 16;

        this.listX = this.panelX + 8;
        this.listY = this.panelY + 22;
        this.listWidth = 190;
        this.detailsX = this.listX + this.listWidth + 10;
        this.detailsY = this.listY;
        // The details column takes what is left after both 8-px margins, the 190-px list and the
        // 10-px gap: 390 - 16 - 190 - 10 = 174.
        this.detailsWidth = this.panelWidth - 16 - this.listWidth - 10;

        this.searchField = new class_342(this.field_22793, this.listX, this.listY, this.listWidth, widgetHeight, class_2561.method_43471("field.hmieditor.templates.search"));
        this.searchField.method_1880(64);
        // The text is set before the responder is registered, so this call cannot trigger the
        // responder while the buttons it updates are still null.
        this.searchField.method_1852(this.searchQuery);
        // Every edit resets scrolling to the top; rebuilding the list comes first so the rows,
        // rename text, enabled flags and labels all read the new filter and selection.
        this.searchField.method_1863(value -> {
            this.searchQuery = value == null ? "" : value;
            rebuildVisibleTemplates(true);
            refreshListButtons();
            syncSelectionFields();
            updateActionButtons();
            updateFilterButtonsText();
        });
        this.method_37063(this.searchField);

        // Rows start one row height plus 8 px below the search field, at listY + 26.
        int listItemsY = this.listY + rowHeight + 8;
        this.listButtons.clear();
        // Rows are 180 px wide, so they end before the 2-px scrollbar drawn at listX + 186.
        int scrollbarReserved = 10;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // Only the row position is captured; the click handler adds the scrollOffset at click
            // time, so the same button selects different templates after scrolling.
            final int visibleIndex = i;
            int index = scrollOffset + visibleIndex;
            String name = index < filteredTemplateNames.size() ? filteredTemplateNames.get(index) : null;
            String decorated = name == null ? "-" : decorateTemplateName(name);
            class_4185 btn = class_4185.method_46430(class_2561.method_43470(decorated), b -> selectTemplateAtVisibleIndex(visibleIndex))
                    .method_46433(this.listX, listItemsY + i * rowHeight)
                    .method_46437(this.listWidth - scrollbarReserved, widgetHeight)
                    .method_46431();
            // Rows past the end of the list read "-" and have field_22763 false, the same rule
            // refreshListButtons applies later.
            btn.field_22763 = name != null;
            this.method_37063(btn);
            this.listButtons.add(btn);
        }

        // The favorite and sort buttons start with an empty label; updateFilterButtonsText fills
        // both in at the end of this method.
        this.favoriteToggleButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), b -> toggleFavoriteSelected())
                .method_46433(this.detailsX, this.detailsY + 48).method_46437(this.detailsWidth, widgetHeight)
                .method_46431());
        // Advancing the mode resets scrolling to the top before method_41843 is called.
        this.sortButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), b -> {
            this.sortMode = this.sortMode.next();
            rebuildVisibleTemplates(true);
            this.method_41843();
        }).method_46433(this.detailsX, this.detailsY + 70).method_46437(this.detailsWidth, widgetHeight).method_46431());

        this.renameField = new class_342(this.field_22793, this.detailsX, this.detailsY + 92, this.detailsWidth, widgetHeight, class_2561.method_43471("field.hmieditor.templates.rename"));
        this.renameField.method_1880(64);
        // renameField has just been assigned, so the null guard in syncSelectionFields passes and
        // the field starts out holding the selected name.
        syncSelectionFields();
        this.method_37063(this.renameField);

        this.applyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_apply").method_27692(class_124.field_1060), b -> applySelected())
                .method_46433(this.detailsX, this.detailsY + 114).method_46437(this.detailsWidth, widgetHeight).method_46431());

        // Splits the details width into two buttons with a 6-px gap; with a width of 174 each
        // button is (174 - 6) / 2 = 84 px.
        int halfDetails = (this.detailsWidth - 6) / 2;
        this.renameButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_rename").method_27692(class_124.field_1075), b -> renameSelected())
                .method_46433(this.detailsX, this.detailsY + 136).method_46437(halfDetails, widgetHeight).method_46431());
        this.deleteButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_delete").method_27692(class_124.field_1061), b -> deleteSelected())
                .method_46433(this.detailsX + halfDetails + 6, this.detailsY + 136).method_46437(halfDetails, widgetHeight).method_46431());
        this.bulkApplyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_bulk_apply").method_27692(class_124.field_1054), b -> openBulkApply())
                .method_46433(this.detailsX, this.detailsY + 158).method_46437(this.detailsWidth, widgetHeight).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_back"), b -> method_25419())
                .method_46433(this.detailsX, this.detailsY + 180).method_46437(this.detailsWidth, widgetHeight).method_46431());

        // Must come after all five action buttons and renameField exist, because
        // updateActionButtons dereferences them without null checks.
        updateActionButtons();
        updateFilterButtonsText();
    }

    /**
     * Favorites get a formatting-code star prefix, and the selected entry is marked with "> "
     * before that prefix. A selected favorite named Sword therefore reads "> " + prefix + "Sword".
     */
    private String decorateTemplateName(String name) {
        String prefix = isFavorite(name) ? "§e* §r" : "";
        if (name.equals(selectedTemplate)) {
            return "> " + prefix + name;
        }
        return prefix + name;
    }

    private void refreshTemplateNames() {
        // Copies the key set, so removing or renaming map entries later does not change this list
        // until it is reloaded.
        this.templateNames = new ArrayList<>(config.templates.keySet());
        ensureMetadataForTemplates();
        rebuildVisibleTemplates(false);
    }

    /**
     * Fills missing metadata with defaults: favorite false, created time 0, and an updated time
     * equal to the created time. The config is only marked dirty, and only if something was added;
     * nothing is saved here.
     */
    private void ensureMetadataForTemplates() {
        boolean changed = false;
        for (String name : templateNames) {
            if (!config.templateFavorites.containsKey(name)) {
                config.templateFavorites.put(name, false);
                changed = true;
            }
            if (!config.templateCreatedAt.containsKey(name)) {
                config.templateCreatedAt.put(name, 0L);
                changed = true;
            }
            if (!config.templateUpdatedAt.containsKey(name)) {
                config.templateUpdatedAt.put(name, config.templateCreatedAt.getOrDefault(name, 0L));
                changed = true;
            }
        }
        if (changed) {
            HMIEditorConfig.markDirty();
        }
    }

    /**
     * Filters by a case-insensitive substring match on the trimmed query, where an empty query
     * keeps every name. The method then sorts, fixes the selection and clamps scrolling.
     */
    private void rebuildVisibleTemplates(boolean resetScroll) {
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        filteredTemplateNames = new ArrayList<>();
        for (String name : templateNames) {
            if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            filteredTemplateNames.add(name);
        }

        // UPDATED_DESC puts the newest first and breaks ties by name, ignoring case; names without
        // a timestamp read as 0 and so sort last.
        Comparator<String> comparator = switch (sortMode) {
            case NAME_ASC -> String::compareToIgnoreCase;
            case NAME_DESC -> (a, b) -> b.compareToIgnoreCase(a);
            case UPDATED_DESC -> Comparator
                    .comparingLong(this::getUpdatedAt)
                    .reversed()
                    .thenComparing(String::compareToIgnoreCase);
        };

        // Favorites always come first, then the selected sort order
        filteredTemplateNames.sort((a, b) -> {
            // Comparing b with a puts true before false, so favorites lead whatever the chosen
            // order is.
            int favCmp = Boolean.compare(isFavorite(b), isFavorite(a));
            if (favCmp != 0) {
                return favCmp;
            }
            return comparator.compare(a, b);
        });

        // An empty result clears the selection; otherwise a blank or filtered-out selection falls
        // back to the first visible entry.
        if (filteredTemplateNames.isEmpty()) {
            selectedTemplate = "";
        } else if (selectedTemplate == null || selectedTemplate.isBlank() || !filteredTemplateNames.contains(selectedTemplate)) {
            selectedTemplate = filteredTemplateNames.get(0);
        }

        if (resetScroll) {
            scrollOffset = 0;
        }
        // With 12 matches the maximum offset is 12 - 8 = 4, so an offset of 7 is clamped to 4 and
        // an offset of 0 after a reset stays at 0.
        scrollOffset = Math.max(0, Math.min(maxScrollOffset(), scrollOffset));
    }

    /**
     * Rewrites the sort label from the current mode and the favorite label as on or off for the
     * selection, skipping any button that has not been created.
     */
    private void updateFilterButtonsText() {
        if (sortButton != null) {
            sortButton.method_25355(class_2561.method_43469("button.hmieditor.templates_sort", class_2561.method_43471(sortMode.translationKey)));
        }
        if (favoriteToggleButton != null) {
            boolean fav = selectedTemplate != null && !selectedTemplate.isBlank() && isFavorite(selectedTemplate);
            class_2561 state = class_2561.method_43471(fav ? "hmieditor.state.on" : "hmieditor.state.off");
            favoriteToggleButton.method_25355(class_2561.method_43469("button.hmieditor.templates_favorite", state));
        }
    }

    private void updateActionButtons() {
        // An action is only possible when the selection is non-blank and still a key of
        // config.templates, so a stale name disables all five buttons.
        boolean has = selectedTemplate != null && !selectedTemplate.isBlank() && config.templates.containsKey(selectedTemplate);
        this.applyButton.field_22763 = has;
        this.deleteButton.field_22763 = has;
        this.renameButton.field_22763 = has;
        this.favoriteToggleButton.field_22763 = has;
        this.bulkApplyButton.field_22763 = has;
        // The rename field gets the same flag through method_1888.
        this.renameField.method_1888(has);
    }

    /**
     * Copies the selected name into the rename field, writing only when the text differs. Any text
     * typed there is replaced whenever the selection changes or the search text is edited.
     */
    private void syncSelectionFields() {
        if (this.renameField == null) {
            return;
        }
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            if (!this.renameField.method_1882().isEmpty()) {
                this.renameField.method_1852("");
            }
            return;
        }
        if (!this.renameField.method_1882().equals(selectedTemplate)) {
            this.renameField.method_1852(selectedTemplate);
        }
    }

    /**
     * Relabels each row from scrollOffset + i and gives rows past the end the label "-"; it is
     * called after every scroll, filter or selection change.
     */
    private void refreshListButtons() {
        if (this.listButtons.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.listButtons.size(); i++) {
            int index = scrollOffset + i;
            String name = index < filteredTemplateNames.size() ? filteredTemplateNames.get(index) : null;
            class_4185 btn = this.listButtons.get(i);
            btn.method_25355(class_2561.method_43470(name == null ? "-" : decorateTemplateName(name)));
            btn.field_22763 = name != null;
        }
    }

    /**
     * The bounds check ignores clicks that resolve past the end of the filtered list.
     */
    private void selectTemplateAtVisibleIndex(int visibleIndex) {
        int index = scrollOffset + visibleIndex;
        if (index < 0 || index >= filteredTemplateNames.size()) {
            return;
        }
        this.selectedTemplate = filteredTemplateNames.get(index);
        // The rename field is synced before the rows are relabelled, so the "> " marker and the
        // field always name the same template.
        syncSelectionFields();
        refreshListButtons();
        updateActionButtons();
        updateFilterButtonsText();
    }

    /**
     * Templates without a favorites entry count as not favorite.
     */
    private boolean isFavorite(String templateName) {
        return config.templateFavorites.getOrDefault(templateName, false);
    }

    /**
     * A missing timestamp reads as 0, which puts that template last in UPDATED_DESC order.
     */
    private long getUpdatedAt(String templateName) {
        return config.templateUpdatedAt.getOrDefault(templateName, 0L);
    }

    /**
     * Stamps the current wall-clock time in milliseconds and marks the config dirty; the caller
     * does the saving.
     */
    private void touchTemplate(String templateName) {
        config.templateUpdatedAt.put(templateName, System.currentTimeMillis());
        HMIEditorConfig.markDirty();
    }

    /**
     * Flips the favorite flag and stamps the update time, then saves. The previous flag and
     * timestamp are read first, so a failed save can restore both and report the error through the
     * parent. method_41843 is called whether the save succeeds or fails.
     */
    private void toggleFavoriteSelected() {
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            return;
        }
        boolean previousFavorite = isFavorite(selectedTemplate);
        long previousUpdatedAt = config.templateUpdatedAt.getOrDefault(selectedTemplate, 0L);
        config.templateFavorites.put(selectedTemplate, !previousFavorite);
        touchTemplate(selectedTemplate);
        try {
            config.save();
        } catch (IOException e) {
            config.templateFavorites.put(selectedTemplate, previousFavorite);
            config.templateUpdatedAt.put(selectedTemplate, previousUpdatedAt);
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.template_save_failed", e.getMessage()));
        }
        this.method_41843();
    }

    private void applySelected() {
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            return;
        }
        // The parent applies the template, and method_25419 then switches back to the parent
        // screen.
        parent.applyTemplate(selectedTemplate);
        method_25419();
    }

    private void openBulkApply() {
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            return;
        }
        // Passes this screen, the parent, the config and the selected name to the bulk-apply
        // screen.
        clientRef.method_1507(new TemplateBulkApplyScreen(this, parent, config, selectedTemplate));
    }

    /**
     * Removes the name from all nine per-template maps and keeps each removed value. If the save
     * fails, only the maps that held an entry are refilled, since a null result from remove means
     * there was nothing under that key.
     */
    private void deleteSelected() {
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            return;
        }
        String deletedName = selectedTemplate;
        ItemOffsets removedTemplate = config.templates.remove(deletedName);
        ItemOffsets removedLegacyHand = config.templateHandPoses.remove(deletedName);
        ItemOffsets removedMainHand = config.templateHandPosesMain.remove(deletedName);
        ItemOffsets removedOffHand = config.templateHandPosesOff.remove(deletedName);
        Double removedItemHeavinessOnly = config.templateItemHeavinessOnly.remove(deletedName);
        String removedTag = config.templateTags.remove(deletedName);
        Boolean removedFavorite = config.templateFavorites.remove(deletedName);
        Long removedCreatedAt = config.templateCreatedAt.remove(deletedName);
        Long removedUpdatedAt = config.templateUpdatedAt.remove(deletedName);
        try {
            config.save();
            // The success message is only sent once the save has returned without an exception.
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.template_deleted"));
        } catch (IOException e) {
            if (removedTemplate != null) {
                config.templates.put(deletedName, removedTemplate);
            }
            if (removedLegacyHand != null) {
                config.templateHandPoses.put(deletedName, removedLegacyHand);
            }
            if (removedMainHand != null) {
                config.templateHandPosesMain.put(deletedName, removedMainHand);
            }
            if (removedOffHand != null) {
                config.templateHandPosesOff.put(deletedName, removedOffHand);
            }
            if (removedItemHeavinessOnly != null) {
                config.templateItemHeavinessOnly.put(deletedName, removedItemHeavinessOnly);
            }
            if (removedTag != null) {
                config.templateTags.put(deletedName, removedTag);
            }
            if (removedFavorite != null) {
                config.templateFavorites.put(deletedName, removedFavorite);
            }
            if (removedCreatedAt != null) {
                config.templateCreatedAt.put(deletedName, removedCreatedAt);
            }
            if (removedUpdatedAt != null) {
                config.templateUpdatedAt.put(deletedName, removedUpdatedAt);
            }
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.template_delete_failed", e.getMessage()));
        }
        scrollOffset = Math.max(0, Math.min(maxScrollOffset(), scrollOffset));
        this.method_41843();
    }

    /**
     * Rejects an empty trimmed name and a name already used in config.templates, each with a
     * message; an unchanged name just closes the screen without saving.
     */
    private void renameSelected() {
        if (selectedTemplate == null || selectedTemplate.isBlank()) {
            return;
        }
        String oldName = selectedTemplate;
        String newName = renameField.method_1882().trim();
        if (newName.isEmpty()) {
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.name_empty"));
            return;
        }
        if (newName.equals(oldName)) {
            method_25419();
            return;
        }
        if (config.templates.containsKey(newName)) {
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.template_exists"));
            return;
        }

        // Snapshots every original value before anything is removed, so a failed save can restore
        // the exact prior state, including the old updated time that the move itself drops.
        ItemOffsets originalData = config.templates.get(oldName);
        ItemOffsets originalHandData = config.templateHandPoses.get(oldName);
        ItemOffsets originalHandDataMain = config.templateHandPosesMain.get(oldName);
        ItemOffsets originalHandDataOff = config.templateHandPosesOff.get(oldName);
        Double originalItemHeavinessOnly = config.templateItemHeavinessOnly.get(oldName);
        String originalTag = config.templateTags.get(oldName);
        Boolean originalFavorite = config.templateFavorites.get(oldName);
        Long originalCreatedAt = config.templateCreatedAt.get(oldName);
        Long originalUpdatedAt = config.templateUpdatedAt.get(oldName);

        // Moves each entry to the new key; optional maps are copied only when they had a value,
        // while tag, favorite and created time are always written with the defaults "", false and
        // 0, and the updated time is set to now.
        ItemOffsets data = config.templates.remove(oldName);
        ItemOffsets handData = config.templateHandPoses.remove(oldName);
        ItemOffsets handDataMain = config.templateHandPosesMain.remove(oldName);
        ItemOffsets handDataOff = config.templateHandPosesOff.remove(oldName);
        Double itemHeavinessOnly = config.templateItemHeavinessOnly.remove(oldName);
        String tag = config.templateTags.remove(oldName);
        Boolean favorite = config.templateFavorites.remove(oldName);
        Long createdAt = config.templateCreatedAt.remove(oldName);
        config.templateUpdatedAt.remove(oldName);
        if (data != null) {
            config.templates.put(newName, data);
        }
        if (handData != null) {
            config.templateHandPoses.put(newName, handData);
        }
        if (handDataMain != null) {
            config.templateHandPosesMain.put(newName, handDataMain);
        }
        if (handDataOff != null) {
            config.templateHandPosesOff.put(newName, handDataOff);
        }
        if (itemHeavinessOnly != null) {
            config.templateItemHeavinessOnly.put(newName, itemHeavinessOnly);
        }
        config.templateTags.put(newName, tag == null ? "" : tag);
        config.templateFavorites.put(newName, favorite != null && favorite);
        config.templateCreatedAt.put(newName, createdAt == null ? 0L : createdAt);
        config.templateUpdatedAt.put(newName, System.currentTimeMillis());

        try {
            config.save();
            // The selection follows the new name only after a successful save.
            selectedTemplate = newName;
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.template_renamed"));
        } catch (IOException e) {
            // Rollback first clears every new-name key, then puts back only the originals that
            // existed under the old name.
            config.templates.remove(newName);
            config.templateHandPoses.remove(newName);
            config.templateHandPosesMain.remove(newName);
            config.templateHandPosesOff.remove(newName);
            config.templateItemHeavinessOnly.remove(newName);
            config.templateTags.remove(newName);
            config.templateFavorites.remove(newName);
            config.templateCreatedAt.remove(newName);
            config.templateUpdatedAt.remove(newName);
            if (originalData != null) {
                config.templates.put(oldName, originalData);
            }
            if (originalHandData != null) {
                config.templateHandPoses.put(oldName, originalHandData);
            }
            if (originalHandDataMain != null) {
                config.templateHandPosesMain.put(oldName, originalHandDataMain);
            }
            if (originalHandDataOff != null) {
                config.templateHandPosesOff.put(oldName, originalHandDataOff);
            }
            if (originalItemHeavinessOnly != null) {
                config.templateItemHeavinessOnly.put(oldName, originalItemHeavinessOnly);
            }
            if (originalTag != null) {
                config.templateTags.put(oldName, originalTag);
            }
            if (originalFavorite != null) {
                config.templateFavorites.put(oldName, originalFavorite);
            }
            if (originalCreatedAt != null) {
                config.templateCreatedAt.put(oldName, originalCreatedAt);
            }
            if (originalUpdatedAt != null) {
                config.templateUpdatedAt.put(oldName, originalUpdatedAt);
            }
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.template_rename_failed", e.getMessage()));
        }
        this.method_41843();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with a translucent black fill before drawing the panel;
        // method_25420 is empty, so this fill is the only backdrop.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x55000000);
        UiLayout.drawPanel(context, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);

        UiLayout.drawSectionHeader(context, this.field_22793, class_2561.method_43471("section.hmieditor.templates"), this.listX, this.panelY + 10, this.listWidth);
        UiLayout.drawSectionHeader(context, this.field_22793, class_2561.method_43471("section.hmieditor.details"), this.detailsX, this.panelY + 10, this.detailsWidth);

        if (selectedTemplate != null && !selectedTemplate.isBlank()) {
            context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.templates.selected", selectedTemplate), this.detailsX, this.detailsY + 24, 0xD5DCF0);
        } else {
            context.method_27535(this.field_22793, class_2561.method_43471("label.hmieditor.templates.none"), this.detailsX, this.detailsY + 24, 0x9099AE);
        }
        // Shows which filtered entries the rows cover, along the bottom edge of the panel.
        context.method_27535(this.field_22793, visibleRangeText(), this.listX, this.panelY + this.panelHeight - 12, 0x9099AE);
        // The scrollbar is only drawn when there are more matches than rows: a 2-px track with a
        // gold thumb on top of it.
        if (filteredTemplateNames.size() > VISIBLE_ROWS) {
            int trackX = scrollbarX();
            int trackY = scrollbarY();
            int trackHeight = scrollbarTrackHeight();
            context.method_25294(trackX, trackY, trackX + 2, trackY + trackHeight, 0x66444444);
            int thumbHeight = scrollbarThumbHeight();
            int thumbOffset = scrollbarThumbOffset();
            context.method_25294(trackX, trackY + thumbOffset, trackX + 2, trackY + thumbOffset + thumbHeight, 0xFFBEB38A);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * With 12 matches and an offset of 4 this returns "5-12 / 12"; an empty list gives "0 / 0".
     */
    private class_2561 visibleRangeText() {
        if (filteredTemplateNames.isEmpty()) {
            return class_2561.method_43470("0 / 0");
        }
        int start = scrollOffset + 1;
        int end = Math.min(scrollOffset + VISIBLE_ROWS, filteredTemplateNames.size());
        return class_2561.method_43470(start + "-" + end + " / " + filteredTemplateNames.size());
    }

    private int maxScrollOffset() {
        return Math.max(0, filteredTemplateNames.size() - VISIBLE_ROWS);
    }

    private int scrollbarX() {
        return this.listX + this.listWidth - 4;
    }

    private int scrollbarY() {
        return this.listY + 42;
    }

    private int scrollbarTrackHeight() {
        return 142;
    }

    private int scrollbarThumbHeight() {
        // The thumb height is proportional to the share of the list that is visible, with a
        // minimum of 12 px. With 16 matches it is 142 * 8 / 16 = 71; with 100 matches the value
        // 11.36 is raised to 12.
        return Math.max(12, (int) (scrollbarTrackHeight() * (double) VISIBLE_ROWS / filteredTemplateNames.size()));
    }

    private int scrollbarThumbOffset() {
        int maxThumbOffset = Math.max(0, scrollbarTrackHeight() - scrollbarThumbHeight());
        // Maps the offset linearly onto the free track length. With 16 matches the free length is
        // 71 and the maximum offset is 8, so an offset of 4 gives round(35.5) = 36.
        return maxScrollOffset() == 0 ? 0 : (int) Math.round((double) scrollOffset * maxThumbOffset / maxScrollOffset());
    }

    private boolean isInsideScrollbar(double mouseX, double mouseY) {
        // The hit area runs from 2 px left of the track to 6 px right of it and covers the full
        // track height, so it is easier to grab than the 2-px bar.
        int x = scrollbarX() - 2;
        int y = scrollbarY();
        return mouseX >= x && mouseX <= x + 8 && mouseY >= y && mouseY <= y + scrollbarTrackHeight();
    }

    /**
     * Inverts the thumb mapping so the thumb centres on the cursor, clamped to the track. With 16
     * matches (thumb 71, free length 71), a cursor 71 px below the track top gives 35.5 / 71 * 8 =
     * 4. Math.max(1, ...) prevents a divide by zero when the thumb fills the track.
     */
    private void setScrollOffsetFromMouse(double mouseY) {
        int maxScroll = maxScrollOffset();
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        int thumbHeight = scrollbarThumbHeight();
        int maxThumbOffset = Math.max(1, scrollbarTrackHeight() - thumbHeight);
        double centeredY = mouseY - scrollbarY() - thumbHeight / 2.0;
        double clamped = Math.max(0.0, Math.min(maxThumbOffset, centeredY));
        scrollOffset = (int) Math.round(clamped / maxThumbOffset * maxScroll);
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

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel is passed to super when everything fits, when there is no vertical movement,
        // or when the offset is already at its limit.
        if (filteredTemplateNames.size() <= VISIBLE_ROWS) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        if (verticalAmount == 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Moves exactly one row per event whatever the magnitude; a positive amount moves toward
        // the top of the list.
        int nextOffset = scrollOffset - (verticalAmount > 0 ? 1 : -1);
        nextOffset = Math.max(0, Math.min(maxScrollOffset(), nextOffset));
        if (nextOffset == scrollOffset) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        scrollOffset = nextOffset;
        // Only the row labels change; the selection and the details column stay as they were.
        refreshListButtons();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press on the scrollbar starts a drag and jumps there at once; it only counts when the
        // list is long enough to draw a scrollbar.
        if (filteredTemplateNames.size() > VISIBLE_ROWS && isInsideScrollbar(mouseX, mouseY)) {
            draggingScrollbar = true;
            setScrollOffsetFromMouse(mouseY);
            refreshListButtons();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (draggingScrollbar) {
            setScrollOffsetFromMouse(mouseY);
            refreshListButtons();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends a drag, whichever button started it.
        draggingScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen; the back button, applySelected and an unchanged rename all
        // leave through here.
        clientRef.method_1507(parent);
    }
}
