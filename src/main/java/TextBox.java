import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game text box: one open at a time, its text wrapped into pages that scroll one page at a
 * time. The last* fields keep the box as last opened, so that it can be opened again.
 */
public class TextBox {
    public static boolean isOpen = false;
    public static int lastX;
    public static int lastY;
    public static int lastWidth;
    public static int lastHeight;
    public static int lastBackground;
    public static int lastBorder;
    public static int lastColor;
    public static String lastText;
    private static final int PADDING = 3;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static String[][] pages = null;
    private static int page;

    /**
     * background is the opacity of the white fill (0 none, 255 full), border the width of the
     * frame in pixels and color that of the text and the frame.
     */
    public static void open(int x, int y, int width, int height, int background, int border, int color) {
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
        lastBackground = background;
        lastBorder = border;
        lastColor = color;
        pages = null;
        page = 0;
        isOpen = true;
        Config.overlayActive = true;
    }

    public static void setText(String text) {
        lastText = text;
        int lines = (lastHeight - (PADDING + lastBorder) * 2) / font.getHeight();
        if (lines < 1) {
            lines = 1;
        }
        pages = wrap(text, lines, lastWidth - (PADDING + lastBorder) * 2, font);
        page = 0;
    }

    /**
     * -1 turns back a page, 1 forward, 0 keeps the page; the page stays inside the text.
     */
    public static void scroll(int direction) {
        if (pages == null) {
            return;
        }
        page += direction;
        if (page > pages.length - 1) {
            page = pages.length - 1;
        }
        if (page < 0) {
            page = 0;
        }
    }

    public static boolean isAtEnd() {
        return pages == null || page >= pages.length - 1;
    }

    public static void close() {
        isOpen = false;
        Config.overlayActive = false;
    }

    public static void paint(Graphics g) {
        if (!isOpen || pages == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(lastX, lastY, lastWidth, lastHeight);
        if (lastBackground != 0) {
            g.setColor(0xFEFEFE);
            g.fillRect(lastX, lastY, lastWidth, lastHeight);
        }
        g.setColor(lastColor);
        for (int i = 0; i < lastBorder; i++) {
            g.drawRect(lastX + i, lastY + i, lastWidth - 1 - i * 2, lastHeight - 1 - i * 2);
        }
        g.setFont(font);
        int y = lastY + lastBorder + PADDING;
        for (int i = 0; i < pages[page].length && pages[page][i] != null; i++) {
            g.drawString(pages[page][i], lastX + lastWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at the two characters backslash
     * and n, and groups them into pages of `lines` lines. Unused lines of the last page are null.
     * A word wider than the line is cut.
     */
    public static String[][] wrap(String text, int lines, int width, Font font) {
        Vector all = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf("\\n", start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width, font, all);
            start = end + 2;
        }
        int count = (all.size() + lines - 1) / lines;
        if (count < 1) {
            count = 1;
        }
        String[][] result = new String[count][lines];
        for (int i = 0; i < all.size(); i++) {
            result[i / lines][i % lines] = (String) all.elementAt(i);
        }
        return result;
    }

    private static void wrapParagraph(String text, int width, Font font, Vector out) {
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(joined) <= width) {
                line = joined;
                continue;
            }
            if (line.length() > 0) {
                out.addElement(line);
            }
            while (word.length() > 1 && font.stringWidth(word) > width) {
                int cut = word.length() - 1;
                while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                out.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            line = word;
        }
        out.addElement(line);
    }
}
