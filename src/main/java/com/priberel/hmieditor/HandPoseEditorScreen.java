/*
 * Builds an in-game editor panel for per-hand pose offsets (position, rotation, uniform and
 * per-axis scale) and writes every edit through to RegistryUtil and HMIEditorConfig. The screen
 * holds one live ItemOffsets object for the selected hand and scope. The slider getters and
 * setters read and write that field at call time, so switching hand or scope swaps the object,
 * reloads it and then pushes the new values into the sliders with refreshSliders. Keys come from
 * resolveRegistryKey, either per item held or per hand alone, and RegistryUtil's per-hand scope
 * override is set to match before each load. Edits funnel through onOffsetsChanged, and the config
 * file is only saved when the screen is left through method_25419 or goBack.
 */
package com.priberel.hmieditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public class HandPoseEditorScreen extends class_437 {
    /**
     * Chooses the key family offsets are read from and written to: ITEM keys also depend on the
     * stack in the selected hand, while GLOBAL keys depend on the hand only.
     */
    private enum Scope {
        GLOBAL,
        ITEM
    }
    private final class_310 clientRef;
    private final HMIEditorConfig config;
    private final class_437 parentScreen;

    private class_1268 currentHand = class_1268.field_5808;
    /**
     * Starts in ITEM scope, so the first load in method_25426 targets the stack in hand
     * field_5808.
     */
    private Scope scope = Scope.ITEM;
    /**
     * Key for all reads and writes of offsets; only set by loadOffsetsForCurrentHand, so it
     * matches currentHand, scope and the stack as of the last load.
     */
    private String regKey = "";
    /**
     * Item id from the last load, used for the item label and to build the mirrored OFF item key.
     */
    private String currentItemId = "minecraft:air";
    /**
     * Live values edited by every slider and reset; it is replaced rather than edited on reload or
     * full reset, which the slider lambdas handle because they read this field each time.
     */
    private ItemOffsets offsets = new ItemOffsets();

    private ValueSlider posX;
    private ValueSlider posY;
    private ValueSlider posZ;
    private ValueSlider rotX;
    private ValueSlider rotY;
    private ValueSlider rotZ;
    private ValueSlider scale;
    private ValueSlider scaleX;
    private ValueSlider scaleY;
    private ValueSlider scaleZ;

    private class_4185 scopeGlobalButton;
    private class_4185 scopeItemButton;

    /**
     * Every button added through addWidget, reset buttons included, so setUiHidden can flip them
     * as a group.
     */
    private final List<class_4185> buttons = new ArrayList<>();
    private final List<ValueSlider> sliders = new ArrayList<>();
    private boolean hideUi = false;
    /**
     * Set by ValueSlider.method_25348 and cleared by method_25357; setUiHidden keeps field_22764
     * true for it while everything else is hidden.
     */
    private ValueSlider activeSlider;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int posHeaderY;
    private int rotHeaderY;
    private int scaleHeaderY;

    /**
     * With no parent, goBack falls through to super.method_25419 instead of switching screens.
     */
    public HandPoseEditorScreen() {
        this(null);
    }

    public HandPoseEditorScreen(class_437 parentScreen) {
        super(class_2561.method_43471("screen.hmieditor.hands.title"));
        this.clientRef = class_310.method_1551();
        this.config = HMIEditorConfig.get();
        this.parentScreen = parentScreen;
    }

    /**
     * Loads offsets and sets the scope override before any slider exists, because each ValueSlider
     * reads its starting value from its getter in its constructor. Half-width buttons are (356 -
     * 18) / 2 = 169 wide; the right one starts at panelX + 179, leaving a 2-pixel gap after the
     * left one, which ends at panelX + 177.
     */
    @Override
    protected void method_25426() {
        loadOffsetsForCurrentHand();
        applyScopeOverrideForCurrentHand();

        final int sliderHeight = 16;
        final int rowStep = 18;
        final int labelGap = 4;
        final int resetWidth = 22;
        final int panelPadding = 8;

        panelWidth = 356;
        // Centers the panel; with field_22789 at 500 this gives panelX 72.
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = 24;

        int y = panelY + panelPadding;
        int buttonWidth = (panelWidth - 18) / 2;
        int leftX = panelX + panelPadding;
        int rightX = panelX + 10 + buttonWidth;

        scopeGlobalButton = this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.scope_global"),
                b -> switchScope(Scope.GLOBAL)
        ).method_46433(leftX, y).method_46437(buttonWidth, sliderHeight).method_46431());

        scopeItemButton = this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.scope_item"),
                b -> switchScope(Scope.ITEM)
        ).method_46433(rightX, y).method_46437(buttonWidth, sliderHeight).method_46431());
        y += rowStep;
        // Runs after both scope buttons exist, so the null guard in updateScopeButtons passes and
        // the starting scope's button gets its flag.
        updateScopeButtons();

        this.addWidget(class_4185.method_46430(
                handButtonText(),
                b -> {
                    toggleHand();
                    // The label is rebuilt after toggleHand because handButtonText reads
                    // currentHand.
                    b.method_25355(handButtonText());
                }
        ).method_46433(panelX + panelPadding, y).method_46437(buttonWidth, sliderHeight).method_46431());
        this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.reset_hand_pose"),
                b -> resetCurrent()
        ).method_46433(rightX, y).method_46437(buttonWidth, sliderHeight).method_46431());
        y += rowStep;

        // 356 - 16 - 22 - 4 = 314, so each slider, a 4-pixel gap and a 22-pixel reset button fill
        // the width between the 8-pixel paddings, with the reset button ending at panelX + 348.
        int sliderWidth = panelWidth - panelPadding * 2 - resetWidth - labelGap;
        int sliderX = panelX + panelPadding;
        int resetX = sliderX + sliderWidth + labelGap;

        posHeaderY = y;
        // Positions span -2..2, and each lambda reads or writes whatever offsets refers to when it
        // runs.
        posX = addSlider(sliderX, posHeaderY, sliderWidth, sliderHeight, "slider.hmieditor.pos_x", -2.0, 2.0, v -> offsets.posX = v, () -> offsets.posX);
        addResetButton(resetX, posHeaderY, resetWidth, sliderHeight, () -> resetValue("posX"));
        posY = addSlider(sliderX, posHeaderY + rowStep, sliderWidth, sliderHeight, "slider.hmieditor.pos_y", -2.0, 2.0, v -> offsets.posY = v, () -> offsets.posY);
        addResetButton(resetX, posHeaderY + rowStep, resetWidth, sliderHeight, () -> resetValue("posY"));
        posZ = addSlider(sliderX, posHeaderY + rowStep * 2, sliderWidth, sliderHeight, "slider.hmieditor.pos_z", -2.0, 2.0, v -> offsets.posZ = v, () -> offsets.posZ);
        addResetButton(resetX, posHeaderY + rowStep * 2, resetWidth, sliderHeight, () -> resetValue("posZ"));
        y = posHeaderY + rowStep * 3;

        rotHeaderY = y;
        // Rotations span -180..180 and snap to 0.5 steps because their label keys contain "rot_".
        rotX = addSlider(sliderX, rotHeaderY, sliderWidth, sliderHeight, "slider.hmieditor.rot_x", -180, 180, v -> offsets.rotX = v, () -> offsets.rotX);
        addResetButton(resetX, rotHeaderY, resetWidth, sliderHeight, () -> resetValue("rotX"));
        rotY = addSlider(sliderX, rotHeaderY + rowStep, sliderWidth, sliderHeight, "slider.hmieditor.rot_y", -180, 180, v -> offsets.rotY = v, () -> offsets.rotY);
        addResetButton(resetX, rotHeaderY + rowStep, resetWidth, sliderHeight, () -> resetValue("rotY"));
        rotZ = addSlider(sliderX, rotHeaderY + rowStep * 2, sliderWidth, sliderHeight, "slider.hmieditor.rot_z", -180, 180, v -> offsets.rotZ = v, () -> offsets.rotZ);
        addResetButton(resetX, rotHeaderY + rowStep * 2, resetWidth, sliderHeight, () -> resetValue("rotZ"));
        y = rotHeaderY + rowStep * 3;

        scaleHeaderY = y;
        // Scale sliders bottom out at 0.01, and quantize clamps to that, so a slider never
        // produces a zero or negative scale.
        scale = addSlider(sliderX, scaleHeaderY, sliderWidth, sliderHeight, "slider.hmieditor.scale", 0.01, 3.0, v -> offsets.scale = v, () -> offsets.scale);
        addResetButton(resetX, scaleHeaderY, resetWidth, sliderHeight, () -> resetValue("scale"));
        scaleX = addSlider(sliderX, scaleHeaderY + rowStep, sliderWidth, sliderHeight, "slider.hmieditor.scale_x", 0.01, 3.0, v -> offsets.scaleX = v, () -> offsets.scaleX);
        addResetButton(resetX, scaleHeaderY + rowStep, resetWidth, sliderHeight, () -> resetValue("scaleX"));
        scaleY = addSlider(sliderX, scaleHeaderY + rowStep * 2, sliderWidth, sliderHeight, "slider.hmieditor.scale_y", 0.01, 3.0, v -> offsets.scaleY = v, () -> offsets.scaleY);
        addResetButton(resetX, scaleHeaderY + rowStep * 2, resetWidth, sliderHeight, () -> resetValue("scaleY"));
        scaleZ = addSlider(sliderX, scaleHeaderY + rowStep * 3, sliderWidth, sliderHeight, "slider.hmieditor.scale_z", 0.01, 3.0, v -> offsets.scaleZ = v, () -> offsets.scaleZ);
        addResetButton(resetX, scaleHeaderY + rowStep * 3, resetWidth, sliderHeight, () -> resetValue("scaleZ"));

        // With panelY 24, the rows land at 32, 50, 68, 122 and 176, and this last row at 176 + 72
        // + 8 = 256.
        y = scaleHeaderY + rowStep * 4 + panelPadding;
        int halfWidth = (panelWidth - 18) / 2;
        this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.back"),
                b -> goBack()
        ).method_46433(panelX + panelPadding, y).method_46437(halfWidth, sliderHeight).method_46431());
        this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.close"),
                b -> this.method_25419()
        ).method_46433(panelX + 10 + halfWidth, y).method_46437(halfWidth, sliderHeight).method_46431());

        // 256 + 18 + 8 - 24 = 258, which leaves room under the last row for the item label drawn
        // at panelY + panelHeight - 10 = 272.
        panelHeight = (y + rowStep + panelPadding) - panelY;
    }

    /**
     * Precedence is the registry value first, then a config entry passed through copy() and
     * written back to the registry, then defaults. Defaults are written nowhere until the first
     * edit, and clamping follows every branch so sliders only see in-range values.
     */
    private void loadOffsetsForCurrentHand() {
        // The registry key differs between item and global scope for the same hand.
        currentItemId = RegistryUtil.getItemId(RegistryUtil.getStackForHand(currentHand));
        regKey = resolveRegistryKey();
        ItemOffsets fromRegistry = RegistryUtil.readOffsets(regKey);
        if (fromRegistry != null) {
            offsets = fromRegistry;
        } else if (config.entries.containsKey(regKey)) {
            offsets = config.entries.get(regKey).copy();
            RegistryUtil.writeOffsets(regKey, offsets);
        } else {
            offsets = new ItemOffsets();
        }
        offsets.clamp();
    }

    /**
     * ITEM keys take the stack as well as the hand, so one hand yields a different key for each
     * held item.
     */
    private String resolveRegistryKey() {
        if (scope == Scope.ITEM) {
            return RegistryUtil.getHandItemRegistryKey(currentHand, RegistryUtil.getStackForHand(currentHand));
        }
        return RegistryUtil.getHandRegistryKey(currentHand);
    }

    /**
     * Order matters: scope changes first because resolveRegistryKey reads it, the override reaches
     * RegistryUtil before the reload, and sliders refresh last because they are not bound to
     * offsets. Picking the current scope again does nothing.
     */
    private void switchScope(Scope newScope) {
        if (scope == newScope) {
            return;
        }
        scope = newScope;
        applyScopeOverrideForCurrentHand();
        loadOffsetsForCurrentHand();
        refreshSliders();
        updateScopeButtons();
    }

    private void updateScopeButtons() {
        // Covers calls made before method_25426 has created both buttons.
        if (scopeGlobalButton == null || scopeItemButton == null) {
            return;
        }
        // field_22763 is false only on the button matching the active scope.
        scopeGlobalButton.field_22763 = scope != Scope.GLOBAL;
        scopeItemButton.field_22763 = scope != Scope.ITEM;
    }

    /**
     * Pushes the current offsets into every slider's position and label; needed after any reload
     * or reset replaces offsets.
     */
    private void refreshSliders() {
        posX.setFromValue(offsets.posX);
        posY.setFromValue(offsets.posY);
        posZ.setFromValue(offsets.posZ);
        rotX.setFromValue(offsets.rotX);
        rotY.setFromValue(offsets.rotY);
        rotZ.setFromValue(offsets.rotZ);
        scale.setFromValue(offsets.scale);
        scaleX.setFromValue(offsets.scaleX);
        scaleY.setFromValue(offsets.scaleY);
        scaleZ.setFromValue(offsets.scaleZ);
    }

    /**
     * Alternates between field_5808 and field_5810, then runs the same sequence as switchScope
     * minus the scope change.
     */
    private void toggleHand() {
        currentHand = currentHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        applyScopeOverrideForCurrentHand();
        loadOffsetsForCurrentHand();
        refreshSliders();
    }

    private void applyScopeOverrideForCurrentHand() {
        RegistryUtil.setHandScopeOverride(currentHand, scope == Scope.GLOBAL ? "GLOBAL" : "ITEM");
    }

    private class_2561 handButtonText() {
        String handKey = currentHand == class_1268.field_5808
                ? "hmieditor.hand.main"
                : "hmieditor.hand.off";
        return class_2561.method_43469("button.hmieditor.hand_switch", class_2561.method_43471(handKey));
    }

    /**
     * Read through stepSize on each method_25344 call, so the modifier keys are checked per change
     * rather than once.
     */
    private boolean isShiftPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) ||
               class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
    
    private boolean isControlPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_CONTROL) ||
               class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /**
     * Swaps in a fresh ItemOffsets and persists it through onOffsetsChanged, which also mirrors
     * when that is enabled.
     */
    private void resetCurrent() {
        offsets = new ItemOffsets();
        onOffsetsChanged();
        refreshSliders();
    }

    /**
     * Positions and rotations return to 0 and scales to 1; an unknown key returns before anything
     * is written or marked dirty.
     */
    private void resetValue(String key) {
        switch (key) {
            case "posX" -> offsets.posX = 0.0;
            case "posY" -> offsets.posY = 0.0;
            case "posZ" -> offsets.posZ = 0.0;
            case "rotX" -> offsets.rotX = 0.0;
            case "rotY" -> offsets.rotY = 0.0;
            case "rotZ" -> offsets.rotZ = 0.0;
            case "scale" -> offsets.scale = 1.0;
            case "scaleX" -> offsets.scaleX = 1.0;
            case "scaleY" -> offsets.scaleY = 1.0;
            case "scaleZ" -> offsets.scaleZ = 1.0;
            default -> {
                return;
            }
        }
        onOffsetsChanged();
        refreshSliders();
    }

    /**
     * Every edit path ends here: clamp, write under regKey, store a copy in config, optionally
     * mirror, then mark dirty. Nothing is saved to disk here; that waits for method_25419 or
     * goBack.
     */
    private void onOffsetsChanged() {
        offsets.clamp();
        RegistryUtil.writeOffsets(regKey, offsets);
        config.entries.put(regKey, offsets.copy());

        // Mirroring runs only for field_5808 edits, so edits made on field_5810 are never echoed
        // back.
        if (config.mirrorRightToLeftEnabled && currentHand == class_1268.field_5808) {
            if (scope == Scope.ITEM) {
                applyMirroredHandPoseToLeftHand(currentItemId, offsets);
            } else {
                applyMirroredGlobalHandPoseToLeft(offsets);
            }
        }

        HMIEditorConfig.markDirty();
    }

    /**
     * Flips across X: posX, rotY and rotZ change sign and the other fields stay. For example, posX
     * 0.3, rotY 20, rotZ -5 become -0.3, -20, 5. A null or blank item id or null source skips the
     * write.
     */
    private void applyMirroredHandPoseToLeftHand(String sourceItemId, ItemOffsets source) {
        if (sourceItemId == null || sourceItemId.isBlank() || source == null) {
            return;
        }
        ItemOffsets mirrored = source.copy();
        mirrored.posX = -mirrored.posX;
        mirrored.rotY = -mirrored.rotY;
        mirrored.rotZ = -mirrored.rotZ;
        mirrored.clamp();

        // Force left-hand item override for the same item under OFF scope.
        String offKey = "hmi_hand_item_offsets:OFF:" + sourceItemId;
        RegistryUtil.writeOffsets(offKey, mirrored);
        config.entries.put(offKey, mirrored.copy());
    }

    /**
     * Same flip as the item mirror, but written to the single OFF hand key rather than a per-item
     * key.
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

        // Force left-hand global override.
        String offKey = "hmi_hand_offsets:OFF";
        RegistryUtil.writeOffsets(offKey, mirrored);
        config.entries.put(offKey, mirrored.copy());
    }

    /**
     * Registers the slider as a child and records it in sliders, not buttons, so setUiHidden
     * applies its slider rule to it.
     */
    private ValueSlider addSlider(int x, int y, int w, int h, String labelKey, double min, double max, Setter setter, Getter getter) {
        ValueSlider slider = new ValueSlider(x, y, w, h, labelKey, min, max, setter, getter);
        this.method_37063(slider);
        sliders.add(slider);
        return slider;
    }

    private void addResetButton(int x, int y, int w, int h, Runnable action) {
        this.addWidget(class_4185.method_46430(
                class_2561.method_43471("button.hmieditor.reset_short"),
                b -> action.run()
        ).method_46433(x, y).method_46437(w, h).method_46431());
    }

    /**
     * Every button passes through here to join the list that setUiHidden toggles.
     */
    private class_4185 addWidget(class_4185 widget) {
        buttons.add(widget);
        return this.method_37063(widget);
    }

    /**
     * field_22764 follows !hidden on all buttons; on sliders it stays true unless hidden, and
     * while hidden only activeSlider keeps it true.
     */
    private void setUiHidden(boolean hidden) {
        hideUi = hidden;
        for (class_4185 btn : buttons) btn.field_22764 = !hidden;
        for (ValueSlider slider : sliders) slider.field_22764 = !hidden || slider == activeSlider;
    }

    /**
     * While hidden, the panel, title and item label are skipped, but super.method_25394 still runs
     * alongside the field_22764 flags set by setUiHidden.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!hideUi) {
            UiLayout.drawPanel(context, panelX, panelY, panelWidth, panelHeight);
            context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);
            if (scope == Scope.ITEM) {
                context.method_27535(this.field_22793, class_2561.method_43469("label.hmieditor.item", currentItemId),
                        panelX + 8, panelY + panelHeight - 10, 0xA0A0A0);
            }
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Overridden with an empty body, so nothing is drawn behind the panel.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25393() {
        super.method_25393();
        class_304.method_1424();
    }

    /**
     * Whenever hideUi is set, clears activeSlider and unhides before delegating, giving a second
     * route back to the full UI besides ValueSlider.method_25357.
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
     * Clears both hands' scope overrides so RegistryUtil stops following this screen's scope, then
     * writes pending edits once.
     */
    @Override
    public void method_25419() {
        RegistryUtil.clearHandScopeOverride(class_1268.field_5808);
        RegistryUtil.clearHandScopeOverride(class_1268.field_5810);
        HMIEditorConfig.saveIfDirty();
        super.method_25419();
    }

    /**
     * Performs the same cleanup as method_25419, then returns to parentScreen; without a parent it
     * calls super.method_25419 directly, so the cleanup is not repeated.
     */
    private void goBack() {
        RegistryUtil.clearHandScopeOverride(class_1268.field_5808);
        RegistryUtil.clearHandScopeOverride(class_1268.field_5810);
        HMIEditorConfig.saveIfDirty();
        if (parentScreen != null) {
            clientRef.method_1507(parentScreen);
        } else {
            super.method_25419();
        }
    }

    /**
     * Getter and Setter bind each slider to one field of the live offsets.
     */
    private interface Getter {
        double get();
    }

    private interface Setter {
        void set(double v);
    }

    /**
     * field_22753 holds the normalized 0..1 value from toSlider; the real value is mapped through
     * min and max, and the label is always built from the getter.
     */
    private class ValueSlider extends class_357 {
        private final String labelKey;
        private final double min;
        private final double max;
        private final Setter setter;
        private final Getter getter;

        ValueSlider(int x, int y, int width, int height, String labelKey, double min, double max, Setter setter, Getter getter) {
            // Starts with empty text and 0.0, then setFromValue sets the real position and label
            // from the getter.
            super(x, y, width, height, class_2561.method_43473(), 0.0);
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.getter = getter;
            setFromValue(getter.get());
        }

        void setFromValue(double actual) {
            this.field_22753 = toSlider(actual);
            this.method_25346();
        }

        /**
         * Marks this slider active and hides every other widget; method_25357 undoes both.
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
         * Maps the position to a value, snaps it, stores and persists it, then calls setFromValue
         * so the position matches the snapped value. On a -2..2 slider, a position of 0.6 gives
         * 0.4, already on the 0.005 grid.
         */
        @Override
        protected void method_25344() {
            double actual = quantize(fromSlider(this.field_22753));
            setter.set(actual);
            onOffsetsChanged();
            setFromValue(actual);
        }

        /**
         * Equal bounds would divide by zero, so the position is pinned to 0. On -2..2, 0.5 gives
         * (0.5 + 2) / 4 = 0.625, and 3.0 clamps to 2, giving 1.0.
         */
        private double toSlider(double actual) {
            if (max == min) {
                return 0.0;
            }
            double clamped = Math.max(min, Math.min(max, actual));
            return (clamped - min) / (max - min);
        }

        private double fromSlider(double slider) {
            return min + (max - min) * slider;
        }

        /**
         * Rounds to the nearest multiple of the step and clamps again, because rounding near a
         * bound can overshoot it. With rotation step 0.5, 37.3 / 0.5 = 74.6 rounds to 75, giving
         * 37.5.
         */
        private double quantize(double actual) {
            double step = stepSize();
            double snapped = Math.round(actual / step) * step;
            return Math.max(min, Math.min(max, snapped));
        }

        /**
         * Base step is 0.5 for rotation and 0.005 otherwise; Shift and Control each divide by ten,
         * so both together give 0.005 for rotation or 0.00005 otherwise.
         */
        private double stepSize() {
            boolean rotation = labelKey.contains("rot_");
            double step = rotation ? 0.5 : 0.005;
            if (isShiftPressed()) {
                step /= 10.0;
            }
            if (isControlPressed()) {
                step /= 10.0;
            }
            return step;
        }

        /**
         * Locale.US keeps a dot as the decimal separator in labels regardless of the system
         * locale.
         */
        private String format(double v) {
            return String.format(Locale.US, "%.3f", v);
        }
    }
}
