/*
 * Keeps the world entities that make up one ride in step with the ride's geometry: seats, leash
 * pairs and groups of decorations, each stored in lists indexed by seat, leash or decoration
 * number. spawnAll fills those lists, updatePositions and forceUpdate move every entity to the
 * positions the Ride reports, and despawnAll removes everything and sweeps up leftovers by tag or
 * by registered UUID. A last-known location list runs beside each entity list, so an entity
 * removed because its chunk is unloaded can be spawned again by onChunkLoad. Entities are moved
 * through a reflective call to the server entity's position setter, and leash and decoration moves
 * for minecart seats are delayed two ticks and guarded by updateGeneration. When force loading is
 * configured, every chunk the ride touches is recorded and kept loaded until clearChunks.
 */
package net.obmevio.ccRides.rides;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.utils.EntityData;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * Seat i, leash i and decoration (group g, number j) share their index across the entity list and
 * the matching location list, and a null entity slot means "not spawned right now" while its
 * location stays recorded.
 */
public class RideEntityManager {

    private final Ride ride;
    /**
     * Kept squared (128 blocks, so 16384) because it is compared against Location.distanceSquared,
     * which avoids a square root per chunk event.
     */
    private final Double chunkDistance = 128.0 * 128.0;
    /**
     * Armor stands used as seats are placed 1.7 blocks below the seat location; moveSeat and
     * spawnSeat apply the same offset so spawning and moving agree.
     */
    static final double customStandYOffset = -1.7;
    private EntityType seatType;
    /**
     * Custom model seats are always armor stands; isRideEntity and onChunkUnload also compare
     * against this type, which is how the stands of mob seats are recognised.
     */
    private EntityType customSeatType = EntityType.ARMOR_STAND;
    /**
     * Chosen in the constructor, with a fallback type for server APIs that lack the first one.
     */
    private EntityType leashType;
    /**
     * These three maps are keyed by decoration group 0..decorCount-1; decorCounts is only filled
     * by setDecorationData, so it must hold an entry for every group before spawnAll,
     * updatePositions or forceUpdate read decorCounts.get(i) for that group.
     */
    HashMap<Integer, EntityType> decorTypes = new HashMap<>();
    HashMap<Integer, EntityData> decorData = new HashMap<>();
    HashMap<Integer, Integer> decorCounts = new HashMap<>();
    boolean customModel;
    boolean leashes;
    int decorCount;

    /**
     * For custom model and minecart seats this holds the seat itself; for mob seats it holds the
     * invisible armor stand and phantomSeats holds the mob at the same index.
     */
    ArrayList<Entity> seats = new ArrayList<>();
    /**
     * Stays empty for custom model and minecart seats, so code that reads it by seat index first
     * checks seatType or the list size.
     */
    ArrayList<Entity> phantomSeats = new ArrayList<>();
    ArrayList<Entity> leashStarts = new ArrayList<>();
    ArrayList<Entity> leashEnds = new ArrayList<>();
    HashMap<Integer, ArrayList<Entity>> decorationEntities = new HashMap<>();
    /**
     * These location lists keep the last target even when the entity slot is null, which is what
     * forceUpdate and onChunkLoad respawn from.
     */
    ArrayList<Location> seatLocations = new ArrayList<>();
    ArrayList<Location> leashStartLocations = new ArrayList<>();
    ArrayList<Location> leashEndLocations = new ArrayList<>();
    HashMap<Integer, ArrayList<Location>> decorationLocations = new HashMap<>();

    /**
     * Each holds only the most recent delayed move scheduled by updatePositions.
     */
    BukkitTask leashTask;
    BukkitTask decorationTask;
    /**
     * Raised by cancelUpdates. A delayed move runs only if this is unchanged since it was
     * scheduled.
     */
    int updateGeneration = 0;
    /**
     * True when the API has no scoreboard tags; then every spawned entity's UUID is registered
     * with the config handler and removal goes through cleanEntitiesUUID instead of a tag scan.
     */
    boolean logUUIDs;

    /**
     * Read once when the manager is built, so a config change takes effect only for managers built
     * afterwards.
     */
    boolean forceLoadChunks = ccRidesPlugin.getInstance().getConfigHandler().rideForceLoadChunks;
    /**
     * Every chunk passed to addChunk, checked by contains before adding so each chunk appears
     * once; onChunkUnload cancels unloads for these while force loading is on.
     */
    ArrayList<Chunk> rideChunks = new ArrayList<>();

    /**
     * Builds empty per-group lists with default armor stand type and a fresh EntityData for each
     * decoration group; no entities are spawned until spawnAll.
     */
    public RideEntityManager(Ride ride, boolean customModel, boolean leashes, int decorCount) {
        this.ride = ride;
        this.seatType = ride.seatType;
        this.customModel = customModel;
        this.leashes = leashes;
        this.decorCount = decorCount;
        if (this.decorCount != 0) {
            for (int i=0; i<this.decorCount; i++) {
                this.decorationEntities.put(i, new ArrayList<>());
                this.decorationLocations.put(i, new ArrayList<>());
                this.decorTypes.put(i, EntityType.ARMOR_STAND);
                this.decorData.put(i, new EntityData());
            }
        }

        // Referencing a missing enum constant throws NoSuchFieldError at run time on older server
        // APIs, and the fallback type is used then.
        try {
            this.leashType = EntityType.PARROT;
        } catch (java.lang.NoSuchFieldError ex) {
            this.leashType = EntityType.RABBIT;
        }

        // Probes for getScoreboardTags so the same code runs on APIs with and without entity tags;
        // the probe is repeated in despawnAll to pick the cleanup method.
        Method tagsMethod = null;
        try{ tagsMethod = Entity.class.getMethod("getScoreboardTags", new Class[0]); }
        catch (NoSuchMethodException ignored) {}
        logUUIDs = (tagsMethod == null);
    }

    // CraftEntity.getHandle() and the NMS position/rotation setter, looked up by reflection
    private final Method[] setPosRawMethod = ((Supplier<Method[]>) () -> {
                // Runs while the instance is built and yields two methods: index 0 gets the server
                // entity behind a Bukkit entity, index 1 sets its position and rotation in one
                // call; the setter is tried under a second name if the first is absent.
                try {
                    Method getHandle = Class.forName(Bukkit.getServer().getClass().getPackage().getName()+".entity.CraftEntity").getDeclaredMethod("getHandle");
                    try {
                        return new Method[]{
                                getHandle,
                                getHandle.getReturnType().getDeclaredMethod("setPositionRotation", double.class, double.class, double.class, float.class, float.class)
                        };
                    } catch (NoSuchMethodException ex) {
                        //Obfuscated name of the same method
                        return new Method[]{
                                getHandle,
                                getHandle.getReturnType().getDeclaredMethod("b", double.class, double.class, double.class, float.class, float.class)
                        };
                    }
                } catch (Exception ex) {
                    // On any lookup failure the array is null, which teleportWithPassenger indexes
                    // directly.
                    ex.printStackTrace();
                    return null;
                }
            }
    ).get();

