/*
 * Runs one game screen of the card-matching game and serves as its board view, player status view
 * and fallback score view. onStart polls every 100 ms until the board has a width, then StartGame
 * reads the preferences, builds the players, picks a random deck and hands everything to MgEngine.
 * The card pack is shared through MgModule.instance, while the engine and the sound are created
 * per activity in InitView, and the engine is released in onDestroy. FinalScore shows the result
 * in a dialog or in a configured score view, and closing either one finishes the activity.
 */
package hr.talravo.xmg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import hr.talravo.xspark.IXBoardView;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XBoardView;
import hr.talravo.xspark.XOrientationUtils;
import hr.talravo.xspark.dialog.XDialog;

public class MgActivity extends XActivity implements IMgView, IMgPlayerView, IMgScoreView {
	private XBoardView fBoard;
	private TextView fPlayerView;
	private View fPlayersView;
	private TextView fPlayer1View;
	private TextView fPlayer2View;
	/**
	 * True only when the players preference is "1". It selects between the single moves line and
	 * the two-player scoreboard in StartGame and UpdatePlayer.
	 */
	private boolean fPlayingAlone;

	private MgEngine Engine;
	private MgCardsPack Pack;
	private MgSound Sound;

	private Handler StartHandler;
	private Runnable StartRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mg);

		// Shared pack, not created here; StartGame changes its active deck on every start.
		Pack = MgModule.instance.pack;
		
		InitView();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void InitView ()
	{
		fBoard = findViewById(R.id.board);
		fPlayerView = findViewById(R.id.textView);
		fPlayersView = findViewById(R.id.playersView);
		fPlayer1View = findViewById(R.id.player1View);
		fPlayer2View = findViewById(R.id.player2View);
		fPlayerView.setVisibility(View.INVISIBLE);
		// Both status views stay hidden until StartGame decides which one applies.
		fPlayersView.setVisibility(View.INVISIBLE);
		
		// The score container stays gone until FinalScore fills it.
		findViewById(R.id.score_content).setVisibility(View.GONE);

		Engine = new MgEngine ();
		Sound = new MgSound (this, MgModule.instance.badId, MgModule.instance.goodId);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		StartHandler = new Handler ();
		StartRunnable = new Runnable () {

			@Override
			public void run() {
				
				// Wait until the board is laid out before starting
				if (AvailableWidth() > 0)
				{
					StartHandler.removeCallbacks(StartRunnable);
					
					StartGame ();
				}
				else
					StartHandler.postDelayed(StartRunnable, 100);
			}
		};

		// Deferred 100 ms so layout can give the board a size before the game starts; tried again
		// every 100 ms until it has one.
		StartHandler.postDelayed(StartRunnable, 100);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Sound is paused while hidden; StartGame resumes it when onStart runs again. A start still
		// waiting for the layout is dropped, and onStart posts it again.
		StartHandler.removeCallbacks(StartRunnable);
		Sound.pause ();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// InitView runs only from onCreate, so the released engine is never recreated for this
		// activity.
		Engine.release();
		Engine = null;
	}

	public void StartGame ()
	{
		Sound.resume(this);
		
		XOrientationUtils.lockOrientation(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults are sound on and "0" players, meaning one player against Android.
		Boolean playSound = prefs.getBoolean("mg_sound", true);
		String playersCount = prefs.getString("mg_players", "0");

		// Gives 12 pairs to the engine.
		int pairs = Integer.parseInt("12");
		
		// "0" players means one player against Android
		boolean withAndroid = true;
		// Examples: "0" becomes one human plus the Android AI, shown on the two-player scoreboard;
		// "1" is one human alone with no AI; "2" is two humans with no AI. A non-numeric
		// preference makes parseInt throw.
		if (Integer.parseInt(playersCount) == 0)
		{
			fPlayingAlone = false;
			playersCount = "1";
		}
		else
		{
			fPlayingAlone = Integer.parseInt(playersCount) == 1;
			withAndroid = false;
		}
		
		MgPlayers players = new MgPlayers ();
		// Names come from "mg_player_1", "mg_player_2" and so on, falling back to the mg_player
		// string plus the number, for example "<mg_player> 1".
		for (int i = 0; i < Integer.parseInt(playersCount); ++i)
			players.Add(prefs.getString("mg_player_" + Integer.toString(i + 1),
					getResources().getString(R.string.mg_player) + " " + Integer.toString(i + 1)));
		
		if (withAndroid)
		{
			String level = "8";

			// The fixed level "8" is parsed to 8 for the AI player.
			players.AddAI("Android", Integer.parseInt(level));
		}

		if (fPlayingAlone)
		{
			fPlayerView.setVisibility(View.VISIBLE);
			fPlayersView.setVisibility(View.INVISIBLE);
		}
		else
		{
			fPlayersView.setVisibility(View.VISIBLE);
			fPlayerView.setVisibility(View.INVISIBLE);
		}

		Sound.PlaySound = playSound;
		
		Pack.RandomDeck();
		
		Engine.StartGame(this, this, Pack, pairs, Sound, players);
	}
	
	/**
	 * With one player the text is that player's moves, for example "14 <mg_moves>". Otherwise it
	 * uses Winner, and null means no winner. The score pair is read from entries 0 and 1 after
	 * SortScore, so their order decides which score comes first, and at least two players must
	 * exist.
	 */
	public String scoreText (MgPlayers players)
	{
		if (players.getPlayers().size() == 1)
			return Integer.toString(players.Active().Moves) + " " + getResources().getString(R.string.mg_moves);
		else
		{
			MgPlayer winner = players.Winner();
			if (winner == null)
				return getResources().getString(R.string.mg_no_winner);
			else
			{
				players.SortScore();

				return getResources().getString(R.string.mg_winner_is) +
					winner.Name + " (" + Integer.toString(players.getPlayers().get(0).Score) +
					" : " + Integer.toString(players.getPlayers().get(1).Score) + ")";
			}
		}
	}

	@Override
	public void FinalScore (MgPlayers players, String scoreMessage)
	{
		Sound.pause ();
		System.gc();

		fPlayerView.setVisibility(View.INVISIBLE);
		fPlayersView.setVisibility(View.INVISIBLE);
		
		final String message = scoreText(players);
		
		// Without a configured score view class, a dialog is shown, and its OK button finishes the
		// activity.
		if (MgModule.instance.scoreViewClass == null)
		{
			new XDialog.Builder(this).title(getResources().getString(R.string.mg_title_score)).message(message)
			.positiveButton("OK", new XDialog.OnActionListener() {
				
				@Override
				public void onAction() {
					finish();
				}
			})
			.show();
		}
		else
		{
			try
			{
				FrameLayout content = findViewById(R.id.score_content);
				
				// The class must have a public constructor taking a Context and must be a View. If
				// not, the exception is only logged, the container stays gone and the activity is
				// not finished.
				View scoreContent = (View) MgModule.instance.scoreViewClass.getConstructor(Context.class).newInstance(this);
				content.addView(scoreContent);
				
				// A view that does not implement IMgScoreView is shown with no close listener and
				// no score data.
				if (scoreContent instanceof IMgScoreView)
				{
					((IMgScoreView)scoreContent).setCloseScoreListener(new OnCloseScoreListener() {
						
						@Override
						public void onCloseScore() {
							finish();
						}
					});
					
					((IMgScoreView)scoreContent).FinalScore(players, message);
				}
				
				content.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				Log.d("Mg", "Score view create", e);
			}
		}
	}

	@Override
	public int AvailableWidth() {
		// This is 0 until layout has run, which is what the polling in onStart waits on.
		return fBoard.getWidth();
	}

	@Override
	public int AvailableHeight() {
		return fBoard.getHeight();
	}

	@Override
	public IXBoardView BoardView() {
		return fBoard;
	}

	@Override
	public IMgPlayerView PlayerView() {
		return this;
	}

	@Override
	public void UpdatePlayer(MgPlayers players, MgPlayer player) {
		
		// A null players list means the game is still initializing, so only the initializing text
		// is shown.
		if (fPlayingAlone)
		{
			if (players == null)
				fPlayerView.setText(getResources().getString(R.string.mg_initializing));
			else
				fPlayerView.setText(player.Name + ": " + Integer.toString(player.Moves) +
					" " + getResources().getString(R.string.mg_moves));
		}
		else
		{
			if (players == null)
			{
				fPlayer1View.setText(getResources().getString(R.string.mg_initializing));
				fPlayer2View.setText("");
			}
			else
			{
				MgPlayer player1 = players.getPlayers().get(0);
				MgPlayer player2 = players.getPlayers().get(1);

				// The active player is found by reference and shown in white, and the other is
				// shown in dark gray.
				if (player == player1)
				{
					fPlayer1View.setTextColor(Color.WHITE);
					fPlayer2View.setTextColor(Color.DKGRAY);
				}
				else
				{
					fPlayer1View.setTextColor(Color.DKGRAY);
					fPlayer2View.setTextColor(Color.WHITE);
				}

				fPlayer1View.setText(player1.Name + ": " + Integer.toString(player1.Score) + " <");
				fPlayer2View.setText("> " + player2.Name + ": " + Integer.toString(player2.Score));
			}
		}
	}

	@Override
	public void setCloseScoreListener(OnCloseScoreListener listener) {
	}

}
