package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A proportional font cut from one image. Each glyph is drawn by clipping to its cell and drawing
 * the whole image shifted.
 */
public final class BitmapFont {

    /** The image that the font is based on. */
    public Image image;

    /** Top to bottom distance of characters. */
    public int lineHeight;

    /** First character in font, smaller character are not present. */
    private int charOffset;

    /** Number of characters in the font. */
    private int glyphCount;

    /** X position of the glyph in the font image. */
    private byte[] glyphXOffset;

    /** Y position of the glyph in the font image. */
    private byte[] glyphYOffset;

    /** Width of the glyph in the font image. */
    private byte[] glyphAdvance;

    /**
     * This height is shared by all glyphs, and load keeps the value from the last glyph read.
     */
    private int glyphHeight;

    private int hiddenCount;

    /**
     * Read the glyph metrics of the font.
     * 
     * @param in
     *            the stream to import the font from.
     */
    public final void load(InputStream in) {
        // Stream layout: 4 skipped bytes, the X and Y borders, 2 skipped bytes, then charOffset,
        // lineHeight and the glyph count as ints. After that come 4 bytes per glyph, a hidden
        // count, and 2 bytes per hidden entry.
        try {
            DataInputStream din = new DataInputStream(in);
            din.readUnsignedByte();
            din.readUnsignedByte();
            din.readUnsignedByte();
            din.readUnsignedByte();
            int glyphXBorder = din.readUnsignedByte();
            int glyphYBorder = din.readUnsignedByte();
            din.readUnsignedByte();
            din.readUnsignedByte();
            this.charOffset = din.readInt();
            this.lineHeight = din.readInt();
            glyphCount = din.readInt();

            glyphYOffset = new byte[glyphCount];
            glyphXOffset = new byte[glyphCount];
            glyphAdvance = new byte[glyphCount];
            for (int i = 0; i < glyphCount; i++) {
                // The border is added to each offset and the sum stored as a byte, so totals above
                // 127 wrap. Readers mask with 0xff to get 0 to 255.
                glyphXOffset[i] = (byte)(glyphXBorder + din.readByte());
                glyphYOffset[i] = (byte)(glyphYBorder + din.readByte());
                glyphAdvance[i] = din.readByte();
                glyphHeight = din.readUnsignedByte();
            }
            hiddenCount = din.readInt();
            int index;
            for (int i = 0; i < hiddenCount; i++) {
                din.readUnsignedByte();
                index = din.readUnsignedByte();
                // A character code below charOffset or past the glyph table throws here, which
                // ends loading through the catch below.
                glyphXOffset[index - charOffset] = -1; // mark the glyph as hidden
            }
        } catch (Exception e) {
            // a malformed stream leaves the font partly loaded
        }
    }

    /**
     * Determine the width of a string drawn in this font.
     * 
     * @return length of the characters placed margin to margin inc. leading & trailing spaces
     * 
     */
    public final int measureString(String str) {
        // A null str throws here rather than measuring 0.
        return measureRange(str, 0, str.length());
    }

    /**
     * Determine the width of part of a string drawn in this font.
     * 
     * @return length of the characters placed margin to margin inc. leading & trailing spaces
     * 
     */
    public final int measureRange(String s, int start, int len) {
        // Only array index errors are caught, so start + len beyond the string length throws. A
        // null string measures 0.
        int w = 0;
        if (s != null) {
            final int end = start + len;
            for (int i = start; i < end; i++) {
                try {
                    w += glyphAdvance[s.charAt(i) - charOffset] & 0xff;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // characters outside the font have no width
                }
            }
        }
        return w;
    }
    /**
     * Characters outside the font measure 0.
     */
    public final int charAdvance(char c) {
        try {
            return glyphAdvance[c - charOffset] & 0xff;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public final int measureChars(char[] chars, int offset, int len) {
        int w = 0;
        final int end = offset + len;
        for (int i = offset; i < end; i++) {
            try {
                w += glyphAdvance[chars[i] - charOffset] & 0xff;
            } catch (ArrayIndexOutOfBoundsException e) {
                // characters outside the font have no width
            }
        }
        return w;
    }

    /**
     * Draw the given string in this font around the location.
     */
    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        // The current clip serves as the clip rectangle, so drawChars leaves it as it was.
        drawChars(g, str.toCharArray(), 0, str.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    /**
     * Draw part of the given characters in this font around the location,
     * clipped to the given rectangle; the clip is set to that rectangle afterwards.
     */
    public final void drawChars(Graphics g, char[] s, int start, int len, final int x, final int y, final int cx, final int cy, int clipWidth, int clipHeight, final int anchor) {
        // HCENTER shifts left by half the width and RIGHT by the full width. A 30-pixel string
        // anchored HCENTER at x 50 starts at 35.
        int curX = x - (((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0 ? measureChars(s, start, len) : 0) >> ((anchor & Graphics.HCENTER) != 0 ? 1
                : 0));
        // Only BOTTOM moves the text, up by lineHeight; every other vertical anchor draws from the
        // top.
        int curY = y - ((anchor & Graphics.BOTTOM) != 0 ? lineHeight : 0);
        final int end = start + len;
        int ci;
        int cyo;
        int cxo;
        int cadv;
        for (int i = start; i < end; i++) {
            try {
                ci = s[i];
                ci -= charOffset;
                cyo = glyphYOffset[ci] & 0xff;
                cadv = glyphAdvance[ci] & 0xff;
                cxo = glyphXOffset[ci] & 0xff;
                // load marks a hidden glyph with -1, read here as 0xff: it advances but is not drawn.
                if (cxo != 0xff) {
                    final int clipLeft = Math.max(curX, cx);
                    final int clipTop = Math.max(curY, cy);
                    // A negative clip width or height leaves that side unbounded.
                    final int clipRight = clipWidth < 0 ? curX + cadv : Math.min(curX + cadv, cx + clipWidth);
                    final int clipBottom = clipHeight < 0 ? curY + glyphHeight : Math.min(curY + glyphHeight, cy + clipHeight);
                    final int glyphClipWidth = clipRight - clipLeft;
                    final int glyphClipHeight = clipBottom - clipTop;
                    if (glyphClipWidth > 0 && glyphClipHeight > 0) {
                        g.setClip(clipLeft, clipTop, glyphClipWidth, glyphClipHeight);
                        // The whole image is drawn shifted so the glyph cell lands at curX, curY,
                        // and the clip set above hides everything else.
                        g.drawImage(image, curX - cxo, curY - cyo, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // Fully clipped glyphs still advance. Characters outside the font do not, since
                // the index error skips this line.
                curX += cadv;
            } catch (ArrayIndexOutOfBoundsException ae) {
                // characters outside the font are skipped
            }
        }
        // The clip is set to the given rectangle, not to whatever it was before the call.
        g.setClip(cx, cy, clipWidth, clipHeight);
    }
}
