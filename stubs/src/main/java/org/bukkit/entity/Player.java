// Stand-in for the Bukkit/Paper server API: an online player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends LivingEntity, CommandSender {
    boolean isOnline();

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
