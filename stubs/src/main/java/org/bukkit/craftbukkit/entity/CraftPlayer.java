// Stand-in for the Bukkit/Paper server: the server side of an online player.
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private boolean online = true;

    /** A player as on an offline-mode server: the UUID follows from the name. */
    public CraftPlayer(Location location, String name, boolean op, Set<String> permissions) {
        super(location, EntityType.PLAYER);
        this.name = name;
        this.op = op;
        this.permissions = permissions;
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private CraftServer server() {
        return getWorld().getServer();
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Prints each line as "[Name] text", colour codes stripped. */
    public void sendMessage(String message) {
        for (String line : CraftServer.stripColor(message).split("\n")) {
            server().print("[" + name + "] " + line);
        }
    }

    public boolean hasPermission(String permission) {
        String fallback = server().getPermissionDefault(permission);
        return permissions.contains(permission.toLowerCase()) || fallback.equals("true")
                || (op && fallback.equals("op"));
    }

    /** Prints "[Name <- channel] hex"; the plugin must have registered the outgoing channel. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " has not registered outgoing channel " + channel);
        }
        server().print("[" + name + " <- " + channel + "] " + HexFormat.of().formatHex(message));
    }
}
