// Stand-in for the Bukkit/Paper server API: the plugin message channels each plugin uses.
package org.bukkit.plugin.messaging;

import java.util.*;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final CraftServer server;
    private final Set<Outgoing> outgoing = new HashSet<>();
    private final List<Incoming> incoming = new ArrayList<>();

    private record Outgoing(Plugin plugin, String channel) {
    }

    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    public Messenger(CraftServer server) {
        this.server = server;
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Channel names are not checked in this stub, unlike Bukkit, which throws
        // IllegalArgumentException on an invalid name.
        outgoing.add(new Outgoing(plugin, channel));
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.removeIf(entry -> entry.plugin == plugin);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(new Outgoing(plugin, channel));
    }

    /**
     * Returns nothing here, unlike Bukkit, which returns the new registration.
     */
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(plugin, channel, listener));
    }

    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(entry -> entry.plugin == plugin);
    }

    /** Hands a message a client sent to the listeners of its channel. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Incoming entry : new ArrayList<>(incoming)) {
            if (entry.channel.equals(channel)) {
                try {
                    entry.listener.onPluginMessageReceived(channel, source, message);
                } catch (Throwable ex) {
                    server.reportError("Could not pass plugin message on " + channel + " to "
                            + entry.plugin.getName(), ex);
                }
            }
        }
    }
}
