package me.m56738.smoothcoasters.api;

import org.bukkit.entity.Player;

/**
 * What SmoothCoastersAPI sends its packets through.
 */
public interface NetworkInterface {
    void sendMessage(Player player, String channel, byte[] message);
}
