/*
 * Runs the whole MIDlet inside MicroEmulator's headless host on a background thread. The first
 * test waits for the canvas and the deal, plays one tile by key, checks the painted pixels and
 * opens and closes the help screen. The second test renders a hand-built font through a recording
 * Graphics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's Headless mode and plays through its keys and commands. */
public class GameTest
{
    private static DisplayAccess display;

    /**
     * Polls done every 100 ms, up to 300 times. It then asserts once more, so a timeout fails with
     * the step's name.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 300 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(what, done.call());
    }

    @Test
    public void theMidletShowsTheTablePlaysOnFireAndHasHelp() throws Exception
    {
        // Record storage kept in memory holds no saved game, so resume starts a new one.
        Thread host = new Thread(() -> Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system", "com.ixvovio.game.GameMIDletDOMI"}));
        // As a daemon, the emulator's thread does not keep the JVM from exiting.
        host.setDaemon(true);
        host.start();
        waitFor("the canvas is shown", () -> {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            display = access == null ? null : access.getDisplayAccess();
            return display != null && display.getCurrent() instanceof GameCanvas;
        });
        waitFor("the hands are dealt", () -> Board.game.hand(0).size() == 7);
        waitFor("FIRE plays a tile", () -> {
            // Key -5 is pressed and released on each poll until a tile reaches the table.
            display.keyPressed(-5);
            display.keyReleased(-5);
            return Board.game.hand(-1).size() > 0;
        });
        assertEquals(6, Board.game.hand(0).size());
        Displayable canvas = display.getCurrent();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        display.paint(image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        int tile = 0, text = 0;
        for (int i = 0; i < rgb.length; i++)
        {
            // Tile faces are painted 0xF4F0E0. White pixels in the top 40 rows are counted as
            // text.
            tile += (rgb[i] & 0xFFFFFF) == 0xF4F0E0 ? 1 : 0;
            text += i < canvas.getWidth() * 40 && (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertTrue("tiles painted", tile > 6 * 100);
        assertTrue("text painted", text > 50);
        display.commandAction(Board.help, canvas);
        waitFor("help is shown", () -> display.getCurrent() instanceof Form);
        // The help form is titled with text id 2.
        assertEquals("Help", display.getCurrent().getTitle());
        display.commandAction(Board.back, display.getCurrent());
        waitFor("back to the game", () -> display.getCurrent() == canvas);
    }

    @Test
    public void aHiddenGlyphAdvancesButIsNotDrawn() throws Exception
    {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // A minimal font stream, built in memory for load to read.
        out.write(new byte[8]);
        out.writeInt('A');
        out.writeInt(10);
        out.writeInt(2);
        out.write(new byte[] {0, 0, 5, 10, 5, 0, 6, 10});
        out.writeInt(1);
        out.write(new byte[] {0, 'B'});
        BitmapFont font = new BitmapFont();
        font.load(new java.io.ByteArrayInputStream(bytes.toByteArray()));
        final StringBuilder drawn = new StringBuilder();
        // Records the x of each drawImage call instead of painting.
        Graphics g = new Graphics()
        {
            public void drawImage(Image image, int x, int y, int anchor)
            {
                drawn.append(x).append(' ');
            }
        };
        font.drawChars(g, "ABA".toCharArray(), 0, 3, 0, 0, 0, 0, -1, -1, Graphics.LEFT | Graphics.TOP);
        // Three characters yield only two drawImage calls, at x 0 and 11.
        assertEquals("0 11 ", drawn.toString());
    }
}
