import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu's panel over the whole screen: a title and either a list of rows, the one at
 * Storage.selection highlighted, or a page of text that scrolls by lines. Icons are not drawn
 * (every caller passes none).
 */
public class TextPanel {
    static int width;
    static int height;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static String title;
    static String[] rows = new String[0];
    static String[] lines = null;
    private static int top;
    private static int left;
    private static int upper;
    private static int background;
    private static int color;

    /**
     * A list of count rows under the text titleId. x and y move the panel, first is the row
     * selected first, background and color are colours, -1 for none and the default.
     */
    public static void setLayout(int count, Image icon, int titleId, int x, int y, int first, int background, int color) {
        title = ResourceReader.getText(titleId);
        rows = new String[count];
        lines = null;
        left = x;
        upper = y;
        TextPanel.background = background;
        TextPanel.color = color;
        if (color == -1) {
            TextPanel.color = 0x265946;
        }
        Storage.selection = first;
        top = first;
    }

    /**
     * A page of text under the text titleId; first is the first line shown.
     */
    public static void setLayout(Image icon, int titleId, int x, int y, int first, int background, int color) {
        setLayout(0, icon, titleId, x, y, first, background, color);
    }

    public static void setRow(int row, Image icon, String text, int flags) {
        rows[row] = text;
    }

    /**
     * The two characters backslash and n break a line.
     */
    public static void setText(String text) {
        String[][] wrapped = TextBox.wrap(text, 1, width - 8, font);
        lines = new String[wrapped.length];
        for (int i = 0; i < wrapped.length; i++) {
            lines[i] = wrapped[i][0];
        }
    }

    /**
     * Moves the page of text by lines, keeping the last line on the panel.
     */
    static void scroll(int direction) {
        if (lines == null) {
            return;
        }
        top += direction;
        if (top > lines.length - visibleRows()) {
            top = lines.length - visibleRows();
        }
        if (top < 0) {
            top = 0;
        }
    }

    private static int visibleRows() {
        return (height - upper - titleHeight() - 4) / rowHeight();
    }

    private static int rowHeight() {
        return font.getHeight() + 4;
    }

    private static int titleHeight() {
        return font.getHeight() + 8;
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setFont(font);
        if (background != -1) {
            g.setColor(background);
            g.fillRect(left, upper, width - left, height - upper);
        }
        g.setColor(color);
        g.fillRect(left, upper, width - left, titleHeight() - 4);
        g.setColor(0xFFFFFF);
        g.drawString(title, left + (width - left) / 2, upper + 2, Graphics.TOP | Graphics.HCENTER);
        int y = upper + titleHeight();
        if (lines != null) {
            g.setColor(color);
            for (int i = top; i < lines.length && i < top + visibleRows(); i++) {
                g.drawString(lines[i], left + 4, y, Graphics.TOP | Graphics.LEFT);
                y += rowHeight();
            }
            return;
        }
        // The list scrolls so that the selected row stays on the panel.
        int first = 0;
        if (Storage.selection >= visibleRows()) {
            first = Storage.selection - visibleRows() + 1;
        }
        for (int i = first; i < rows.length && i < first + visibleRows(); i++) {
            if (i == Storage.selection) {
                g.setColor(0xF2FF66);
                g.fillRect(left + 4, y, width - left - 8, rowHeight());
            }
            g.setColor(color);
            g.drawString(rows[i], left + (width - left) / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
            y += rowHeight();
        }
    }
}
