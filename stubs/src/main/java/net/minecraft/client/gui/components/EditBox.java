// Stand-in for Minecraft's EditBox (not served by any registry): a single-line text field with real editing, cursor and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private boolean textShadow = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * No filter predicate is checked, while the real box drops text its filter refuses.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        if (room <= 0) return;
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(EditBox::isAllowedChatCharacter).forEach(clean::appendCodePoint);
        String insert = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        value = next;
        setCursorPosition(start + insert.length());
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public void deleteChars(int num) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + num));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start != end) {
            String next = new StringBuilder(value).delete(start, end).toString();
            value = next;
            setCursorPosition(start);
            highlightPos = cursorPos;
            onValueChange(value);
        }
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    private static boolean isAllowedChatCharacter(int c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToEnd() {
        setCursorPosition(value.length());
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = (modifiers & 1) != 0;
        // Only Backspace, Delete, the arrows, Home, End and Ctrl+A are handled; the real box also
        // copies, cuts and pastes, and moves or deletes by word with Ctrl.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262, 263, 268, 269 -> {
                setCursorPosition(keyCode == 262 ? cursorPos + 1 : keyCode == 263 ? cursorPos - 1 : keyCode == 268 ? 0 : value.length());
                if (!shift) highlightPos = cursorPos;
            }
            default -> {
                if (keyCode == 65 && (modifiers & 2) != 0) {
                    moveCursorToEnd();
                    highlightPos = 0;
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Ignores scrolling and Shift, unlike the real box, which counts from the first visible
        // character and extends the selection when Shift is held.
        int offset = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(font.plainSubstrByWidth(value, Math.max(0, offset)).length());
        highlightPos = cursorPos;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the text or the hint, in full; the real box also draws its border, cursor and
        // selection and clips to the visible part.
        int x = getX() + (bordered ? 4 : 0);
        int y = getY() + (bordered ? (height - 8) / 2 : 0);
        if (!value.isEmpty()) {
            graphics.drawString(font, value, x, y, isEditable ? textColor : textColorUneditable, textShadow);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, x, y, textColor, textShadow);
        }
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        setCursorPosition(cursorPos);
        highlightPos = Math.min(highlightPos, value.length());
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setTextShadow(boolean shadow) {
        this.textShadow = shadow;
    }
}
