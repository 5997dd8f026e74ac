/*
 * Shows the end-of-game score of a matching game. It inflates the score layout into itself and
 * reports taps on its close button to the listener given to setCloseScoreListener. It fills the
 * score texts when FinalScore is called.
 */
package com.velradex.epix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hr.talravo.xmg.IMgScoreView;
import hr.talravo.xmg.MgPlayer;
import hr.talravo.xmg.MgPlayers;

public class ScoreLayout extends FrameLayout implements IMgScoreView {
    /**
     * Stays null until setCloseScoreListener is called, and close taps before that do nothing.
     */
    IMgScoreView.OnCloseScoreListener onClose;

    public ScoreLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflated without a parent and then added, so the layout's views become children of this
        // frame and the findViewById calls below find them.
        View v = inflate(context, R.layout.score, null);
        addView(v);

        View closeBtn = findViewById(R.id.button);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClose != null) onClose.onCloseScore();
            }
        });
    }

    @Override
    public void FinalScore(MgPlayers pls, String result) {
        // With one player, or when Winner returns null, only the passed result string is shown and
        // resultText is left unchanged.
        if (pls.getPlayers().size() == 1) {
            ((TextView)findViewById(R.id.scoreText)).setText(result);
            return;
        }
        MgPlayer winner = pls.Winner();
        if (winner == null) {
            ((TextView)findViewById(R.id.scoreText)).setText(result);
            return;
        }
        pls.SortScore();
        String win = getResources().getString(hr.talravo.xmg.R.string.mg_winner_is);
        ((TextView)findViewById(R.id.scoreText)).setText(win + winner.Name);
        // Only the first two players' scores appear, in the order SortScore leaves them, for
        // example "(7 : 5)".
        win = "(" + Integer.toString(pls.getPlayers().get(0).Score) + " : " + Integer.toString(pls.getPlayers().get(1).Score)  + ")";
        ((TextView)findViewById(R.id.resultText)).setText(win);
    }

    @Override
    public void setCloseScoreListener(IMgScoreView.OnCloseScoreListener listener) {
        onClose = listener;
    }
}
