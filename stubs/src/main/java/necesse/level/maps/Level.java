// Stand-in for a Necesse level, which can't be had here: its ground is of one kind of tile, open ground unless set.
package necesse.level.maps;

import necesse.engine.util.LevelIdentifier;

public class Level {
    public enum Tile { GROUND, WATER, WALL, PROTECTED }

    public final LevelIdentifier identifier;
    public Tile ground = Tile.GROUND;

    public Level(LevelIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Coordinates are ignored; real levels answer per tile.
     */
    public boolean isSolidTile(int tileX, int tileY) {
        return ground == Tile.WALL;
    }

    public boolean isLiquidTile(int tileX, int tileY) {
        return ground == Tile.WATER;
    }

    public boolean isProtected(int tileX, int tileY) {
        return ground == Tile.PROTECTED;
    }
}
