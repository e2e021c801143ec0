/*
 * Custom view that paints the game scene from objects handed to it by setters. While onMenu is
 * true it draws only the base and the player. Otherwise it first draws every platform and the
 * falling substitute, so the base and player paint over them. onDraw reads the fields without null
 * checks, so the setters must run before a draw reaches them.
 */
package au.com.selnovo.smileseeker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import au.com.selnovo.smileseeker.model.Base;
import au.com.selnovo.smileseeker.model.Platform;
import au.com.selnovo.smileseeker.model.PlatformSubstitute;
import au.com.selnovo.smileseeker.model.Player;

import java.util.List;

public class Canvas extends View {

    public Player player;
    public Base base;
    public PlatformSubstitute substitute;
    public List<Platform> platforms;
    /**
     * Starts true, so before play only the base and player are needed; setOnMenu flips it together
     * with the activity's own flag.
     */
    public boolean onMenu = true;

    public Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void onDraw(android.graphics.Canvas canvas) {
        if (!onMenu) {
            for (Platform p : platforms) {
                p.draw(canvas);
            }
            substitute.draw(canvas);
        }

        base.draw(canvas);
        player.draw(canvas);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setBase(Base base) {
        this.base = base;
    }

    public void setSubstitute(PlatformSubstitute substitute) {
        this.substitute = substitute;
    }

    public void setPlatforms(List<Platform> platforms) {
        this.platforms = platforms;
    }

    public boolean isOnMenu() {
        return onMenu;
    }

    public void setOnMenu(boolean onMenu) {
        this.onMenu = onMenu;
    }
}
