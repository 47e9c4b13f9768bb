// Stand-in for Necesse's LevelIdentifier, which can't be had here: names a level; equal when made from one string.
package necesse.engine.util;

public final class LevelIdentifier {
    private final String id;

    public LevelIdentifier(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LevelIdentifier && ((LevelIdentifier) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
