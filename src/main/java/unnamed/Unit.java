package unnamed;

/**
 * A player at one seat of the {@link Board}.
 */
public final class Unit
{

    /** 0 for the person playing, 1 and up for a computer opponent, whose texts it picks. */
    public int level;

    /** The player's points. */
    public int points;

    /** Rounds won. */
    public int wins;

    public Unit(int level)
    {
        this.level = level;
    }
}
