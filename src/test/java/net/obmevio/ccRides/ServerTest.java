package net.obmevio.ccRides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.obmevio.ccRides.rides.Ride;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.craftbukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server, as its console does, from a fresh server folder.
 */
abstract class ServerTest {
    @TempDir
    File dir;
    Console console;

    void start() {
        console = new Console(dir, new PrintStream(OutputStream.nullOutputStream()));
        console.start();
        assertEquals(0, console.getServer().getErrorCount());
    }

    //Runs console lines and returns what the last one printed; no line may fail
    String run(String... lines) {
        String out = "";
        for (String line : lines) {
            out = console.exec(line);
            assertEquals(0, console.getServer().getErrorCount(), line + "\n" + out);
            assertFalse(out.contains("Cannot run"), out);
        }
        return out;
    }

    @AfterEach
    void stop() {
        if (console != null && !console.isStopped()) {
            console.exec("stop");
        }
    }

    void write(String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    //Creates a ride based at x 64 100 with its exit 10 blocks east, applies the settings and enables it
    Ride ride(String type, String id, int x, String... settings) {
        run("join Admin op", "tp Admin " + x + " 64 100", "as Admin ccrides create " + type + " " + id,
                "as Admin ccrides setting " + id + " BASE_LOCATION", "tp Admin " + (x + 10) + " 64 100",
                "as Admin ccrides setting " + id + " EXIT_LOCATION");
        for (String setting : settings) {
            run("as Admin ccrides setting " + id + " " + setting);
        }
        run("as Admin ccrides setting " + id + " ENABLED true");
        return ccRidesPlugin.getInstance().getRide(id);
    }

    //Ticks until the ride stops by itself
    void runUntilStopped(Ride ride) {
        for (int i = 0; i < 500 && ride.running; i++) {
            run("tick 20");
        }
        assertFalse(ride.running, "the ride did not end");
    }

    long count(EntityType type) {
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> e.getType() == type).count();
    }

    static void assertContains(String text, String part) {
        assertTrue(text.contains(part), "expected '" + part + "' in:\n" + text);
    }
}
