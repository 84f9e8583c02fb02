package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game engine. Its static half runs the MIDlet, the screen, the keys and the texts; an
 * instance is one game of All Fives dominoes between the person at seat 0 and the computer at
 * seat 1.
 */
public final class Board
{

    public static int width;
    public static int height;
    public static Random random = new Random();
    /** The person's name. */
    public static String defaultName;
    /** The tile of the latest play, the cell it was played on and that cell's edge. */
    public static Cell lastTile;
    public static Cell lastAnchor;
    public static int lastEdge;

    /** The game being played. */
    static Board game;

    private static MIDlet midlet;
    private static GameCanvas canvas;
    private static Hashtable strings = new Hashtable();
    private static BitmapFont font;
    static Command exit, help, sound, music, back;
    private static boolean paused, alive;
    /** When the game's next step runs; -1 while the person chooses a play. */
    private static long nextStep;
    private static PooledTask message;
    private static long shownAt;
    private static int heldAction;
    private static long repeatAt;
    /** The chosen tile of the person's hand and the chosen placement of that tile. */
    private static int selected, placement;
    /** The side of the square table. */
    private static int side;
    /** Dot masks of the values 0 to 6 on a 3 by 3 grid, bit row * 3 + column. */
    private static final int[] PIPS = {0, 0x10, 0x101, 0x111, 0x145, 0x155, 0x16D};

    /** The 28 tiles, each at cells[low][high] with low not above high. */
    public Cell[][] cells = new Cell[7][7];
    public boolean requireValidMove = true;
    public Unit[] units = {new Unit(0), new Unit(1)};
    public int unitCount = units.length;
    /** Rounds finished before this one. */
    public int round;
    /** The seat whose turn it is, and after a round's end its winner. */
    int turn;
    int passes;
    /** 0 while the round is played; 1 and 2 while its end is told; 3 when the next deal is due. */
    int phase = 3;

    Board()
    {
        for (int a = 0; a < 7; a++)
            for (int b = a; b < 7; b++)
                cells[a][b] = new Cell(this, a, b);
    }

    public static void attach(MIDlet m)
    {
        midlet = m;
    }

    public static void attach(GameCanvas c)
    {
        canvas = c;
    }

    /**
     * The first call loads the texts, the font and the saved game (else starts a new one), shows
     * the canvas and starts the frame thread; later calls just unpause.
     */
    public static void resume()
    {
        paused = false;
        if (canvas != null)
            return;
        loadStrings();
        defaultName = getString(7);
        font = new BitmapFont();
        font.load(Board.class.getResourceAsStream("/font.bin"));
        try
        {
            font.image = Image.createImage("/font.png");
        }
        catch (IOException e)
        {
        }
        game = restore();
        boolean restored = game != null;
        if (!restored)
            game = new Board();
        new GameCanvas();
        exit = new Command(getString(1), Command.EXIT, 1);
        help = new Command(getString(2), Command.SCREEN, 2);
        sound = new Command(getString(3), Command.SCREEN, 3);
        music = new Command(getString(4), Command.SCREEN, 4);
        back = new Command(getString(5), Command.BACK, 1);
        canvas.addCommand(exit);
        canvas.addCommand(help);
        canvas.addCommand(sound);
        canvas.addCommand(music);
        canvas.setCommandListener(canvas);
        Display.getDisplay(midlet).setCurrent(canvas);
        resize(canvas.getWidth(), canvas.getHeight());
        PooledTask.dispatchEvent(restored ? 18 : 17, game.units[0], game);
        alive = true;
        new Thread((Runnable) midlet).start();
    }

    /** Stops frames and sound until resume. */
    public static void pause()
    {
        paused = true;
        SoundPlayer.stopPlayback();
    }

