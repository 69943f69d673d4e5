/*
 * Checks how ride entities live with the world. Seats leave when their chunk unloads and come back
 * on load, and force-loaded ride chunks refuse to unload. A ClearLag sweep spares ride parts,
 * SmoothCoasters packets reach only riders who sent the handshake, and decoration armor stands
 * reject manipulation. Rides built at x 100, z 100 sit in chunk 6, 6 (100 >> 4 = 6).
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import net.obmevio.ccRides.rides.Ride;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class WorldTest extends ServerTest {

    /**
     * World.getEntities keeps spawn order, so two of these lists are equal only when the same
     * entities are present in the same order.
     */
    List<Entity> rideEntities() {
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> !(e instanceof Player)).collect(Collectors.toList());
    }

    @Test
    void seatsLeaveAndReturnWithTheirChunk() {
        start();
        ride("TEACUPS", "t1", 100);
        run("unload 6 6");
        // Unloading chunk 6, 6 leaves 2 of the 16 minecarts; loading it brings back all 16.
        assertEquals(2, count(EntityType.MINECART));
        run("load 6 6");
        assertEquals(16, count(EntityType.MINECART));
    }

    List<String> pigs() {
        // Positions and yaws are returned as sorted strings, so the comparison ignores the order
        // in which pigs respawn.
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> e.getType() == EntityType.PIG)
                .map(e -> e.getLocation().getX() + " " + e.getLocation().getZ() + " " + e.getLocation().getYaw()).sorted().collect(Collectors.toList());
    }

    @Test
    void mobSeatsLeaveAndReturnWhole() {
        start();
        Ride ride = ride("TEACUPS", "t1", 100, "SEAT_TYPE PIG");
        List<String> pigs = pigs();
        run("unload 6 6", "load 6 6", "unload 6 6", "load 6 6");
        assertEquals(pigs, pigs());

        // Chunk 5, 6 covers block x 80 to 95. It is unloaded while the ride starts and runs 100
        // ticks; after reloading, all 16 pig seats and 16 armor stands are present.
        run("unload 5 6", "as Admin ccrides start t1", "tick 100", "load 5 6", "tick 1");
        assertTrue(ride.running);
        assertEquals(16, count(EntityType.PIG));
        assertEquals(16, count(EntityType.ARMOR_STAND));
    }

    @Test
    void forceLoadedRideChunksStayLoaded() throws Exception {
        write("plugins/ccRides/config.yml", "rideForceLoadChunks: true\n");
        start();
        ride("TEACUPS", "t1", 100);
        assertContains(run("unload 6 6"), "stays loaded");
        assertEquals(16, count(EntityType.MINECART));
    }

    @Test
    void clearLagLeavesRideEntities() {
        start();
        ride("ENTERPRISE", "e1", 100);
        List<Entity> parts = rideEntities();
        run("spawn PIG 101 64 100");
        // Only the spawned pig is swept; the ride's parts stay in the world, the same entities and
        // still alive.
        assertContains(run("clearlag"), "Removed 1 entities");
        assertEquals(parts, rideEntities());
        assertTrue(parts.stream().noneMatch(Entity::isDead));
    }

    @Test
    void smoothCoastersTurnsOnlyModdedRiders() throws Exception {
        write("plugins/ccRides/config.yml", "smoothCoastersAPI: true\n");
        start();
        Ride ride = ride("TEACUPS", "t1", 100, "START_DELAY 1", "RIDE_LENGTH 1");
        run("join Steve", "join Alex", "message Steve smoothcoasters:handshake 1.0");
        assertContains(run("as Steve ccrides join t1"), "[Steve <- smoothcoasters:rotation_mode] 01");
        run("as Alex ccrides join t1", "tick 30");

        String out = run("tick 1");
        assertFalse(out.contains("Alex <-"), out);
        // 35 is the length of the prefix "[Steve <- smoothcoasters:rotation] "; what follows is
        // the payload in hex.
        String hex = out.substring(out.indexOf("[Steve <- smoothcoasters:rotation] ") + 35).trim();
        // ByteBuffer reads big-endian, so the payload is the head pose as four floats x, y, z, w,
        // followed by one byte.
        ByteBuffer packet = ByteBuffer.wrap(HexFormat.of().parseHex(hex));
        Quaternion pose = ride.getRiderHeadPose(ride.riders.get(Bukkit.getPlayer("Steve").getUniqueId()));
        assertEquals(pose.getX(), packet.getFloat());
        assertEquals(pose.getY(), packet.getFloat());
        assertEquals(pose.getZ(), packet.getFloat());
        assertEquals(pose.getW(), packet.getFloat());
        assertEquals(3, packet.get());

        out = "";
        while (ride.running) {
            out = run("tick");
        }
        // When the ride stops, Steve's last packet carries the identity pose (0, 0, 0 and 1.0 as
        // 3f800000) and a 0 byte, while Alex gets nothing.
        assertContains(out, "[Steve <- smoothcoasters:rotation] 0000000000000000000000003f80000000");
        assertFalse(out.contains("Alex <-"), out);
    }

    @Test
    void decorationStandsCannotBeManipulated() {
        start();
        String[] types = {"ENTERPRISE", "PENDULUM", "STAR_FLYER", "SWING_SHIP", "ENTERPRISE"};
        for (int i = 0; i < types.length; i++) {
            ride(types[i], "r" + i, 100 + 100 * i, "CAPACITY 12");
        }
        // r4 repeats ENTERPRISE with SHOW_ARM false, so the check also covers that setting.
        run("as Admin ccrides setting r4 SHOW_ARM false");
        for (int i = 0; i < types.length; i++) {
            Location base = ccRidesPlugin.getInstance().getRide("r" + i).baseLocation;
            Entity stand = Bukkit.getWorld("world").getNearbyEntities(base, 20, 20, 20).stream()
                    .filter(e -> e.getType() == EntityType.ARMOR_STAND).findFirst().get();
            // The first armor stand within 20 blocks of each base is clicked, and the manipulate
            // event must be cancelled.
            assertContains(run("click Admin " + stand.getEntityId()), "armor stand manipulate " + stand.getEntityId() + ": cancelled");
        }
    }
}