    /**
     * Moves an entity by writing its position on the server entity instead of calling Bukkit's
     * teleport, used for every seat, leash and decoration move.
     */
    public void teleportWithPassenger(Entity baseEntity, Location moveLoc) {

        //Label this as a ride chunk
        if (forceLoadChunks && !rideChunks.contains(moveLoc.getChunk())) {
            addChunk(moveLoc.getChunk());
        }

        // The move event is only announced; whether a listener cancels it is not checked, and the
        // move goes ahead regardless.
        if (ccRidesPlugin.getInstance().getConfigHandler().sendMoveEvent) {
            try {
                List<Entity> passengers = baseEntity.getPassengers();

                for (Entity passenger : passengers) {
                    if (passenger instanceof Player) {
                        PlayerMoveEvent playerMoveEvent = new PlayerMoveEvent((Player) passenger, passenger.getLocation(), moveLoc);
                        Bukkit.getPluginManager().callEvent(playerMoveEvent);
                    }
                }
            } catch (java.lang.NoSuchMethodError e) {
                // Older APIs have only the single-passenger getter, so at most one rider gets an
                // event in that case.
                Entity ent = baseEntity.getPassenger();
                if (ent instanceof Player) {
                    PlayerMoveEvent playerMoveEvent = new PlayerMoveEvent((Player) ent, ent.getLocation(), moveLoc);
                    Bukkit.getPluginManager().callEvent(playerMoveEvent);
                }
            }
        }

        // Both invocations go through the method pair from setPosRawMethod: first the handle, then
        // the setter with x, y, z, yaw and pitch.
        try {
            setPosRawMethod[1].invoke(setPosRawMethod[0].invoke(baseEntity), moveLoc.getX(), moveLoc.getY(), moveLoc.getZ(), moveLoc.getYaw(), moveLoc.getPitch());
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything spawned under the old settings is removed first, then the per-group maps are
     * rebuilt as in the constructor; decorCounts is not cleared, so groups keep their old counts
     * until setDecorationData is called again.
     */
    public void updateSettings(boolean customModel, boolean leashes, int decorCount) {
        this.customModel = customModel;
        this.leashes = leashes;
        this.decorCount = decorCount;
        this.seatType = ride.seatType;
        despawnAll();
        // These are cleared after despawnAll because despawnAll walks decorationEntities to remove
        // the old decorations.
        decorationEntities.clear();
        decorData.clear();
        decorTypes.clear();
        decorationLocations.clear();

        if (this.decorCount != 0) {
            for (int i=0; i<this.decorCount; i++) {
                this.decorationEntities.put(i, new ArrayList<>());
                this.decorationLocations.put(i, new ArrayList<>());
                this.decorTypes.put(i, EntityType.ARMOR_STAND);
                this.decorData.put(i, new EntityData());
            }
        }
    }

    /**
     * Without an explicit count a group gets ride.capacity entries, one decoration per seat.
     */
    public void setDecorationData(int decorationGroup, EntityType decorationType, EntityData decorationData) {
        decorTypes.put(decorationGroup, decorationType);
        decorData.put(decorationGroup, decorationData);
        decorCounts.put(decorationGroup, ride.capacity);
    }

    /**
     * Same as the three-argument form but with an explicit number of decorations in the group.
     */
    public void setDecorationData(int decorationGroup, EntityType decorationType, EntityData decorationData, int decorCount) {
        decorTypes.put(decorationGroup, decorationType);
        decorData.put(decorationGroup, decorationData);
        decorCounts.put(decorationGroup, decorCount);
    }

    /**
     * Moves every entity to the positions the Ride currently reports; does nothing until spawnAll
     * has put at least one seat in the list.
     */
    public void updatePositions() {

        if (seats == null || seats.size() == 0) {
            //Uninitialized RideEntityManager.
            return; }

        //Seats move immediately; with minecart seats, leashes and decor follow two ticks later.
        int generation = updateGeneration;
        // The generation is read before any task is scheduled, so a cancelUpdates between now and
        // the delayed run makes that run skip its moves.
        for (int i = 0; i < ride.capacity; i++) {
            moveSeat(i, ride.getSeatPosition(i));
        }

        if (leashes) {
            // With minecart seats, leash moves are delayed two ticks; the scheduler rejects tasks
            // from a disabled plugin, so while disabled the moves are made at once instead.
            if (ccRidesPlugin.getInstance().isEnabled() && !customModel && seatType == EntityType.MINECART) {
                // Positions are computed now, not when the task runs, so the delayed move applies
                // this update's geometry even if the ride moves again meanwhile.
                ArrayList<LeashLocSet> leashLocSets = new ArrayList<>();
                for (int i = 0; i < ride.capacity; i++) {
                    leashLocSets.add(new LeashLocSet(i, ride.getLeashStartPosition(i), ride.getLeashEndPosition(i)));
                }
                // Only the latest task is kept in leashTask, so an earlier pending task checks the
                // generation and does nothing once cancelUpdates has run.
                leashTask = Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                    // A stale task from before the last cancelUpdates, or one replaced in
                    // leashTask by a newer one, stops here.
                    if (generation != updateGeneration) return;
                    for (LeashLocSet leashSet : leashLocSets) {
                        moveLeash(leashSet.index, leashSet.locS, leashSet.locE);
                    }
                }, 2L);
            } else {
                for (int i = 0; i < ride.capacity; i++) {
                    moveLeash(i, ride.getLeashStartPosition(i), ride.getLeashEndPosition(i));
                }
            }
        }

        // Decorations follow the same rule as leashes: delayed two ticks behind minecart seats,
        // moved at once otherwise.
        if (decorCount > 0) {
            if (ccRidesPlugin.getInstance().isEnabled() && !customModel && seatType == EntityType.MINECART) {
                ArrayList<DecorLocSet> decorLocSets = new ArrayList<>();
                for (int i = 0; i < decorCount; i++) {
                    // Group i has decorCounts.get(i) members; with the three-argument
                    // setDecorationData that equals ride.capacity.
                    for(int j = 0; j < decorCounts.get(i); j++) {
                         decorLocSets.add(new DecorLocSet(j, i, ride.getDecorationPosition(j, i), ride.getDecorHeadPose(j, i)));
                    }
                }
                // Like the leash task, this one carries snapshot positions and exits if the
                // generation changed.
                decorationTask = Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                    if (generation != updateGeneration) return;
                    for (DecorLocSet decorSet : decorLocSets) {
                        moveDecoration(decorSet.index, decorSet.group, decorSet.loc, decorSet.angle);
                    }
                }, 2L);
            } else {
                // Without the delay each decoration's position and head pose is read and applied
                // in the same tick as the seats.
                for (int i = 0; i < decorCount; i++) {
                    for (int j = 0; j < decorCounts.get(i); j++) {
                        moveDecoration(j, i, ride.getDecorationPosition(j, i), ride.getDecorHeadPose(j, i));
                    }
                }
            }
        }

    }

    /**
     * Re-applies the last recorded locations instead of asking the Ride, so entities that were
     * despawned or moved by something else return to where the manager last put them.
     */
    public void forceUpdate() {
        if (seats == null || seats.size() == 0) {
            //Uninitialized RideEntityManager.
            return;
        }

        // Seat locations are recorded for every index by spawnAll, so this read stays within the
        // list once seats is non-empty.
        for (int i = 0; i < ride.capacity; i++) {
            moveSeat(i, seatLocations.get(i));
        }

        if (leashes) {
            for (int i = 0; i < ride.capacity; i++) {
                moveLeash(i, leashStartLocations.get(i), leashEndLocations.get(i));
            }
        }

        if (decorCount > 0) {
            // Both loops stop at the shorter of the configured count and the recorded list, and
            // null locations (never placed) are skipped.
            for (int i = 0; i < decorCount && decorationLocations.size() > i; i++) {
                for(int j = 0; j < decorCounts.get(i) && decorationLocations.get(i).size() > j; j++) {
                    Location loc = decorationLocations.get(i).get(j);
                    if (loc != null) {
                        moveDecoration(j, i, loc, ride.getDecorHeadPose(j, i));
                    }
                }
            }
        }
    }

    /**
     * Only the most recently scheduled leash and decoration tasks can be cancelled, and the raised
     * generation stops the earlier ones. A finished task's cancel has no effect.
     */
    public void cancelUpdates() {
        updateGeneration++;
        if (leashTask != null) {
            leashTask.cancel();
        }
        if (decorationTask != null) {
            decorationTask.cancel();
        }
    }

    /**
     * Snapshot of one decoration's index, group, target location and head pose, taken when a
     * delayed decoration move is scheduled.
     */
    public static class DecorLocSet {
        int index;
        int group;
        Location loc;
        EulerAngle angle;
        public DecorLocSet(int index, int group, Location loc, EulerAngle angle) {
            this.index = index;
            this.group = group;
            this.loc = loc;
            this.angle = angle;
        }
    }

    /**
     * Snapshot of one leash's index and its start and end locations for a delayed leash move.
     */
    public static class LeashLocSet {
        int index;
        Location locS;
        Location locE;
        public LeashLocSet(int index, Location locS, Location locE) {
            this.index = index;
            this.locS = locS;
            this.locE = locE;
        }
    }

    /**
     * Clears all lists through despawnAll, then grows each list one null slot at a time before
     * calling the spawn method, because the spawn methods write by index with set.
     */
    public void spawnAll() {
        despawnAll();
        if (decorCount > 0) {
            for (int i = 0; i < decorCount; i++) {
                for (int j = 0; j < decorCounts.get(i); j++) {
                    // The placeholder must exist before spawnDecoration runs, since it calls set
                    // on this index for both the entity and the location.
                    decorationEntities.get(i).add(null);
                    decorationLocations.get(i).add(null);
                    spawnDecoration(j, i, ride.getDecorationPosition(j,i), ride.getDecorHeadPose(j,i));
                }
            }
        }

        // Decorations are spawned before seats and leashes; for each seat index the leash (when
        // enabled) comes before the seat.
        for (int i=0; i<ride.capacity; i++) {
            if (leashes) {
                leashStarts.add(null);
                leashEnds.add(null);
                leashStartLocations.add(null);
                leashEndLocations.add(null);
                spawnLeash(i, ride.getLeashStartPosition(i), ride.getLeashEndPosition(i));
            }
            // spawnSeat can append, but seatLocations.set at its end needs the slot to exist
            // already.
            seats.add(null);
            seatLocations.add(null);
            spawnSeat(i, ride.getSeatPosition(i));
        }
    }

    /**
     * Removes every non-null entity of one list and empties the list, so later indexing needs
     * fresh placeholders from spawnAll.
     */
    void despawnGroup(ArrayList<Entity> group) {
        for (Entity ent : group) {
            if (ent != null) {
                // A leashed living entity is detached before removal.
                if (ent instanceof LivingEntity) {((LivingEntity)ent).setLeashHolder(null);}
                if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(ent.getUniqueId());
                ent.remove();
            }
        }
        // After this the list has size zero, which is what updatePositions and forceUpdate test to
        // treat the manager as not spawned.
        group.clear();
    }

    /**
     * Removes every tracked entity, sweeps the area for more of this ride's entities, and releases
     * force-loaded chunks.
     */
    public void despawnAll() {

        // Delayed leash and decoration moves are stopped first, so none runs against lists this
        // method is about to empty.
        cancelUpdates();

        despawnGroup(seats);
        despawnGroup(phantomSeats);
        despawnGroup(leashEnds);
        despawnGroup(leashStarts);
        for (ArrayList<Entity> group : decorationEntities.values()) {
            despawnGroup(group);
        }

        // The sweep catches entities of this ride that are no longer held in the lists; the radius
        // of 80 blocks is measured from the ride's base location.
        Method tagsMethod = null;
        try{ tagsMethod = Entity.class.getMethod("getScoreboardTags", new Class[0]); }
        catch (NoSuchMethodException ignored) {}
        if (tagsMethod != null) {
            cleanEntities(ride.baseLocation, 80);
        } else {
            cleanEntitiesUUID(80);
        }

        // Chunk tickets are released only after all entities are gone, so the sweep still sees
        // loaded chunks.
        if (forceLoadChunks) {
            clearChunks();
        }
    }

    /**
     * Finds entities registered under this ride's ID in the config handler's UUID map and removes
     * them and their registrations.
     */
    public void cleanEntitiesUUID(int searchRadius) {
        if (ride.baseLocation == null) { return; }
        ConcurrentHashMap<UUID, String> uuids = ccRidesPlugin.getInstance().getConfigHandler().getEntityIDs();
        if (!ride.baseLocation.getChunk().isLoaded()) {
            ride.baseLocation.getChunk().load();
        }
        World world = ride.baseLocation.getWorld();
        if (world == null) {
            return;
        }
        int x = ride.baseLocation.getBlockX();
        int z = ride.baseLocation.getBlockZ();
        // Converts the block radius to a chunk radius, e.g. 80 / 16 = 5, so an 11 by 11 square of
        // 121 chunks around the base chunk is loaded before searching.
        int radius = searchRadius / 16;
        for (int cx = -radius; cx <= radius; cx++) {
            for (int cz = -radius; cz <= radius; cz++) {
                // Shifting a block coordinate right by 4 gives its chunk coordinate, e.g. block -1
                // gives chunk -1 and block 37 gives chunk 2.
                world.getChunkAt((x >> 4) + cx, (z >> 4) + cz).load();
            }
        }
        // The search box extends searchRadius blocks from the base location on every axis.
        Collection<Entity> entities = Objects.requireNonNull(ride.baseLocation.getWorld()).getNearbyEntities(ride.baseLocation, searchRadius, searchRadius, searchRadius);
        // Matches are collected first and removed afterwards, so the world is not changed while
        // the search result is being walked.
        ArrayList<Entity> toRemove = new ArrayList<>();
        for (Entity entity : entities) {
            if (uuids.containsKey(entity.getUniqueId())) {
                // Ride IDs are compared ignoring case, as in cleanEntities.
                if (uuids.get(entity.getUniqueId()).equalsIgnoreCase(ride.rideID)) {
                    toRemove.add(entity);
                }
            }
        }
        for (Entity ent : toRemove) {
            ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(ent.getUniqueId());
            ent.remove();
        }
    }

    /**
     * Removes every entity near the location that carries a tracker tag naming this ride; APIs
     * without tags, and null pointers met during the scan, end the scan silently.
     */
    public void cleanEntities(Location baseLocation, int searchRadius) {
        try {
            if (baseLocation == null) { return; }
            if (baseLocation.getWorld() == null) { return; }
            Collection<Entity> entities = baseLocation.getWorld().getNearbyEntities(baseLocation, searchRadius, searchRadius, searchRadius);
            for (Entity entity : entities) {
                if (entity.getScoreboardTags().size() != 0) {
                    for (String tag : entity.getScoreboardTags()) {
                        // The prefix "ccRidesTracker*" is 15 characters, so substring(15) leaves
                        // the ride ID, e.g. "ccRidesTracker*loop1" gives "loop1".
                        if (tag.startsWith("ccRidesTracker*")) {
                            String tagRideId = tag.substring(15);
                            if (this.ride.rideID.equalsIgnoreCase(tagRideId)) {
                                entity.remove();
                            }
                        }
                    }
                }
            }
        }
        catch (java.lang.NoSuchMethodError | java.lang.NullPointerException ignored) {

        }
    }

    /**
     * Spawns one seat of whatever form the settings select and records its location; with the
     * chunk unloaded and no force loading it only records the location, for onChunkLoad to use
     * later.
     */
    public void spawnSeat(int seatID, Location location) {
        if (location.getWorld() == null) { return; }
        if (!location.getChunk().isLoaded() && !forceLoadChunks) {
            seatLocations.set(seatID, location);
            return;
        }

        //Load Ride Chunks
        if (forceLoadChunks && !location.getChunk().isLoaded()) {
            // With force loading the chunk is loaded on demand and then recorded, so the seat can
            // always be spawned here.
            location.getChunk().load();
        }
        //Label this as a ride chunk
        if (forceLoadChunks && !rideChunks.contains(location.getChunk())) {
            addChunk(location.getChunk());
        }

        // Custom model seat: an invisible armor stand wearing the ride's model item on its head.
        if (customModel) {
            Location initLoc = location.clone();
            assert initLoc.getWorld() != null;
            // The stand is turned 90 degrees and lowered by customStandYOffset; moveSeat applies
            // the same transform on every move.
            initLoc.setYaw(location.getYaw() + 90);
            initLoc.setY(location.getY() + customStandYOffset);
            ArmorStand customSeat = (ArmorStand) initLoc.getWorld().spawnEntity(initLoc, customSeatType);
            try {
                customSeat.setCanTick(true);
            } catch (java.lang.NoSuchMethodError ignore) {}
            if (ccRidesPlugin.getInstance().getConfigHandler().seatStandIsMarker) {try {customSeat.setMarker(true);} catch (java.lang.NoSuchMethodError ignore) {}}
            try {customSeat.setInvulnerable(true); customSeat.setSilent(true);} catch (java.lang.NoSuchMethodError ignore) {}
            customSeat.setGravity(false);
            customSeat.setVelocity(new Vector(0,0,0));
            customSeat.setVisible(false);
            try {
                customSeat.setRotation(initLoc.getYaw(),initLoc.getPitch());
            } catch (java.lang.NoSuchMethodError ignored) {}
            customSeat.setHeadPose(new EulerAngle(Math.toRadians(initLoc.getPitch()), 0, 0));
            customSeat.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
            try {customSeat.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
            try { customSeat.setCollidable(false); } catch (java.lang.NoSuchMethodError ignore) {}
            try { customSeat.setPersistent(false); } catch (java.lang.NoSuchMethodError ignore) {}

            // The model is chosen by custom model data where the API supports it, otherwise by
            // item durability with the unbreakable flag set.
            ItemStack item = new ItemStack(this.ride.modelMaterial);

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                try {
                    meta.setCustomModelData(this.ride.modelData);
                    item.setItemMeta(meta);
                }
                catch (java.lang.NoSuchMethodError e) {
                    try {
                        meta.setUnbreakable(true);
                    }
                    catch (java.lang.NoSuchMethodError e1) {
                        // Do nothing - fail-safe for really old servers
                    }
                    item.setItemMeta(meta);
                    // Older clients pick the model by durability value, so modelData is written
                    // there when custom model data is unavailable.
                    item.setDurability((short) this.ride.modelData);
                }
            }
            EntityEquipment customSeatEquip = customSeat.getEquipment();
            if (customSeatEquip != null) {
                customSeatEquip.setHelmet(item);
            }
            // spawnAll adds a placeholder first, so this usually replaces it; the append covers an
            // index one past the end.
            if (seatID >= seats.size()) {
                seats.add(customSeat);
            } else {
                seats.set(seatID, customSeat);
            }
            ArmorStand seatStad = (ArmorStand) seats.get(seatID);
            // A head pose from the ride wins; otherwise the head is tilted by the seat's pitch
            // converted to radians.
            EulerAngle poseAngle = ride.getSeatHeadPose(seatID);
            if (poseAngle != null) {
                seatStad.setHeadPose(poseAngle);
            } else {
                seatStad.setHeadPose(new EulerAngle(Math.toRadians(location.getPitch()), 0, 0));
            }
            // Registered only when tags are unavailable, matching the removals in despawnGroup and
            // the move methods.
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(seatStad.getUniqueId(), this.ride);
        } else {
            // Minecart seat: the cart itself is the seat, with gravity off and maximum speed 0 so
            // it stays where it is put.
            if (seatType.equals(EntityType.MINECART)) {
                Entity minecartSeat = location.getWorld().spawnEntity(location, seatType);
                try {
                    minecartSeat.setInvulnerable(true);
                } catch (java.lang.NoSuchMethodError ignore) {}
                try { minecartSeat.setGravity(false); } catch ( java.lang.NoSuchMethodError ignore ) {}
                minecartSeat.setVelocity(new Vector(0,0,0));
                try {
                    minecartSeat.setSilent(true);
                } catch (java.lang.NoSuchMethodError ignore) {}
                if (minecartSeat instanceof Minecart) { ((Minecart) minecartSeat).setMaxSpeed(0); }
                if (minecartSeat instanceof LivingEntity) {
                    try {
                        ((LivingEntity) minecartSeat).setAI(false);
                    } catch (java.lang.NoSuchMethodError ignore) {}
                    try { ((LivingEntity) minecartSeat).setCollidable(false); } catch (java.lang.NoSuchMethodError ignore) {}
                }
                try {
                    minecartSeat.setRotation(location.getYaw(),location.getPitch());
                } catch (java.lang.NoSuchMethodError ignored) {}
                minecartSeat.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
                try {minecartSeat.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
                try {
                    if (minecartSeat instanceof LivingEntity) {
                        ((LivingEntity) minecartSeat).setCollidable(false);
                    }
                } catch (java.lang.NoSuchMethodError ignore) {}
                try { minecartSeat.setPersistent(false); } catch (java.lang.NoSuchMethodError ignore) {}
                if (seatID >= seats.size()) {
                    seats.add(minecartSeat);
                } else {
                    seats.set(seatID, minecartSeat);
                }
                if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(minecartSeat.getUniqueId(), this.ride);
            } else {
                // The mob and its stand face 90 degrees from the seat yaw, as moveSeat turns them.
                // A copy is turned, so seatLocations keeps the seat's own yaw.
                Location mobLocation = location.clone();
                mobLocation.setYaw(location.getYaw()-90);
                // The mob is the visible seat; the invisible stand spawned next is what seats
                // holds for this index.
                Entity baseSeat = location.getWorld().spawnEntity(mobLocation, seatType);
                Location entityStandLoc = mobLocation.clone();
                try {
                    // The stand sits at seat Y - 1.7 plus the mob's height, e.g. seat Y 64 with a
                    // mob 0.9 high gives 63.2.
                    entityStandLoc.setY(location.getY() + customStandYOffset + baseSeat.getHeight());
                } catch (java.lang.NoSuchMethodError ignored) {
                    // Without getHeight a fixed height of 0.8 is assumed, e.g. seat Y 64 gives
                    // 63.1.
                    entityStandLoc.setY(location.getY() + customStandYOffset + 0.8);
                }
                Entity seatStand = location.getWorld().spawnEntity(entityStandLoc, EntityType.ARMOR_STAND);
                seatStand.setVelocity(new Vector(0,0,0));
                baseSeat.setVelocity(new Vector(0,0,0));
                if (seatStand instanceof ArmorStand) {
                    ((ArmorStand) seatStand).setVisible(false);
                    try {
                        ((ArmorStand) seatStand).setCanTick(true);
                    } catch (java.lang.NoSuchMethodError ignore) {}
                    if (ccRidesPlugin.getInstance().getConfigHandler().seatStandIsMarker) {try {((ArmorStand) seatStand).setMarker(true);} catch (java.lang.NoSuchMethodError ignore) {}}
                }
                try {
                    seatStand.setInvulnerable(true);
                    baseSeat.setInvulnerable(true);
                } catch (java.lang.NoSuchMethodError ignore) {}
                try {
                    seatStand.setGravity(false);
                    baseSeat.setGravity(false);
                } catch (java.lang.NoSuchMethodError ignore) {}
                try {
                    seatStand.setSilent(true);
                    baseSeat.setSilent(true);
                } catch (java.lang.NoSuchMethodError ignore) {}
                if (seatStand instanceof Minecart) { ((Minecart) seatStand).setMaxSpeed(0); }
                if (seatStand instanceof LivingEntity) {
                    try {
                        ((LivingEntity) seatStand).setAI(false);
                    } catch (java.lang.NoSuchMethodError ignore) {}
                    try { ((LivingEntity) seatStand).setCollidable(false); } catch (java.lang.NoSuchMethodError ignore) {}
                }
                if (baseSeat instanceof LivingEntity) {
                    try {
                        ((LivingEntity) baseSeat).setAI(false);
                    } catch (java.lang.NoSuchMethodError ignore) {}
                    try { ((LivingEntity) baseSeat).setCollidable(false); } catch (java.lang.NoSuchMethodError ignore) {}
                    try { ((LivingEntity) baseSeat).setRemoveWhenFarAway(false); } catch (java.lang.NoSuchMethodError ignore) {}
                }
                if (baseSeat instanceof Ageable) {try {((Ageable) baseSeat).setAdult();} catch (java.lang.NoSuchMethodError ignore) {}}
                try { seatStand.setRotation(mobLocation.getYaw(),location.getPitch());
                    baseSeat.setRotation(mobLocation.getYaw(), location.getPitch());} catch (java.lang.NoSuchMethodError ignored) {}
                seatStand.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
                baseSeat.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
                try {seatStand.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);
                    baseSeat.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
                try { seatStand.setPersistent(false);
                    baseSeat.setPersistent(false); } catch (java.lang.NoSuchMethodError ignore) {}

                // The stand goes into seats and the mob into phantomSeats at the same index, which
                // moveSeat and onChunkUnload rely on.
                if (seatID >= seats.size()) {
                    seats.add(seatStand);
                } else {
                    seats.set(seatID, seatStand);
                }

                if (seatID >= phantomSeats.size()) {
                    phantomSeats.add(baseSeat);
                } else {
                    phantomSeats.set(seatID, baseSeat);
                }

                if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(seatStand.getUniqueId(), this.ride);
                if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(baseSeat.getUniqueId(), this.ride);
            }
        }
        // Reached by all three seat forms, so the recorded location is the seat's own, unrotated
        // and without the stand offset.
        seatLocations.set(seatID, location);
    }

    /**
     * Spawns a pair of invisible entities tied by a leash between two points; it does nothing if
     * both ends of this index already exist.
     */
    public void spawnLeash(int leashID ,Location location1, Location location2) {
        if (location1.getWorld() == null) { return; }
        // If either end's chunk is unloaded and force loading is off, only the two locations are
        // recorded for onChunkLoad.
        if (!location1.getChunk().isLoaded() || !location2.getChunk().isLoaded()) {
            if (!forceLoadChunks) {
                leashStartLocations.set(leashID, location1);
                leashEndLocations.set(leashID, location2);
                return;
            }
        }

        //Load Ride Chunks
        if (forceLoadChunks && !location1.getChunk().isLoaded()) {
            location1.getChunk().load();
        }
        if (forceLoadChunks && !location2.getChunk().isLoaded()) {
            location2.getChunk().load();
        }

        //Label these as ride chunks
        if (forceLoadChunks && !rideChunks.contains(location1.getChunk())) {
            addChunk(location1.getChunk());
        }
        if (forceLoadChunks && !rideChunks.contains(location2.getChunk())) {
            addChunk(location2.getChunk());
        }

        //Check for existing leash lines.
        if (leashStarts.get(leashID) != null && leashEnds.get(leashID) != null) {
            return;
        }

        leashStartLocations.set(leashID, location1);
        leashEndLocations.set(leashID, location2);
        // The start end is stored in leashStarts before the cleanup scan below, so the scan does
        // not remove the entity just spawned.
        Entity leashStart = location1.getWorld().spawnEntity(location1, leashType);

        //Start
        try {
            leashStart.setInvulnerable(true);
            if (leashStart instanceof LivingEntity) {
                ((LivingEntity) leashStart).setAI(false);
            }
            leashStart.setGravity(false);
            leashStart.setSilent(true);
        } catch (java.lang.NoSuchMethodError ignore) {}
        try {
            if (leashStart instanceof LivingEntity) {
                ((LivingEntity) leashStart).setCollidable(false);
            }
        } catch (java.lang.NoSuchMethodError ignore) {}
        try {
            if (leashStart instanceof LivingEntity) { ((LivingEntity) leashStart).setRemoveWhenFarAway(false); }
        }
        catch (java.lang.NoSuchMethodError ignore) {}
        leashStart.setVelocity(new Vector(0,0,0));
        // Integer.MAX_VALUE ticks keeps the invisibility effect on for as long as the entity
        // exists.
        if (leashStart instanceof LivingEntity) {
            ((LivingEntity) leashStart).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
        }
        leashStart.setCustomName("ccRides Decor");
        leashStart.setCustomNameVisible(false);
        leashStart.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
        try {leashStart.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
        leashStarts.set(leashID, leashStart);

        //Get any remnants of old leashes that haven't been cleaned up.
        for (Entity oldLeash : Objects.requireNonNull(location2.getWorld()).getNearbyEntities(location1, 3, 3, 3)) {
            // Removes leftover leash entities within 3 blocks of the start that carry this ride's
            // tracker metadata but are not in either current list.
            if (oldLeash.getType().equals(leashType)) {
                if (oldLeash.hasMetadata("ccRides_Tracker")) {
                    if (!leashStarts.contains(oldLeash) && !leashEnds.contains(oldLeash)) {
                        MetadataValue metadata = oldLeash.getMetadata("ccRides_Tracker").get(0);
                        if (metadata.value() != null && metadata.value() instanceof String) {
                            if (Objects.equals(metadata.value(), this.ride.rideID)) {
                                oldLeash.remove();
                            }
                        }
                    }
                }
            }
        }

        //End
        Entity leashEnd = location2.getWorld().spawnEntity(location2, leashType);

        try {
            leashEnd.setInvulnerable(true);
            if (leashEnd instanceof LivingEntity) {
                ((LivingEntity) leashEnd).setAI(false);
            }
            leashEnd.setSilent(true);
            leashEnd.setGravity(false);
        } catch (java.lang.NoSuchMethodError ignore) {}
        try { if (leashEnd instanceof LivingEntity) { ((LivingEntity) leashEnd).setRemoveWhenFarAway(false); }
        } catch (java.lang.NoSuchMethodError ignore) {}
        try {
            if (leashEnd instanceof LivingEntity) {
                ((LivingEntity) leashEnd).setCollidable(false);
            }
        } catch (java.lang.NoSuchMethodError ignore) {}
        leashEnd.setVelocity(new Vector(0,0,0));
        if (leashEnd instanceof LivingEntity) {
            ((LivingEntity) leashEnd).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
        }
        leashEnd.setCustomName("ccRides Parrot");
        leashEnd.setCustomNameVisible(false);
        leashEnd.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
        try {leashEnd.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
        try { leashStart.setPersistent(false);
            leashEnd.setPersistent(false); } catch (java.lang.NoSuchMethodError ignore) {}
        // The leash is attached one tick later, by which time both entities exist in the world.
        Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
            if (leashEnd instanceof LivingEntity) {
                //Attach the leash one tick after spawning.
                ((LivingEntity) leashEnd).setLeashHolder(leashStart);
            }
        }, 1L);
        leashEnds.set(leashID, leashEnd);

        if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(leashStart.getUniqueId(), this.ride);
        if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(leashEnd.getUniqueId(), this.ride);
    }

    /**
     * Spawns one decoration of its group's type with the group's EntityData options and records
     * its location; an unloaded chunk without force loading only records the location.
     */
    public void spawnDecoration(int decorNumber, int decorID, Location location, EulerAngle headPose) {
        // The index must already exist in the group's location list, which spawnAll provides with
        // a null placeholder.
        if (!location.getChunk().isLoaded() && !forceLoadChunks) {
            decorationLocations.get(decorID).set(decorNumber, location);
            return;
        }

        //Load Ride Chunks
        if (forceLoadChunks && !location.getChunk().isLoaded()) {
            location.getChunk().load();
        }

        //Label this as a ride chunk
        if (forceLoadChunks && !rideChunks.contains(location.getChunk())) {
            addChunk(location.getChunk());
        }

        ArrayList<Entity> groupEntities = decorationEntities.get(decorID);
        ArrayList<Location> groupLocations = decorationLocations.get(decorID);
        EntityType type = decorTypes.get(decorID);
        EntityData materials = decorData.get(decorID);

        if (location.getWorld() != null) {

            Entity decorationEntity;
            // Falling blocks are spawned from the group's block material; every other type is
            // spawned generically.
            if (type.equals(EntityType.FALLING_BLOCK)) {
                decorationEntity = location.getWorld().spawnFallingBlock(location, materials.fallingBlockMaterial.createBlockData());
            } else {
                decorationEntity = location.getWorld().spawnEntity(location, type);
            }

            decorationEntity.setVelocity(new Vector(0,0,0));
            try {
                decorationEntity.setRotation(location.getYaw(), location.getPitch());
            } catch (java.lang.NoSuchMethodError ignored) {}
            // Group-specific settings from EntityData are applied before the tracker metadata and
            // tag are added.
            materials.applyOptions(decorationEntity);
            decorationEntity.setMetadata("ccRides_Tracker", new FixedMetadataValue(ccRidesPlugin.getInstance(), this.ride.rideID));
            try {decorationEntity.addScoreboardTag("ccRidesTracker*" + this.ride.rideID);} catch (java.lang.NoSuchMethodError ignore) {}
            try {
                if (decorationEntity instanceof LivingEntity) {
                    ((LivingEntity) decorationEntity).setCollidable(false);
                }
            } catch (java.lang.NoSuchMethodError ignore) {}
            try { decorationEntity.setPersistent(false); } catch (java.lang.NoSuchMethodError ignore) {}
            try { if (decorationEntity instanceof LivingEntity) { ((LivingEntity) decorationEntity).setRemoveWhenFarAway(false); } } catch (java.lang.NoSuchMethodError ignore) {}
            if (decorationEntity instanceof ArmorStand) {
                if (ccRidesPlugin.getInstance().getConfigHandler().decorationStandIsMarker) {try {((ArmorStand) decorationEntity).setMarker(true);} catch (java.lang.NoSuchMethodError ignore) {}}
                try { ((ArmorStand) decorationEntity).setCanTick(true);} catch (java.lang.NoSuchMethodError ignore) {}
            }
            // Overwrites the slot; whatever entity was there before is not removed here.
            groupEntities.set(decorNumber, decorationEntity);
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().addEntityID(decorationEntity.getUniqueId(), this.ride);
            if (decorationEntity instanceof ArmorStand && headPose != null) {
                ArmorStand decorStand = (ArmorStand) decorationEntity;
                decorStand.setHeadPose(headPose);
            }
        } else {
            // With no world nothing is spawned, and the slot is marked empty so moveDecoration
            // will try again.
            groupEntities.set(decorNumber, null);
        }
        // Recorded in every case, so onChunkLoad and forceUpdate can place this decoration again.
        groupLocations.set(decorNumber, location);
    }

    /**
     * Location.getChunk would load the chunk, so the world is asked by chunk coordinates instead.
     */
    static boolean isChunkLoaded(Location location) {
        return location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /**
     * Moves one seat, respawning it if it is missing or dead, or removes it if its chunk is
     * unloaded, then records the location and updates the rider's view rotation.
     */
    public void moveSeat(int seatNumber, Location seatLocation) {
        if (isChunkLoaded(seatLocation)) {
            // A null slot comes from an unloaded chunk or a world-less spawn; a dead entity was
            // removed by something else, and both are rebuilt by spawnSeat.
            if (seats.get(seatNumber) == null || seats.get(seatNumber).isDead()) {
                //Respawn missing or dead seats.
                spawnSeat(seatNumber, seatLocation);
            }
            else {
                Location teleportLoc = seatLocation.clone();
                // The same yaw turn and offset used by spawnSeat, so a moved stand lines up with a
                // freshly spawned one.
                if (customModel) {
                    teleportLoc.setYaw(seatLocation.getYaw() + 90);
                    teleportLoc.setY(seatLocation.getY() + customStandYOffset);
                } else if (seatType != EntityType.MINECART) {
                    teleportLoc.setYaw(seatLocation.getYaw() - 90);
                    teleportWithPassenger(phantomSeats.get(seatNumber), teleportLoc);
                    try {
                        phantomSeats.get(seatNumber).setRotation(teleportLoc.getYaw(),teleportLoc.getPitch());
                    } catch (java.lang.NoSuchMethodError ignored) {}
                    // Same stand height as spawnSeat: seat Y - 1.7 plus the mob's height, or 0.8
                    // without getHeight.
                    try {
                        teleportLoc.setY(seatLocation.getY() + customStandYOffset + phantomSeats.get(seatNumber).getHeight());
                    } catch (java.lang.NoSuchMethodError ignored) {
                        teleportLoc.setY(seatLocation.getY() + customStandYOffset + 0.8);
                    }
                }
                // Minecart seats reach this line with the seat location unchanged.
                teleportWithPassenger(seats.get(seatNumber), teleportLoc);

                // Head pose follows the same rule as spawnSeat: the ride's pose if given, else the
                // seat pitch in radians.
                if (customModel && seats.get(seatNumber) instanceof ArmorStand) {
                    ArmorStand seatStad = (ArmorStand) seats.get(seatNumber);
                    EulerAngle poseAngle = ride.getSeatHeadPose(seatNumber);
                    if (poseAngle != null) {
                        seatStad.setHeadPose(poseAngle);
                    } else {
                        seatStad.setHeadPose(new EulerAngle(Math.toRadians(seatLocation.getPitch()), 0, 0));
                    }
                } else if (seatType != EntityType.MINECART && phantomSeats.get(seatNumber) instanceof ArmorStand) {
                    ArmorStand seatStad = (ArmorStand) phantomSeats.get(seatNumber);
                    EulerAngle poseAngle = ride.getSeatHeadPose(seatNumber);
                    if (poseAngle != null) {
                        seatStad.setHeadPose(poseAngle);
                    } else {
                        seatStad.setHeadPose(new EulerAngle(Math.toRadians(seatLocation.getPitch()), 0, 0));
                    }
                }
            }
        } else if (seats.get(seatNumber) != null && !seats.get(seatNumber).isDead()){
            // The seat is removed while its chunk is unloaded; its recorded location below lets
            // onChunkLoad spawn it again.
            Entity ent = seats.get(seatNumber);
            ent.setInvulnerable(false);
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(ent.getUniqueId());
            ent.remove();
            seats.set(seatNumber, null);
            // A mob seat's visible mob goes with its stand; spawnSeat makes both again.
            if (phantomSeats.size() > seatNumber && phantomSeats.get(seatNumber) != null) {
                if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(phantomSeats.get(seatNumber).getUniqueId());
                phantomSeats.get(seatNumber).remove();
                phantomSeats.set(seatNumber, null);
            }
        }
        // Recorded whether the seat was moved, respawned or removed.
        seatLocations.set(seatNumber, seatLocation);
        // With the SmoothCoasters integration on, the rider's camera rotation is set from the
        // ride's quaternion for this seat.
        if (ccRidesPlugin.getInstance().getConfigHandler().smoothCoastersAPI) {
            Quaternion quaternion = ride.getRiderHeadPose(seatNumber);
            Player rider = ride.getRiderInSeat(seatNumber);
            if (rider != null) {
                ccRidesPlugin.getInstance().getSmoothCoasterManager().setRotation(rider, quaternion, 3);
            }
        }
    }

    /**
     * Moves one leash pair when both ends' chunks are loaded, spawns it if either end is missing,
     * and removes both ends when either chunk is unloaded.
     */
    public void moveLeash(int leashNumber , Location start, Location end){
        if (isChunkLoaded(start) && isChunkLoaded(end)) {
            // Both lists are empty until spawnAll, so these size checks stop moves on a manager
            // that has not spawned or has just been despawned.
            if (leashStarts.size() <= leashNumber) {
                return; // Hacky method of ensuring that the instance isn't uninitialized.
            }
            if (leashEnds.size() <= leashNumber) {
                return; // Hacky method of ensuring that the instance isn't uninitialized.
            }

            // If only one end is missing, spawnLeash still returns without spawning because it
            // requires both slots to be empty; a full respawn happens once both are null.
            if (leashStarts.get(leashNumber) == null || leashEnds.get(leashNumber) == null) {
                spawnLeash(leashNumber, start, end);
            } else {
                // The leash is attached again after every move, so the pair stays tied after both
                // teleports.
                teleportWithPassenger(leashStarts.get(leashNumber), start);
                teleportWithPassenger(leashEnds.get(leashNumber), end);
                ((LivingEntity) leashEnds.get(leashNumber)).setLeashHolder(leashStarts.get(leashNumber));
            }
        } else if (leashStarts.get(leashNumber) != null && leashEnds.get(leashNumber) != null) {
            // Both ends go together, with the leash detached first, so no single half of a pair is
            // left in the world.
            Entity leashStart = leashStarts.get(leashNumber);
            Entity leashEnd = leashEnds.get(leashNumber);
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(leashStart.getUniqueId());
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(leashEnd.getUniqueId());
            ((LivingEntity)leashEnd).setLeashHolder(null);
            leashStart.remove();
            leashStarts.set(leashNumber, null);
            leashEnd.remove();
            leashEnds.set(leashNumber, null);
        }
        // Recorded in every branch, giving onChunkLoad and forceUpdate the latest endpoints.
        leashStartLocations.set(leashNumber, start);
        leashEndLocations.set(leashNumber, end);
    }

    /**
     * Moves one decoration, spawning it if its slot is empty or removing it when its chunk is
     * unloaded, and records the location.
     */
    public void moveDecoration(int decorNumber, int decorGroup, Location location, EulerAngle headPose) {
        // Groups are keyed 0..decorCount-1 with no gaps, so the map size tells whether the group
        // exists.
        if (decorationEntities.size() <= decorGroup) {
            return; // Hacky method of ensuring that the instance isn't uninitialized.
        }
        if (decorationEntities.get(decorGroup).size() <= decorNumber) {
            return; // Hacky method of ensuring that the instance isn't uninitialized.
        }
        // Read before the chunk check so both the move branch and the removal branch use the same
        // slot.
        Entity decorationEntity = decorationEntities.get(decorGroup).get(decorNumber);
        if (isChunkLoaded(location)) {
            if (decorationEntity != null) {
                teleportWithPassenger(decorationEntity, location);
                if (decorationEntity instanceof ArmorStand && headPose != null) {
                    ArmorStand decorStad = (ArmorStand) decorationEntity;
                    decorStad.setHeadPose(headPose);
                }
            } else {
                // The slot is null after a chunk unload or a world-less spawn, so the decoration
                // is rebuilt at the new location.
                spawnDecoration(decorNumber, decorGroup, location, headPose);
            }
        } else if (decorationEntity != null){
            // Removed while its chunk is unloaded; the recorded location lets onChunkLoad bring it
            // back.
            if (logUUIDs) ccRidesPlugin.getInstance().getConfigHandler().removeEntityId(decorationEntity.getUniqueId());
            decorationEntity.remove();
            decorationEntities.get(decorGroup).set(decorNumber, null);
        }
        decorationLocations.get(decorGroup).set(decorNumber, location);
    }

    /**
     * Records the chunk and asks the server to keep it loaded; on APIs without chunk tickets only
     * the record is kept, which onChunkUnload still uses to cancel unloads.
     */
    public void addChunk(Chunk chunk) {
        rideChunks.add(chunk);
        try {
            chunk.setForceLoaded(true);
            chunk.addPluginChunkTicket(ccRidesPlugin.getInstance());
        } catch (NoSuchMethodError e) {
            //Chunk force loading not supported.
        }
    }

    /**
     * Releases every recorded chunk and empties the list through the iterator, so removal during
     * the walk is allowed.
     */
    public void clearChunks() {
        Iterator<Chunk> iterator = rideChunks.iterator();
        Chunk chunk;
        while(iterator.hasNext()) {
            chunk = iterator.next();
            try {
                chunk.setForceLoaded(false);
                chunk.removePluginChunkTicket(ccRidesPlugin.getInstance());
            } catch (NoSuchMethodError e) {
                //Chunk force loading not supported.
            }
            iterator.remove();
        }
    }

    /**
     * Checks entity type first and scans only the lists that can hold that type.
     */
    public boolean isRideEntity(Entity entity) {
        EntityType type = entity.getType();
        // A non-minecart mob seat is found through phantomSeats; its stand, an armor stand, falls
        // to the customSeatType branch when the seat type is not the armor stand type.
        if (!customModel && type.equals(seatType)) {
            if (type.equals(EntityType.MINECART)) {
                if (seats.contains(entity)) { return true; }
            } else if (phantomSeats.contains(entity)) { return true; }
        }
        else if (type.equals(customSeatType)) { if (seats.contains(entity)) { return true; } }
        // Leash ends of both kinds are checked, since either end of a pair counts as a ride
        // entity.
        if (type.equals(leashType)) {
            if (leashStarts.contains(entity)) { return true; }
            else if (leashEnds.contains(entity)) { return true; }
        }
        // Decorations are scanned only when some group uses this entity's type.
        if (decorTypes.containsValue(type)) {
            for (ArrayList<Entity> decorGroup : decorationEntities.values()) {
                if (decorGroup.contains(entity)) { return true; }
            }
        }
        return false;
    }

    /**
     * Removes this ride's entities from a chunk being unloaded, leaving their recorded locations
     * for onChunkLoad, or keeps ride chunks loaded when force loading is on.
     */
    public void onChunkUnload(ChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();
        if (ride.baseLocation == null) {
            return;
        }
        // Worlds are compared by reference; events from other worlds are ignored.
        if (ride.baseLocation.getWorld() != chunk.getWorld()) {
            return;
        }

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + ": Processing Chunk Unload - Chunk:" + chunk.getX() + ", " + chunk.getZ());
            if (ride.baseLocation.distanceSquared(chunk.getBlock(0,0,0).getLocation()) < 128) {
                ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + ": Base Location is within 16 blocks of this chunk.");
            }
        }

        // Distance is measured from the base location to the chunk's block 7,7 at the base's
        // height, e.g. chunk (10, 0) with the base at x 0, z 0 gives 167² + 7² = 27938, above
        // 16384, so it is skipped.
        if (ccRidesPlugin.getInstance().getConfigHandler().chunkDistanceCheck) {
            //Skip chunks more than 128 blocks from the base location.
            double distance = ride.baseLocation.distanceSquared(new Location(chunk.getWorld(),(chunk.getX() * 16 + 7),ride.baseLocation.getY(), (chunk.getZ() * 16 + 7)));
            if (distance > chunkDistance) {
                if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
                    ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Too far away. Returning. Distance = " + distance);
                }
                return;
            }
        }

        // With force loading, unloads of recorded ride chunks are cancelled when the event allows
        // it, and entities are never removed here.
        if (forceLoadChunks) {
            if (rideChunks.contains(chunk)) {
                // The instanceof check lets this work with chunk unload events that are not
                // cancellable.
                if (event instanceof Cancellable) {
                    ((Cancellable)event).setCancelled(true);
                    if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
                        ccRidesPlugin.getInstance().getLogger().info("Force loading enabled - cancelling event");
                    }
                }
            }
            return;
        }

        // Only entities carrying the ride's tracker metadata are considered, and each one found in
        // a list has its slot set to null.
        Entity[] entities = chunk.getEntities();

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
            ccRidesPlugin.getInstance().getLogger().info("Begin Entity Checks:");
        }

        for(Entity entity : entities) {
            if (entity.hasMetadata("ccRides_Tracker")) {
                // Mob stands are armor stands, so checking the custom seat type as well lets
                // stands of mob seats reach the seats lookup.
                if (entity.getType().equals(seatType) || entity.getType().equals(customSeatType)) {
                    if (phantomSeats.contains(entity)) {
                        int index = phantomSeats.indexOf(entity);
                        phantomSeats.set(index, null);
                        entity.remove();
                        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
                            ccRidesPlugin.getInstance().getLogger().info("Removed a seat.");
                        }
                        continue;
                    }

                    else if (seats.contains(entity)) {
                        int index = seats.indexOf(entity);
                        seats.set(index, null);
                        entity.remove();
                        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
                            ccRidesPlugin.getInstance().getLogger().info("Removed a seat.");
                        }
                        continue;
                    }
                }

                // Removing either end removes the whole pair, even if the other end sits in
                // another chunk, keeping both slots null together as spawnLeash expects.
                if (entity.getType().equals(leashType) && (leashStarts.contains(entity) || leashEnds.contains(entity))) {
                    // indexOf finds the pair's shared index from whichever list holds this entity.
                    int index = (leashStarts.contains(entity)) ? leashStarts.indexOf(entity) : leashEnds.indexOf(entity);
                    ((LivingEntity) leashEnds.get(index)).setLeashHolder(null);
                    leashStarts.get(index).remove();
                    leashStarts.set(index, null);
                    leashEnds.get(index).remove();
                    leashEnds.set(index, null);
                    if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
                        ccRidesPlugin.getInstance().getLogger().info("Removed a leash.");
                    }
                    continue;
                }

                else {
                    // Every group is scanned, since decoration entities carry no group marker of
                    // their own.
                    for (ArrayList<Entity> decorGroup: decorationEntities.values()) {
                        if (decorGroup.contains(entity)) {
                            int index = decorGroup.indexOf(entity);
                            entity.remove();
                            decorGroup.set(index, null);
                            if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
                                ccRidesPlugin.getInstance().getLogger().info("Removed a decor entity.");
                            }
                        }
                    }
                }
            }
        }

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkUnload) {
            ccRidesPlugin.getInstance().getLogger().info("End of handler.");
        }
    }

    /**
     * Spawns again the seats, leashes and decorations whose recorded locations fall in a newly
     * loaded chunk of this ride's world within range.
     */
    public void onChunkLoad(Chunk chunk) {
        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + ": Processing Chunk Load - Chunk:" + chunk.getX() + ", " + chunk.getZ());
            if (ride.baseLocation != null && ride.baseLocation.getChunk().equals(chunk)) {
                ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + ": Base Location is in this chunk.");
            }
        }
        // Events can report a chunk that is not loaded any more; spawning there is skipped.
        if (!chunk.isLoaded()) {
            if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
                ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Chunk is not loaded. Returning.");
            }
            return;
        }
        //The base location may not be set yet.
        if (ride.baseLocation == null) {
            if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
                ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Base Location is null. Returning.");
            }
            return;
        }
        // Same world and distance checks as onChunkUnload, so both handlers act on the same set of
        // chunks.
        if (ride.baseLocation.getWorld() != chunk.getWorld()) {
            if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
                ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Wrong world. Returning.");
            }
            return;
        }
        if (ccRidesPlugin.getInstance().getConfigHandler().chunkDistanceCheck) {
            //Skip chunks more than 128 blocks from the base location.
            double distance = ride.baseLocation.distanceSquared(new Location(chunk.getWorld(),(chunk.getX() * 16 + 7),ride.baseLocation.getY(), (chunk.getZ() * 16 + 7)));
            if (distance > chunkDistance) {
                if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
                    ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Too far away. Returning. Distance = " + distance);
                }
                return;
            }
        }
        // A location belongs to the chunk when its block coordinates shifted right by 4 equal the
        // chunk's coordinates, e.g. block x 37 is in chunk x 2.
        for (Location loc : seatLocations) {
            if (loc != null) {
                if (loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                    spawnSeat(seatLocations.indexOf(loc), loc);
                }
            }
        }

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Seats Spawned");
        }

        // A leash is spawned only when its other end's chunk is also loaded and the pair is
        // missing; both lists are checked so either end's chunk loading last triggers the spawn.
        if (leashes) {
            for (Location loc : leashStartLocations) {
                if (loc != null) {
                    if (loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                        int index = leashStartLocations.indexOf(loc);
                        Location leashEnd = leashEndLocations.get(index);
                        // leashStarts being null is the test for a missing pair, since ends are
                        // removed together.
                        if (leashEnd != null && leashEnd.getChunk().isLoaded() && leashStarts.get(index) == null) {
                            spawnLeash(index, loc, leashEnd);
                        }
                    }
                }
            }
            for (Location loc : leashEndLocations) {
                if (loc != null) {
                    if (loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                        int index = leashEndLocations.indexOf(loc);
                        Location leashStart = leashStartLocations.get(index);
                        if (leashStart != null && leashStart.getChunk().isLoaded() && leashStarts.get(index) == null) {
                            spawnLeash(index, leashStart, loc);
                        }
                    }
                }
            }
        }

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Leashes Spawned");
        }

        // Decorations in the chunk are spawned again with the ride's current head pose for their
        // index and group.
        if (decorCount > 0) {
            for (int i = 0; i < decorCount; i++) {
                ArrayList<Location> groupLocations = decorationLocations.get(i);
                if (groupLocations != null && groupLocations.size() != 0) {
                    for (Location loc : groupLocations) {
                        if (loc != null) {
                            if (loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                                int index = groupLocations.indexOf(loc);
                                // spawnDecoration writes the slot for this index, replacing
                                // whatever the slot held.
                                spawnDecoration(index, i, loc, ride.getDecorHeadPose(index, i));
                            }
                        }
                    }
                }
            }
        }

        if (ccRidesPlugin.getInstance().getConfigHandler().debugChunkLoad) {
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "Decor Spawned.");
            ccRidesPlugin.getInstance().getLogger().info(this.ride.rideID + "End of Handler.");
        }
    }

    /**
     * Takes live entities carrying this plugin's tracker metadata out of the list in ClearLag's
     * removal event, so they are not among the entities that event removes.
     */
    public void onClearLagRemove(EntityRemoveEvent e) {
        e.getEntityList().removeIf(entity -> entity != null && !entity.isDead() && entity.hasMetadata("ccRides_Tracker"));
    }
}
