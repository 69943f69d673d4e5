// Stand-in for the Bukkit/Paper server API: receives plugin messages sent by clients.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