    /** The frame thread: runs gameLoop on the event thread about every 50 ms. */
    public static void runLoop()
    {
        while (alive)
        {
            if (!paused)
                Display.getDisplay(midlet).callSerially(canvas);
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** One frame: the next message, the game's next step, a held key, a repaint. */
    public static void gameLoop()
    {
        long now = System.currentTimeMillis();
        if (!PooledTask.pool.isEmpty() || (message != null && message.id > 0 && now - shownAt >= message.id))
            if (PooledTask.acquire() == null)
                message = null;
        if (nextStep >= 0 && now >= nextStep)
        {
            nextStep = -1;
            game.step();
        }
        if (heldAction != 0 && now >= repeatAt)
        {
            repeatAt = now + 150;
            choose(heldAction);
        }
        canvas.repaint();
    }

    public static void handleKeyPressed(int k)
    {
        int action = canvas.getGameAction(k);
        if (action == Canvas.FIRE)
        {
            Piece p = chosen();
            if (p != null)
                game.play(p);
        }
        else if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN)
        {
            heldAction = action;
            repeatAt = System.currentTimeMillis() + 400;
            choose(action);
        }
    }

    public static void handleKeyReleased(int k)
    {
        heldAction = 0;
    }

    /** LEFT and RIGHT choose a tile of the person's hand, UP and DOWN one of its placements. */
    private static void choose(int action)
    {
        int tiles = game.hand(0).size();
        if (tiles == 0)
            return;
        if (action == Canvas.LEFT || action == Canvas.RIGHT)
        {
            selected = (selected + (action == Canvas.LEFT ? tiles - 1 : 1)) % tiles;
            placement = 0;
        }
        else
            placement += action == Canvas.UP ? -1 : 1;
    }

    /** The chosen placement while the person is to play, else null. */
    private static Piece chosen()
    {
        if (nextStep >= 0)
            return null;
        Vector hand = game.hand(0);
        Vector moves = new Vector();
        game.options(moves, (Cell) hand.elementAt(selected % hand.size()));
        int n = moves.size();
        return n == 0 ? null : (Piece) moves.elementAt((placement % n + n) % n);
    }

    public static void handleCommand(Command c, Displayable d)
    {
        if (c == exit)
        {
            while (game.phase != 0)
                game.step();
            save();
            alive = false;
            midlet.notifyDestroyed();
        }
        else if (c == help)
            showText(2, getString(6));
        else if (c == back)
            Display.getDisplay(midlet).setCurrent(canvas);
        else
        {
            if (c == sound)
                SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
            else if (c == music)
                SoundPlayer.setMusicEnabled(!SoundPlayer.isMusicEnabled());
            SoundPlayer.stopPlayback();
        }
    }

    /** Shows text on a screen titled with text id, with Back to the game. */
    public static void showText(int id, String text)
    {
        Form form = new Form(getString(id));
        form.append(text);
        form.addCommand(back);
        form.setCommandListener(canvas);
        Display.getDisplay(midlet).setCurrent(form);
    }

    /** Stores the screen size and lays out the table between three text lines and the hand. */
    public static void resize(int w, int h)
    {
        width = w;
        height = h;
        int lines = 3 * font.lineHeight + 3;
        int size = Math.min((h - lines) / 22, w / 20);
        side = Math.min(w, h - lines - 2 * size);
        Piece.setSizes(size, 2 * size, side / 2);
        canvas.repaint();
    }

    public static void render(Graphics g)
    {
        Board b = game;
        int lh = font.lineHeight;
        int top = 3 * lh;
        g.setClip(0, 0, width, height);
        g.setColor(0x005020);
        g.fillRect(0, 0, width, height);
        if (message == null)
        {
            for (int seat = 0; seat < b.unitCount; seat++)
            {
                Unit u = b.units[seat];
                drawText(g, lookupText(9, new String[] {getString(7 + u.level), PooledTask.formatCount(u.points),
                        Integer.toString(u.wins), Integer.toString(b.hand(seat).size())}), 2, seat * lh);
            }
            drawText(g, lookupText(10, new String[] {Integer.toString(b.hand(-2).size())}), 2, 2 * lh);
        }
        else
        {
            // The message takes the place of the scores: its words fill up to three lines.
            String text = getString(7 + b.units[message.slot].level) + ": " + message.lines[0];
            for (int y = 0; y < top && text.length() > 0; y += lh)
            {
                int cut = text.length();
                while (font.measureString(text.substring(0, cut)) > width - 4 && text.lastIndexOf(' ', cut - 1) > 0)
                    cut = text.lastIndexOf(' ', cut - 1);
                drawText(g, text.substring(0, cut), 2, y);
                text = text.substring(cut).trim();
            }
        }
        int cx = width / 2;
        int cy = top + side / 2;
        g.setColor(0x006830);
        g.fillRect(cx - side / 2, top, side, side);
        for (int i = 0; i < 28; i++)
        {
            Cell c = b.tile(i);
            if (c.state == -1)
            {
                // The half at the lower x or y shows the low value for directions 0 and 3.
                int near = c.direction == 0 || c.direction == 3 ? c.low : c.high;
                drawTile(g, cx + c.x, cy + c.y, c.getHeight(), c.getWidth(), near, c.getSum() - near);
            }
        }
        Piece p = chosen();
        g.setColor(0xFFE000);
        if (p != null)
        {
            g.drawRect(cx + p.x - 1, cy + p.y - 1, p.getHeight() + 1, p.getWidth() + 1);
            g.drawRect(cx + p.x - 2, cy + p.y - 2, p.getHeight() + 3, p.getWidth() + 3);
        }
        Vector hand = b.hand(0);
        int y = height - Piece.step - 3;
        int pitch = hand.isEmpty() ? 0 : Math.min(Piece.size + 3, (width - 4) / hand.size());
        for (int i = 0; i < hand.size(); i++)
        {
            Cell c = (Cell) hand.elementAt(i);
            int x = 2 + i * pitch;
            if (nextStep < 0 && i == selected % hand.size())
            {
                g.setColor(0xFFE000);
                g.fillRect(x - 2, y - 2, Piece.size + 4, Piece.step + 4);
            }
            drawTile(g, x, y, Piece.size, Piece.step, c.low, c.high);
        }
    }

    private static void drawText(Graphics g, String text, int x, int y)
    {
        font.drawString(g, text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /** A tile w wide and h high; its first half, along the longer side, shows a and the other b. */
    private static void drawTile(Graphics g, int x, int y, int w, int h, int a, int b)
    {
        g.setColor(0xF4F0E0);
        g.fillRect(x, y, w, h);
        g.setColor(0x202020);
        g.drawRect(x, y, w, h);
        boolean across = w > h;
        int s = Math.min(w, h);
        if (across)
            g.drawLine(x + s, y + 1, x + s, y + h - 1);
        else
            g.drawLine(x + 1, y + s, x + w - 1, y + s);
        // Dots around the middle of each half, at least a pixel from each other and the edges.
        int d = s * 3 / 10;
        int dot = Math.max(1, s / 6);
        for (int half = 0; half < 2; half++)
            for (int bit = 0; bit < 9; bit++)
                if ((PIPS[half == 0 ? a : b] & (1 << bit)) != 0)
                    g.fillRect(x + (across ? half * s : 0) + s / 2 + d * (bit % 3 - 1),
                            y + (across ? 0 : half * s) + s / 2 + d * (bit / 3 - 1), dot, dot);
    }

    /** Text id from the strings resource, or null. */
    public static String getString(int id)
    {
        return (String) strings.get(new Integer(id));
    }

    /** Text id with %0, %1, ... replaced by args. */
    public static String lookupText(int id, String[] args)
    {
        String s = getString(id);
        if (s == null || args == null)
            return s;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int arg = c == '%' && i + 1 < s.length() ? s.charAt(i + 1) - '0' : -1;
            if (arg >= 0 && arg < args.length)
            {
                b.append(args[arg]);
                i++;
            }
            else
                b.append(c);
        }
        return b.toString();
    }

    /** Reads /strings.txt, one id=text line each, UTF-8. */
    static void loadStrings()
    {
        try
        {
            Reader in = new InputStreamReader(Board.class.getResourceAsStream("/strings.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read();; c = in.read())
            {
                if (c == '\n' || c < 0)
                {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    if (eq > 0)
                        strings.put(new Integer(Integer.parseInt(s.substring(0, eq))), s.substring(eq + 1));
                    line.setLength(0);
                    if (c < 0)
                        break;
                }
                else if (c != '\r')
                    line.append((char) c);
            }
            in.close();
        }
        catch (IOException e)
        {
        }
    }

    /** The sound resource id, with the extension of its type: 10 WAV, 2 MIDI, 9 MP3. */
    public static InputStream openStream(int type, int id)
    {
        return Board.class.getResourceAsStream("/" + id + (type == 10 ? ".wav" : type == 2 ? ".mid" : ".mp3"));
    }

    /** Queues text from unit's seat, shown for stay ms (0: until the next), and runs the next step in next ms. */
    public static void showMessage(String text, Unit unit, int next, int stay)
    {
        int seat = 0;
        while (game.units[seat] != unit)
            seat++;
        new PooledTask(text, seat, stay);
        scheduleNext(next);
    }

    public static void onTaskAcquired(PooledTask task)
    {
        message = task;
        shownAt = System.currentTimeMillis();
    }

    public static void scheduleNext(int ms)
    {
        nextStep = System.currentTimeMillis() + ms;
    }

    private static void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            game.save(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("game", true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /** The saved game, or null when there is none. */
    private static Board restore()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("game", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            Board b = new Board();
            b.load(new DataInputStream(new ByteArrayInputStream(data)));
            return b;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Round, turn, each unit's points and wins, then every cell. */
    final void save(DataOutputStream out) throws IOException
    {
        out.writeInt(round);
        out.writeInt(turn);
        for (int seat = 0; seat < unitCount; seat++)
        {
            out.writeInt(units[seat].points);
            out.writeInt(units[seat].wins);
        }
        for (int i = 0; i < 28; i++)
            tile(i).save(out);
    }

    final void load(DataInputStream in) throws IOException
    {
        round = in.readInt();
        turn = in.readInt();
        for (int seat = 0; seat < unitCount; seat++)
        {
            units[seat].points = in.readInt();
            units[seat].wins = in.readInt();
        }
        for (int i = 0; i < 28; i++)
            tile(i).load(in);
        phase = 0;
    }

    /** The i-th of the 28 tiles: 0-0, 0-1, ... 0-6, 1-1, ... 6-6. */
    final Cell tile(int i)
    {
        int a = 0;
        while (i > 6 - a)
            i -= 7 - a++;
        return cells[a][a + i];
    }

    /** The tiles in state: a seat's hand, or -2 for the boneyard. */
    final Vector hand(int state)
    {
        Vector v = new Vector();
        for (int i = 0; i < 28; i++)
            if (tile(i).state == state)
                v.addElement(tile(i));
        return v;
    }

    /** Adds the placements of tile: on an empty table the one at 0,0. */
    final void options(Vector out, Cell tile)
    {
        for (int i = 0; i < 28; i++)
            if (tile(i).state == -1)
            {
                tile(i).collectPaths(out, tile, null);
                return;
            }
        Piece first = new Piece(this, tile.low, tile.high);
        first.reset();
        out.addElement(first);
    }

    /** True when moved overlaps a tile on the table other than anchor, or leaves the table. */
    public final boolean isBlocked(Piece moved, Piece anchor)
    {
        int e = Piece.extent;
        if (moved.x < -e || moved.y < -e || moved.x + moved.getHeight() > e || moved.y + moved.getWidth() > e)
            return true;
        for (int i = 0; i < 28; i++)
            if (tile(i).state == -1 && tile(i) != anchor && moved.overlaps(tile(i)))
                return true;
        return false;
    }

    /** The count of the open ends. */
    public final int getTotal()
    {
        int total = 0;
        for (int i = 0; i < 28; i++)
        {
            Cell c = tile(i);
            if (c.needsNeighbor())
                total += c.isDouble ? c.getSum() : (c.left == null ? c.high : 0) + (c.right == null ? c.low : 0);
        }
        return total;
    }

    /** Runs the game's next step: a turn, a part of the round's end, or the next deal. */
    final void step()
    {
        if (phase == 1)
        {
            phase = 2;
            PooledTask.dispatchEvent(6, units[(turn + 1) % unitCount], this);
        }
        else if (phase == 2)
        {
            phase = 3;
            PooledTask.dispatchEvent(20, units[0], this);
            round++;
        }
        else if (phase == 3)
            deal();
        else
            turn();
    }

    /** Every tile back to the boneyard, seven to each seat, the tune. */
    final void deal()
    {
        for (int i = 0; i < 28; i++)
            tile(i).clear();
        for (int seat = 0; seat < unitCount; seat++)
            for (int n = 0; n < 7; n++)
                draw(seat);
        turn = round % unitCount;
        passes = 0;
        phase = 0;
        if (SoundPlayer.isMusicEnabled())
            SoundPlayer.play(2 << 16 | 2);
        scheduleNext(1000);
    }

    /** Moves a random tile of the boneyard to seat's hand; null when the boneyard is empty. */
    final Cell draw(int seat)
    {
        Vector pile = hand(-2);
        if (pile.isEmpty())
            return null;
        Cell c = (Cell) pile.elementAt(Math.abs(random.nextInt()) % pile.size());
        c.state = seat;
        return c;
    }

    /** Ends the round when a hand is empty or every seat passed; else the seat to play plays, draws or passes. */
    final void turn()
    {
        boolean over = passes >= unitCount;
        int winner = 0;
        for (int seat = 0; seat < unitCount; seat++)
        {
            boolean empty = hand(seat).isEmpty();
            over |= empty;
            if (empty || pips(seat) < pips(winner))
                winner = seat;
        }
        if (over)
        {
            Unit w = units[winner];
            w.wins++;
            for (int seat = 0; seat < unitCount; seat++)
                if (seat != winner)
                    w.points += pips(seat);
            turn = winner;
            phase = 1;
            PooledTask.dispatchEvent(4, w, this);
            return;
        }
        Unit unit = units[turn];
        Vector hand = hand(turn);
        Vector moves = new Vector();
        for (int i = 0; i < hand.size(); i++)
            options(moves, (Cell) hand.elementAt(i));
        if (moves.isEmpty())
        {
            if (draw(turn) != null)
                PooledTask.dispatchEvent(9, unit, this);
            else
            {
                passes++;
                PooledTask.dispatchEvent(8, unit, this);
                turn = (turn + 1) % unitCount;
            }
        }
        else if (unit.level == 0)
        {
            // The person chooses: the first tile that fits is marked, and no step is due.
            Piece first = (Piece) moves.firstElement();
            selected = hand.indexOf(cells[first.low][first.high]);
            placement = 0;
        }
        else
            play((Piece) moves.elementAt(Math.abs(random.nextInt()) % moves.size()));
    }

    /** The pips in seat's hand. */
    final int pips(int seat)
    {
        int sum = 0;
        Vector hand = hand(seat);
        for (int i = 0; i < hand.size(); i++)
            sum += ((Cell) hand.elementAt(i)).getSum();
        return sum;
    }

    /**
     * Plays the tile of placement p where p stands, linked to p's anchor; scores the open ends when
     * they make a multiple of 5.
     */
    final void play(Piece p)
    {
        Cell t = cells[p.low][p.high];
        Cell a = p.anchor;
        t.swapState(p);
        t.state = -1;
        if (a != null)
        {
            switch (p.edge)
            {
            case 1:
                a.left = t;
                break;
            case 2:
                a.right = t;
                break;
            case 4:
                a.up = t;
                break;
            default:
                a.down = t;
                break;
            }
            // The side that touches: up for a double on a plain tile, else left when high
            // matches the anchor's edge, which shows low on the right and high elsewhere.
            if (t.isDouble && !a.isDouble)
                t.up = a;
            else if (t.high == (p.edge == 2 ? a.low : a.high))
                t.left = a;
            else
                t.right = a;
        }
        boolean spinnerPlaced = false;
        for (int i = 0; i < 28; i++)
            spinnerPlaced |= tile(i).state == -1 && tile(i).spinner;
        t.spinner = t.isDouble && !spinnerPlaced;
        lastTile = t;
        lastAnchor = a;
        lastEdge = p.edge;
        Unit unit = units[turn];
        int total = getTotal();
        if (total > 0 && total % 5 == 0)
        {
            unit.points += total;
            PooledTask.dispatchEvent(0, unit, this);
        }
        else
            PooledTask.dispatchEvent(2, unit, this);
        SoundPlayer.play(10 << 16 | 1);
        passes = 0;
        turn = (turn + 1) % unitCount;
    }
}
