// A plain stand-in for the vertical tab layout library (q.rorbin.verticaltablayout), not the real
// one.
package q.rorbin.verticaltablayout.c.a;

import android.graphics.Color;

/**
 * The title of a tab: its text, text size in sp, and text colours when selected and not.
 */
public class c {

    private String content = "";
    private int textSize = 16;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;

    public String getContent() {
        return content;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getColor(boolean selected) {
        return selected ? selectedColor : normalColor;
    }

    /**
     * Builds a title.
     */
    public static class a {

        private c title = new c();

        public a a(String content) {
            title.content = content;
            return this;
        }

        public a a(int textSize) {
            title.textSize = textSize;
            return this;
        }

        public a a(int selectedColor, int normalColor) {
            title.selectedColor = selectedColor;
            title.normalColor = normalColor;
            return this;
        }

        public c a() {
            return title;
        }
    }
}
