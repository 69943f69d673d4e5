package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.obmevio.ccRides.rides.Ride;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CcridesCommandTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"TEACUPS", "DROP_TOWER", "ENTERPRISE", "PENDULUM", "STAR_FLYER", "SWING_SHIP"})
    void createSetAndShow(String type) {
        start();
        Ride ride = ride(type, "r1", 100, "CAPACITY 12");
        assertTrue(ride.enabled);
        assertEquals(12, count(EntityType.MINECART));

        String info = run("as Admin ccrides info r1");
        assertContains(info, "r1 (" + type + ")");
        assertContains(info, "Capacity: 12");
        assertContains(info, "Base location: world x100.0 y64.0 z100.0");
        assertFalse(info.contains("{"), info);
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/rides/r1.yml"));
        assertEquals(12, file.getInt("General.Capacity"));

        assertContains(run("as Admin ccrides setting r1 CAPACITY abc"), "The value must be a whole number.");
        assertEquals(12, ride.capacity);
        assertContains(run("as Admin ccrides setting r1 WHEELS 3"), "r1 has no option WHEELS.");
    }

    @Test
    void repliesToWrongUse() {
        start();
        run("join Steve");
        assertContains(run("as Steve ccrides create TEACUPS t2"), "You do not have permission");
        assertContains(run("join Admin op", "as Admin ccrides create BUMPER x"), "Unknown ride type BUMPER");
        assertContains(run("as Admin ccrides info nope"), "There is no ride with the ID nope.");
        run("as Admin ccrides create TEACUPS t1");
        assertContains(run("as Admin ccrides create PENDULUM T1"), "The ID T1 is already in use.");
        assertContains(run("ccrides join t1"), "Only a player can do that.");
        assertContains(run("ccrides setting t1 BASE_LOCATION"), "Only a player can do that.");
        assertContains(run("tab Admin ccrides setting t1 SUB_R"), "SUB_RADIUS SUB_ROTATE_SPEED");
        assertContains(run("as Admin ccrides"), "/ccrides create <TYPE> <ID>");
    }

    @Test
    void rideMissingASettingStaysDisabled() {
        start();
        run("join Admin op", "as Admin ccrides create DROP_TOWER d1");
        Ride ride = ccRidesPlugin.getInstance().getRide("d1");
        run("as Admin ccrides setting d1 ENABLED true");
        assertFalse(ride.enabled);
        assertContains(run("as Admin ccrides info d1"), "Base location: NOT SET");

        run("tp Admin 100 64 100", "as Admin ccrides setting d1 BASE_LOCATION",
                "as Admin ccrides setting d1 EXIT_LOCATION", "as Admin ccrides setting d1 ENABLED true");
        assertFalse(ride.enabled);
        assertContains(run("as Admin ccrides info d1"), "Capacity: NOT SET");

        run("as Admin ccrides setting d1 CAPACITY 8", "as Admin ccrides setting d1 ENABLED true");
        assertTrue(ride.enabled);
        assertEquals(8, count(EntityType.MINECART));
    }

    @Test
    void dropTowerSequence() {
        start();
        Ride ride = ride("DROP_TOWER", "d1", 100, "CAPACITY 8");
        assertContains(run("as Admin ccrides setting d1 SEQUENCE 3:100,8:20,0:0"), "to 3:100, 8:20, 0:0, .");
        assertContains(run("as Admin ccrides setting d1 SEQUENCE 6:50 4:0"), "to 6:50, 4:0, .");
        assertTrue(ride.enabled);

        assertContains(run("as Admin ccrides setting d1 SEQUENCE 3:100 8"), "list of step:ticks pairs");
        assertFalse(ride.enabled);
        assertEquals(0, count(EntityType.MINECART));
        run("as Admin ccrides setting d1 SEQUENCE 3:10,0:0", "as Admin ccrides setting d1 ENABLED true");
        assertTrue(ride.enabled);
    }
}
