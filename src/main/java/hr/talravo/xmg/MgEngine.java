/*
 * Runs a concentration memory game on a grid. StartGame sizes the board from the view's area,
 * deals shuffled card pairs and routes board clicks to CardClick. Each turn opens two cells,
 * either by human clicks or by the AI through PlayAI. CompareCards then scores a match or passes
 * the turn, and a Handler-delayed CloseCards clears or flips back the pair, resets the selection,
 * and either ends the game or lets the next AI player move. fStatus and fCellCard are indexed
 * [col][row] and shared by all of these steps; StartGame must run before any click or timer.
 */
package hr.talravo.xmg;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import hr.talravo.xspark.IXBoardPiece;
import hr.talravo.xspark.IXBoardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Classic Concentration Memory Game
 */
public class MgEngine {
	/**
	 * Cell state: Clear is a matched, removed card, Back is face down, Front is face up this turn.
	 * Both arrays are fixed at 15x15, so fColumns and fRows must stay at most 15.
	 */
	private MgCellStatus[][] fStatus;
	private MgCard[][] fCellCard;
	
	private IMgView fView;
	private IMgScoreView fScoreView;
	private MgPlayers fPlayers;
	private MgSound fSound;
	/**
	 * fCol1/fRow1 and fCol2/fRow2 hold the first and second cell opened this turn, or -1 while not
	 * yet chosen.
	 */
	private int fColumns, fRows, fCol1, fRow1, fCol2, fRow2;
	/**
	 * The pair closed by the previous CloseCards; AIRandomCard avoids these cells while more than
	 * one pair remains.
	 */
	private int fLastCol1, fLastRow1, fLastCol2, fLastRow2;
	private MgCardsPack fPack;
	/**
	 * fAvailablePairs counts unmatched pairs, and reaching 0 ends the game; fAIMax is how many
	 * fAIMemory slots are in use.
	 */
	private int fAvailablePairs, fAIMax;
	/**
	 * Sentinel marking an empty AI memory slot.
	 */
	private Point fEmpty = new Point(-1, -1);
	/**
	 * AI memory of opened cells; fAIMax must not exceed these 50 slots.
	 */
	private Point fAIMemory[] = new Point[50];

	/**
	 * Milliseconds the two opened cards stay visible before CloseCards runs.
	 */
	public int CloseCardsDelay;
	public boolean FinishOpenCards = false;
	
	private enum MgCellStatus {
		Clear,
		Back,
		Front;
	}

	public MgEngine()
	{
		fStatus = new MgCellStatus[15][15];
		fCellCard = new MgCard[15][15];
		
		CloseCardsDelay = 1600;
		FinishOpenCards = false;
		
		for (int i = 0; i < 50; i++)
			fAIMemory[i] = new Point();
		
		fPlayers = new MgPlayers();
		fPlayers.Add("Player 1");
		fPlayers.Add("Player 2");

		CloseCardsHandler = new Handler();
		CloseCardsRunnable = new Runnable() {
			@Override
			public void run() {
				// Drops any further queued copy of this runnable, so one wait closes the pair only
				// once.
				CloseCardsHandler.removeCallbacks(CloseCardsRunnable);
				CloseCards();
			}
		};
	}
	
    /**
     * Stops the game and drops every collaborator reference, so StartGame must supply new ones
     * before play resumes.
     */
    public void release()
    {
        StopGame();
        fView = null;
        fScoreView = null;
        fPack = null;
        fSound = null;
        fPlayers = null;
    }

