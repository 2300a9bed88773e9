/*
 * Shows a small modal form where the user names a template, then stores a snapshot of the parent
 * editor's current offsets, both hand poses and item heaviness under that name in the shared
 * config. saveTemplate validates the name, fills every per-template map with matching entries and
 * saves the config. On a successful save it notifies the parent and returns to it. On an
 * IOException it removes the name from the template maps again and stays open so the user can
 * retry.
 */
package com.priberel.hmieditor;

import java.io.IOException;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TemplateCreateScreen extends class_437 {
    private final HMIEditorScreen parent;
    private final HMIEditorConfig config;
    private final class_310 clientRef;

    private class_342 nameField;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public TemplateCreateScreen(HMIEditorScreen parent, HMIEditorConfig config) {
        super(class_2561.method_43471("screen.hmieditor.templates.create.title"));
        this.parent = parent;
        this.config = config;
        this.clientRef = class_310.method_1551();
    }

    @Override
    protected void method_25426() {
        panelWidth = 300;
        panelX = (field_22789 - panelWidth) / 2;
        panelY = 44;
        panelHeight = 100;

        int widgetHeight = 16;
        int rowHeight = 20;
        int x = panelX + 10;
        // Layout: field at y 72, buttons at y 100; each button is (300 - 26) / 2 = 137 wide and
        // the second starts at x + 143, so both end flush with the 280-wide field.
        int y = panelY + 28;

        nameField = new class_342(field_22793, x, y, panelWidth - 20, widgetHeight,
                class_2561.method_43471("field.hmieditor.templates.create.name"));
        // Names longer than 64 characters cannot be typed.
        nameField.method_1880(64);
        method_37063(nameField);

        int btnY = y + rowHeight + 8;
        int btnW = (panelWidth - 26) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates.create.save"), b -> saveTemplate())
                .method_46433(x, btnY).method_46437(btnW, widgetHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("button.hmieditor.templates.create.back"), b -> method_25419())
                .method_46433(x + btnW + 6, btnY).method_46437(btnW, widgetHeight).method_46431());
    }

    private void saveTemplate() {
        // Trimmed, so a name of only spaces counts as empty; duplicates are checked with exact
        // string matching against existing template keys.
        String name = nameField.method_1882().trim();
        if (name.isEmpty()) {
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.name_empty"));
            return;
        }
        if (config.templates.containsKey(name)) {
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.template_exists"));
            return;
        }

        // Created and updated times share one timestamp, so a new template starts out as never
        // edited.
        long now = System.currentTimeMillis();
        config.templates.put(name, parent.getCurrentOffsetsCopy());
        config.templateHandPosesMain.put(name, parent.getHandPoseCopyForTemplate(class_1268.field_5808));
        config.templateHandPosesOff.put(name, parent.getHandPoseCopyForTemplate(class_1268.field_5810));
        config.templateItemHeavinessOnly.put(name, parent.getCurrentItemHeavinessOnlyForTemplate());
        config.templateTags.put(name, "");
        config.templateFavorites.put(name, false);
        config.templateCreatedAt.put(name, now);
        config.templateUpdatedAt.put(name, now);
        // Marked dirty before saving; the screen closes only when save() returns without throwing.
        HMIEditorConfig.markDirty();
        try {
            config.save();
            parent.notifyMessage(class_2561.method_43471("message.hmieditor.template_created"));
            method_25419();
        } catch (IOException e) {
            // Rollback keeps the in-memory config from holding a template that was never written
            // to disk.
            config.templates.remove(name);
            config.templateHandPoses.remove(name);
            config.templateHandPosesMain.remove(name);
            config.templateHandPosesOff.remove(name);
            config.templateItemHeavinessOnly.remove(name);
            config.templateTags.remove(name);
            config.templateFavorites.remove(name);
            config.templateCreatedAt.remove(name);
            config.templateUpdatedAt.remove(name);
            parent.notifyMessage(class_2561.method_43469("message.hmieditor.template_save_failed", e.getMessage()));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with a translucent black fill before drawing the panel on top.
        context.method_25294(0, 0, field_22789, field_22790, 0x55000000);
        UiLayout.drawPanel(context, panelX, panelY, panelWidth, panelHeight);
        context.method_27534(field_22793, field_22785, field_22789 / 2, panelY + 10, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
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
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25419() {
        clientRef.method_1507(parent);
    }
}
