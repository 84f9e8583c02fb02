package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The J2ME {@link Canvas} display surface. Every override delegates straight to the
 * corresponding {@link Board} engine callback, so this class only adapts the Canvas
 * lifecycle and event input into engine calls.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    /** Hands this canvas to the {@link Board} engine. */
    public GameCanvas() { Board.attach(this); }

    /** Forwards menu/softkey presses to {@link Board#handleCommand}. */
    public final void commandAction(Command command, Displayable displayable) { Board.handleCommand(command, displayable); }

    /** Forwards key presses to {@link Board#handleKeyPressed}. */
    public final void keyPressed(int keycode) { Board.handleKeyPressed(keycode); }

    /** Forwards key releases to {@link Board#handleKeyReleased}. */
    public final void keyReleased(int keycode) { Board.handleKeyReleased(keycode); }

    /** Pauses the engine when the canvas is taken off the display. */
    public final void hideNotify() { Board.pause(); }

    /** Resumes the engine when the canvas is brought to the front. */
    public final void showNotify() { Board.resume(); }

    /** Delegates painting to {@link Board#render}. */
    public final void paint(Graphics g) { Board.render(g); }

    /** Forwards to {@link Board#gameLoop()}. */
    public final void run() { Board.gameLoop(); }

    /** Updates the engine when the screen is (re)sized. */
    public final void sizeChanged(int w, int h) { Board.resize(w, h); }
}
