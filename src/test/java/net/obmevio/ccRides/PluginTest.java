/*
 * Tests the plugin's lifecycle. Start creates config.yml and FastPasses.yml, and a ride survives a
 * stop and restart with the same 16 minecarts. Stop leaves no entities, and ride files with an
 * unknown type or invalid YAML are skipped. Entities tagged for a ride are removed when its seats
 * respawn, and an unreadable passes file turns the fast queue off.
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.obmevio.ccRides.rides.Ride;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

class PluginTest extends ServerTest {

    @Test
    void startSaveRestartAndStop() {
        start();
        assertTrue(new File(dir, "plugins/ccRides/config.yml").isFile());
        assertTrue(new File(dir, "plugins/ccRides/FastPasses.yml").isFile());
        ride("TEACUPS", "t1", 100);
        // A TEACUPS ride built this way spawns 16 minecarts.
        assertEquals(16, count(EntityType.MINECART));
        // Stopping must leave no entities, so the ride's own entities are removed on shutdown.
        assertContains(run("stop"), "0 entities left in the world");

        start();
        Ride ride = ccRidesPlugin.getInstance().getRide("t1");
        assertTrue(ride.enabled);
        // After restart t1 is read back from its file as enabled, with exactly 16 minecarts.
        assertEquals(16, count(EntityType.MINECART));
        assertContains(run("stop"), "0 entities left in the world");
    }

    @Test
    void brokenRideFilesAreSkipped() throws Exception {
        // One file names an unknown type and the other is invalid YAML with an unclosed bracket;
        // loading skips both and still reads t1.
        write("plugins/ccRides/rides/bumper.yml", "ID: b1\nType: BUMPER_CARS\n");
        write("plugins/ccRides/rides/broken.yml", "ID: [b2\n");
        start();
        ride("TEACUPS", "t1", 100);
        run("stop");
        start();
        assertEquals(1, ccRidesPlugin.getInstance().getRides().size());
        assertNotNull(ccRidesPlugin.getInstance().getRide("t1"));
    }

    @Test
    void leftoversTaggedForTheRideAreRemovedWhenItsSeatsRespawn() {
        start();
        Ride ride = ride("TEACUPS", "t1", 100);
        Location near = ride.baseLocation.clone().add(20, 0, 0);
        Entity leftover = Bukkit.getWorld("world").spawnEntity(near, EntityType.ARMOR_STAND);
        // The tag carries a ride ID after '*'; "T1" still counts as ride t1 despite the case,
        // while "t2" belongs to another ID.
        leftover.addScoreboardTag("ccRidesTracker*T1");
        Entity otherRides = Bukkit.getWorld("world").spawnEntity(near, EntityType.ARMOR_STAND);
        otherRides.addScoreboardTag("ccRidesTracker*t2");
        // Enabling again respawns the seats and removes the t1-tagged stand 20 blocks from the
        // base, leaving the other stand alive.
        run("as Admin ccrides setting t1 ENABLED true");
        assertTrue(leftover.isDead());
        assertFalse(otherRides.isDead());
        assertEquals(16, count(EntityType.MINECART));
    }

    @Test
    void corruptFastPassFileSwitchesTheFastQueueOff() throws Exception {
        // The Passes key is not a UUID, and with this file the fast queue ends up off. A fast join
        // is then refused and Steve gets no vehicle even after being given 5 passes.
        write("plugins/ccRides/FastPasses.yml", "Passes:\n  not-a-uuid: 3\n");
        start();
        ride("TEACUPS", "t1", 100);
        run("join Steve", "fastpass set Steve 5");
        assertContains(run("as Steve ccrides join t1 fast"), "FastPasses are not enabled");
        assertNull(Bukkit.getPlayer("Steve").getVehicle());
    }
}
