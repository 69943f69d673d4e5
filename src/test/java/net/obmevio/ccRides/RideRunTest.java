/*
 * Runs rides through whole cycles, using console ticks to move time forward. It checks the ride's
 * state, seat placement, and the commands run at start and end. Seat positions are compared with
 * the ride's own getSeatPosition, so the check holds for whatever path a type follows.
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.obmevio.ccRides.rides.Ride;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RideRunTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"TEACUPS", "DROP_TOWER", "ENTERPRISE", "PENDULUM", "STAR_FLYER", "SWING_SHIP"})
    void fullRun(String type) {
        start();
        Ride ride = ride(type, "r1", 100, "CAPACITY 12", "START_DELAY 1");
        run("join Steve", "as Steve ccrides join r1");
        Player steve = Bukkit.getPlayer("Steve");
        int seat = ride.riders.get(steve.getUniqueId());
        Location before = steve.getVehicle().getLocation();

        // After 19 ticks the ride is still loading; by 99 ticks in all it has started.
        run("tick 19");
        assertFalse(ride.running);
        run("tick 80");
        assertTrue(ride.running);
        // Once running, the seat must have moved off its loading spot and sit where
        // getSeatPosition puts it. Position must match to 1e-9 and the float yaw to 1e-4.
        Location seatAt = steve.getVehicle().getLocation();
        Location expected = ride.getSeatPosition(seat);
        assertNotEquals(before, seatAt);
        assertEquals(expected.getX(), seatAt.getX(), 1e-9);
        assertEquals(expected.getY(), seatAt.getY(), 1e-9);
        assertEquals(expected.getZ(), seatAt.getZ(), 1e-9);
        assertEquals(expected.getYaw(), seatAt.getYaw(), 1e-4);
        assertEquals(steve.getLocation().getX(), seatAt.getX(), 1e-9);

        runUntilStopped(ride);
        // At the end, riders are dismounted, moved to exitLocation and cleared from riders.
        assertNull(steve.getVehicle());
        assertEquals(ride.exitLocation, steve.getLocation());
        assertTrue(ride.riders.isEmpty());
    }

    @Test
    void edgeSettingsStillPlaceAndTurnSeats() {
        start();
        Ride tower = ride("DROP_TOWER", "d1", 100, "CAPACITY 1", "RING false");
        // With RING false and one seat, that seat stands at the base's x.
        assertEquals(tower.baseLocation.getX(), Bukkit.getWorld("world").getEntities().stream()
                .filter(e -> e.getType() == EntityType.MINECART).findFirst().get().getLocation().getX(), 1e-9);

        Ride flyer = ride("STAR_FLYER", "s1", 200, "CAPACITY 4", "SPIN_ACCELERATE_LENGTH 0");
        run("as Admin ccrides start s1", "tick 20");
        // A zero acceleration length must not stall the spin: 20 ticks after start, seat 0 has
        // already turned past 45 degrees of yaw.
        assertTrue(flyer.getSeatPosition(0).getYaw() > 45, "the spin did not reach full speed at once");
    }

    @Test
    void autoStartEmptyKeepsCycling() {
        start();
        Ride ride = ride("TEACUPS", "t1", 100, "START_DELAY 1", "RIDE_LENGTH 1", "AUTO_START_EMPTY true");
        run("tick 20");
        assertTrue(ride.running);
        runUntilStopped(ride);
        // With AUTO_START_EMPTY, an empty ride starts on its own and, after ending, starts again
        // within 30 ticks.
        run("tick 30");
        assertTrue(ride.running);
    }

    @Test
    void startAndEndCommands() {
        start();
        ride("TEACUPS", "t1", 100, "START_DELAY 1", "RIDE_LENGTH 1", "START_PLAYERS 2",
                "START_COMMAND fastpass add {name} 1", "START_COMMAND_PER_PLAYER true", "END_COMMAND fastpass add Steve 10");
        Ride enterprise = ride("ENTERPRISE", "e1", 200, "START_DELAY 1", "SEQUENCE 3:20,0:0",
                "END_COMMAND fastpass add {name} 100", "END_COMMAND_PER_PLAYER true");
        run("join Steve", "join Alex", "join Eve", "as Steve ccrides join t1", "as Alex ccrides join t1",
                "as Eve ccrides join e1", "tick 21");
        // START_COMMAND_PER_PLAYER runs the start command once per rider with {name} filled in, so
        // Steve and Alex each get 1.
        assertContains(run("as Steve fastpass"), "You have 1 FastPasses.");
        assertContains(run("as Alex fastpass"), "You have 1 FastPasses.");
        runUntilStopped(ccRidesPlugin.getInstance().getRide("t1"));
        runUntilStopped(enterprise);
        // The t1 end command runs once, not per rider, so only Steve gains 10 (1 + 10 = 11) and
        // Alex keeps 1. The per-player end command of e1 gives Eve her 100.
        assertContains(run("as Steve fastpass"), "You have 11 FastPasses.");
        assertContains(run("as Alex fastpass"), "You have 1 FastPasses.");
        assertContains(run("as Eve fastpass"), "You have 100 FastPasses.");
    }
}
