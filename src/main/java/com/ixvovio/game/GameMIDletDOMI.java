package com.ixvovio.game;

import javax.microedition.midlet.MIDlet;

import unnamed.Board;

/**
 * J2ME {@link MIDlet} entry point. A thin wrapper around the static
 * {@link Board} game engine: this class only forwards the MIDlet lifecycle
 * callbacks to it.
 */
public class GameMIDletDOMI extends MIDlet implements Runnable {
	/** Attaches the process-wide {@link Board} engine to this MIDlet. */
	public GameMIDletDOMI() {
		// Runs before any lifecycle callback, so the engine is attached before startApp resumes
		// it.
		Board.attach(this);
	}

	/** Forwards {@link MIDlet#startApp()} to {@link Board#resume()}. */
	public final void startApp() {
		Board.resume();
	}

	/** Forwards {@link MIDlet#pauseApp()} to {@link Board#pause()}. */
	public final void pauseApp() {
		Board.pause();
	}

	/** Does nothing. */
	public final void destroyApp(boolean unconditional) {
	}

	/** Forwards to {@link Board#runLoop()}. */
	public final void run() {
		Board.runLoop();
	}

	/** Records the target screen size in the {@link Board} engine. */
	public static final void setSize(int w, int h) {
		// Only stores the size; unlike GameCanvas.sizeChanged, no Board.resize call follows, so
		// nothing else reacts to this change.
		Board.width = w;
		Board.height = h;
	}

	/** Forwards a numbered text to {@link Board#showText}. */
	public static final void showText(int id, String text) {
		Board.showText(id, text);
	}
}
