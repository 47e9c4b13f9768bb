// Stand-in for Necesse's PermissionLevel, which can't be had here: who may run a command, rising in this order.
package necesse.engine.commands;

public enum PermissionLevel {
    USER, ADMIN, OWNER, SERVER;

    public int getLevel() {
        return ordinal();
    }
}