	public void StartGame(IMgView View, IMgScoreView ScoreView, MgCardsPack Pack, int Pairs, MgSound Sound, MgPlayers Players) {
		// Cancels a pending close from the previous game so it cannot act on the new board.
		StopGame();

		fSound = Sound;
		fView = View;
		fScoreView = ScoreView;
		fPack = Pack;
		fPlayers = Players;

		fCol1 = -1;
		fRow1 = -1;
		fCol2 = -1;
		fRow2 = -1;

		fLastCol1 = -1;
		fLastRow1 = -1;
		fLastCol2 = -1;
		fLastRow2 = -1;
		
		Clicking = false;

		// Capping comes before the minimum, so a pack of 12 turns 20 requested pairs into 12,
		// while a request of 5 becomes 8 even if the pack is smaller.
		if (Pairs > fPack.Count())
			Pairs = fPack.Count();
		if (Pairs < 8)
			Pairs = 8;

		fAvailablePairs = Pairs;

		int aiLevel = Players.AILevel();

		// AI memory size uses integer division, e.g. 12 pairs at AI level 3 gives 6 + 4 = 10
		// slots; with no AI player it is 10.
		if (aiLevel == 0)
			fAIMax = 10;
		else
			fAIMax = Pairs / 2 + aiLevel * 3 / 2;

		for (int i = 0; i < fAIMax; i++)
			fAIMemory[i] = new Point(-1, -1);

		fPlayers.ClearScore();

		// Must precede PopulateBoard, which deals exactly fColumns x fRows cells.
		CalculateBoard(fView.AvailableWidth(), fView.AvailableHeight(), Pairs, fPack.Width(), fPack.Height());
		final List<IXBoardPiece> selected = PopulateBoard(Pairs);

		final IXBoardView board = fView.BoardView();
		board.InitBoard(fColumns, fRows, fPack.BgColor(), fPack, fPack.BackCard());
		board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardClick(board.getCol(), board.getRow());
            }
        });
		fView.PlayerView().UpdatePlayer(null, null);
		
		// Play starts 16 ms later on the handler; fPlaying stays false until then, so clicks are
		// ignored, and PlayAI lets an AI first player move at once.
		CloseCardsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	board.initCache(selected);
        		fView.PlayerView().UpdatePlayer(fPlayers, fPlayers.Active());

        		fPlaying = true;
        		PlayAI(fPlayers.Active());
            }
            
        }, 16);
	}

	public void StopGame() {
		fPlaying = false;
		CloseCardsHandler.removeCallbacks(CloseCardsRunnable);
	}

	//
	// Internal Methods
	//

	private void CalculateBoard(int areaWidth, int areaHeight, int pairs, int cardWidth, int cardHeight) {
		// ap is the height-to-width ratio of the area the board must fit.
		float ap = (float) areaHeight / areaWidth;
		int n = (pairs * 2);
		int n3 = (int) Math.floor((float) n / 3);

		// Find all possible combinations of columns and rows
		final List<Point> board = new ArrayList<>();
		int col, row;

		// Lists every grid of at least 3x3 holding exactly 2*pairs cells, e.g. 12 pairs (n=24,
		// n3=8) gives 3x8, 4x6, 6x4 and 8x3.
		for (col = 3; col <= n3; col++)
			for (row = 3; row <= n3; row++)
				if ((col * row) == n)
					board.add(new Point(col, row));

		// Now choose best column/row configuration
		// with regards to available area dimensions and card dimensions
		if (board.size() > 0) {
			Point config = board.get(0);
			int chosen = 0;
			// Picks the grid whose overall height/width, rows*cardHeight over cols*cardWidth, is
			// nearest to ap; on a tie the earlier grid stays.
			float bp = (float) (config.y * cardHeight) / (config.x * cardWidth);

			for (int i = 1; i < board.size(); i++) {
				config = board.get(i);
				float cp = (float) (config.y * cardHeight) / (config.x * cardWidth);

				if (Math.abs(ap - cp) < Math.abs(ap - bp)) {
					chosen = i;
					bp = cp;
				}
			}

			config = board.get(chosen);
			fColumns = config.x;
			fRows = config.y;
		} else {
			// No grid fits, e.g. 13 pairs (26 = 2x13), so the board has no cells.
			fColumns = 0;
			fRows = 0;
		}
	}
	
	/**
	 * Chooses `pairs` distinct pack pairs at random, shuffles their cards and deals them into the
	 * grid, returning every chosen card.
	 */
	private List<IXBoardPiece> PopulateBoard(int pairs) {
		List<Integer> cardsAv = new ArrayList<>();
		List<MgCard> noOrder = new ArrayList<>();
		List<IXBoardPiece> selected = new ArrayList<>();

		for (int i = 0; i < fPack.Count(); i++)
			cardsAv.add(i);

		int pairNumber, firstPos, nextPos;
		
		for (int i = 0; i < pairs; i++) {
			// pairNumber indexes the still-unused pairs; removing it afterwards means no pair is
			// dealt twice.
			pairNumber = (int) Math.floor(Math.random() * cardsAv.size());
			firstPos = (int) Math.floor(Math.random() * noOrder.size());
			MgCardPair pair = fPack.Cards.get(cardsAv.get(pairNumber));
			// Card1 goes to a random position and Card2 is appended, which mixes the list before
			// dealing.
			noOrder.add(firstPos, pair.Card1);
			noOrder.add(pair.Card2);
			selected.add(pair.Card1);
			selected.add(pair.Card2);
			cardsAv.remove(pairNumber);
		}

		int r, n;
		r = 0;

		for (int col = 0; col < fColumns; col++) {
			for (int row = 0; row < fRows; row++) {
				// Each cell takes a random remaining card; when the draw repeats the previous
				// index it is redrawn once. noOrder empties exactly when the grid has 2*pairs
				// cells.
				n = (int) Math.floor(Math.random() * noOrder.size());
				if (n == r)
					r = (int) Math.floor(Math.random() * noOrder.size());
				else
					r = n;

				fCellCard[col][row] = noOrder.get(r);
				noOrder.remove(r);

				fStatus[col][row] = MgCellStatus.Back;
			}
		}
		
		return selected;
	}

	/**
	 * Picks a random face-down cell by scanning forward from a random cell in row-major order,
	 * wrapping at the end; it needs at least one Back cell. The recursive redraw rejects the last
	 * turn's cells, unless only one pair is left and those cells are the only choice.
	 */
	private Point AIRandomCard() {
		Point p = new Point();
		int pos = (int) Math.floor(Math.random() * fColumns * fRows);

		p.x = pos % fColumns;
		p.y = pos / fColumns;
		
		while (fStatus[p.x][p.y] != MgCellStatus.Back) {
			pos++;
			
			if (pos >= fColumns * fRows)
				pos = 0;
			
			p.x = pos % fColumns;
			p.y = pos / fColumns;
		}

		// anti stuck for 1 pair
		if (fAvailablePairs > 1 &&
				((p.x == fLastCol1 && p.y == fLastRow1) ||
			    (p.x == fLastCol2 && p.y == fLastRow2)))
			p = AIRandomCard();
		
		return p;
	}
	
	/**
	 * Returns a remembered face-down cell other than c with the same card id, or null. c must be a
	 * real cell still in play (face down, or the first card just opened).
	 */
	private Point AIFindPair(Point c) {
		Point p;
		
		for (int i = 0; i < fAIMax; ++i) {
			p = fAIMemory[i];
			
			if (! c.equals(p) &&
					! c.equals(fEmpty) &&
					! p.equals(fEmpty) &&
					fStatus[c.x][c.y] != MgCellStatus.Clear &&
					fStatus[p.x][p.y] == MgCellStatus.Back &&
					fCellCard[c.x][c.y].id == fCellCard[p.x][p.y].id)
				return p;
		}
		
		return null;
	}

	/**
	 * Searches the first fAIMax memory slots for two remembered cells with the same card id; if
	 * found, it opens both without changing memory, compares them and returns true.
	 */
	private boolean AIMatchPairs() {
		Point p;
		
		for (int i = 0; i < fAIMax; ++i) {
			p = AIFindPair(fAIMemory[i]);
			
			if (p != null) {
				fCol1 = fAIMemory[i].x;
				fRow1 = fAIMemory[i].y;
				fCol2 = p.x;
				fRow2 = p.y;

				fStatus[fCol1][fRow1] = MgCellStatus.Front;
				fView.BoardView().setCell(fCol1, fRow1, fCellCard[fCol1][fRow1]);

				fStatus[fCol2][fRow2] = MgCellStatus.Front;
				fView.BoardView().setCell(fCol2, fRow2, fCellCard[fCol2][fRow2]);

				CompareCards();
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Human players are skipped. Otherwise a known pair is played, or else a random card is opened
	 * and its remembered partner (or another random card) is opened second.
	 */
	private void PlayAI(MgPlayer player) {
		if (! player.Human())
			if (! AIMatchPairs()) {
				Point p;
				p = AIRandomCard();

				fCol1 = p.x;
				fRow1 = p.y;

				OpenCard(fCol1, fRow1);

				p = AIFindPair(p);
				if (p == null)
					p = AIRandomCard();

				fCol2 = p.x;
				fRow2 = p.y;

				OpenCard(fCol2, fRow2);
				CompareCards();
			}
	}

	/**
	 * Shows the card, then forgets one random slot and stores this cell in another random slot,
	 * which may overwrite a different memory.
	 */
	private void OpenCard(int col, int row) {
		fStatus[col][row] = MgCellStatus.Front;
		fView.BoardView().setCell(col, row, fCellCard[col][row]);

		int i = (int) Math.floor(Math.random() * fAIMax);
		fAIMemory[i].set(-1, -1);

		int p = (int) Math.floor(Math.random() * fAIMax);
		fAIMemory[p].set(col, row);
	}

	//
	// Timer
	//
	
	private boolean fPlaying;
	private boolean Clicking;
	private Handler CloseCardsHandler;
	private Runnable CloseCardsRunnable;
	
	/**
	 * Each comparison counts as a move. A match clears both cells, scores a point and keeps the
	 * same player; a mismatch passes the turn. Either way, the cards stay up until the timer
	 * closes them.
	 */
	private void CompareCards() {
		fPlayers.Active().Moves++;
		
		if (fCellCard[fCol1][fRow1].id == fCellCard[fCol2][fRow2].id) {
			// This is the same card, clean status so it can't be used
			fSound.PlayGood();
			fStatus[fCol1][fRow1] = MgCellStatus.Clear;
			fStatus[fCol2][fRow2] = MgCellStatus.Clear;

			fPlayers.Active().Score++;
			fAvailablePairs--;
			
			fView.PlayerView().UpdatePlayer(fPlayers, fPlayers.Active());
		} else {
			// These are different cards
			fSound.PlayBad();
			fPlayers.NextPlayer();
		}
		
		StartCloseCardsTimer();
	}

	private void CardClick(int col, int row) {
		if (! fPlaying)
			return;
		
		// Clicking guards against re-entry while a click or close is being handled.
		if (Clicking)
			return;
		
		if (! fPlayers.Active().Human())
			return;
		
		// -1 means the click fell outside any cell.
		if (col == -1 || row == -1)
			return;

		Clicking = true;

		switch (fStatus[col][row]) {
			case Clear:
				Clicking = false;
				break;
				
			case Back:
				// A third click while a pair waits for the timer is ignored, because fCol2 is
				// already set.
				if (fCol1 == -1) {
					fCol1 = col;
					fRow1 = row;

					OpenCard(col, row);
				} else if (fCol2 == -1) {
					fCol2 = col;
					fRow2 = row;

					OpenCard(col, row);

					CompareCards();
				}
				Clicking = false;
				break;
				
			case Front:
				Clicking = false;
				break;
		}
	}

	private void StartCloseCardsTimer() {
		CloseCardsHandler.postDelayed(CloseCardsRunnable, CloseCardsDelay);		
	}

	private void DisableCloseCardsTimer() {
		CloseCardsHandler.removeCallbacks(CloseCardsRunnable);
	}
	
	/**
	 * First-card status tells the outcome: Clear means a match, so both cells show the clear card;
	 * otherwise both turn face down again.
	 */
	private void CloseCards() {
		Clicking = true;

		if (fStatus[fCol1][fRow1] == MgCellStatus.Clear) {
			fView.BoardView().setCell(fCol1, fRow1, fPack.ClearCard());
			fView.BoardView().setCell(fCol2, fRow2, fPack.ClearCard());
		} else {
			fStatus[fCol1][fRow1] = MgCellStatus.Back;
			fStatus[fCol2][fRow2] = MgCellStatus.Back;
			fView.BoardView().setCell(fCol1, fRow1, fPack.BackCard());
			fView.BoardView().setCell(fCol2, fRow2, fPack.BackCard());
		}
		
		fLastCol1 = fCol1;
		fLastRow1 = fRow1;
		fLastCol2 = fCol2;
		fLastRow2 = fRow2;
		
		fCol1 = -1;
		fRow1 = -1;
		fCol2 = -1;
		fRow2 = -1;
		fView.PlayerView().UpdatePlayer(fPlayers, fPlayers.Active());

		Clicking = false;
		
		if (fAvailablePairs == 0) {
			FinishGame();
		} else {
			// Chains AI turns: PlayAI ends in CompareCards, whose timer returns here for the next
			// turn.
			PlayAI(fPlayers.Active());        
		}
	}
	
	private void FinishGame() {
		// Stops further clicks, then resets every cell to face down and reports the final scores.
		fPlaying = false;
		
		if (FinishOpenCards)
		// Finished - reveal all cards
			for (int col = 0; col < fColumns; col++)
				for (int row = 0; row < fRows; row++)
					fView.BoardView().setCell(col, row, fCellCard[col][row]);

		for (int col = 0; col < fColumns; col++)
			for (int row = 0; row < fRows; row++) {
				fStatus[col][row] = MgCellStatus.Back;
				fView.BoardView().setCell(col, row, fPack.BackCard());
			}

        fScoreView.FinalScore(fPlayers, "");
	}
}
