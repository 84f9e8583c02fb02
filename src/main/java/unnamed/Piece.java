/*
 * A domino-like tile with a low and a high value, placed by a top-left x, y and one of four
 * directions (0 and 2 lie horizontally). The sizes in the static fields are shared by every piece
 * and are set once through setSizes, before reset, centerOrigin or tryMove can give useful
 * coordinates. tryMove puts this piece against a neighbour by joint type and pin, then lets the
 * neighbour's board veto the spot. overlaps is a box test that board code can use for collisions,
 * and swapState exchanges placement between two pieces.
 */
package unnamed;

public class Piece {
    public int x = 0;
    public int y = 0;
    /**
     * Values 0 to 3; the constructor sets 3 and reset sets 1 or 0. Directions 0 and 2 give an x
     * extent of size and a y extent of step; 1 and 3 give the reverse.
     */
    public int direction;
    public Board board;
    public Cell anchor;
    public int edge;
    public int low;
    public int high;
    /**
     * Fixed in the constructor, so it does not follow later changes to low or high.
     */
    public boolean isDouble;
    /**
     * These four statics stay 0 until setSizes runs, and they change the geometry of every piece
     * at once.
     */
    public static int step;
    public static int size;
    public static int half;
    public static int extent;

    /**
     * A new piece starts at 0,0 facing direction 3. isDouble is recorded here for reset to use
     * later.
     */
    public Piece(Board board, int low, int high)
    {
        this.low = low;
        this.high = high;
        isDouble = low == high;
        direction = 3;
        this.board = board;
    }

    public final boolean isHorizontal()
    {
        return direction == 0 || direction == 2;
    }

    public final int getWidth()
    {
        if(direction == 0 || direction == 2)
            return step;
        else
            return size;
    }

    public final int getHeight()
    {
        if(direction == 0 || direction == 2)
            return size;
        else
            return step;
    }

    /**
     * Only position and direction are exchanged. Board, anchor, edge and the values stay with
     * each piece.
     */
    public final void swapState(Piece piece)
    {
        int oldX = x;
        int oldY = y;
        int oldDirection = direction;
        x = piece.x;
        y = piece.y;
        direction = piece.direction;
        piece.x = oldX;
        piece.y = oldY;
        piece.direction = oldDirection;
    }

    public static final void setSizes(int newSize, int newStep, int newExtent)
    {
        size = newSize;
        step = newStep;
        // Rounds size / 2 upward: size 7 gives 3 + 1 = 4, and size 8 gives 4 + 0 = 4.
        half = (size >> 1) + size % 2;
        extent = newExtent;
    }

    public final void reset()
    {
        // Doubles turn to direction 1 and all other pieces to 0 before centring, so centerOrigin
        // uses the extents of the new direction.
        if(isDouble)
            direction = 1;
        else
            direction = 0;
        centerOrigin();
    }

    /**
     * Centres the piece on 0,0. The x extent is the height and the y extent is the width, matching
     * overlaps.
     */
    public final void centerOrigin()
    {
        // Integer division truncates toward zero. With size 10 and step 20 at direction 0,
        // getHeight is 10 and getWidth is 20, which gives x = -5 and y = -10.
        x = ((-getHeight()) / 2);
        y = ((-getWidth()) / 2);
    }

