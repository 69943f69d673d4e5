/*
 * Drives the ccrides command through the ServerTest harness. Each test starts a server, runs
 * console or player command lines with run, and checks the replies. It also checks the live Ride
 * fields, the number of minecarts in the world and the YAML written under plugins/ccRides/rides.
 * Together they cover creating every ride type, refusing wrong input, staying disabled until
 * required settings exist, parsing SEQUENCE, and recovering from unknown materials in a saved
 * file.
 */
package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
        // A ride built with CAPACITY 12 is expected enabled with 12 minecarts in the world,
        // matching the capacity.
        assertTrue(ride.enabled);
        assertEquals(12, count(EntityType.MINECART));

        String info = run("as Admin ccrides info r1");
        assertContains(info, "r1 (" + type + ")");
        assertContains(info, "Capacity: 12");
        // Only 100 is passed, and it becomes both x and z, while y is 64.
        assertContains(info, "Base location: world x100.0 y64.0 z100.0");
        // A '{' in the reply would mean some value was printed unformatted.
        assertFalse(info.contains("{"), info);
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/rides/r1.yml"));
        assertEquals(12, file.getInt("General.Capacity"));

        // A non-integer value is refused and the capacity field keeps 12; an option the ride type
        // lacks is reported by its name.
        assertContains(run("as Admin ccrides setting r1 CAPACITY abc"), "The value must be a whole number.");
        assertEquals(12, ride.capacity);
        assertContains(run("as Admin ccrides setting r1 WHEELS 3"), "r1 has no option WHEELS.");
    }

    @Test
    void repliesToWrongUse() {
        start();
        run("join Steve");
        assertContains(run("as Steve ccrides create TEACUPS t2"), "You do not have permission");
        // run accepts several command lines in order, and "op" on the join lets Admin use the
        // later admin commands.
        assertContains(run("join Admin op", "as Admin ccrides create BUMPER x"), "Unknown ride type BUMPER");
        assertContains(run("as Admin ccrides info nope"), "There is no ride with the ID nope.");
        run("as Admin ccrides create TEACUPS t1");
        // IDs clash regardless of case, so T1 is refused once t1 exists.
        assertContains(run("as Admin ccrides create PENDULUM T1"), "The ID T1 is already in use.");
        // Lines without "as" run from the console, which cannot join a ride or set a location from
        // its position.
        assertContains(run("ccrides join t1"), "Only a player can do that.");
        assertContains(run("ccrides setting t1 BASE_LOCATION"), "Only a player can do that.");
        // Tab completion of a prefix lists every matching option name, separated by spaces.
        assertContains(run("tab Admin ccrides setting t1 SUB_R"), "SUB_RADIUS SUB_ROTATE_SPEED");
        assertContains(run("as Admin ccrides"), "/ccrides create <TYPE> <ID>");
    }

    @Test
    void rideMissingASettingStaysDisabled() {
        start();
        run("join Admin op", "as Admin ccrides create DROP_TOWER d1");
        Ride ride = ccRidesPlugin.getInstance().getRide("d1");
        run("as Admin ccrides setting d1 ENABLED true");
        // ENABLED true is refused while a required setting is missing: first the base location,
        // then, after the locations are set, the capacity.
        assertFalse(ride.enabled);
        assertContains(run("as Admin ccrides info d1"), "Base location: NOT SET");

        // tp puts Admin at 100 64 100 before the location settings, which are taken from the
        // player.
        run("tp Admin 100 64 100", "as Admin ccrides setting d1 BASE_LOCATION",
                "as Admin ccrides setting d1 EXIT_LOCATION", "as Admin ccrides setting d1 ENABLED true");
        assertFalse(ride.enabled);
        assertContains(run("as Admin ccrides info d1"), "Capacity: NOT SET");

        run("as Admin ccrides setting d1 CAPACITY 8", "as Admin ccrides setting d1 ENABLED true");
        assertTrue(ride.enabled);
        // Once every setting is present, enabling spawns 8 minecarts for CAPACITY 8.
        assertEquals(8, count(EntityType.MINECART));
    }

    @ParameterizedTest
    @ValueSource(strings = {"DROP_TOWER", "ENTERPRISE"})
    void sequenceSetting(String type) {
        start();
        Ride ride = ride(type, "r1", 100, "CAPACITY 8");
        // SEQUENCE takes step:ticks pairs separated by commas, spaces or both, and a trailing
        // comma is accepted. The echo ends in ", ." because each pair is followed by ", ".
        assertContains(run("as Admin ccrides setting r1 SEQUENCE 3:100,8:20,0:0"), "to 3:100, 8:20, 0:0, .");
        assertContains(run("as Admin ccrides setting r1 SEQUENCE 6:50 4:0"), "to 6:50, 4:0, .");
        assertContains(run("as Admin ccrides setting r1 SEQUENCE 3:100, 9:20, 0:0, "), "to 3:100, 9:20, 0:0, .");
        assertTrue(ride.enabled);

        // A pair missing its tick count rejects the whole value, so the last valid sequence, the
        // enabled state and the 8 minecarts all stay.
        assertContains(run("as Admin ccrides setting r1 SEQUENCE 3:100 8"), "list of step:ticks pairs");
        assertContains(run("as Admin ccrides setting r1 SEQUENCE 6:50,4"), "list of step:ticks pairs");
        assertTrue(ride.enabled);
        assertEquals(8, count(EntityType.MINECART));
        assertContains(run("as Admin ccrides info r1"), "Sequence: 3:100, 9:20, 0:0, ");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/rides/r1.yml"));
        String operation = type.equals("ENTERPRISE") ? "Enterprise.Operation." : "DropTower.Operation.";
        // The sequence is saved as two parallel lists under the type's Operation section: steps 3,
        // 9, 0 and tick counts 100, 20, 0.
        assertEquals(List.of(3, 9, 0), file.getIntegerList(operation + "sequence"));
        assertEquals(List.of(100, 20, 0), file.getIntegerList(operation + "stepTimes"));
    }

    @Test
    void unknownMaterialInARideFileKeepsTheDefault() throws Exception {
        start();
        // "stop" shuts the server down so the saved files can be edited before the next start.
        run("join Admin op", "as Admin ccrides create ENTERPRISE e1", "as Admin ccrides create SWING_SHIP s1", "stop");
        for (String id : List.of("e1", "s1")) {
            File file = new File(dir, "plugins/ccRides/rides/" + id + ".yml");
            // Misspelling IRON_BLOCK and LEVER leaves material names in the files that match no
            // material.
            Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("IRON_BLOCK", "IRON_BLOK").replace("LEVER", "LEVR"));
        }
        start();
        run("join Admin op");
        // On load, the unknown names fall back to the defaults IRON_BLOCK and LEVER.
        assertContains(run("as Admin ccrides info e1"), "Arm: true IRON_BLOCK 0");
        assertContains(run("as Admin ccrides info s1"), "true, LEVER 0");
        run("as Admin ccrides setting e1 RADIUS 6", "as Admin ccrides setting s1 ARM_LENGTH 9");
        // Changing another setting rewrites each file, and s1's file then holds LEVER again
        // instead of the misspelt name.
        assertEquals(9, YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/rides/e1.yml")).getInt("Enterprise.Decoration.Spokes.entityNum"));
        assertEquals("LEVER", YamlConfiguration.loadConfiguration(new File(dir, "plugins/ccRides/rides/s1.yml")).getString("SwingShip.Decoration.armMaterial"));
    }
}
