package me.m56738.smoothcoasters.api;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Turns the camera of players whose client runs the SmoothCoasters mod.
 * <p>
 * The channels and their payloads (numbers big-endian):
 * <ul>
 * <li>{@value #HANDSHAKE} (client to server): the mod's version as a string, a VarInt byte
 * count followed by UTF-8 bytes. Only players who sent it get the packets below.</li>
 * <li>{@value #ROTATION_MODE}: one byte, the RotationMode's ordinal.</li>
 * <li>{@value #ROTATION}: the rotation quaternion's x, y, z and w as four 4-byte floats, then one
 * byte, the ticks the client takes to turn to it. The reset is this packet with the identity
 * rotation 0, 0, 0, 1 and 0 ticks.</li>
 * </ul>
 */
public class SmoothCoastersAPI implements PluginMessageListener, Listener {
    public static final String HANDSHAKE = "smoothcoasters:handshake";
    public static final String ROTATION_MODE = "smoothcoasters:rotation_mode";
    public static final String ROTATION = "smoothcoasters:rotation";

    private final Plugin plugin;
    //Online players who sent the handshake
    private final Set<UUID> players = ConcurrentHashMap.newKeySet();

    public SmoothCoastersAPI(Plugin plugin) {
        this.plugin = plugin;
        Bukkit.getMessenger().registerIncomingPluginChannel(plugin, HANDSHAKE, this);
        Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, ROTATION_MODE);
        Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, ROTATION);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equals(HANDSHAKE)) {
            return;
        }
        if (!Util.readString(ByteBuffer.wrap(message)).isEmpty()) {
            players.add(player.getUniqueId());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        players.remove(event.getPlayer().getUniqueId());
    }

    public void setRotationMode(NetworkInterface network, Player player, RotationMode mode) {
        if (players.contains(player.getUniqueId())) {
            network.sendMessage(player, ROTATION_MODE, new byte[]{(byte) mode.ordinal()});
        }
    }

    public void setRotation(NetworkInterface network, Player player, float x, float y, float z, float w, byte ticks) {
        if (players.contains(player.getUniqueId())) {
            ByteBuffer buffer = ByteBuffer.allocate(17);
            buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w).put(ticks);
            network.sendMessage(player, ROTATION, buffer.array());
        }
    }

    public void resetRotation(NetworkInterface network, Player player) {
        setRotation(network, player, 0, 0, 0, 1, (byte) 0);
    }

    public void unregister() {
        Bukkit.getMessenger().unregisterIncomingPluginChannel(plugin);
        Bukkit.getMessenger().unregisterOutgoingPluginChannel(plugin);
        players.clear();
    }
}