    /**
     * Places this piece next to the given one according to the joint type and pin,
     * then asks the board of the given piece whether the new position is allowed.
     */
    public final boolean tryMove(Piece piece, int type, int pin)
    {
        // Joint types 8, 4, 2 and 1 each accept set pins. Any other type or pin leaves x, y and
        // direction unchanged, but the board check below still runs.
        switch(type)
        {
        case 8:
            // For type 8, pin 1 turns the direction to (neighbour + 1) % 4 and pin 2 to (neighbour
            // + 3) % 4. For example, with size 10, step 20 and half 5, a neighbour at 10, 20
            // facing 0 with pin 1 gives direction 1 at x = 20, y = 25.
            switch(pin)
            {
            case 1:
                switch(piece.direction)
                {
                case 0:
                    direction = 1;
                    x = piece.x + size;
                    y = piece.y + half;
                    break;

                case 1:
                    direction = 2;
                    x = piece.x + half;
                    y = piece.y + size;
                    break;

                case 2:
                    direction = 3;
                    x = piece.x - step;
                    y = piece.y + half;
                    break;

                case 3:
                    direction = 0;
                    x = piece.x + half;
                    y = piece.y - step;
                    break;
                }
                break;

            case 2:
                switch(piece.direction)
                {
                case 0:
                    direction = 3;
                    x = piece.x + size;
                    y = piece.y + half;
                    break;

                case 1:
                    direction = 0;
                    x = piece.x + half;
                    y = piece.y + size;
                    break;

                case 2:
                    direction = 1;
                    x = piece.x - step;
                    y = piece.y + half;
                    break;

                case 3:
                    direction = 2;
                    x = piece.x + half;
                    y = piece.y - step;
                    break;
                }
                break;
            }
            break;

        case 4:
            // Type 4 reverses type 8: pin 1 gives (neighbour + 3) % 4, pin 2 gives (neighbour + 1)
            // % 4, and the offsets of the two pins are swapped.
            switch(pin)
            {
            case 1:
                switch(piece.direction)
                {
                case 0:
                    direction = 3;
                    x = piece.x - step;
                    y = piece.y + half;
                    break;

                case 1:
                    direction = 0;
                    x = piece.x + half;
                    y = piece.y - step;
                    break;

                case 2:
                    direction = 1;
                    x = piece.x + size;
                    y = piece.y + half;
                    break;

                case 3:
                    direction = 2;
                    x = piece.x + half;
                    y = piece.y + size;
                    break;
                }
                break;

            case 2:
                switch(piece.direction)
                {
                case 0:
                    direction = 1;
                    x = piece.x - step;
                    y = piece.y + half;
                    break;

                case 1:
                    direction = 2;
                    x = piece.x + half;
                    y = piece.y - step;
                    break;

                case 2:
                    direction = 3;
                    x = piece.x + size;
                    y = piece.y + half;
                    break;

                case 3:
                    direction = 0;
                    x = piece.x + half;
                    y = piece.y + size;
                    break;
                }
                break;
            }
            break;

        case 2:
            switch(pin)
            {
            // Pin 4 turns to (neighbour + 3) % 4 and shifts by half and size or step, across the
            // neighbour's axis.
            case 4:
                switch(piece.direction)
                {
                case 0:
                    direction = 3;
                    x = piece.x - half;
                    y = piece.y - size;
                    break;

                case 1:
                    direction = 0;
                    x = piece.x + step;
                    y = piece.y - half;
                    break;

                case 2:
                    direction = 1;
                    x = piece.x - half;
                    y = piece.y + step;
                    break;

                case 3:
                    direction = 2;
                    x = piece.x - size;
                    y = piece.y - half;
                    break;
                }
                break;

            case 1:
                switch(piece.direction)
                {
                // Pin 1 keeps the neighbour's direction and moves one step along it: up for 0,
                // right for 1, down for 2 and left for 3.
                case 0:
                    direction = 0;
                    x = piece.x;
                    y = piece.y - step;
                    break;

                case 1:
                    direction = 1;
                    x = piece.x + step;
                    y = piece.y;
                    break;

                case 2:
                    direction = 2;
                    x = piece.x;
                    y = piece.y + step;
                    break;

                case 3:
                    direction = 3;
                    x = piece.x - step;
                    y = piece.y;
                    break;
                }
                break;

            // Pin 2 uses the same shifts as pin 1 but turns to the opposite direction, (neighbour
            // + 2) % 4.
            case 2:
                switch(piece.direction)
                {
                case 0:
                    direction = 2;
                    x = piece.x;
                    y = piece.y - step;
                    break;

                case 1:
                    direction = 3;
                    x = piece.x + step;
                    y = piece.y;
                    break;

                case 2:
                    direction = 0;
                    x = piece.x;
                    y = piece.y + step;
                    break;

                case 3:
                    direction = 1;
                    x = piece.x - step;
                    y = piece.y;
                    break;
                }
                break;
            }
            break;

        case 1:
            switch(pin)
            {
            // Type 1 turns to (neighbour + 1) % 4 for pin 4. For pins 1 and 2 it steps the
            // opposite way from type 2, and the direction rules of the two pins are swapped.
            case 4:
                switch(piece.direction)
                {
                case 0:
                    direction = 1;
                    x = piece.x - half;
                    y = piece.y + step;
                    break;

                case 1:
                    direction = 2;
                    x = piece.x - size;
                    y = piece.y - half;
                    break;

                case 2:
                    direction = 3;
                    x = piece.x - half;
                    y = piece.y - size;
                    break;

                case 3:
                    direction = 0;
                    x = piece.x + step;
                    y = piece.y - half;
                    break;
                }
                break;

            case 1:
                switch(piece.direction)
                {
                case 0:
                    direction = 2;
                    x = piece.x;
                    y = piece.y + step;
                    break;

                case 1:
                    direction = 3;
                    x = piece.x - step;
                    y = piece.y;
                    break;

                case 2:
                    direction = 0;
                    x = piece.x;
                    y = piece.y - step;
                    break;

                case 3:
                    direction = 1;
                    x = piece.x + step;
                    y = piece.y;
                    break;
                }
                break;

            case 2:
                switch(piece.direction)
                {
                case 0:
                    direction = 0;
                    x = piece.x;
                    y = piece.y + step;
                    break;

                case 1:
                    direction = 1;
                    x = piece.x - step;
                    y = piece.y;
                    break;

                case 2:
                    direction = 2;
                    x = piece.x;
                    y = piece.y - step;
                    break;

                case 3:
                    direction = 3;
                    x = piece.x + step;
                    y = piece.y;
                    break;
                }
                break;
            }
            break;
        }
        // The check uses the neighbour's board, not this.board. Without one the move fails even
        // though x, y and direction have already changed.
        if (piece.board == null) return false;
        // True only when isBlocked, given this piece and the neighbour, answers false.
        if (!piece.board.isBlocked(this, piece)) return true;
        return false;
    }

    public final boolean overlaps(Piece piece)
    {
        // bounds of both pieces, widened by a small margin
        int left = x - 1;
        int otherLeft = piece.x - 1;
        // Each box reaches 1 unit before its origin and 2 past its far edge. As in centerOrigin,
        // getHeight is the x extent and getWidth the y extent.
        int right = x + getHeight() + 2;
        int otherRight = piece.x + piece.getHeight() + 2;
        int top = y - 1;
        int otherTop = piece.y - 1;
        int bottom = y + getWidth() + 2;
        int otherBottom = piece.y + piece.getWidth() + 2;
        // The pieces count as apart only when one box ends at or before the start of the other on
        // some axis. With this at x 0 and x extent 10, right is 12: another piece at x 13 has left
        // 12, so they are apart, but at x 12 its left is 11, which still counts as overlapping. So
        // the x gap must be at least 3 units.
        if(otherRight >= otherLeft && otherRight <= left || otherBottom >= otherTop && otherBottom <= top || right >= left && right <= otherLeft || bottom >= top && bottom <= otherTop)
            return false;
        else
            return true;
    }
}
