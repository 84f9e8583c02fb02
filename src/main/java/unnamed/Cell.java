package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// A placed piece with two values and up to four linked neighbours.
public final class Cell extends Piece
{

    /**
     * State -1 is the only one in which canAccept, needsNeighbor, hasOpenSlot and collectPaths
     * report or do anything; -2 is the initial and reset value.
     */
    public int state = -2;

    public boolean spinner;
    public boolean active;

    public Cell left;
    public Cell right;
    public Cell up;
    public Cell down;

    // Shared scratch piece used by isValidMove to test moves.
    public static Piece sentinel = new Piece(null, 0, 0);

    public Cell(Board board, int sx, int sy)
    {
        super(board, sx, sy);

        spinner = false;
        active = true;
        left = null;
        right = null;
        up = null;
        down = null;
    }

    /**
     * load must read in exactly this order, and isDouble must match when loading, because up and
     * down are written only for such cells.
     */
    public final void save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeByte(direction);
        stream.writeByte(state);
        stream.writeBoolean(spinner);
        stream.writeBoolean(active);
        // Neighbours are written as their low and high values, or -1,-1 when absent.
        writeNeighbor(stream, left);
        writeNeighbor(stream, right);
        if (isDouble)
        {
            writeNeighbor(stream, up);
            writeNeighbor(stream, down);
        }
    }

    private void writeNeighbor(DataOutputStream stream, Cell neighbor) throws IOException
    {
        if (neighbor == null)
        {
            stream.writeByte(-1);
            stream.writeByte(-1);
        }
        else
        {
            // Stored as bytes, so the values must fit a byte; load resolves them through
            // board.cells[low][high].
            stream.writeByte(neighbor.low);
            stream.writeByte(neighbor.high);
        }
    }

    /**
     * board.cells must already hold every cell, since neighbours are looked up there.
     */
    public final void load(DataInputStream stream) throws IOException
    {
        x = stream.readInt();
        y = stream.readInt();
        direction = stream.readByte();
        state = stream.readByte();
        spinner = stream.readBoolean();
        active = stream.readBoolean();
        left = readNeighbor(stream);
        right = readNeighbor(stream);
        if (isDouble)
        {
            up = readNeighbor(stream);
            down = readNeighbor(stream);
        }
    }

    private Cell readNeighbor(DataInputStream stream) throws IOException
    {
        byte coordX = stream.readByte();
        byte coordY = stream.readByte();
        // Only the first byte is checked for the -1 absence marker.
        return coordX == -1 ? null : board.cells[coordX][coordY];
    }

    public final void clear()
    {
        direction = 3;
        state = -2;
        spinner = false;
        active = true;
        left = null;
        right = null;
        up = null;
        down = null;
    }

    public static final String labelFor(int value)
    {
        return Board.getString(164 + value);
    }

    public final String toString() {
        // A double shows string 171 in place of its first value.
        if (isDouble) return Board.getString(171) + "-" + labelFor(high);
        return labelFor(low) + "-" + labelFor(high);
    }

    public final String getEdgeLabel(int edge)
    {
        return labelFor(edge == 1 ? high : low);
    }

    public final int getSum()
    {
        return high + low;
    }

    public final boolean needsNeighbor()
    {
        if (state == -1)
        {
            // An active cell with an empty slot on its main axis.
            if (isDouble)
            {
                if (up == null || down == null) return true;
            }
            else if (left == null || right == null) return true;
        }
        return false;
    }

    public final boolean hasOpenSlot()
    {
        if (state == -1)
        {
            // True when an active cell still has an open slot that can be filled.
            if ((!isDouble || spinner) && (left == null || right == null)) return true;
            if (isDouble && (up == null || down == null)) return true;
        }
        return false;
    }

    /**
     * Edge bits: 1 left, 2 right, 4 up, 8 down. Up and down open only on doubles, whose
     * left and right open only on the spinner once up and down are filled.
     */
    public final boolean canAccept(int i)
    {
        if (state == -1) switch (i)
        {
        case 1:
            return left == null && !(isDouble && !(spinner && up != null && down != null));
        case 2:
            return right == null && !(isDouble && !(spinner && up != null && down != null));
        case 4:
            return isDouble && up == null;
        case 8:
            return isDouble && down == null;
        default:
            return false;
        }
        return false;
    }

    // Walks the chain of linked cells, collecting every placement possible at a free slot
    public final void collectPaths(Vector paths, Cell entry, Cell fromNeighbor)
    {
        // fromNeighbor must be null or one of the four links; otherwise no edge is ever marked and
        // the loop never ends.
        if (paths == null || entry == null)
            return;
        if (state != -1)
            return;
        int coveredEdges = 0;
        boolean originEdgeChecked = false;
        // Edges go up, left, down, right, starting after the one the walk came from, and stop once
        // all four bits make 15. Example: arriving from right marks 2, then up, left and down are
        // visited. Recursing with this as the source keeps a neighbour from walking back.
        do
        {
            if (!originEdgeChecked)
                if (fromNeighbor == null)
                    originEdgeChecked = true;
                else if (fromNeighbor == right)
                {
                    originEdgeChecked = true;
                    coveredEdges |= 2;
                }
            if (originEdgeChecked)
            {
                if (coveredEdges == 15)
                    return;
                coveredEdges |= 4;
                if (up == null)
                    addCandidate(paths, entry, 4);
                else
                    up.collectPaths(paths, entry, this);
            }
            if (!originEdgeChecked && fromNeighbor == up)
            {
                originEdgeChecked = true;
                coveredEdges |= 4;
            }
            if (originEdgeChecked)
            {
                if (coveredEdges == 15)
                    return;
                coveredEdges |= 1;
                if (left == null)
                    addCandidate(paths, entry, 1);
                else
                    left.collectPaths(paths, entry, this);
            }
            if (!originEdgeChecked && fromNeighbor == left)
            {
                originEdgeChecked = true;
                coveredEdges |= 1;
            }
            if (originEdgeChecked)
            {
                if (coveredEdges == 15)
                    return;
                coveredEdges |= 8;
                if (down == null)
                    addCandidate(paths, entry, 8);
                else
                    down.collectPaths(paths, entry, this);
            }
            if (!originEdgeChecked && fromNeighbor == down)
            {
                originEdgeChecked = true;
                coveredEdges |= 8;
            }
            if (originEdgeChecked)
            {
                if (coveredEdges == 15)
                    return;
                coveredEdges |= 2;
                if (right == null)
                    addCandidate(paths, entry, 2);
                else
                    right.collectPaths(paths, entry, this);
            }
        } while (true);
    }

    public final void addCandidate(Vector out, Cell fromTile, int edge)
    {
        if (!canAccept(edge))
            return;
        // With requireValidMove, fromTile must also match on value alone, since mode 0 skips the
        // trial move.
        if (board.requireValidMove && !fromTile.isValidMove(this, edge, 0))
            return;
        int movementType;
        // Type 4 when a double joins a plain cell; otherwise 1 if fromTile.high equals
        // this cell's value on that edge (low for right, high otherwise), else 2.
        if (fromTile.isDouble && !isDouble)
        {
            movementType = 4;
        }
        else
        {
            switch (edge)
            {
            case 1:
                movementType = fromTile.high == high ? 1 : 2;
                break;
            case 2:
                movementType = fromTile.high == low ? 1 : 2;
                break;
            case 4:
            case 8:
                movementType = fromTile.high == high ? 1 : 2;
                break;
            default:
                movementType = 1;
                break;
            }
        }
        // Each candidate is a fresh probe, kept only if tryMove succeeds.
        Piece probe = new Piece(board, fromTile.low, fromTile.high);
        probe.anchor = this;
        probe.edge = edge;
        if (probe.tryMove(this, edge, movementType))
            out.addElement(probe);
    }

    public final boolean isValidMove(Cell to, int edge, int mode)
    {
        if (to.state != -1)
            return false;
        // Only mode 1 runs a trial move on the shared sentinel; any other value checks matching
        // values alone.
        boolean checkPath = mode == 1;
        int movementType = isDouble && !to.isDouble ? 4 : 1;
        // edge is a bitmask; edges are tried as 1, 2, 4, 8 and the first that fits wins.
        if ((edge & 1) != 0 && to.canAccept(1) && (to.high == high || to.high == low))
        {
            if (!checkPath)
                return true;
            if (sentinel.tryMove(to, 1, movementType))
                return true;
        }
        if ((edge & 2) != 0 && to.canAccept(2) && (to.low == high || to.low == low))
        {
            if (!checkPath)
                return true;
            if (sentinel.tryMove(to, 2, movementType))
                return true;
        }
        if (to.isDouble && ((edge & 4) != 0 && to.canAccept(4) && (to.high == high || to.high == low)))
        {
            if (!checkPath)
                return true;
            if (sentinel.tryMove(to, 4, movementType))
                return true;
        }
        if (to.isDouble && ((edge & 8) != 0 && to.canAccept(8) && (to.high == high || to.high == low)))
        {
            if (!checkPath)
                return true;
            if (sentinel.tryMove(to, 8, movementType))
                return true;
        }
        return false;
    }
}
