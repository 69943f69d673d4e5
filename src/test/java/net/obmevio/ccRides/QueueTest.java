/*
 * Checks how a ride seats and queues players, driven through console commands. Seats fill up to
 * CAPACITY and the rest wait in mainQueue, and a paid fast queue goes ahead of it. Leaving,
 * dismounting, quitting and clicking a seat each free or fill places. Assertions read the ride's
 * riders and mainQueue directly.
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.obmevio.ccRides.rides.Ride;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class QueueTest extends ServerTest {

    /**
     * True when the player's UUID is a key of riders. Queued players are not there: eight joins
     * give 4 riders and 4 queued.
     */
    boolean riding(Ride ride, String name) {
        return ride.riders.containsKey(Bukkit.getPlayer(name).getUniqueId());
    }

    @Test
    void waitingFastQueueAndLeaving() {
        start();
        Ride ride = ride("TEACUPS", "t1", 100, "CAPACITY 4", "PRICE 2", "START_DELAY 1", "RIDE_LENGTH 1");
        for (int i = 1; i <= 10; i++) {
            run("join P" + i);
        }
        // At PRICE 2, P9's 3 FastPasses pay for one fast join with 1 left, while P10's 1 is too
        // few.
        run("fastpass set P9 3", "fastpass set P10 1");
        for (int i = 1; i <= 8; i++) {
            run("as P" + i + " ccrides join t1");
        }
        assertEquals(4, ride.riders.size());
        assertEquals(4, ride.mainQueue.size());
        assertContains(run("as P1 ccrides join t1"), "You are already riding or queued.");

        // With START_DELAY 1, 20 ticks start the ride, so any later join waits for the next run.
        run("tick 20");
        assertTrue(ride.running);
        assertContains(run("as P9 ccrides join t1 fast"), "You joined the fast queue for t1 for 2 FastPasses.");
        assertContains(run("as P9 fastpass"), "You have 1 FastPasses.");
        assertContains(run("as P10 ccrides join t1 fast"), "The fast queue for t1 costs 2 FastPasses.");
        assertContains(run("as P10 fastpass"), "You have 1 FastPasses.");
        run("as P10 ccrides join t1");
        assertContains(run("as P6 ccrides leave"), "You left the queue for t1.");

        runUntilStopped(ride);
        run("tick 10");
        // Queued at this point were P9 (fast), then P5, P7, P8 and P10, since P6 had left. The
        // fast-queue player is seated first, then the main queue in order, leaving only P10
        // waiting.
        assertTrue(riding(ride, "P9") && riding(ride, "P5") && riding(ride, "P7") && riding(ride, "P8"));
        assertEquals(1, ride.mainQueue.size());
        assertContains(run("as P6 ccrides leave"), "You are not riding or queued.");
        assertContains(run("as P5 ccrides leave"), "You left t1.");
        // Leaving puts P5 at exitLocation, and the freed seat goes straight to P10.
        assertEquals(ride.exitLocation, Bukkit.getPlayer("P5").getLocation());
        assertTrue(riding(ride, "P10"));
        run("quit P7");
        assertEquals(3, ride.riders.size());
    }

    @Test
    void clickingAFreeSeat() {
        start();
        Ride ride = ride("TEACUPS", "t1", 100);
        run("join Steve");
        Entity seat = Bukkit.getWorld("world").getEntities().stream()
                .filter(e -> e.getType() == EntityType.MINECART).findFirst().get();
        // Without JOIN_BY_CART, the seat's interact event is cancelled and no mount happens.
        assertContains(run("click Steve " + seat.getEntityId()), "interact " + seat.getEntityId() + ": cancelled");
        assertNull(Bukkit.getPlayer("Steve").getVehicle());

        run("as Admin ccrides setting t1 JOIN_BY_CART true");
        seat = Bukkit.getWorld("world").getEntities().stream()
                .filter(e -> e.getType() == EntityType.MINECART).findFirst().get();
        run("click Steve " + seat.getEntityId());
        assertEquals(seat, Bukkit.getPlayer("Steve").getVehicle());
        // With JOIN_BY_CART, the click seats Steve and starts the countdown.
        assertTrue(ride.countdownStarted);
        run("join Alex", "click Alex " + seat.getEntityId());
        assertNull(Bukkit.getPlayer("Alex").getVehicle());
    }

    @Test
    void steppingOff() {
        start();
        Ride teacups = ride("TEACUPS", "t1", 100, "START_DELAY 30");
        Ride tower = ride("DROP_TOWER", "d1", 200, "CAPACITY 4", "START_DELAY 30");
        run("join Steve", "join Alex", "join Eve", "as Steve ccrides join t1", "as Alex ccrides join d1");
        Player steve = Bukkit.getPlayer("Steve");
        Location seat = steve.getVehicle().getLocation();
        run("dismount Steve", "dismount Alex");
        // After dismounting, a teacups rider stays at the seat's x, while the drop tower sends its
        // rider to exitLocation.
        assertFalse(teacups.riders.containsKey(steve.getUniqueId()));
        assertEquals(seat.getX(), steve.getLocation().getX(), 1e-9);
        assertEquals(tower.exitLocation, Bukkit.getPlayer("Alex").getLocation());
        assertTrue(tower.riders.isEmpty());

        run("as Admin ccrides setting t1 CAPACITY 4", "as Eve ccrides join t1", "as Steve ccrides join t1",
                "as Alex ccrides join t1", "as Admin ccrides join t1", "join Bob", "as Bob ccrides join t1");
        // Eve, Steve, Alex and Admin fill the four seats, so Bob waits in the queue.
        assertEquals(1, teacups.mainQueue.size());
        run("dismount Steve");
        // Steve's dismount frees a seat, and the queue hands it to Bob.
        assertNotNull(Bukkit.getPlayer("Bob").getVehicle());
    }
}
