/*
 * Checks the fastpass command: the caller's own balance, console set, add and take with the new
 * balance echoed, and permission limits. It also covers the unlimited permission, tab completion,
 * saving to FastPasses.yml keyed by UUID, and the reply when the fast queue is off in config.
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class FastpassCommandTest extends ServerTest {

    @Test
    void balancesAndChanges() {
        start();
        run("join Steve", "join Admin op", "join Rich ccrides.fastpass.unlimited");
        assertContains(run("as Steve fastpass"), "You have 0 FastPasses.");
        assertContains(run("fastpass set Steve 5"), "Balance: 5");
        assertContains(run("fastpass add Steve 3"), "Balance: 8");
        // Taking more than the balance is refused, and the balance stays 8 instead of going
        // negative.
        assertContains(run("fastpass take Steve 10"), "Balance: 8");
        assertContains(run("fastpass take Steve 2"), "Balance: 6");
        assertContains(run("as Admin fastpass bal Steve"), "Steve has 6 FastPasses.");
        assertContains(run("fastpass add Steve x"), "The value must be a whole number.");
        assertContains(run("fastpass bal Nobody"), "That player is not online.");
        // The third join argument grants a permission, and with ccrides.fastpass.unlimited the
        // reply shows unlimited instead of a count.
        assertContains(run("as Rich fastpass"), "You have unlimited FastPasses.");
        assertContains(run("tab Admin fastpass s"), "set");
        assertContains(run("as Steve fastpass set Steve 1000"), "You do not have permission");
        // Unlimited passes do not grant the right to change other balances, while the op Admin
        // may.
        assertContains(run("as Rich fastpass add Steve 5"), "You do not have permission");
        assertContains(run("as Admin fastpass take Steve 1"), "Balance: 5");
        assertContains(run("as Admin fastpass add Steve 1"), "Balance: 6");

        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/FastPasses.yml"));
        // Balances are saved under Passes by the player's UUID; 6 is the value after the last
        // admin add.
        assertEquals(6, file.getInt("Passes." + Bukkit.getPlayer("Steve").getUniqueId()));
    }

    @Test
    void fastQueueSwitchedOff() throws Exception {
        // The config is written before start, so the plugin reads rideEnableFastQueue false when
        // it enables.
        write("plugins/ccRides/config.yml", "rideEnableFastQueue: false\n");
        start();
        run("join Steve");
        assertContains(run("as Steve fastpass"), "FastPasses are not enabled");
    }
}
