// Stand-in for Necesse's PlayerMob, which can't be had here: a player's level, pixel position and velocity.
package necesse.entity.mobs;

import necesse.level.maps.Level;

public class PlayerMob {
    public float dx, dy;
    private float x, y;
    private Level level;

    public int getX() { return (int) x; }
    public int getY() { return (int) y; }
    public Level getLevel() { return level; }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setPos(float x, float y, boolean isDirect) {
        this.x = x;
        this.y = y;
    }
}
