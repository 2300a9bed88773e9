/*
 * Edits two poses side by side for the stack in one hand: the item pose in the left slider column
 * and the hand pose in the right one, plus two heaviness values. loadOffsetsForCurrentHand loads
 * them, reading RegistryUtil first and config.entries second. Edits flow from a slider's Setter
 * into onOffsetsChanged or onHandOffsetsChanged. These clamp the pose, write it to the registry
 * and config, mirror MAIN-tagged poses into OFF keys when mirror mode is on, and mark the config
 * dirty for the save in method_25419. Template, advanced-settings and hand-pose-editor child
 * screens call back into the package-private methods here. Dragging a slider hides the panel and
 * the other recorded widgets until the mouse is released.
 */
package com.priberel.hmieditor;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import org.lwjgl.glfw.GLFW;

public class HMIEditorScreen extends class_437 {
    /**
     * Chooses where the right-column hand pose is read and written: GLOBAL uses
     * RegistryUtil.getHandRegistryKey for the hand alone, ITEM uses
     * RegistryUtil.getHandItemRegistryKey for the hand plus the held stack; resolveHandRegistryKey
     * applies the choice.
     */
    private enum HandScope {
        GLOBAL,
        ITEM
    }

    private final class_310 clientRef;
    private final HMIEditorConfig config;

    /**
     * Hand being edited; field_5808 is the hand that handButtonText labels main and whose keys
     * carry MAIN, and toggleHand flips between it and field_5810.
     */
    private class_1268 currentHand = class_1268.field_5808;
    /**
     * Registry and config key for the item pose of the current hand and stack, set by
     * loadOffsetsForCurrentHand; onOffsetsChanged writes under it, so it has to be loaded before
     * any slider change.
     */
    private String regKey = "";
    /**
     * Key for the hand pose, chosen by resolveHandRegistryKey from currentHand and handScope; it
     * changes when either changes, and onHandOffsetsChanged writes under it.
     */
    private String handRegKey = "";
    private String itemId = "minecraft:air";
    private class_2561 itemName = class_2561.method_43470("Air");
    /**
     * Item pose shown in the left column; the slider lambdas read this field at each call, so
     * replacing the object, as the reset methods do, is picked up without rebuilding the sliders.
     */
    private ItemOffsets offsets = new ItemOffsets();
    /**
     * Hand pose shown in the right column, handled like offsets but stored under handRegKey.
     */
    private ItemOffsets handOffsets = new ItemOffsets();
    /**
     * Starts in ITEM scope, so the hand pose is per held item until the player picks GLOBAL.
     */
    private HandScope handScope = HandScope.ITEM;

    private ValueSlider posX;
    private ValueSlider posY;
    private ValueSlider posZ;
    private ValueSlider rotX;
    private ValueSlider rotY;
    private ValueSlider rotZ;
    private ValueSlider scale;
    private class_4185 templatesButton;
    private class_4185 infoNameButton;
    private class_4185 infoIdButton;
    private class_4185 scopeGlobalButton;
    private class_4185 scopeItemButton;
    /**
     * Buttons added through addWidget, which setUiHidden hides while a slider is dragged; info
     * buttons are added directly and not recorded here, so they are left as they are.
     */
    private final java.util.List<class_4185> buttons = new java.util.ArrayList<>();
    /**
     * Every slider built by addSlider, walked by setUiHidden so that only activeSlider stays
     * visible during a drag.
     */
    private final java.util.List<ValueSlider> sliders = new java.util.ArrayList<>();
    private ValueSlider handPosX;
    private ValueSlider handPosY;
    private ValueSlider handPosZ;
    private ValueSlider handRotX;
    private ValueSlider handRotY;
    private ValueSlider handRotZ;
    private ValueSlider handScale;
    /**
     * Panel geometry computed in method_25426 and reused by method_25394 to draw the panel behind
     * the widgets.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int leftColumnX;
    private int rightColumnX;
    private int columnWidth;
    /**
     * True while a slider is being dragged; method_25394 then skips the panel and the labels.
     */
    private boolean hideUi = false;
    /**
     * Slider currently pressed, set by its click handler and cleared on release; it is the one
     * slider setUiHidden keeps visible.
     */
    private ValueSlider activeSlider;
    /**
     * Both heaviness values are kept at 1.0 or above by the clamp helpers, and 1.0 is also their
     * reset value.
     */
    private double handHeaviness = 1.0;
    private double itemHeavinessOnly = 1.0;

    public HMIEditorScreen() {
        super(class_2561.method_43471("screen.hmieditor.title"));
        this.clientRef = class_310.method_1551();
        this.config = HMIEditorConfig.get();
    }

