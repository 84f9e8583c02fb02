/*
 * Keeps a static first-in, first-out pool of text entries and turns game events into on-screen
 * messages. Each constructed instance appends itself to the pool. acquire removes the oldest
 * entry, records its id in lastId and hands it to Board.onTaskAcquired, and clearPool empties the
 * pool. dispatchEvent chooses which unit speaks and builds format arguments from the last placed
 * tile and the scores. It then derives a text index from slotSizes and either shows that text
 * through Board or only schedules the next step.
 */
package unnamed;

import java.util.Vector;

public final class PooledTask {
    public int delay;
    public int duration;
    public int id;
    public boolean repeat;
    public int count;
    public int layer;
    public int kind;
    public int priority;
    public int color;
    public String[] lines;
    public static boolean dirty;
    public static int counter;
    public int slot;
    public static int lastId;

    public static Vector pool = new Vector(3);
    /**
     * Number of text variants for each non-negative event, 0 through 20; dispatchEvent sums the
     * earlier entries to find an event's first text, so any event of 21 or more would index past
     * the array.
     */
    public static byte[] slotSizes = new byte[]{4, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    public PooledTask(String text, int slot, int id) {
        this.lines = new String[1];
        this.id = id;
        this.lines[0] = text;
        this.slot = slot;
        pool.addElement(this);
    }

    public final void set(String[] lines, int kind, int count, int delay, int duration, int priority, int color, int layer, boolean repeat) {
        this.kind = kind;
        this.count = count;
        this.delay = delay;
        this.duration = duration;
        this.priority = priority;
        this.color = color;
        this.layer = layer;
        this.lines = lines;
        this.repeat = repeat;
        dirty = false;
    }

    public static final PooledTask acquire() {
        // counter is reset on every call, whether or not an entry is available.
        counter = 0;
        if (!pool.isEmpty()) {
            PooledTask pooledTask = (PooledTask) pool.firstElement();
            pool.removeElementAt(0);
            lastId = pooledTask.id;
            Board.onTaskAcquired(pooledTask);
            return pooledTask;
        } else {
            lastId = 0;
            return null;
        }
    }

    public final static void clearPool() {
        pool.removeAllElements();
        lastId = 0;
    }

    public final static void dispatchEvent(int event, Unit unit, Board board) {
        Unit target = null;
        // next is passed to both scheduleNext and showMessage; stay is passed only to showMessage,
        // and several events set it to 0.
        int next = 1500;
        int stay = 4000;
        String[] arg = null;
        // At level 0, events -4, 0, 2, 4, 6 and 9 move to the following number: event 2 becomes 3
        // and event 9 becomes 10. The other events are unchanged.
        if (unit.level == 0) {
            switch (event) {
                case -4:
                case 6:
                case 9:
                case 0:
                case 2:
                case 4:
                    event++;
                    break;
                case 7:
                case 8:
                case 1:
                case 3:
                case 5:
                default:
                    break;
            }
        }
        if (unit.level == 0) {
            if (event == 10) {
                // Event 10 can only be reached here as a shifted 9, and it always addresses the
                // last unit.
                target = board.units[board.unitCount - 1];
            } else {
                // Otherwise a random seat other than 0 is chosen: with 4 units the seat is 1, 2 or
                // 3. A unitCount of 1 makes the modulus zero and throws.
                int seat = 1 + (Math.abs(Board.random.nextInt()) % (board.unitCount - 1));
                target = board.units[seat];
            }
        } else {
            // At any other level, the acting unit is the one the message refers to.
            target = unit;
        }
        switch (event) {
            case 0:
            case 1:
                arg = new String[3];
                arg[0] = formatCount(unit.points);
                arg[1] = Board.lastTile.toString();
                arg[2] = Integer.toString(board.getTotal());
                break;
            case 2:
            case 3:
                arg = new String[1];
                arg[0] = Board.lastTile.toString();
                break;
            case 4:
            case 5:
                stay = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case 6:
            case 7:
                arg = new String[2];
                arg[0] = formatCount(board.units[0].wins);
                arg[1] = formatCount(target.wins);
                stay = 0;
                break;
            case -4:
                stay = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case -3:
                stay = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case 8:
                next = 1500;
                break;
            case 11:
            case 12:
                next = 1000;
                break;
            case 13:
                next = 1;
                arg = new String[2];
                arg[0] = Board.lastTile.toString();
                arg[1] = Board.lastAnchor.getEdgeLabel(Board.lastEdge);
                break;
            // Falls through so these events also get next = 1.
            case 16:
            case 19:
                arg = new String[1];
                arg[0] = Board.lastTile.toString();
            case 15:
            case 14:
                next = 1;
                break;
            case 18:
            case 17:
                next = 1;
                arg = new String[1];
                arg[0] = Board.defaultName;
                break;
            case 20:
                int rounds = board.round + 1;
                arg = new String[3];
                arg[0] = formatCount(rounds);
                // The second count is rounds minus the first unit's wins: at round 4 with 2 wins,
                // this gives 5 rounds, then 3, then 2.
                arg[1] = formatCount(rounds - board.units[0].wins);
                arg[2] = formatCount(board.units[0].wins);
                break;
            case -1:
                stay = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            default:
                break;
        }
        // Text offset is the sum of earlier slotSizes, plus 48 per level above 1, plus a random
        // variant: event 2 at level 1 gives 8 or 9, so text 186 or 187. Negative events skip this
        // and use 178 + event directly.
        if (event >= 0) {
            int variants = slotSizes[event];
            int offset = 0;
            for (int e = 0; e < event; e++) {
                offset += slotSizes[e];
            }
            // Each level above 1 moves the text 48 entries further on; a target at level 3 adds
            // 96.
            offset += (target.level - 1) * 48;
            event = offset + (Math.abs(Board.random.nextInt()) % variants);
        }
        String text = Board.lookupText(178 + event, arg);
        // Without text, only the next step is scheduled.
        if (text == null || text.equals("")) {
            Board.scheduleNext(next);
        } else {
            Board.showMessage(text, target, next, stay);
        }
    }

    public static final String formatCount(int value) {
        // String 172 is used only for exactly 1, and 173 for every other value including 0 and
        // negatives: 3 gives "3 " followed by string 173.
        String s = value == 1 ? Board.getString(172) : Board.getString(173);
        return value + " " + s;
    }
}
