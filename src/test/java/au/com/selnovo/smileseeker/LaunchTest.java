/*
 * Checks the game straight after launch: the toolbar shows an up icon, the canvas holds a player,
 * a base and ten platforms, and the three title texts use the Mayton font. The first test then
 * runs 250 frames on the main menu and expects the player to bounce on the play button without the
 * base scrolling or the score changing. The second stops the activity before the one-second start
 * delay ends and expects nothing to move until it is restarted.
 */
package au.com.selnovo.smileseeker;

import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GameTestBase {

    @Test
    public void launchesToMainMenuWherePlayerBouncesOnPlay() {
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());

        assertNotNull(canvas.player);
        assertNotNull(canvas.base);
        assertEquals(10, canvas.platforms.size());
        for (int id : new int[]{R.id.titleTooth, R.id.titleJump, R.id.txtGreat}) {
            Typeface font = ((TextView) activity.findViewById(id)).getTypeface();
            assertEquals("fonts/Mayton.ttf", shadowOf(font).getFontDescription().getFamilyName());
        }

        float baseY = canvas.base.y;
        // The base's bottom edge sits on the screen bottom: its y plus its bitmap height equals
        // the screen height.
        assertEquals(height, baseY + canvas.base.base.getHeight(), 0);
        // The play button's top is read before the frame loop starts and is used as the surface
        // the player lands on.
        float playTop = activity.findViewById(R.id.btnPlay).getY();
        start();
        int bounces = 0;
        float lowestFeet = 0;
        for (int i = 0; i < 250; i++) {
            float vy = canvas.player.vy;
            frames(1);
            // A bounce is counted when vy turns from positive (falling) to negative (rising)
            // within one frame.
            if (vy > 0 && canvas.player.vy < 0) bounces++;
            // Feet are measured only from frame 101 on; with y growing downward, the largest y
            // plus PLAYER_HEIGHT is the lowest point the feet reach.
            if (i > 100) lowestFeet = Math.max(lowestFeet, canvas.player.y + Constants.PLAYER_HEIGHT);
        }
        assertTrue("bounces: " + bounces, bounces >= 2);
        assertEquals(playTop, lowestFeet, 25);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_menu).getVisibility());
        assertEquals(baseY, canvas.base.y, 0);
        assertEquals("0 smiles", text(R.id.scoreText));
        // On the main menu the player is drawn with the moving_left image.
        assertTrue(drawn().contains("moving_left"));
    }

    @Test
    public void leavingWithinTheFirstSecondHoldsTheFrameLoopUntilReturn() {
        // Paused and stopped right after setup, before start() has waited out the one-second
        // delay.
        controller.pause().stop();
        float y = canvas.player.y;
        // Two seconds is well past the delay, yet the player must not have moved.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(y, canvas.player.y, 0);
        controller.restart().resume();
        frames(2);
        assertTrue(canvas.player.y != y);
    }
}
