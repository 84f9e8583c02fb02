/*
 * Drives the game engine without a screen. Each test builds a fresh Board, then either plays tiles
 * through options and play or advances the game with step. It then checks hands, links, open-end
 * totals, scores, messages and saved state. The seeded random makes deals and the computer's
 * random picks repeat from run to run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class BoardTest
{
    private Board board;

    @Before
    public void setUp()
    {
        Board.loadStrings();
        Board.random = new Random(3);
        // The arguments come in the order resize passes them: tile size, twice that, and half the
        // table's side.
        Piece.setSizes(10, 20, 100);
        // Empties the message queue, so lastElement sees only this test's messages.
        PooledTask.clearPool();
        // No sound device here: the tune's player would only print its failure.
        SoundPlayer.setMusicEnabled(false);
        board = new Board();
        Board.game = board;
    }

    /** Plays tile a-b from the hand of the seat to play, at its placement number index. */
    private Cell place(int a, int b, int index)
    {
        Cell t = board.cells[a][b];
        // Putting the tile in the playing seat's hand lets options offer it and lets play credit
        // that seat. Play then passes the turn, so successive calls alternate seats, starting from
        // seat 0.
        t.state = board.turn;
        Vector moves = new Vector();
        board.options(moves, t);
        board.play((Piece) moves.elementAt(index));
        return t;
    }

    private String lastMessage()
    {
        return ((PooledTask) PooledTask.pool.lastElement()).lines[0];
    }

    @Test
    public void aRoundIsDealtPlayedWonAndFollowedByTheNext()
    {
        // With a computer at seat 0 too, every turn plays itself instead of waiting for a key.
        board.units[0].level = 1;
        // A new Board starts at phase 3, so this first step deals.
        board.step();
        assertEquals(7, board.hand(0).size());
        assertEquals(7, board.hand(1).size());
        assertEquals(14, board.hand(-2).size());
        for (int steps = 0; board.phase == 0 && steps < 500; steps++)
            board.step();
        assertEquals(1, board.phase);
        assertEquals(1, board.units[0].wins + board.units[1].wins);
        Unit winner = board.units[board.turn];
        assertTrue(winner.points > 0);
        assertEquals(1, winner.wins);
        // These two steps move the phase from 1 to 2, then from 2 to 3 and count the round; the
        // third step deals again.
        board.step();
        board.step();
        assertEquals(1, board.round);
        board.step();
        assertEquals(0, board.phase);
        assertEquals(7, board.hand(0).size());
        assertEquals(14, board.hand(-2).size());
    }

    @Test
    public void aBlockedRoundGoesToTheFewestPipsOnceEverySeatPassed()
    {
        board.units[0].level = 1;
        board.phase = 0;
        // Seat 2 is nobody's: those tiles are out of play, and the boneyard is empty.
        for (int i = 0; i < 28; i++)
            board.tile(i).state = 2;
        // Seat 0 scores 10 for the lone double-five, and the turn passes to seat 1.
        place(5, 5, 0);
        board.cells[1][2].state = 0;
        board.cells[3][4].state = 1;
        // Neither 3-4 nor 1-2 matches a five and the boneyard is empty, so seat 1 passes and then
        // seat 0 passes.
        board.step();
        board.step();
        assertEquals(0, board.phase);
        assertEquals(2, board.passes);
        // Both seats have passed. Seat 0 holds 3 pips to seat 1's 7, so seat 0 wins and adds those
        // 7 to its 10.
        board.step();
        assertEquals(1, board.phase);
        assertEquals(1, board.units[0].wins);
        assertEquals(10 + 7, board.units[0].points);
    }

    @Test
    public void playsLinkMatchingEndsAndTheOpenEndsAreCounted()
    {
        Cell first = place(2, 5, 0);
        // A lone tile leaves both ends open: 2 + 5 = 7. That is no multiple of 5, so nothing is
        // scored.
        assertEquals(7, board.getTotal());
        assertTrue(board.units[0].points == 0 && lastMessage().indexOf("two-five") >= 0);
        Cell next = place(5, 6, 0);
        assertSame(next, first.left);
        assertSame(first, next.right);
        // The five is now covered, so the open ends are first's low 2 and next's high 6.
        assertEquals(2 + 6, board.getTotal());
        // The first double played becomes the spinner. Played off a plain tile, it links back by
        // up, and both of its halves count: 6 + 6.
        Cell six = place(6, 6, 0);
        assertSame(six, next.left);
        assertSame(next, six.up);
        assertTrue(six.spinner);
        assertEquals(2 + 12, board.getTotal());
        Vector moves = new Vector();
        // The open ends are 2 and 6 and the spinner's sides are still shut, so 1-3 has nowhere to
        // go.
        board.options(moves, board.cells[1][3]);
        assertEquals(0, moves.size());
        // The spinner's sides open once both its ends are taken; a second double is no spinner.
        place(2, 6, 0);
        assertSame(board.cells[2][6], six.down);
        board.options(moves, board.cells[1][6]);
        assertEquals(2, moves.size());
        assertFalse(place(2, 2, 0).spinner);
    }

    @Test
    public void aPlayScoresTheOpenEndsWhenTheyMakeAMultipleOfFive()
    {
        // On an empty table the double-five alone counts 10, a multiple of 5, so it scores.
        place(5, 5, 0);
        assertEquals(10, board.units[0].points);
        assertEquals(1, ((PooledTask) PooledTask.pool.lastElement()).slot);
        assertTrue(lastMessage().indexOf("double-five") >= 0);
        assertTrue(lastMessage().indexOf("10 points") >= 0);
    }

    @Test
    public void placementsStayOnTheTableAndOffOtherTiles()
    {
        Cell first = place(2, 5, 0);
        Piece probe = new Piece(board, 1, 1);
        probe.x = first.x;
        probe.y = first.y;
        // The probe sits exactly on the first tile, which only blocks it when it is not the
        // anchor.
        assertFalse(board.isBlocked(probe, first));
        assertTrue(board.isBlocked(probe, null));
        probe.y = 50;
        assertFalse(board.isBlocked(probe, null));
        // At x 95 the probe runs past the table's edge at 100.
        probe.x = 95;
        assertTrue(board.isBlocked(probe, null));
        // With the table shrunk, no six end leaves room for 1-6.
        Piece.setSizes(10, 20, 30);
        place(5, 6, 0);
        Vector moves = new Vector();
        board.options(moves, board.cells[1][6]);
        assertEquals(0, moves.size());
    }

    @Test
    public void aSavedGameLoadsWithTheSameTableHandsAndScores() throws IOException
    {
        board.units[0].level = 1;
        // These steps run the deal and then seven automatic turns.
        for (int steps = 0; steps < 8; steps++)
            board.step();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.save(new DataOutputStream(bytes));
        Board loaded = new Board();
        // Phase is not saved; load always resumes mid-round.
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(board.turn, loaded.turn);
        for (int seat = 0; seat < 2; seat++)
            assertEquals(board.units[seat].points, loaded.units[seat].points);
        assertTrue(board.hand(-1).size() > 2);
        for (int i = 0; i < 28; i++)
        {
            Cell a = board.tile(i);
            Cell b = loaded.tile(i);
            assertEquals(a.state, b.state);
            assertEquals(a.x + "," + a.y + "," + a.direction + a.spinner, b.x + "," + b.y + "," + b.direction + b.spinner);
            // Links are compared by the tile they name, mapped into the loaded board's own cells.
            Cell[] links = {a.left, a.right, a.up, a.down, b.left, b.right, b.up, b.down};
            for (int k = 0; k < 4; k++)
                if (links[k] == null)
                    assertNull(links[k + 4]);
                else
                    assertSame(loaded.cells[links[k].low][links[k].high], links[k + 4]);
        }
    }
}