    /**
     * Builds the layout top to bottom with a running y: info row, column headers, pose buttons,
     * scope buttons, seven slider rows per column each with a reset button, then the hand switch,
     * advanced, reset and close rows. Data is loaded first because each slider's constructor reads
     * its current value through its getter. With panelWidth 600, columns are (600 - 2*28 - 24)/2 =
     * 260 wide and sliders 260 - 40 - 4 = 216, and the right column starts 284 px right of the
     * left one.
     */
    @Override
    protected void method_25426() {
        loadOffsetsForCurrentHand();
        loadRuntimeSettings();
        panelWidth = 600;
        // Centres the panel; on an 854-wide screen panelX = (854 - 600)/2 = 127, and a screen
        // narrower than 600 gives a negative x.
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = 24;
        int y = panelY + 8;
        int rowHeight = 18;
        int widgetHeight = 16;
        int resetBtnWidth = 40;
        int sliderGap = 4;
        int columnGap = 24;
        int outerPadding = 28;
        columnWidth = (panelWidth - outerPadding * 2 - columnGap) / 2;
        int sliderWidth = columnWidth - resetBtnWidth - sliderGap;
        leftColumnX = panelX + outerPadding;
        rightColumnX = leftColumnX + columnWidth + columnGap;

        // Верхний ряд: имя предмета слева, ID и кнопка обновления справа
        int infoGap = 4;
        int refreshGap = 4;
        int tinyButtonSize = 16;
        int nameInfoWidth = columnWidth;
        // The ID box leaves room for the 16 px refresh button and its 4 px gap: 260 - 4 - 16 =
        // 240.
        int idInfoWidth = columnWidth - refreshGap - tinyButtonSize;
        this.infoNameButton = addInfoButton(leftColumnX, y, "Name: " + itemName.getString(), nameInfoWidth, widgetHeight);
        this.infoIdButton = addInfoButton(rightColumnX, y, "ID: " + itemId, idInfoWidth, widgetHeight);
        // Re-reads the current hand's stack and poses, so a change of held item while the screen
        // is open can be picked up.
        this.addWidget(class_4185.method_46430(class_2561.method_43470("↻").method_27692(class_124.field_1054),
                        b -> reloadCurrentHandData())
                .method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.hmieditor.refresh_data")))
                .method_46433(rightColumnX + idInfoWidth + refreshGap, y).method_46437(tinyButtonSize, widgetHeight)
                .method_46431());
        y += rowHeight;

        // Заголовки колонок позы
        this.itemPoseLabelButton = addInfoButton(leftColumnX, y, class_2561.method_43471("section.hmieditor.item_pose").method_27692(class_124.field_1060), columnWidth, widgetHeight);
        this.handPoseLabelButton = addInfoButton(rightColumnX, y, class_2561.method_43471("section.hmieditor.hand_pose").method_27692(class_124.field_1060), columnWidth, widgetHeight);
        y += rowHeight;

        // Верхний сброс для позы рук (справа)
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.reset_hand_pose"), b -> resetCurrentHandPose())
                .method_46433(rightColumnX, y).method_46437((columnWidth - 2) / 2, widgetHeight).method_46431());
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.hand_pose_editor"), b -> openHands())
                .method_46433(rightColumnX + (columnWidth - 2) / 2 + 2, y).method_46437((columnWidth - 2) / 2, widgetHeight).method_46431());
        // Создание шаблона (слева)
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates_create_main"), b -> createTemplate())
                .method_46433(leftColumnX, y).method_46437(columnWidth, widgetHeight).method_46431());
        // Кнопка шаблонов
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates"), b -> openTemplates())
                .method_46433(leftColumnX, y + rowHeight).method_46437(columnWidth, widgetHeight).method_46431());
        // Two half-width buttons with a 2 px gap, (260 - 2)/2 = 129 each, the second at x + 131;
        // updateHandScopeButtons then disables the one for the active scope.
        int scopeWidth = (columnWidth - 2) / 2;
        this.scopeGlobalButton = this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.scope_global"), b -> switchHandScope(HandScope.GLOBAL))
                .method_46433(rightColumnX, y + rowHeight).method_46437(scopeWidth, widgetHeight).method_46431());
        this.scopeItemButton = this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.scope_item"), b -> switchHandScope(HandScope.ITEM))
                .method_46433(rightColumnX + scopeWidth + 2, y + rowHeight).method_46437(scopeWidth, widgetHeight).method_46431());
        updateHandScopeButtons();
        // Advances two rows because the template and scope buttons sit on the row below the
        // current y.
        y += rowHeight * 2;
        // Item sliders pass affectsOffsets=true and hand sliders affectsHandOffsets=true, which
        // decides the change handler method_25344 calls; positions span -2..2, rotations -180..180
        // and scale 0.01..3.
        posX = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_x", -2.0, 2.0, v -> offsets.posX = v, () -> offsets.posX, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("posX"));
        handPosX = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_x", -2.0, 2.0, v -> handOffsets.posX = v, () -> handOffsets.posX, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("posX"));
        y += rowHeight;
        posY = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_y", -2.0, 2.0, v -> offsets.posY = v, () -> offsets.posY, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("posY"));
        handPosY = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_y", -2.0, 2.0, v -> handOffsets.posY = v, () -> handOffsets.posY, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("posY"));
        y += rowHeight;
        posZ = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_z", -2.0, 2.0, v -> offsets.posZ = v, () -> offsets.posZ, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("posZ"));
        handPosZ = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.pos_z", -2.0, 2.0, v -> handOffsets.posZ = v, () -> handOffsets.posZ, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("posZ"));
        y += rowHeight;
        rotX = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_x", -180.0, 180.0, v -> offsets.rotX = v, () -> offsets.rotX, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("rotX"));
        handRotX = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_x", -180.0, 180.0, v -> handOffsets.rotX = v, () -> handOffsets.rotX, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("rotX"));
        y += rowHeight;
        rotY = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_y", -180.0, 180.0, v -> offsets.rotY = v, () -> offsets.rotY, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("rotY"));
        handRotY = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_y", -180.0, 180.0, v -> handOffsets.rotY = v, () -> handOffsets.rotY, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("rotY"));
        y += rowHeight;
        rotZ = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_z", -180.0, 180.0, v -> offsets.rotZ = v, () -> offsets.rotZ, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("rotZ"));
        handRotZ = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.rot_z", -180.0, 180.0, v -> handOffsets.rotZ = v, () -> handOffsets.rotZ, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("rotZ"));
        y += rowHeight;
        scale = addSlider(leftColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.scale", 0.01, 3.0, v -> offsets.scale = v, () -> offsets.scale, true, false);
        addResetButton(leftColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetValue("scale"));
        handScale = addSlider(rightColumnX, y, sliderWidth, widgetHeight, "slider.hmieditor.scale", 0.01, 3.0, v -> handOffsets.scale = v, () -> handOffsets.scale, false, true);
        addResetButton(rightColumnX + sliderWidth + sliderGap, y, resetBtnWidth, widgetHeight, () -> resetHandValue("scale"));
        y += rowHeight;
        // The extra 6 px separates the slider block from the buttons below it.
        y += 6;
        
        // Both switch buttons run the same toggle; toggleHandFromButtons relabels both so they
        // stay in step.
        this.itemHandSwitchButton = this.addWidget(class_4185.method_46430(handButtonText(), b -> toggleHandFromButtons())
                .method_46433(leftColumnX, y).method_46437(columnWidth, widgetHeight).method_46431());
        this.handPoseSwitchButton = this.addWidget(class_4185.method_46430(handButtonText(), b -> toggleHandFromButtons())
                .method_46433(rightColumnX, y).method_46437(columnWidth, widgetHeight).method_46431());
        y += rowHeight;
        // Full-width buttons are inset 90 px beyond the padding on each side, giving a width of
        // 600 - 2*(28 + 90) = 364.
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.advanced").method_27692(class_124.field_1054), b -> openAdvancedSettings())
                .method_46433(panelX + outerPadding + 90, y).method_46437(panelWidth - (outerPadding + 90) * 2, widgetHeight).method_46431());
        y += rowHeight;
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.reset"), b -> resetCurrent())
                .method_46433(panelX + outerPadding + 90, y).method_46437(panelWidth - (outerPadding + 90) * 2, widgetHeight).method_46431());
        y += rowHeight;
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.close"), b -> this.method_25419())
                .method_46433(panelX + outerPadding + 90, y).method_46437(panelWidth - (outerPadding + 90) * 2, widgetHeight).method_46431());
        // Covers the last row plus 8 px of margin; tracing the rows, the close button sits at
        // panelY + 266, so the height is 266 + 18 + 8 = 292.
        panelHeight = (y + rowHeight + 8) - panelY;
    }

    /**
     * Pushes every config entry whose key RegistryUtil.isPoseRegistryKey accepts into the
     * registry, skipping null values, then reloads the current hand so the sliders match. The
     * count in the message is the number of entries written, so three pose keys plus one null
     * value report 3.
     */
    void refreshAllPosesFromConfig() {
        int applied = 0;
        if (this.config.entries != null) {
            for (java.util.Map.Entry<String, ItemOffsets> entry : this.config.entries.entrySet()) {
                String key = entry.getKey();
                ItemOffsets value = entry.getValue();
                if (value == null || !RegistryUtil.isPoseRegistryKey(key)) {
                    continue;
                }
                RegistryUtil.writeOffsets(key, value.copy());
                applied++;
            }
        }
        loadOffsetsForCurrentHand();
        refreshSliders();
        notifyMessage(class_2561.method_43469("message.hmieditor.poses_refreshed", applied));
    }

    /**
     * Re-reads the poses for the current hand without touching heaviness settings, unlike
     * reloadFromConfig.
     */
    private void reloadCurrentHandData() {
        loadOffsetsForCurrentHand();
        refreshSliders();
    }

    /**
     * Reads the stack in the current hand and updates the labels. It resolves the item pose in
     * order: registry, then the config entry (copied into the registry), then a default
     * ItemOffsets that is also written. The label updates are guarded because method_25426 calls
     * this before the info buttons exist. It ends by loading the hand pose and the per-item
     * heaviness, both of which depend on the itemId set here.
     */
    private void loadOffsetsForCurrentHand() {
        class_1799 stack = RegistryUtil.getStackForHand(currentHand);
        itemId = RegistryUtil.getItemId(stack);
        // An empty stack shows the literal name Air rather than the stack's own name.
        itemName = stack.method_7960() ? class_2561.method_43470("Air") : stack.method_7964();
        regKey = RegistryUtil.getRegistryKey(currentHand, stack);
        if (infoNameButton != null) {
            infoNameButton.method_25355(class_2561.method_43469("label.hmieditor.item_name", itemName.getString()));
        }
        if (infoIdButton != null) {
            infoIdButton.method_25355(class_2561.method_43469("label.hmieditor.item_id", itemId));
        }
        ItemOffsets fromRegistry = RegistryUtil.readOffsets(regKey);
        if (fromRegistry != null) {
            offsets = fromRegistry;
        } else if (config.entries.containsKey(regKey)) {
            offsets = config.entries.get(regKey).copy();
            RegistryUtil.writeOffsets(regKey, offsets);
        } else {
            offsets = new ItemOffsets();
            RegistryUtil.writeOffsets(regKey, offsets);
        }
        offsets.clamp();
        loadHandOffsetsForCurrentHand();
        loadItemHeavinessOnlyForCurrentItem();
    }

    /**
     * Same lookup order as the item pose, except that a missing pose falls back to a default that
     * is not written to the registry, so nothing is stored until the hand pose is edited.
     */
    private void loadHandOffsetsForCurrentHand() {
        handRegKey = resolveHandRegistryKey();
        ItemOffsets fromRegistry = RegistryUtil.readOffsets(handRegKey);
        if (fromRegistry != null) {
            handOffsets = fromRegistry;
        } else if (config.entries.containsKey(handRegKey)) {
            handOffsets = config.entries.get(handRegKey).copy();
            RegistryUtil.writeOffsets(handRegKey, handOffsets);
        } else {
            handOffsets = new ItemOffsets();
        }
        handOffsets.clamp();
    }

    private String resolveHandRegistryKey() {
        if (handScope == HandScope.ITEM) {
            return RegistryUtil.getHandItemRegistryKey(currentHand, RegistryUtil.getStackForHand(currentHand));
        }
        return RegistryUtil.getHandRegistryKey(currentHand);
    }

    /**
     * Heaviness is loaded first, then poses, then sliders, so the widgets end up matching the
     * current config.
     */
    void reloadFromConfig() {
        loadRuntimeSettings();
        loadOffsetsForCurrentHand();
        refreshSliders();
    }

    /**
     * Pushes offsets and handOffsets into all fourteen sliders; the slider fields are dereferenced
     * without checks, so this needs method_25426 to have built them.
     */
    private void refreshSliders() {
        posX.setFromValue(offsets.posX);
        posY.setFromValue(offsets.posY);
        posZ.setFromValue(offsets.posZ);
        rotX.setFromValue(offsets.rotX);
        rotY.setFromValue(offsets.rotY);
        rotZ.setFromValue(offsets.rotZ);
        scale.setFromValue(offsets.scale);
        handPosX.setFromValue(handOffsets.posX);
        handPosY.setFromValue(handOffsets.posY);
        handPosZ.setFromValue(handOffsets.posZ);
        handRotX.setFromValue(handOffsets.rotX);
        handRotY.setFromValue(handOffsets.rotY);
        handRotZ.setFromValue(handOffsets.rotZ);
        handScale.setFromValue(handOffsets.scale);
        updateHandScopeButtons();
    }

    /**
     * Switching hand changes the stack and thus every key, so all data is reloaded before the
     * sliders are refreshed.
     */
    private void toggleHand() {
        currentHand = currentHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        loadOffsetsForCurrentHand();
        refreshSliders();
    }

    private void toggleHandFromButtons() {
        toggleHand();
        if (itemHandSwitchButton != null) {
            itemHandSwitchButton.method_25355(handButtonText());
        }
        if (handPoseSwitchButton != null) {
            handPoseSwitchButton.method_25355(handButtonText());
        }
    }

    /**
     * Choosing the scope already active does nothing; otherwise only the hand pose is reloaded,
     * because the item pose does not depend on scope.
     */
    private void switchHandScope(HandScope newScope) {
        if (handScope == newScope) {
            return;
        }
        handScope = newScope;
        loadHandOffsetsForCurrentHand();
        refreshSliders();
    }

    /**
     * Uses the same flag the info buttons clear to become inert, so the button for the current
     * scope is disabled and only the other one can be pressed.
     */
    private void updateHandScopeButtons() {
        if (scopeGlobalButton == null || scopeItemButton == null) {
            return;
        }
        scopeGlobalButton.field_22763 = handScope != HandScope.GLOBAL;
        scopeItemButton.field_22763 = handScope != HandScope.ITEM;
    }

    /**
     * Text for both hand switch buttons, naming through a translation key the hand being edited.
     */
    private class_2561 handButtonText() {
        String handKey = currentHand == class_1268.field_5808 ? "hmieditor.hand.main" : "hmieditor.hand.off";
        return class_2561.method_43469("button.hmieditor.hand_switch", class_2561.method_43471(handKey));
    }

    /**
     * Shows a class_410 with the given title and label. The callback reopens returnScreen for
     * either answer. Only a confirmed result resets, and it resyncs the advanced settings screen's
     * widgets when that is the return screen.
     */
    void confirmResetAllPoses(class_437 returnScreen) {
        this.clientRef.method_1507(new class_410(result -> {
            this.clientRef.method_1507(returnScreen);
            if (result) {
                resetAllPoses();
                // Refresh the Advanced Settings widget states
                if (returnScreen instanceof ItemAdvancedSettingsScreen advancedScreen) {
                    advancedScreen.syncFromParent();
                }
            }
        }, class_2561.method_43471("screen.hmieditor.reset_all_confirm.title"), class_2561.method_43471("label.hmieditor.reset_all_confirm")));
    }

    /**
     * Removes every pose key from config and drops the mirror backup, so a later mirror disable
     * has nothing to restore. It clears registry poses, then resets both in-memory poses. Only the
     * item pose is written back, through onOffsetsChanged, which stores a default entry under
     * regKey and mirrors it when mirror mode applies; the hand pose shows as default but is not
     * stored.
     */
    void resetAllPoses() {
        if (this.config.entries != null) {
            this.config.entries.entrySet().removeIf(entry -> RegistryUtil.isPoseRegistryKey(entry.getKey()));
        }
        this.config.mirrorRightToLeftBackupOffEntries.clear();
        RegistryUtil.clearAllPoseOffsets();
        this.offsets = new ItemOffsets();
        this.handOffsets = new ItemOffsets();
        onOffsetsChanged();
        refreshSliders();
        notifyMessage(class_2561.method_43471("message.hmieditor.all_poses_reset"));
    }

    /**
     * Resets both poses and both heaviness values for the current item and hand, persisting each
     * through its own handler.
     */
    private void resetCurrent() {
        offsets = new ItemOffsets();
        handOffsets = new ItemOffsets();
        setHandHeaviness(1.0);
        setItemHeavinessOnly(1.0);
        onOffsetsChanged();
        onHandOffsetsChanged();
        refreshSliders();
    }

    private void resetCurrentHandPose() {
        handOffsets = new ItemOffsets();
        onHandOffsetsChanged();
        refreshSliders();
    }

    /**
     * Central write path for item pose edits. It clamps, writes to the registry, stores a copy in
     * config, and mirrors to the OFF keys when mirror mode is on and the MAIN-tagged hand is
     * edited. It then marks the config dirty so method_25419 saves it.
     */
    private void onOffsetsChanged() {
        offsets.clamp();
        RegistryUtil.writeOffsets(regKey, offsets);
        config.entries.put(regKey, offsets.copy());

        if (config.mirrorRightToLeftEnabled && currentHand == class_1268.field_5808) {
            applyMirroredPoseToLeftHand(itemId, offsets);
            mirrorCurrentRightHandHandPoseToLeft(itemId);
        }

        HMIEditorConfig.markDirty();
    }

    /**
     * Zeroes one item pose component, or sets scale to 1.0. The heaviness keys go through their
     * setters, which persist on their own, so onOffsetsChanged is skipped for them. An unknown key
     * returns before any refresh.
     */
    private void resetValue(String key) {
        switch (key) {
            case "posX" -> offsets.posX = 0;
            case "posY" -> offsets.posY = 0;
            case "posZ" -> offsets.posZ = 0;
            case "rotX" -> offsets.rotX = 0;
            case "rotY" -> offsets.rotY = 0;
            case "rotZ" -> offsets.rotZ = 0;
            case "scale" -> offsets.scale = 1.0;
            case "handHeaviness" -> setHandHeaviness(1.0);
            case "itemHeavinessOnly" -> setItemHeavinessOnly(1.0);
            default -> {
                return;
            }
        }
        if (!"handHeaviness".equals(key) && !"itemHeavinessOnly".equals(key)) {
            onOffsetsChanged();
        }
        refreshSliders();
    }

    /**
     * Hand-pose counterpart of resetValue, without the heaviness keys.
     */
    private void resetHandValue(String key) {
        switch (key) {
            case "posX" -> handOffsets.posX = 0;
            case "posY" -> handOffsets.posY = 0;
            case "posZ" -> handOffsets.posZ = 0;
            case "rotX" -> handOffsets.rotX = 0;
            case "rotY" -> handOffsets.rotY = 0;
            case "rotZ" -> handOffsets.rotZ = 0;
            case "scale" -> handOffsets.scale = 1.0;
            default -> {
                return;
            }
        }
        onHandOffsetsChanged();
        refreshSliders();
    }

    /**
     * Brings older configs up to date: a missing handHeaviness takes itemHeaviness, or 1.0, and
     * the missing per-item map and itemHeavinessOnly get defaults. The clamped result is written
     * under HMIEditorClient.HAND_HEAVINESS_KEY before the per-item value is loaded. For example,
     * itemHeaviness 2.0 with handHeaviness null sets handHeaviness to 2.0 and marks the config
     * dirty.
     */
    private void loadRuntimeSettings() {
        double legacyHeaviness = config.itemHeaviness == null ? 1.0 : config.itemHeaviness;
        if (config.handHeaviness == null) {
            config.handHeaviness = legacyHeaviness;
            HMIEditorConfig.markDirty();
        }
        if (config.itemHeavinessOnlyByItem == null) {
            config.itemHeavinessOnlyByItem = new java.util.HashMap<>();
            HMIEditorConfig.markDirty();
        }
        if (config.itemHeavinessOnly == null) {
            config.itemHeavinessOnly = 1.0;
        }
        this.handHeaviness = clampHandHeaviness(config.handHeaviness);
        RegistryUtil.writeDouble(HMIEditorClient.HAND_HEAVINESS_KEY, handHeaviness);
        loadItemHeavinessOnlyForCurrentItem();
    }

    double getHandHeaviness() {
        return handHeaviness;
    }

    /**
     * Writes the clamped value to both itemHeaviness and handHeaviness so the older field stays in
     * step, then to the registry; an input of 0.5 is stored as 1.0.
     */
    void setHandHeaviness(double value) {
        this.handHeaviness = clampHandHeaviness(value);
        config.itemHeaviness = this.handHeaviness;
        config.handHeaviness = this.handHeaviness;
        RegistryUtil.writeDouble(HMIEditorClient.HAND_HEAVINESS_KEY, this.handHeaviness);
        HMIEditorConfig.markDirty();
    }

    double getItemHeavinessOnly() {
        return itemHeavinessOnly;
    }

    /**
     * Stores the value for the current itemId, in config and under
     * HMIEditorClient.getItemOnlyHeavinessKey(itemId), so each item keeps its own value.
     */
    void setItemHeavinessOnly(double value) {
        this.itemHeavinessOnly = clampItemOnlyHeaviness(value);
        if (config.itemHeavinessOnlyByItem == null) {
            config.itemHeavinessOnlyByItem = new java.util.HashMap<>();
        }
        config.itemHeavinessOnlyByItem.put(itemId, this.itemHeavinessOnly);
        RegistryUtil.writeDouble(HMIEditorClient.getItemOnlyHeavinessKey(itemId), this.itemHeavinessOnly);
        HMIEditorConfig.markDirty();
    }

    /**
     * Reads this item's value from the per-item map. An item missing from the map inherits the
     * older global itemHeavinessOnly when that differs from 1.0 by more than 1e-6, and the
     * inherited value is saved for the item. The map keeps the value as clampHeaviness returns it,
     * while the field and the registry get it raised to at least 1.0.
     */
    private void loadItemHeavinessOnlyForCurrentItem() {
        if (config.itemHeavinessOnlyByItem == null) {
            config.itemHeavinessOnlyByItem = new java.util.HashMap<>();
            HMIEditorConfig.markDirty();
        }
        double value = config.itemHeavinessOnlyByItem.getOrDefault(itemId, 1.0);
        if (!config.itemHeavinessOnlyByItem.containsKey(itemId)) {
            double legacy = HMIEditorClient.clampHeaviness(config.itemHeavinessOnly == null ? 1.0 : config.itemHeavinessOnly);
            if (Math.abs(legacy - 1.0) > 1.0e-6) {
                value = legacy;
                config.itemHeavinessOnlyByItem.put(itemId, value);
                HMIEditorConfig.markDirty();
            }
        }
        itemHeavinessOnly = clampItemOnlyHeaviness(value);
        RegistryUtil.writeDouble(HMIEditorClient.getItemOnlyHeavinessKey(itemId), itemHeavinessOnly);
    }

    /**
     * Both clamp helpers apply HMIEditorClient.clampHeaviness and then a floor of 1.0, so anything
     * below 1.0 becomes 1.0.
     */
    private double clampItemOnlyHeaviness(double value) {
        return Math.max(1.0, HMIEditorClient.clampHeaviness(value));
    }

    private double clampHandHeaviness(double value) {
        return Math.max(1.0, HMIEditorClient.clampHeaviness(value));
    }

    private void openAdvancedSettings() {
        this.clientRef.method_1507(new ItemAdvancedSettingsScreen(this));
    }

    private void addResetButton(int x, int y, int width, int height, Runnable action) {
        this.addWidget(class_4185.method_46430(class_2561.method_43471("button.hmieditor.reset_short"), b -> action.run())
                .method_46433(x, y).method_46437(width, height).method_46431());
    }

    private void openTemplates() {
        this.clientRef.method_1507(new TemplatesScreen(this, this.config));
    }

    private void openHands() {
        this.clientRef.method_1507(new HandPoseEditorScreen(this));
    }

    private void createTemplate() {
        this.clientRef.method_1507(new TemplateCreateScreen(this, this.config));
    }

    String getRegistryKeyForCurrentItem() {
        return regKey;
    }

    ItemOffsets getCurrentOffsetsCopy() {
        return offsets.copy();
    }

    double getCurrentItemHeavinessOnlyForTemplate() {
        return itemHeavinessOnly;
    }

    /**
     * Looks up the given hand's pose for the current itemId under the per-item hand key, registry
     * first, then config, then a default. handScope is not consulted, so a GLOBAL-scope hand pose
     * is not picked up here.
     */
    ItemOffsets getHandPoseCopyForTemplate(class_1268 hand) {
        String handItemRegKey = "hmi_hand_item_offsets:" + (hand == class_1268.field_5810 ? "OFF" : "MAIN") + ":" + itemId;
        ItemOffsets fromRegistry = RegistryUtil.readOffsets(handItemRegKey);
        if (fromRegistry != null) {
            return fromRegistry.copy();
        }
        ItemOffsets fromConfig = config.entries.get(handItemRegKey);
        if (fromConfig != null) {
            return fromConfig.copy();
        }
        return new ItemOffsets();
    }

    /**
     * A null result is ignored; otherwise the advanced screen's pose replaces the item pose and
     * goes through the normal change path.
     */
    void applyOffsetsFromAdvanced(ItemOffsets updated) {
        if (updated == null) {
            return;
        }
        this.offsets = updated.copy();
        onOffsetsChanged();
        refreshSliders();
    }

    /**
     * Write path for hand pose edits, like onOffsetsChanged; under mirror mode on the MAIN-tagged
     * hand, the target follows handScope: the per-item OFF key for ITEM, the single
     * hmi_hand_offsets:OFF key for GLOBAL.
     */
    private void onHandOffsetsChanged() {
        handOffsets.clamp();
        RegistryUtil.writeOffsets(handRegKey, handOffsets);
        config.entries.put(handRegKey, handOffsets.copy());

        if (config.mirrorRightToLeftEnabled && currentHand == class_1268.field_5808) {
            if (handScope == HandScope.ITEM) {
                applyMirroredHandPoseToLeftHand(itemId, handOffsets);
            } else {
                applyMirroredGlobalHandPoseToLeft(handOffsets);
            }
        }

        HMIEditorConfig.markDirty();
    }

    /**
     * Mirrors by negating posX, rotY and rotZ; posX 0.3, rotY 45, rotZ -10 become -0.3, -45 and
     * 10, with posY, posZ, rotX and scale unchanged.
     */
    private void applyMirroredGlobalHandPoseToLeft(ItemOffsets source) {
        if (source == null) {
            return;
        }
        ItemOffsets mirrored = source.copy();
        mirrored.posX = -mirrored.posX;
        mirrored.rotY = -mirrored.rotY;
        mirrored.rotZ = -mirrored.rotZ;
        mirrored.clamp();
        String offKey = "hmi_hand_offsets:OFF";
        RegistryUtil.writeOffsets(offKey, mirrored);
        config.entries.put(offKey, mirrored.copy());
    }

    boolean isMirrorRightToLeftEnabled() {
        return config.mirrorRightToLeftEnabled;
    }

    /**
     * Order matters when enabling: OFF entries are backed up before mirroring overwrites them, and
     * disabling restores that backup. In both cases the current hand is reloaded so the sliders
     * show the result.
     */
    void toggleMirrorRightToLeftFromChild() {
        this.config.mirrorRightToLeftEnabled = !this.config.mirrorRightToLeftEnabled;
        if (this.config.mirrorRightToLeftEnabled) {
            backupOffHandItemPosesForMirror();
            mirrorAllRightHandItemPosesToLeft();
            mirrorAllRightHandHandPosesToLeft();
        } else {
            restoreOffHandItemPosesAfterMirror();
        }
        HMIEditorConfig.markDirty();
        reloadCurrentHandData();
    }

    /**
     * True if either shift key is down; stepSize reads it to refine slider steps.
     */
    private boolean isShiftPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private boolean isControlPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /**
     * Applies a named template to the current item: the item pose under regKey, and main and off
     * hand poses under the per-item hand keys. The main pose falls back to the older
     * templateHandPoses map, and the template's item heaviness is applied when present. Mirroring
     * follows. The hand pose is reloaded last because the template may have replaced the entry
     * handRegKey points to.
     */
    void applyTemplate(String name) {
        if (name == null || name.isBlank()) return;
        ItemOffsets tpl = config.templates.get(name);
        if (tpl == null) {
            notifyPlayer(class_2561.method_43471("message.hmieditor.template_not_found"));
            return;
        }
        offsets = tpl.copy();
        RegistryUtil.writeOffsets(regKey, offsets);
        config.entries.put(regKey, offsets.copy());
        ItemOffsets handTplMain = config.templateHandPosesMain.get(name);
        ItemOffsets handTplOff = config.templateHandPosesOff.get(name);
        if (handTplMain == null && config.templateHandPoses.containsKey(name)) {
            handTplMain = config.templateHandPoses.get(name);
        }
        applyTemplateHandPoseForItemId(itemId, class_1268.field_5808, handTplMain);
        applyTemplateHandPoseForItemId(itemId, class_1268.field_5810, handTplOff);
        Double itemOnlyTpl = config.templateItemHeavinessOnly.get(name);
        if (itemOnlyTpl != null) {
            setItemHeavinessOnly(itemOnlyTpl);
        }

        if (config.mirrorRightToLeftEnabled && currentHand == class_1268.field_5808) {
            applyMirroredPoseToLeftHand(itemId, offsets);
            mirrorCurrentRightHandHandPoseToLeft(itemId);
        }

        HMIEditorConfig.markDirty();
        loadHandOffsetsForCurrentHand();
        refreshSliders();
    }

    class_1268 getCurrentHandForTemplateApplication() {
        return currentHand;
    }

    /**
     * Applies a template to another item id and leaves the editor's own poses and sliders
     * untouched. The item key takes the current hand's tag, so editing the MAIN hand with target
     * minecraft:stick writes hmi_item_offsets:MAIN:minecraft:stick. Heaviness is written directly
     * because setItemHeavinessOnly only handles the current itemId.
     */
    void applyTemplateToItemId(String name, String targetItemId) {
        if (name == null || name.isBlank() || targetItemId == null || targetItemId.isBlank()) return;
        ItemOffsets tpl = config.templates.get(name);
        if (tpl == null) {
            notifyPlayer(class_2561.method_43471("message.hmieditor.template_not_found"));
            return;
        }
        String targetRegKey = "hmi_item_offsets:" + (currentHand == class_1268.field_5810 ? "OFF" : "MAIN") + ":" + targetItemId;
        ItemOffsets appliedOffsets = tpl.copy();
        RegistryUtil.writeOffsets(targetRegKey, appliedOffsets);
        config.entries.put(targetRegKey, appliedOffsets.copy());
        ItemOffsets handTplMain = config.templateHandPosesMain.get(name);
        ItemOffsets handTplOff = config.templateHandPosesOff.get(name);
        if (handTplMain == null && config.templateHandPoses.containsKey(name)) {
            handTplMain = config.templateHandPoses.get(name);
        }
        applyTemplateHandPoseForItemId(targetItemId, class_1268.field_5808, handTplMain);
        applyTemplateHandPoseForItemId(targetItemId, class_1268.field_5810, handTplOff);

        Double itemOnlyTpl = config.templateItemHeavinessOnly.get(name);
        if (itemOnlyTpl != null) {
            double clamped = clampItemOnlyHeaviness(itemOnlyTpl);
            // The per-item map is created by loadRuntimeSettings during method_25426.
            config.itemHeavinessOnlyByItem.put(targetItemId, clamped);
            RegistryUtil.writeDouble(HMIEditorClient.getItemOnlyHeavinessKey(targetItemId), clamped);
        }

        if (config.mirrorRightToLeftEnabled && currentHand == class_1268.field_5808) {
            applyMirroredPoseToLeftHand(targetItemId, appliedOffsets);
            mirrorCurrentRightHandHandPoseToLeft(targetItemId);
        }
    }

    /**
     * A missing template hand pose is skipped, so an absent off-hand pose leaves the existing
     * off-hand entry as it was.
     */
    private void applyTemplateHandPoseForItemId(String targetItemId, class_1268 hand, ItemOffsets handTpl) {
        if (targetItemId == null || targetItemId.isBlank() || handTpl == null) {
            return;
        }
        String targetHandRegKey = "hmi_hand_item_offsets:" + (hand == class_1268.field_5810 ? "OFF" : "MAIN") + ":" + targetItemId;
        ItemOffsets appliedHandOffsets = handTpl.copy();
        RegistryUtil.writeOffsets(targetHandRegKey, appliedHandOffsets);
        config.entries.put(targetHandRegKey, appliedHandOffsets.copy());
    }

    /**
     * Iterates a copy of the entries because applyMirroredPoseToLeftHand adds OFF keys to
     * config.entries during the loop. For each hmi_item_offsets:MAIN:<id> key, the id is the text
     * after the prefix, and the mirrored pose lands in hmi_item_offsets:OFF:<id>.
     */
    private void mirrorAllRightHandItemPosesToLeft() {
        java.util.List<java.util.Map.Entry<String, ItemOffsets>> snapshot = new java.util.ArrayList<>(config.entries.entrySet());
        for (java.util.Map.Entry<String, ItemOffsets> entry : snapshot) {
            String key = entry.getKey();
            ItemOffsets source = entry.getValue();
            if (key == null || source == null || !key.startsWith("hmi_item_offsets:MAIN:")) {
                continue;
            }
            String sourcePrefix = "hmi_item_offsets:MAIN:";
            String id = key.substring(sourcePrefix.length());
            applyMirroredPoseToLeftHand(id, source);
        }
        HMIEditorConfig.markDirty();
    }

    /**
     * Same pass over per-item hand poses, followed by mirroring the global MAIN hand pose.
     */
    private void mirrorAllRightHandHandPosesToLeft() {
        java.util.List<java.util.Map.Entry<String, ItemOffsets>> snapshot = new java.util.ArrayList<>(config.entries.entrySet());
        for (java.util.Map.Entry<String, ItemOffsets> entry : snapshot) {
            String key = entry.getKey();
            ItemOffsets source = entry.getValue();
            if (key == null || source == null || !key.startsWith("hmi_hand_item_offsets:MAIN:")) {
                continue;
            }
            String sourcePrefix = "hmi_hand_item_offsets:MAIN:";
            String id = key.substring(sourcePrefix.length());
            applyMirroredHandPoseToLeftHand(id, source);
        }
        mirrorCurrentRightGlobalHandPoseToLeft();
        HMIEditorConfig.markDirty();
    }

    /**
     * Copies exactly the key kinds mirroring can overwrite: per-item OFF item poses, per-item OFF
     * hand poses and the global OFF hand pose.
     */
    private void backupOffHandItemPosesForMirror() {
        // Always keep backup as a pristine pre-mirror snapshot.
        this.config.mirrorRightToLeftBackupOffEntries.clear();
        for (java.util.Map.Entry<String, ItemOffsets> entry : this.config.entries.entrySet()) {
            String key = entry.getKey();
            ItemOffsets value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            if (key.startsWith("hmi_item_offsets:OFF:")
                    || key.startsWith("hmi_hand_item_offsets:OFF:")
                    || key.equals("hmi_hand_offsets:OFF")) {
                this.config.mirrorRightToLeftBackupOffEntries.put(key, value.copy());
            }
        }
    }

    private void restoreOffHandItemPosesAfterMirror() {
        // While mirror mode is ON, mirrored poses are written to OFF-tagged keys.
        // On disable, clear those OFF values so that the backup (pristine pre-mirror snapshot) is authoritative.
        java.util.List<String> offKeys = new java.util.ArrayList<>();
        for (String key : this.config.entries.keySet()) {
            if (key != null && (key.startsWith("hmi_item_offsets:OFF:")
                    || key.startsWith("hmi_hand_item_offsets:OFF:")
                    || key.equals("hmi_hand_offsets:OFF"))) {
                offKeys.add(key);
            }
        }
        // Keys are removed only after the collecting loop, so the key set is not changed while it
        // is being iterated.
        for (String key : offKeys) {
            this.config.entries.remove(key);
            RegistryUtil.removeOffsets(key);
        }

        // Restore pristine pre-mirror OFF snapshot.
        for (java.util.Map.Entry<String, ItemOffsets> entry : this.config.mirrorRightToLeftBackupOffEntries.entrySet()) {
            String key = entry.getKey();
            ItemOffsets value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            ItemOffsets restored = value.copy();
            RegistryUtil.writeOffsets(key, restored);
            this.config.entries.put(key, restored);
        }
        this.config.mirrorRightToLeftBackupOffEntries.clear();
    }
    /**
     * Writes the mirrored item pose to hmi_item_offsets:OFF:<id>; a null or blank id or a null
     * source writes nothing.
     */
    private void applyMirroredPoseToLeftHand(String sourceItemId, ItemOffsets source) {
        if (sourceItemId == null || source == null || sourceItemId.isBlank()) {
            return;
        }
        ItemOffsets mirrored = source.copy();
        mirrored.posX = -mirrored.posX;
        mirrored.rotY = -mirrored.rotY;
        mirrored.rotZ = -mirrored.rotZ;
        mirrored.clamp();
        String offKey = "hmi_item_offsets:OFF:" + sourceItemId;
        RegistryUtil.writeOffsets(offKey, mirrored);
        config.entries.put(offKey, mirrored.copy());
    }
    private void mirrorCurrentRightHandHandPoseToLeft(String sourceItemId) {
        if (sourceItemId == null || sourceItemId.isBlank()) {
            return;
        }
        // The MAIN hand pose for the id is read from the registry first and from config second.
        String mainKey = "hmi_hand_item_offsets:MAIN:" + sourceItemId;
        ItemOffsets source = RegistryUtil.readOffsets(mainKey);
        if (source == null) {
            ItemOffsets fromConfig = config.entries.get(mainKey);
            if (fromConfig != null) {
                source = fromConfig.copy();
            }
        }
        if (isMeaningfulHandPose(source)) {
            applyMirroredHandPoseToLeftHand(sourceItemId, source);
            return;
        }
        // Fallback: when item-specific right-hand hand pose is empty, mirror from the global right-hand hand pose
        mirrorCurrentRightGlobalHandPoseToLeft();
    }
    /**
     * Writes nothing when the global MAIN hand pose is missing or at identity, so any existing OFF
     * global pose stays in place.
     */
    private void mirrorCurrentRightGlobalHandPoseToLeft() {
        String mainGlobalKey = "hmi_hand_offsets:MAIN";
        ItemOffsets source = RegistryUtil.readOffsets(mainGlobalKey);
        if (source == null) {
            ItemOffsets fromConfig = config.entries.get(mainGlobalKey);
            if (fromConfig != null) {
                source = fromConfig.copy();
            }
        }
        if (!isMeaningfulHandPose(source)) {
            return;
        }
        ItemOffsets mirrored = source.copy();
        mirrored.posX = -mirrored.posX;
        mirrored.rotY = -mirrored.rotY;
        mirrored.rotZ = -mirrored.rotZ;
        mirrored.clamp();
        String offGlobalKey = "hmi_hand_offsets:OFF";
        RegistryUtil.writeOffsets(offGlobalKey, mirrored);
        config.entries.put(offGlobalKey, mirrored.copy());
    }

    /**
     * A pose counts as meaningful when any component departs from identity (zero offsets and
     * rotations, unit scales) by more than 1e-6. scaleX, scaleY and scaleZ are checked even though
     * no slider here edits them. A pose whose only change is rotX 0.0000005 is not meaningful.
     */
    private boolean isMeaningfulHandPose(ItemOffsets pose) {
        if (pose == null) {
            return false;
        }
        double eps = 1.0e-6;
        return Math.abs(pose.posX) > eps
                || Math.abs(pose.posY) > eps
                || Math.abs(pose.posZ) > eps
                || Math.abs(pose.rotX) > eps
                || Math.abs(pose.rotY) > eps
                || Math.abs(pose.rotZ) > eps
                || Math.abs(pose.scale - 1.0) > eps
                || Math.abs(pose.scaleX - 1.0) > eps
                || Math.abs(pose.scaleY - 1.0) > eps
                || Math.abs(pose.scaleZ - 1.0) > eps;
    }

    private void applyMirroredHandPoseToLeftHand(String sourceItemId, ItemOffsets source) {
        if (sourceItemId == null || source == null || sourceItemId.isBlank()) {
            return;
        }
        ItemOffsets mirrored = source.copy();
        mirrored.posX = -mirrored.posX;
        mirrored.rotY = -mirrored.rotY;
        mirrored.rotZ = -mirrored.rotZ;
        mirrored.clamp();
        String offKey = "hmi_hand_item_offsets:OFF:" + sourceItemId;
        RegistryUtil.writeOffsets(offKey, mirrored);
        config.entries.put(offKey, mirrored.copy());
    }

    void notifyMessage(class_2561 message) {
        notifyPlayer(message);
    }

    /**
     * Sends nothing when clientRef.field_1724 is null.
     */
    private void notifyPlayer(class_2561 message) {
        if (clientRef.field_1724 != null) {
            clientRef.field_1724.method_7353(message, true);
        }
    }

    /**
     * Registers the slider with the screen and records it for setUiHidden.
     */
    private ValueSlider addSlider(int x, int y, int width, int height, String labelKey, double min, double max, Setter setter, Getter getter, boolean affectsOffsets, boolean affectsHandOffsets) {
        ValueSlider slider = new ValueSlider(x, y, width, height, labelKey, min, max, setter, getter, affectsOffsets, affectsHandOffsets);
        this.method_37063(slider);
        sliders.add(slider);
        return slider;
    }

    private class_4185 addWidget(class_4185 widget) {
        buttons.add(widget);
        return this.method_37063(widget);
    }

    /**
     * Info buttons get a no-op action and are not added to buttons, so dragging a slider leaves
     * them shown.
     */
    private class_4185 addInfoButton(int x, int y, String text, int width, int height) {
        return addInfoButton(x, y, class_2561.method_43470(text), width, height);
    }

    private class_4185 addInfoButton(int x, int y, class_2561 text, int width, int height) {
        class_4185 btn = class_4185.method_46430(text, b -> {})
                .method_46433(x, y).method_46437(width, height)
                .method_46431();
        btn.field_22763 = false; // неактивная, только для отображения
        return this.method_37063(btn);
    }

    /**
     * Assigned in method_25426; the two switch buttons are relabelled by toggleHandFromButtons,
     * and the label buttons are kept only as references.
     */
    private class_4185 itemHandSwitchButton;
    private class_4185 handPoseSwitchButton;
    private class_4185 itemPoseLabelButton;
    private class_4185 handPoseLabelButton;

    /**
     * Sets visibility on every recorded button and slider, keeping the active slider visible while
     * everything else is hidden.
     */
    private void setUiHidden(boolean hidden) {
        hideUi = hidden;
        for (class_4185 btn : buttons) {
            btn.field_22764 = !hidden;
        }
        for (ValueSlider slider : sliders) {
            slider.field_22764 = !hidden || slider == activeSlider;
        }
    }

    /**
     * While hidden, only the base widget drawing runs, so only the dragged slider and the
     * unrecorded info buttons appear. Otherwise it draws the panel, the title centred at y 8, and
     * the item id and registry key at the bottom left.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!hideUi) {
            UiLayout.drawPanel(context, panelX, panelY, panelWidth, panelHeight);
            context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);

            context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.item", itemId), 10, this.field_22790 - 26, 0xA0A0A0);
            context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.key", regKey), 10, this.field_22790 - 14, 0x707070);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No background
    }

    @Override
    public void method_25393() {
        super.method_25393();
        class_304.method_1424();
    }

    /**
     * Any mouse release restores a hidden UI, a second path next to the slider's own release
     * handler.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (hideUi) {
            activeSlider = null;
            setUiHidden(false);
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Saves config only if something marked it dirty, before the base close runs.
     */
    @Override
    public void method_25419() {
        HMIEditorConfig.saveIfDirty();
        super.method_25419();
    }

    /**
     * Maps a real value range onto the 0..1 position held in field_22753, with a Setter and Getter
     * binding it to one pose component.
     */
    private class ValueSlider extends class_357 {
        private final String labelKey;
        private final double min;
        private final double max;
        private final Setter setter;
        private final Getter getter;
        private final boolean affectsOffsets;
        private final boolean affectsHandOffsets;

        /**
         * The initial position comes from the getter, so the bound pose has to be loaded before
         * construction.
         */
        ValueSlider(int x, int y, int width, int height, String labelKey, double min, double max, Setter setter, Getter getter, boolean affectsOffsets, boolean affectsHandOffsets) {
            super(x, y, width, height, class_2561.method_43473(), 0.0);
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.getter = getter;
            this.affectsOffsets = affectsOffsets;
            this.affectsHandOffsets = affectsHandOffsets;
            setFromValue(getter.get());
        }

        /**
         * Moves the knob to match a value without calling method_25344, so refreshSliders triggers
         * no writes.
         */
        void setFromValue(double actual) {
            this.field_22753 = toSlider(actual);
            this.method_25346();
        }

        /**
         * Pressing a slider marks it active and hides the rest of the UI.
         */
        @Override
        public void method_25348(double mouseX, double mouseY) {
            super.method_25348(mouseX, mouseY);
            activeSlider = this;
            setUiHidden(true);
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            super.method_25357(mouseX, mouseY);
            activeSlider = null;
            setUiHidden(false);
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43469(labelKey, format(getter.get())));
        }

        /**
         * Converts the position to a value and snaps it. It writes the value through the setter
         * and routes it to the matching change handler; the item handler wins if both flags are
         * set. It then reapplies the snapped value so the knob sits on the step. For posX,
         * position 0.6251 gives -2 + 4*0.6251 = 0.5004, snapped to 0.500.
         */
        @Override
        protected void method_25344() {
            double actual = quantize(fromSlider(this.field_22753));
            setter.set(actual);
            if (affectsOffsets) {
                onOffsetsChanged();
            } else if (affectsHandOffsets) {
                onHandOffsetsChanged();
            }
            setFromValue(actual);
        }

        /**
         * Out-of-range values clamp to the ends, so posX 3.0 gives 1.0, and posX 0.5 gives (0.5 +
         * 2)/4 = 0.625; min equal to max returns 0 instead of dividing by zero.
         */
        private double toSlider(double actual) {
            if (max == min) return 0.0;
            double clamped = Math.max(min, Math.min(max, actual));
            return (clamped - min) / (max - min);
        }

        private double fromSlider(double slider) {
            return min + (max - min) * slider;
        }

        /**
         * Rounds to the nearest step and clamps; for a rotation, position 0.37 gives -46.8, and
         * -46.8/0.5 = -93.6 rounds to -94, so -47.0.
         */
        private double quantize(double actual) {
            double step = stepSize();
            double snapped = Math.round(actual / step) * step;
            return Math.max(min, Math.min(max, snapped));
        }

        /**
         * Sliders whose label key contains rot_ step 0.5, others 0.005. Shift and Control each
         * divide the step by 10, so with both held the steps are 0.005 and 0.00005.
         */
        private double stepSize() {
            boolean rotation = labelKey.contains("rot_");
            double step = rotation ? 0.5 : 0.005;
            if (isShiftPressed()) step /= 10.0;
            if (isControlPressed()) step /= 10.0;
            return step;
        }

        /**
         * Locale.US keeps a dot as decimal separator whatever the system locale; 0.5 shows as
         * 0.500.
         */
        private String format(double v) {
            return String.format(java.util.Locale.US, "%.3f", v);
        }
    }

    /**
     * Primitive double callbacks let each slider read and write one field of whichever pose object
     * is current.
     */
    @FunctionalInterface
    private interface Setter {
        void set(double value);
    }

    @FunctionalInterface
    private interface Getter {
        double get();
    }
}
