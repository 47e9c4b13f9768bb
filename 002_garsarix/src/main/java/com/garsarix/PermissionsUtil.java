/*
 * Decides whether a connected client holds at least a given permission level by probing the client
 * and its server through reflection, so it works with whichever permission accessors exist at
 * runtime. hasAtLeast walks a fixed chain: hasPermission, then a getPermissionLevel getter, a
 * public permissionLevel field, the server's per-client getPermissionLevel, owner or host checks,
 * and finally the client's boolean flags. Each step swallows every Throwable, so a missing method
 * just moves on to the next step. isAdminOrOwner builds on hasAtLeast, and the private helpers
 * wrap single reflective calls that report false or no match on any failure.
 */
package com.garsarix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import necesse.engine.commands.PermissionLevel;
import necesse.engine.network.server.Server;
import necesse.engine.network.server.ServerClient;

public final class PermissionsUtil {
    private PermissionsUtil() {}

    public static boolean hasAtLeast(ServerClient sc, PermissionLevel minLevel) {
        if (sc == null || minLevel == null) return false;

        // 1) Preferred: ServerClient.hasPermission(PermissionLevel)
        try {
            Method m = sc.getClass().getMethod("hasPermission", PermissionLevel.class);
            Object r = m.invoke(sc, minLevel);
            // A Boolean answer here is final even when it is false; only an exception or a
            // non-Boolean result lets the later fallbacks run.
            if (r instanceof Boolean) return (Boolean) r;
        } catch (Throwable ignored) {}

        // 2) Fallback: compare ServerClient.getPermissionLevel().getLevel() vs minLevel.getLevel()
        try {
            Method m = sc.getClass().getMethod("getPermissionLevel");
            Object pl = m.invoke(sc);
            if (pl instanceof PermissionLevel) {
                PermissionLevel p = (PermissionLevel) pl;
                // Compared by numeric level, so equal levels pass: a client at exactly minLevel
                // gets true.
                return p.getLevel() >= minLevel.getLevel();
            }
        } catch (Throwable ignored) {}

        // 3) Fallback: direct field "permissionLevel"
        try {
            Field f = sc.getClass().getField("permissionLevel");
            Object pl = f.get(sc);
            if (pl instanceof PermissionLevel) {
                PermissionLevel p = (PermissionLevel) pl;
                return p.getLevel() >= minLevel.getLevel();
            }
        } catch (Throwable ignored) {}

        // 4) Fallback: Server-based permission or ownership flags
        Server srv = sc.getServer();
        if (srv != null) {
            // server.getPermissionLevel(client)
            try {
                Method m = srv.getClass().getMethod("getPermissionLevel", ServerClient.class);
                Object pl = m.invoke(srv, sc);
                if (pl instanceof PermissionLevel) {
                    PermissionLevel p = (PermissionLevel) pl;
                    return p.getLevel() >= minLevel.getLevel();
                }
            } catch (Throwable ignored) {}

            // owner/host shortcuts (best effort)
            if (callBool(srv, "isServerOwner", ServerClient.class, sc)) return true;
            // Like the isServerOwner check just above, these shortcuts can only grant: a false, a
            // missing method or an exception falls through to the next check.
            if (callBool(srv, "isHost", ServerClient.class, sc)) return true;

            // Matched by reference identity with ==, not equals.
            if (sameObject(srv, "getOwnerClient", sc)) return true;
            if (sameObject(srv, "getHostClient", sc)) return true;
            if (sameObject(srv, "getOwner", sc)) return true;
        }

        // 5) Fallback: client boolean getters
        if (callBool(sc, "isServerOwner")) return true;
        if (callBool(sc, "isOwner")) return true;

        // For requests up to ADMIN, an isAdmin() flag is enough
        if (minLevel.getLevel() <= PermissionLevel.ADMIN.getLevel()) {
            // isAdmin() is consulted only when the requested level's number is at most ADMIN's, so
            // it can never satisfy an OWNER or SERVER request.
            if (callBool(sc, "isAdmin")) return true;
        }

        return false;
    }

    /** True for ADMIN, OWNER or SERVER permission */
    public static boolean isAdminOrOwner(ServerClient sc) {
        // Tries ADMIN, then OWNER, then SERVER, stopping at the first true; a refused client runs
        // the whole reflective chain three times.
        return hasAtLeast(sc, PermissionLevel.ADMIN) || hasAtLeast(sc, PermissionLevel.OWNER) || hasAtLeast(sc, PermissionLevel.SERVER);
    }

    // Reflection helpers for methods that may not exist

    private static boolean callBool(Object target, String method) {
        // getMethod finds only public methods, inherited ones included; anything other than a
        // Boolean true, including null or an exception, yields false.
        try {
            Method m = target.getClass().getMethod(method);
            Object r = m.invoke(target);
            return (r instanceof Boolean) && (Boolean) r;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean callBool(Object target, String method, Class<?> pType, Object arg) {
        try {
            Method m = target.getClass().getMethod(method, pType);
            Object r = m.invoke(target, arg);
            return (r instanceof Boolean) && (Boolean) r;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean sameObject(Object target, String getterNoArgs, Object expect) {
        try {
            Method m = target.getClass().getMethod(getterNoArgs);
            Object r = m.invoke(target);
            return r == expect;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
