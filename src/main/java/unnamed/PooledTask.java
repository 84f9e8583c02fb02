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

    /**
     * Tasks join this pool when constructed and leave it first-in first-out through acquire.
     */
    public static Vector pool = new Vector(3);
    /**
     * Text variants per event index 0 to 20; they total 48, the stride per level used in
     * dispatchEvent.
     */
    public static byte[] slotSizes = new byte[]{4, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    public PooledTask(String s, int i, int i2) {
        this.lines = new String[1];
        this.id = i2;
        this.lines[0] = s;
        this.slot = i;
        pool.addElement(this);
    }

    /**
     * Parameters land in differently named fields: number to kind, num_value to count, icon to
     * delay, type to duration, duration to priority, layer to color, itemslot to layer.
     */
    public final void set(String[] args, int number, int num_value, int icon, int type, int duration, int layer, int itemslot, boolean itemrepeat) {
        this.kind = number;
        this.count = num_value;
        this.delay = icon;
        this.duration = type;
        this.priority = duration;
        this.color = layer;
        this.layer = itemslot;
        this.lines = args;
        this.repeat = itemrepeat;
        dirty = false;
    }

    /**
     * Always resets counter; an empty pool returns null with lastId 0.
     */
    public static final PooledTask acquire() {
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

    public final static void dispatchEvent(int i, Unit unit, Board data) {
        Unit target = null;
        int k = 1500;
        int l = 4000;
        String[] arg = null;
        // At level 0, events -4, 0, 2, 4, 6 and 9 shift up by one before anything else uses them.
        if (unit.level == 0) {
            switch (i) {
                case -4:
                case 6:
                case 9:
                case 0:
                case 2:
                case 4:
                    i++;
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
            if (i == 10) {
                target = data.units[data.unitCount - 1];
            } else {
                // Picks one of units 1 to unitCount - 1; unitCount must be at least 2, since a
                // zero divisor throws ArithmeticException.
                int j = 1 + (Math.abs(Board.random.nextInt()) % (data.unitCount - 1));
                target = data.units[j];
            }
        } else {
            target = unit;
        }
        switch (i) {
            case 0:
            case 1:
                arg = new String[3];
                arg[0] = formatCount(unit.points);
                arg[1] = Board.lastTile.toString();
                arg[2] = Integer.toString(data.getTotal());
                break;
            case 2:
            case 3:
                arg = new String[1];
                arg[0] = Board.lastTile.toString();
                break;
            case 4:
            case 5:
                l = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case 6:
            case 7:
                arg = new String[2];
                arg[0] = formatCount(data.units[0].wins);
                arg[1] = formatCount(target.wins);
                l = 0;
                break;
            case -4:
                l = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case -3:
                l = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            case 8:
                k = 1500;
                break;
            case 11:
            case 12:
                k = 1000;
                break;
            case 13:
                k = 1;
                arg = new String[2];
                arg[0] = Board.lastTile.toString();
                arg[1] = Board.lastAnchor.getEdgeLabel(Board.lastEdge);
                break;
            // Falls through so these events also get k = 1.
            case 16:
            case 19:
                arg = new String[1];
                arg[0] = Board.lastTile.toString();
            case 15:
            case 14:
                k = 1;
                break;
            case 18:
            case 17:
                k = 1;
                arg = new String[1];
                arg[0] = Board.defaultName;
                break;
            case 20:
                int i1 = data.round + 1;
                arg = new String[3];
                arg[0] = formatCount(i1);
                arg[1] = formatCount(i1 - data.units[0].wins);
                arg[2] = formatCount(data.units[0].wins);
                break;
            case -1:
                l = 0;
                arg = new String[2];
                arg[0] = formatCount(unit.points);
                arg[1] = formatCount(unit.wins);
                break;
            default:
                break;
        }
        // Text offset is the sum of earlier slotSizes, plus 48 per level above 1, plus a random
        // variant: event 2 at level 1 gives 8 or 9, so text 186 or 187. Negative events skip this
        // and use 178 + i directly.
        if (i >= 0) {
            int j1 = slotSizes[i];
            int k1 = 0;
            for (int l1 = 0; l1 < i; l1++) {
                k1 += slotSizes[l1];
            }
            k1 += (target.level - 1) * 48;
            i = k1 + (Math.abs(Board.random.nextInt()) % j1);
        }
        String s1 = Board.lookupText(178 + i, arg);
        // Without text, only the next step is scheduled after k.
        if (s1 == null || s1.equals("")) {
            Board.scheduleNext(k);
        } else {
            Board.showMessage(s1, target, k, l);
        }
    }

    public static final String formatCount(int value) {
        String s = value == 1 ? Board.getString(172) : Board.getString(173);
        return new StringBuffer().append(Integer.toString(value)).append(" ").append(s).toString();
    }
}
