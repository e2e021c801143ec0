/*
 * Checks what happens once a round ends. fallToGameOver plays, lays stairs until the base has
 * scrolled below the screen, then keeps every platform out of reach until the player is dead; the
 * tests then step frames until the game-over layout shows. One test follows the death run and the
 * earned-smiles text, one presses retry and checks for a fresh round, and two check that the quit
 * and up buttons finish the activity. Each wait loop stops after 600 frames, so a game that never
 * reaches the expected state fails an assertion instead of hanging.
 */
package au.com.selnovo.smileseeker;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import au.com.selnovo.smileseeker.model.Base;
import au.com.selnovo.smileseeker.model.Platform;
import au.com.selnovo.smileseeker.model.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class EndOfRoundTest extends GameTestBase {

    /** Climbs until the base has scrolled away, then takes the platforms out of reach so the player falls. */
    private void fallToGameOver() {
        play();
        layStairs();
        // Climbs until the base's top is below the screen bottom, so the later fall cannot land on
        // it.
        for (int i = 0; i < 600 && canvas.base.y <= height; i++) frames(1);
        for (int i = 0; i < 600 && !canvas.player.isDead; i++) {
            // Repeated every frame rather than once, so no platform whose x has changed since the
            // last call stays in the player's path.
            outOfReach();
            frames(1);
        }
        assertTrue(canvas.player.isDead);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void gameOverRunsTheDeathRunThenShowsTheEarnedSmiles() {
        fallToGameOver();
        Platform platform = canvas.platforms.get(0);
        float platformY = platform.y;
        frames(1);
        // One frame after death lifts the first platform by exactly 20 px; a platform at y 500
        // would be at 480.
        assertEquals(platformY - 20, platform.y, 0);

        // Screen y grows downward, so the smallest y seen is the highest point of the death run.
        float highest = height;
        for (int i = 0; i < 600 && visibility(R.id.layout_game_over) != View.VISIBLE; i++) {
            frames(1);
            highest = Math.min(highest, canvas.player.y);
        }
        // The player first rises above mid-screen, then ends below the bottom edge.
        assertTrue(highest < height / 2f);
        assertTrue(canvas.player.y > height);
        assertEquals(View.VISIBLE, visibility(R.id.layout_game_over));
        assertEquals(View.INVISIBLE, visibility(R.id.scoreText));
        assertTrue(score() > 0);
        assertEquals("You've earned " + score() + " smiles!", text(R.id.txtEarned));

        // Once the game-over layout is shown, ten more frames must leave the player exactly where
        // it was.
        float y = canvas.player.y;
        frames(10);
        assertEquals(y, canvas.player.y, 0);
    }

    @Test
    public void retryStartsANewRoundFromScratch() {
        fallToGameOver();
        for (int i = 0; i < 600 && visibility(R.id.layout_game_over) != View.VISIBLE; i++) frames(1);
        // References kept so retry can be shown to build a new player and base rather than reuse
        // the old ones.
        Player player = canvas.player;
        Base base = canvas.base;

        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.layout_game_over));
        assertEquals(View.VISIBLE, visibility(R.id.scoreText));
        assertNotSame(player, canvas.player);
        assertNotSame(base, canvas.base);
        assertEquals(10, canvas.platforms.size());
        // Every platform of the new round is type 1, whatever types the previous round had
        // reached.
        for (Platform platform : canvas.platforms) assertEquals(1, platform.type);

        float y = canvas.player.y;
        frames(2);
        assertEquals("0 smiles", text(R.id.scoreText));
        // Two frames after retry the score label is back to zero and the player has moved up.
        assertTrue(canvas.player.y < y);
    }

    @Test
    public void quitClosesTheGame() {
        activity.findViewById(R.id.btnQuit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upClosesTheGame() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up button is found as an ImageButton child of the toolbar, and each such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
