/*
 * Builds an advanced-settings panel that edits a local copy of the parent editor's item offsets
 * (three scale axes) and two heaviness values held by the parent, plus buttons for mirroring,
 * reset, config export and import, and a bug-report link. Slider moves write through Setter
 * lambdas, then onOffsetsChanged clamps the copy and pushes it back to the parent with
 * applyOffsetsFromAdvanced. Whenever the parent's state changes underneath (import, mirror toggle,
 * syncFromParent), the copy is re-fetched and refreshSliders repositions every slider from the new
 * values. Layout coordinates computed in method_25426 are stored in fields and reused by
 * method_25394 to draw the panel and headers.
 */
package com.priberel.hmieditor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class ItemAdvancedSettingsScreen extends class_437 {
    private static final String BUG_REPORT_URL = "https://support.example/report";

    private final class_310 clientRef = class_310.method_1551();
    private final HMIEditorScreen parent;

    /**
     * Working copy taken from the parent; the scale lambdas read and write this field rather than
     * a captured object, so replacing it in importConfig or syncFromParent is seen by the existing
     * sliders.
     */
    private ItemOffsets offsets;

    private ValueSlider scaleX;
    private ValueSlider scaleY;
    private ValueSlider scaleZ;
    private ValueSlider handHeavinessSlider;
    private ValueSlider itemHeavinessOnlySlider;
    private class_4185 mirrorRightToLeftButton;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int sectionHeaderY;
    private int heavinessHeaderY;

    public ItemAdvancedSettingsScreen(HMIEditorScreen parent) {
        super(class_2561.method_43471("screen.hmieditor.advanced.title"));
        this.parent = parent;
        this.offsets = parent.getCurrentOffsetsCopy();
    }

    @Override
    protected void method_25426() {
        // With panelY 26 the rows land at fixed offsets: scale sliders at y 56, 74 and 92,
        // heaviness header at 120, heaviness sliders at 138, buttons from 164 down to 236, giving
        // panelHeight 236 (panel bottom at 262).
        int rowHeight = 18;
        int widgetHeight = 16;
        panelWidth = 340;
        panelX = (field_22789 - panelWidth) / 2;
        panelY = 26;

        int x = panelX + 8;
        int y = panelY + 10;

        sectionHeaderY = y + 2;
        int sliderY = sectionHeaderY + rowHeight;
        int sliderWidth = panelWidth - 16;

        scaleX = addSlider(x, sliderY, sliderWidth, widgetHeight,
                "slider.hmieditor.scale_x", 0.01, 3.00,
                value -> offsets.scaleX = value, () -> offsets.scaleX);
        scaleY = addSlider(x, sliderY + rowHeight, sliderWidth, widgetHeight,
                "slider.hmieditor.scale_y", 0.01, 3.00,
                value -> offsets.scaleY = value, () -> offsets.scaleY);
        scaleZ = addSlider(x, sliderY + rowHeight * 2, sliderWidth, widgetHeight,
                "slider.hmieditor.scale_z", 0.01, 3.00,
                value -> offsets.scaleZ = value, () -> offsets.scaleZ);

        // Placed at panelX + 234 with width 98, so its right edge lines up with the sliders' right
        // edge at panelX + 332.
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.reset_scale"), b -> resetScaleSection())
                .method_46433(panelX + panelWidth - 106, sectionHeaderY).method_46437(98, widgetHeight).method_46431());

        heavinessHeaderY = sliderY + rowHeight * 3 + 10;
        int heavinessY = heavinessHeaderY + rowHeight;
        // Two sliders share the row with a 4 px gap: (324 - 4) / 2 = 160 each, the second starting
        // at x + 164.
        int halfSliderWidth = (sliderWidth - 4) / 2;
        handHeavinessSlider = addSlider(x, heavinessY, halfSliderWidth, widgetHeight,
                "slider.hmieditor.heaviness", 1.0, 2.0,
                parent::setHandHeaviness,
                parent::getHandHeaviness);
        itemHeavinessOnlySlider = addSlider(x + halfSliderWidth + 4, heavinessY, halfSliderWidth, widgetHeight,
                "slider.hmieditor.item_heaviness_only", 1.0, 2.0,
                parent::setItemHeavinessOnly,
                parent::getItemHeavinessOnly);

        int btnY = heavinessY + rowHeight + 8;
        // Toggling in the parent can change its offsets, so the local copy is re-synced before the
        // label is rebuilt with the new on/off state.
        mirrorRightToLeftButton = method_37063(class_4185.method_46430(mirrorRightToLeftButtonText(), b -> {
            parent.toggleMirrorRightToLeftFromChild();
            syncFromParent();
            b.method_25355(mirrorRightToLeftButtonText());
        }).method_46433(x, btnY).method_46437(panelWidth - 16, widgetHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.reset_all").method_27692(class_124.field_1061), b -> parent.confirmResetAllPoses(this))
                .method_46433(x, btnY + rowHeight).method_46437(panelWidth - 16, widgetHeight).method_46431());

        // (340 - 18) / 2 = 161, so a pair placed at x and x + 163 ends at x + 324, flush with the
        // full-width rows.
        int halfWidth = (panelWidth - 18) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.config_export"), b -> exportConfig())
                .method_46433(x, btnY + rowHeight * 2).method_46437(halfWidth, widgetHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.config_import"), b -> importConfig())
                .method_46433(x + halfWidth + 2, btnY + rowHeight * 2).method_46437(halfWidth, widgetHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.report_bug").method_27692(class_124.field_1065), b -> openBugReport())
                .method_46433(x, btnY + rowHeight * 3).method_46437(panelWidth - 16, widgetHeight).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.back"), b -> method_25419())
                .method_46433(x, btnY + rowHeight * 4).method_46437(halfWidth, widgetHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.close"), b -> method_25419())
                .method_46433(x + halfWidth + 2, btnY + rowHeight * 4).method_46437(halfWidth, widgetHeight).method_46431());

        // Sized from the last button row (btnY + rowHeight * 4) plus one more row and 8 px of
        // padding.
        panelHeight = (btnY + rowHeight * 5 + 8) - panelY;
    }

    /**
     * A cancelled dialog (null path) returns silently; any exception, including from the export
     * itself, is reported through the parent rather than thrown.
     */
    private void exportConfig() {
        try {
            Path target = chooseExportPath();
            if (target == null) {
                return;
            }
            HMIEditorConfig.exportTo(target);
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.config_export_ok", target.toAbsolutePath().toString()));
        } catch (Exception e) {
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.config_export_failed", safeError(e)));
        }
    }

    private void importConfig() {
        try {
            Path source = chooseImportPath();
            if (source == null) {
                return;
            }
            // Throwing here routes a missing file into the same failure message as a failed
            // import.
            if (!Files.exists(source)) {
                throw new IllegalStateException("File not found: " + source.toAbsolutePath());
            }

            // Order matters: the parent must reload from the imported config before
            // getCurrentOffsetsCopy, otherwise the copy and the sliders would show the pre-import
            // values.
            HMIEditorConfig.importFrom(source);
            parent.refreshAllPosesFromConfig();
            parent.reloadFromConfig();
            offsets = parent.getCurrentOffsetsCopy();
            refreshSliders();
            if (mirrorRightToLeftButton != null) {
                mirrorRightToLeftButton.method_25355(mirrorRightToLeftButtonText());
            }
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.config_import_ok", source.toAbsolutePath().toString()));
        } catch (Exception e) {
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.config_import_failed", safeError(e)));
        }
    }

    /**
     * If the config path has no parent directory, resolveSibling yields the bare relative name
     * hmieditor-export.json.
     */
    private Path defaultTransferPath() {
        Path configPath = HMIEditorConfig.configPath();
        Path configDir = configPath.getParent();
        if (configDir == null) {
            return configPath.resolveSibling("hmieditor-export.json");
        }
        return configDir.resolve("hmieditor-export.json");
    }

    private Path chooseExportPath() {
        String defaultPath = defaultTransferPath().toAbsolutePath().toString();
        // The filter pattern string is allocated on the LWJGL stack and stays valid only inside
        // this try block, so the dialog call has to happen here.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer patterns = stack.mallocPointer(1);
            patterns.put(stack.UTF8("*.json"));
            patterns.flip();
            String chosen = TinyFileDialogs.tinyfd_saveFileDialog("Export HMI config", defaultPath, patterns, "JSON files");
            if (chosen == null || chosen.isBlank()) {
                return null;
            }
            // Adds the extension when missing, e.g. "poses" becomes "poses.json"; the lowercase
            // check leaves "POSES.JSON" unchanged.
            if (!chosen.toLowerCase(Locale.ROOT).endsWith(".json")) {
                chosen = chosen + ".json";
            }
            return Path.of(chosen);
        }
    }

    private Path chooseImportPath() {
        String defaultPath = defaultTransferPath().toAbsolutePath().toString();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer patterns = stack.mallocPointer(1);
            patterns.put(stack.UTF8("*.json"));
            patterns.flip();
            String chosen = TinyFileDialogs.tinyfd_openFileDialog("Import HMI config", defaultPath, patterns, "JSON files", false);
            if (chosen == null || chosen.isBlank()) {
                return null;
            }
            return Path.of(chosen);
        }
    }

    /**
     * Falls back to the exception's simple class name when it has no usable message, so the
     * failure text is never blank.
     */
    private String safeError(Exception e) {
        if (e == null) {
            return "Unknown error";
        }
        String message = e.getMessage();
        if (message == null || message.isBlank()) {
            return e.getClass().getSimpleName();
        }
        return message;
    }

    private void openBugReport() {
        // The confirmation callback first switches back to this screen, then opens the link only
        // when the user confirmed.
        clientRef.method_1507(new class_410(
                result -> {
                    clientRef.method_1507(this);
                    if (result) {
                        class_156.method_668().method_670(BUG_REPORT_URL);
                    }
                },
                class_2561.method_43471("screen.hmieditor.report_bug_confirm.title"),
                class_2561.method_43471("label.hmieditor.report_bug_confirm")
        ));
    }

    private ValueSlider addSlider(int x, int y, int width, int height, String labelKey, double min, double max,
                                  Setter setter, Getter getter) {
        ValueSlider slider = new ValueSlider(x, y, width, height, labelKey, min, max, setter, getter);
        return method_37063(slider);
    }

    private void resetScaleSection() {
        offsets.scaleX = 1.0;
        offsets.scaleY = 1.0;
        offsets.scaleZ = 1.0;
        onOffsetsChanged();
        refreshSliders();
    }

    /**
     * Heaviness sliders read from the parent, not from the offsets copy, because their getters and
     * setters go straight to the parent.
     */
    private void refreshSliders() {
        scaleX.setFromValue(offsets.scaleX);
        scaleY.setFromValue(offsets.scaleY);
        scaleZ.setFromValue(offsets.scaleZ);
        handHeavinessSlider.setFromValue(parent.getHandHeaviness());
        itemHeavinessOnlySlider.setFromValue(parent.getItemHeavinessOnly());
    }

    private void onOffsetsChanged() {
        offsets.clamp();
        parent.applyOffsetsFromAdvanced(offsets);
        if (mirrorRightToLeftButton != null) {
            mirrorRightToLeftButton.method_25355(mirrorRightToLeftButtonText());
        }
    }

    /**
     * Widgets may not exist yet if this runs before method_25426, hence the null checks before
     * touching them.
     */
    void syncFromParent() {
        offsets = parent.getCurrentOffsetsCopy();
        if (mirrorRightToLeftButton != null) {
            mirrorRightToLeftButton.method_25355(mirrorRightToLeftButtonText());
        }
        if (scaleX != null && scaleY != null && scaleZ != null) {
            refreshSliders();
        }
    }

    private class_2561 mirrorRightToLeftButtonText() {
        String stateKey = parent.isMirrorRightToLeftEnabled() ? "hmieditor.state.on" : "hmieditor.state.off";
        return class_2561.method_43469("button.hmieditor.mirror_right_to_left", class_2561.method_43471(stateKey));
    }

    /**
     * Checks both left and right keys; quantize uses the result to pick a finer snapping step.
     */
    private boolean isShiftPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private boolean isControlPressed() {
        return class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_CONTROL)
                || class_3675.method_15987(clientRef.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Panel and headers are drawn before super so the widgets render on top of them; the title
        // sits at y 8, above the panel's top at 26.
        UiLayout.drawPanel(context, panelX, panelY, panelWidth, panelHeight);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
        UiLayout.drawSectionHeader(context, field_22793, class_2561.method_43471("section.hmieditor.scale_overrides"), panelX + 8, sectionHeaderY + 2, panelWidth - 16);
        UiLayout.drawSectionHeader(context, field_22793, class_2561.method_43471("section.hmieditor.heaviness"), panelX + 8, heavinessHeaderY, panelWidth - 16);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No background; only the panel is drawn.
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        class_304.method_1424();
    }

    /**
     * Both the Back and Close buttons call this, so either one returns to the parent editor
     * screen.
     */
    @Override
    public void method_25419() {
        clientRef.method_1507(parent);
    }

    /**
     * Slider whose 0..1 position maps linearly onto [min, max] and that writes and reads its real
     * value through a Setter and a Getter.
     */
    private class ValueSlider extends class_357 {
        private final String labelKey;
        private final double min;
        private final double max;
        private final Setter setter;
        private final Getter getter;

        ValueSlider(int x, int y, int width, int height, String labelKey, double min, double max, Setter setter, Getter getter) {
            // Starts at position 0.0; the real position and label come from setFromValue right
            // after the fields are set.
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
            method_25346();
        }

        /**
         * The label shows the stored value from the getter rather than the raw position, so it
         * reflects any clamping done by the setter or offsets.clamp.
         */
        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43469(labelKey, format(getter.get())));
        }

        /**
         * Maps position to a value, snaps it, stores it, pushes all offsets to the parent, then
         * moves the knob to the snapped value. Example on 0.01..3.00 at position 0.3337: 0.01 +
         * 2.99 * 0.3337 = 1.007763, snapped to 1.010.
         */
        @Override
        protected void method_25344() {
            double actual = quantize(fromSlider(this.field_22753));
            setter.set(actual);
            onOffsetsChanged();
            setFromValue(actual);
        }

        private double toSlider(double actual) {
            // Guards the division below against a zero-width range.
            if (max == min) {
                return 0.0;
            }
            // Out-of-range values are pinned to the ends, e.g. scale 5.0 on 0.01..3.00 gives
            // position 1.0, and heaviness 1.5 on 1.0..2.0 gives 0.5.
            double clamped = Math.max(min, Math.min(max, actual));
            return (clamped - min) / (max - min);
        }

        private double fromSlider(double slider) {
            return min + (max - min) * slider;
        }

        /**
         * Base step 0.005; Shift gives 0.0005, Control too gives 0.00005. The snapped result is
         * clamped again because rounding can step just past min or max.
         */
        private double quantize(double actual) {
            double step = 0.005;
            if (isShiftPressed()) {
                step /= 10.0;
            }
            if (isControlPressed()) {
                step /= 10.0;
            }
            double snapped = Math.round(actual / step) * step;
            return Math.max(min, Math.min(max, snapped));
        }

        /**
         * Locale.US keeps a dot as the decimal separator; with three decimals, steps finer than
         * 0.001 are stored but not fully shown.
         */
        private String format(double v) {
            return String.format(Locale.US, "%.3f", v);
        }
    }

    /**
     * Lets one slider type target either an offsets field or a parent heaviness value.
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
