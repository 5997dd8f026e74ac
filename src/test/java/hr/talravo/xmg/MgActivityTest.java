/*
 * Drives the memory game end to end under Robolectric. Before each test the app is launched as
 * Android would launch it, the first pack is opened from the editions list, and the cover is kept.
 * Each test then opens the game and taps cells by their pixel centres. Private state is read by
 * reflection: the engine's card grid, the board's shown pieces and cell geometry, and the
 * computer's memory. With that state, tests can find pairs, tell face-up from face-down cells, and
 * steer the computer's choices. The main looper is advanced by CLOSE after two taps so that
 * delayed closing and turn changes run.
 */
package hr.talravo.xmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;



import com.velradex.epix.CoverActivity;
import com.velradex.epix.Launcher;

import hr.talravo.xspark.IXBoardPiece;
import hr.talravo.xspark.XBoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MgActivityTest {
    /**
     * Milliseconds the main looper is advanced after each pair of taps so that closing the two
     * open cards, and any computer turn, has run.
     */
    private static final long CLOSE = 1600;

    private MgActivity game;
    private XBoardView board;
    private MgCardsPack pack;

    private Activity cover;

    @Before
    public void openTheCover() {
        // the app started as Android starts it, the sample pack opened from the editions list
        Launcher.restart();
        Activity list = Launcher.launch(null);
        androidx.recyclerview.widget.RecyclerView cards = list.findViewById(com.velradex.epix.R.id.cards_view);
        // The recycler view is measured and laid out by hand so its first card exists before its
        // open button is clicked.
        cards.measure(1080, 1920);
        cards.layout(0, 0, 1080, 1920);
        cards.getChildAt(0).findViewById(com.velradex.epix.R.id.action_open).performClick();
        cover = Launcher.follow(list, java.time.Duration.ofMillis(100));
        // The pack the module loaded, used to compare shown cells against its back and clear card
        // pieces.
        pack = MgModule.instance.pack;
    }

    @Test
    public void gameOpensWithABoardOfTwelveFaceDownPairs() throws Exception {
        open();

        // 24 cells, whatever the column and row split.
        assertEquals(24, board.getColumns() * board.getRows());
        Map<Integer, Integer> faces = new HashMap<>();
        for (int col = 0; col < board.getColumns(); col++)
            for (int row = 0; row < board.getRows(); row++) {
                // Counts how often each card id appears on the board.
                faces.merge(card(col, row).id, 1, Integer::sum);
                // Every cell starts showing the same back-card instance, so identity comparison
                // tells face-down cells apart.
                assertSame(pack.BackCard(), shown(col, row));
            }
        // 12 distinct ids, each appearing exactly twice, make 12 pairs.
        assertEquals(12, faces.size());
        assertNotNull(card(0, 0).getBitmap(game, 30, 30));
        assertTrue(faces.values().stream().allMatch(n -> n == 2));
        // The trailing < marks player 1 as holding the first turn.
        assertEquals("Player 1: 0 <", text(R.id.player1View));
        assertEquals("> Android: 0", text(R.id.player2View));
    }

    @Test
    public void matchScoresAndKeepsTheTurnMissPassesItAndClosesTheCards() throws Exception {
        // This is stored before open() so the game reads it when it starts; with nothing stored,
        // the first test shows the second label as Android.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("mg_players", "2").commit();
        open();
        int[][] pair = pairOf(card(0, 0).id);
        tap(pair[0]);
        tap(pair[1]);
        // A match scores one point and player 1 keeps the < marker.
        assertEquals("Player 1: 1 <", text(R.id.player1View));
        ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);
        // After the delay, both matched cells show the clear-card piece.
        assertSame(pack.ClearCard(), shown(pair[0][0], pair[0][1]));
        assertSame(pack.ClearCard(), shown(pair[1][0], pair[1][1]));

        int[][] miss = miss();
        tap(miss[0]);
        tap(miss[1]);
        // Before the delay, the second tapped cell shows its own card face up.
        assertSame(card(miss[1][0], miss[1][1]), shown(miss[1][0], miss[1][1]));
        ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);
        assertSame(pack.BackCard(), shown(miss[0][0], miss[0][1]));
        assertSame(pack.BackCard(), shown(miss[1][0], miss[1][1]));
        // After the miss, player 2's label colour is compared with opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) game.findViewById(R.id.player2View)).getCurrentTextColor());
        assertEquals("Player 1: 1 <", text(R.id.player1View));
    }

    @Test
    public void wholeGameEndsWithTheFinalScore() throws Exception {
        open();
        // Taking pairs in id order never misses, so player 1 keeps every turn and finishes 12 to
        // 0.
        for (int id = 1; id <= 12; id++) {
            int[][] pair = pairOf(id);
            tap(pair[0]);
            tap(pair[1]);
            ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);
        }

        View score = game.findViewById(R.id.score_content);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("Winner is: Player 1", text(com.velradex.epix.R.id.scoreText));
        assertEquals("(12 : 0)", text(com.velradex.epix.R.id.resultText));
        score.findViewById(com.velradex.epix.R.id.button).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void computerPlayerTakesItsTurnByItself() throws Exception {
        open();
        int[][] miss = miss();
        tap(miss[0]);
        tap(miss[1]);
        // the computer remembers nothing, so it opens two cards other than the ones just missed
        for (Point p : (Point[]) field(field(game, "Engine"), "fAIMemory"))
            p.set(-1, -1);
        // One CLOSE period both turns the missed cards face down and lets the computer open
        // exactly two other cells.
        ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);

        int opened = 0;
        for (int col = 0; col < board.getColumns(); col++)
            for (int row = 0; row < board.getRows(); row++)
                if (shown(col, row) == card(col, row)) {
                    assertTrue(col != miss[0][0] || row != miss[0][1]);
                    assertTrue(col != miss[1][0] || row != miss[1][1]);
                    opened++;
                }
        assertEquals(2, opened);
    }

    @Test
    public void computerPairsItsFirstCardWithTheOneItRemembers() throws Exception {
        open();
        // Player 1 takes ten pairs, leaving pairs 11 and 12 as the only four face-down cells.
        for (int id = 1; id <= 10; id++) {
            int[][] pair = pairOf(id);
            tap(pair[0]);
            tap(pair[1]);
            ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);
        }
        // a and b are one cell of each remaining pair; tapping them is a miss that passes the
        // turn.
        int[] a = pairOf(11)[0], b = pairOf(12)[0];
        tap(a);
        tap(b);
        // the computer remembers the two cards just missed and first opens one it has not seen
        Point[] memory = (Point[]) field(field(game, "Engine"), "fAIMemory");
        // Every memory slot holds a or b, so whichever unseen cell the computer opens first, its
        // partner is remembered, and the computer scores one.
        for (int i = 0; i < memory.length; i++)
            memory[i].set(i % 2 == 0 ? a[0] : b[0], i % 2 == 0 ? a[1] : b[1]);
        ShadowLooper.idleMainLooper(CLOSE, TimeUnit.MILLISECONDS);
        assertEquals("> Android: 1", text(R.id.player2View));
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void boardLaidOutLateStartsWithTheGridNearestItsShape() throws Exception {
        // Opens the game directly instead of through open() so the board can be shrunk before the
        // cards are dealt.
        CoverActivity.openMenuActivity(cover, "game", "game", "Memory game");
        game = (MgActivity) Launcher.follow(cover, java.time.Duration.ZERO);
        board = game.findViewById(R.id.board);
        int l = board.getLeft(), t = board.getTop(), r = board.getRight(), b = board.getBottom();
        board.layout(l, t, l, t);   // no size yet when the start is first tried
        // Lets the first start attempt run while the board is 0 by 0.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Restores the board's real bounds so the later attempt sees its true shape.
        board.layout(l, t, r, b);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // On the wide landscape board, 24 cards come out as 8 columns by 3 rows.
        assertEquals(8, board.getColumns());
        assertEquals(3, board.getRows());
    }

    /** Opens the game from the cover's game card and lets it deal the cards. */
    private void open() {
        CoverActivity.openMenuActivity(cover, "game", "game", "Memory game");
        game = (MgActivity) Launcher.follow(cover, java.time.Duration.ZERO);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        board = game.findViewById(R.id.board);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * The engine's private grid is indexed [col][row].
     */
    private MgCard card(int col, int row) throws Exception {
        MgEngine engine = (MgEngine) field(game, "Engine");
        return ((MgCard[][]) field(engine, "fCellCard"))[col][row];
    }

    @SuppressWarnings("unchecked")
    private IXBoardPiece shown(int col, int row) throws Exception {
        // The board keys shown pieces by "col_row", e.g. column 3, row 1 is "3_1".
        return ((Map<String, IXBoardPiece>) field(board, "fCells")).get(col + "_" + row);
    }

    /**
     * Returns the two cells holding id, each as {col, row}; an entry stays null if the id occurs
     * fewer than twice.
     */
    private int[][] pairOf(int id) throws Exception {
        int[][] cells = new int[2][];
        int n = 0;
        for (int col = 0; col < board.getColumns(); col++)
            for (int row = 0; row < board.getRows(); row++)
                if (card(col, row).id == id)
                    cells[n++] = new int[] {col, row};
        return cells;
    }

    /** Two face-down cells of different cards. */
    private int[][] miss() throws Exception {
        // The first face-down cell is packed as col * 100 + row, e.g. column 3, row 1 gives 301,
        // unpacked with / 100 and % 100; this holds while rows stay under 100.
        int first = -1;
        for (int col = 0; col < board.getColumns(); col++)
            for (int row = 0; row < board.getRows(); row++)
                if (shown(col, row) == pack.BackCard()) {
                    if (first == -1)
                        first = col * 100 + row;
                    else if (card(col, row).id != card(first / 100, first % 100).id)
                        return new int[][] {{first / 100, first % 100}, {col, row}};
                }
        throw new AssertionError("no two different cards face down");
    }

    private void tap(int[] cell) throws Exception {
        // Taps the cell centre from the board's offsets and cell size, e.g. left 10, width 100,
        // column 2 gives x = 10 + 200 + 50 = 260.
        int left = (int) field(board, "fLeftOfs"), top = (int) field(board, "fTopOfs");
        int w = (int) field(board, "fCellWidth"), h = (int) field(board, "fCellHeight");
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                left + cell[0] * w + w / 2f, top + cell[1] * h + h / 2f, 0);
        // Only a DOWN event is sent, and the tests' checks show that this alone opens a card.
        board.dispatchTouchEvent(down);
        down.recycle();
    }

    /**
     * getDeclaredField looks only at the object's own class, so each name must be declared there
     * and not inherited.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
