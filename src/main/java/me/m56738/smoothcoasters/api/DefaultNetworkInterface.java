package me.m56738.smoothcoasters.api;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Sends each packet as a plugin message from the given plugin.
 */
public class DefaultNetworkInterface implements NetworkInterface {
    private final Plugin plugin;

    public DefaultNetworkInterface(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void sendMessage(Player player, String channel, byte[] message) {
        player.sendPluginMessage(plugin, channel, message);
    }
}
