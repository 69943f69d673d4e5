/*
 * Runs a swinging-boat ride in which a curved boat of seats hangs from baseLocation on an arm and
 * swings in one vertical plane, chosen by axis. Options come from YAML in the first constructor,
 * are written back by createConfig and are changed one at a time by setConfigOption, which saves
 * and re-applies them. enable computes the arc geometry and spawns seats, and startRide then
 * schedules a per-tick task that steps the swing speed and angle, recomputes the arm end, the arc
 * centre and the decoration arm ends in that order, and calls tickPositions. The position and pose
 * getters read currentSwingAngle or the locations cached from it, and stopRide cancels the task,
 * returns to rest and ejects riders.
 */
package net.obmevio.ccRides.rides;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.utils.EntityData;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class SwingShip extends Ride{
    //Options
    boolean axis = false; //true swings along the x axis, false along the z axis
    /**
     * Seats per row across the boat: getSeatPosition takes position / rowCount as the row, so
     * capacity / rowCount is the number of rows (18 / 3 = 6 rows by default).
     */
    int rowCount = 3;
    /**
     * Length in blocks measured along the boat's curve; together with boatArc it fixes
     * boatArcRadius.
     */
    Double boatLength = 7.5;
    Double seatWidth = 1d;
    /**
     * Angle in degrees that the boat's curve spans; converted to radians wherever it is used.
     */
    Double boatArc = 35d;
    /**
     * Distance from baseLocation to the arm end, where the middle of the boat hangs.
     */
    Double armLength = 8d;

    /**
     * Divided by 3000, 1500 or 1000 in startRide to give the per-tick push for early, middle and
     * late powered swings.
     */
    Double acceleration = 0.7;
    /**
     * Divided by 100 in startRide to give the fraction of speed lost each tick, so 0.8 removes
     * 0.8% per tick.
     */
    double friction = 0.8;
    /**
     * Divided by 350 in startRide and multiplied by sin(angle) to give the pull back toward
     * hanging straight down.
     */
    double gravity = 1;
    /**
     * Number of zero crossings during which the drive still pushes; the ride stops only after more
     * crossings than this and near rest.
     */
    int poweredSwings = 10;

    boolean showArms = true;
    /**
     * When true, four arms run to the boat's corners; when false, one arm runs to swingEndLoc.
     */
    boolean quadArm = true;
    Material armMaterial;
    int armCustomModelData = 0;
    /**
     * Armor stands per arm; also the divisor that spaces them from the arm end toward
     * baseLocation.
     */
    int armEntityNum = 14;
    /**
     * Shared by every arm decoration array; updateDecorData fills it.
     */
    EntityData armData = new EntityData();

    /**
     * Radians added to currentSwingAngle each tick.
     */
    double currentSwingSpeed = 0;
    /**
     * Radians, 0 meaning hanging straight down; the tick task keeps it in (-PI, PI].
     */
    double currentSwingAngle = 0;
    Location swingEndLoc; //Location of the end of the swing arm
    Location boatArcCentreLoc; //Location of the centre of the circle for the arc the boat follows
    /**
     * One entry per arm, in the same order as the decoration array indexes; updateArmEndLocs
     * replaces the whole list rather than editing it.
     */
    ArrayList<Location> armEndLocs = new ArrayList<>();
    /**
     * Set by enable and startRide; seat and arm positions are 0 offsets from the arc centre until
     * one of them runs.
     */
    double boatArcRadius;
    double anglePerRow;

    /**
     * Zero crossings of the swing angle since startRide.
     */
    int currentSwings = 0;
    /**
     * Per-tick timer from startRide; stopRide cancels it.
     */
    BukkitTask updateTask;

    /**
     * Every option read below uses the field's current value as its default, so a missing key
     * keeps the built-in value.
     */
    public SwingShip(YamlConfiguration config) {
        super.type = "SWING_SHIP";
        super.setRideOptions(config);

        try {
            // NoSuchFieldError is thrown at link time when the server's Material enum has no such
            // constant; the lookup by name is the fallback.
            armMaterial = Material.LEVER;
        } catch(NoSuchFieldError e) {
            armMaterial = Material.getMaterial("LEVER");
        }

        axis = config.getBoolean("SwingShip.Position.axis",axis);
        rowCount = config.getInt("SwingShip.Position.rowCount",rowCount);
        boatLength = config.getDouble("SwingShip.Position.boatLength",boatLength);
        boatArc = config.getDouble("SwingShip.Position.boatArc",boatArc);
        seatWidth = config.getDouble("SwingShip.Position.seatWidth",seatWidth);
        armLength = config.getDouble("SwingShip.Position.armLength",armLength);
        acceleration = config.getDouble("SwingShip.Swing.acceleration",acceleration);
        friction = config.getDouble("SwingShip.Swing.friction",friction);
        gravity = config.getDouble("SwingShip.Swing.gravity",gravity);
        poweredSwings = config.getInt("SwingShip.Swing.poweredSwings",poweredSwings);
        showArms = config.getBoolean("SwingShip.Decoration.showArm",showArms);
        quadArm = config.getBoolean("SwingShip.Decoration.quadArm",quadArm);

        // An unknown material name gives null and leaves LEVER in place.
        String mat = config.getString("SwingShip.Decoration.armMaterial",armMaterial.name());
        Material material = mat == null ? null : Material.getMaterial(mat);
        if(material != null)
            armMaterial = material;
        armCustomModelData = config.getInt("SwingShip.Decoration.armCustomModelData",armCustomModelData);
        armEntityNum = config.getInt("SwingShip.Decoration.armEntityNum",armEntityNum);

        // The last argument is the number of decoration arrays: 4 for quad arms, 1 for a single
        // arm, 0 with arms hidden.
        super.entityManager = new RideEntityManager(this,customModel,false,(showArms ? (quadArm ? 4 : 1) : 0));
        if(showArms)
            updateDecorData();
        // Runs only when the inherited enabled flag is set once the options are read.
        if(enabled) {
            enable();
        }
    }

    /**
     * Builds the arm item and registers one decoration array per arm with RideEntityManager.
     */
    public void updateDecorData(){
        if(armMaterial != null){
            // Only slot 0 gets an item; the other five slots stay null.
            ItemStack[] stacks = new ItemStack[6];
            stacks[0] = new ItemStack(armMaterial);
            ItemMeta meta = stacks[0].getItemMeta();
            if(meta != null){
                // setCustomModelData is tried first; where that method is missing, the value is
                // applied as a damage value through Damageable, and where that is missing too,
                // through setDurability.
                try{
                    meta.setCustomModelData(armCustomModelData);
                    stacks[0].setItemMeta(meta);
                } catch(NoSuchMethodError e){
                    try{
                        meta.setUnbreakable(true);
                        Class.forName("org.bukkit.inventory.meta.Damageable");
                        ((Damageable) meta).setDamage(armCustomModelData);
                    } catch(ClassNotFoundException | NoSuchMethodError e2){
                        stacks[0].setDurability((short) armCustomModelData);
                    }
                    stacks[0].setItemMeta(meta);
                }
            }
            stacks[0].setItemMeta(meta);
            armData.items = stacks;
        }
        // Every arm stand is invisible, has no gravity and starts with a zero head pose.
        armData.gravity = false;
        armData.invisible = true;
        armData.headPose = new EulerAngle(0,0,0);



        // Index 0 is always registered and indexes 1 to 3 only for quad arms, matching the array
        // count given to RideEntityManager.
        super.entityManager.setDecorationData(0, EntityType.ARMOR_STAND,armData,armEntityNum);
        if(quadArm) {
            super.entityManager.setDecorationData(1, EntityType.ARMOR_STAND, armData, armEntityNum);
            super.entityManager.setDecorationData(2, EntityType.ARMOR_STAND, armData, armEntityNum);
            super.entityManager.setDecorationData(3, EntityType.ARMOR_STAND, armData, armEntityNum);
        }
    }

    /**
     * Creates a new ride with default options and 18 seats, then saves its config at once so the
     * ride has a stored file.
     */
    public SwingShip(String name){
        super.type = "SWING_SHIP";
        super.rideID = name;
        super.capacity = 18;
        super.forceExitTeleport = true;

        super.entityManager = new RideEntityManager(this,customModel,false,4);
        if(showArms)
            updateDecorData();

        try {
            armMaterial = Material.LEVER;
        } catch(NoSuchFieldError e) {
            armMaterial = Material.getMaterial("LEVER");
        }

        ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
    }

    /**
     * Writes the same keys that the YAML constructor reads, on top of the inherited config.
     */
    @Override
    public FileConfiguration createConfig() {
        FileConfiguration config = super.createConfig();

        try{
            config.set("SwingShip.Position.axis",axis);
            config.set("SwingShip.Position.rowCount",rowCount);
            config.set("SwingShip.Position.boatLength",boatLength);
            config.set("SwingShip.Position.boatArc",boatArc);
            config.set("SwingShip.Position.seatWidth",seatWidth);
            config.set("SwingShip.Position.armLength",armLength);
            config.set("SwingShip.Swing.acceleration",acceleration);
            config.set("SwingShip.Swing.friction",friction);
            config.set("SwingShip.Swing.gravity",gravity);
            config.set("SwingShip.Swing.poweredSwings",poweredSwings);
            config.set("SwingShip.Decoration.showArm",showArms);
            config.set("SwingShip.Decoration.quadArm",quadArm);
            config.set("SwingShip.Decoration.armMaterial",armMaterial.name());
            config.set("SwingShip.Decoration.armCustomModelData",armCustomModelData);
            config.set("SwingShip.Decoration.armEntityNum",armEntityNum);
        } catch(NullPointerException e){}

        return config;
    }

    @Override
    public List<String> getConfigOptions(){
        List<String> options = super.getConfigOptions();
        options.add("AXIS");
        options.add("ROW_COUNT");
        options.add("BOAT_LENGTH");
        options.add("BOAT_ARC");
        options.add("SEAT_WIDTH");
        options.add("ARM_LENGTH");
        options.add("SWING_ACCELERATION");
        options.add("SWING_FRICTION");
        options.add("SWING_GRAVITY");
        options.add("POWERED_SWINGS");
        options.add("SHOW_ARM");
        options.add("QUAD_ARM");
        options.add("ARM_CUSTOM_MODEL_DATA");
        options.add("ARM_MATERIAL");
        options.add("ARM_ENTITIES");
        return options;
    }

    @Override
    public String setConfigOption(String option, String value, CommandSender sender){
        String result = super.setConfigOption(option,value,sender);
        String[] args;
        // Only the first space-separated word is used. A value made only of spaces splits to an
        // empty array, which the length checks and the ArrayIndexOutOfBounds catches treat as a
        // missing value.
        args = value.split(" ");

        if(result.equals("")){
            switch(option){
                case "AXIS":
                    if(args.length < 1){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                        break;
                    }

                    // parseBoolean is true only for "true", ignoring case, so any other word sets
                    // false and still reports success.
                    axis = Boolean.parseBoolean(args[0]);
                    result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Boolean.toString(axis));
                    break;
                case "ROW_COUNT":
                    try{
                        rowCount = Integer.parseInt(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Integer.toString(rowCount));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "BOAT_LENGTH":
                    try{
                        boatLength = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}",Double.toString(boatLength));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "SEAT_WIDTH":
                    try{
                        seatWidth = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}",Double.toString(seatWidth));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "BOAT_ARC":
                    try{
                        boatArc = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success_degree.replaceAll("\\{VALUE}",Double.toString(boatArc));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubDegrees;
                    }
                    break;
                case "ARM_LENGTH":
                    try{
                        armLength = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}",Double.toString(armLength));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "SWING_ACCELERATION":
                    try{
                        acceleration = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Double.toString(acceleration));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "SWING_FRICTION":
                    try{
                        friction = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Double.toString(friction));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "SWING_GRAVITY":
                    try{
                        gravity = Double.parseDouble(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Double.toString(gravity));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "POWERED_SWINGS":
                    try{
                        poweredSwings = Integer.parseInt(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Integer.toString(poweredSwings));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "SHOW_ARM":
                    if(args.length < 1){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                        break;
                    }

                    showArms = Boolean.parseBoolean(args[0]);
                    result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Boolean.toString(showArms));
                    break;
                case "QUAD_ARM":
                    if(args.length < 1){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                        break;
                    }

                    quadArm = Boolean.parseBoolean(args[0]);
                    result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Boolean.toString(quadArm));
                    break;
                case "ARM_CUSTOM_MODEL_DATA":
                    try{
                        armCustomModelData = Integer.parseInt(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Integer.toString(armCustomModelData));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "ARM_ENTITIES":
                    try{
                        armEntityNum = Integer.parseInt(args[0]);
                        result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",Integer.toString(armEntityNum));
                    } catch(NumberFormatException | ArrayIndexOutOfBoundsException e){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "ARM_MATERIAL":
                    Material material = Material.getMaterial(args[0]);
                    if(material == null || material == Material.AIR){
                        result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                        break;
                    }

                    armMaterial = material;
                    result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}",material.name());
                    break;
            }
        }

        // The config is saved whenever result is non-empty, which includes a failure message from
        // a case or from super.
        if(result.equals(""))
            result = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
        else
            ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());

        // Decorations are rebuilt and an enabled ride re-enabled after every call, whatever the
        // option and whether it was accepted, so geometry and seats follow the new values.
        entityManager.updateSettings(customModel,false,(showArms ? (quadArm ? 4 : 1) : 0));
        if(showArms)
            updateDecorData();
        if(enabled) {
            this.enable();
        }
        return result.replaceAll("\\{OPTION}",option).replaceAll("\\{RIDE}",rideID);
    }

    @Override
    public String getRideInfoStr(){
        String infoStr = super.getRideInfoStr();
        // Placeholders are replaced across the combined string, including the inherited part.
        return (infoStr + Messages.command_admin_ride_info_swingShip)
                .replaceAll("\\{AXIS}", Boolean.toString(axis))
                .replaceAll("\\{BOAT_LENGTH}", Double.toString(boatLength))
                .replaceAll("\\{BOAT_ARC}", Double.toString(boatArc))
                .replaceAll("\\{SEAT_WIDTH}", Double.toString(seatWidth))
                .replaceAll("\\{ROW_COUNT}", Integer.toString(rowCount))
                .replaceAll("\\{ARM_LENGTH}", Double.toString(armLength))
                .replaceAll("\\{SWING_ACCELERATION}", Double.toString(acceleration))
                .replaceAll("\\{SWING_FRICTION}", Double.toString(friction))
                .replaceAll("\\{SWING_GRAVITY}", Double.toString(gravity))
                .replaceAll("\\{POWERED_SWINGS}", Integer.toString(poweredSwings))
                .replaceAll("\\{SHOW_ARM}", Boolean.toString(showArms))
                .replaceAll("\\{QUAD_ARM}", Boolean.toString(quadArm))
                .replaceAll("\\{ARM_CUSTOM_MODEL_DATA}", Integer.toString(armCustomModelData))
                .replaceAll("\\{ARM_MATERIAL}", armMaterial.name())
                .replaceAll("\\{ARM_ENTITIES}", Integer.toString(armEntityNum));
    }

    @Override
    public void startRide(){
        // Does nothing if already running or disabled.
        if(running)
            return;
        if(!enabled)
            return;

        currentSwingAngle = 0;
        currentSwings = 0;
        currentSwingSpeed = 0;
        // Arc length = radius × angle, so radius = length / angle; defaults give 7.5 / 0.611 ≈
        // 12.28 blocks.
        boatArcRadius = boatLength / Math.toRadians(boatArc);
        // The arc divided by the row count: 35° / 6 rows ≈ 5.83°, about 0.102 rad per row.
        anglePerRow = (double) rowCount / capacity * Math.toRadians(boatArc);

        // With acceleration 0.7 the pushes are about 0.000233, 0.000467 and 0.0007 rad per tick.
        double acc1 = acceleration/3000;
        double acc2 = acceleration/1500;
        double acc3 = acceleration/1000;

        // Defaults give 0.00286 for gravity and 0.008 for friction.
        double grav = gravity/350;
        double fric = friction/100;

        // Runs every tick after a one-tick delay until stopRide cancels it.
        updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
            double acc;

            // Wrapping keeps the angle in (-PI, PI] so the stop check and the zero-crossing count
            // see a single range.
            if(currentSwingAngle > Math.PI)
                currentSwingAngle -= 2*Math.PI;
            if(currentSwingAngle <= -Math.PI)
                currentSwingAngle += 2*Math.PI;

            // The ride ends after more than poweredSwings crossings once speed and angle are both
            // within 0.01 rad of zero; the angle is snapped to 0 before stopping.
            if(currentSwings > poweredSwings && currentSwingSpeed <= 0.01 && currentSwingSpeed >= -0.01 && currentSwingAngle <= 0.01 && currentSwingAngle >= -0.01){
                currentSwingAngle = 0;
                stopRide();
            } else {
                // Pendulum step: gravity pulls the speed toward the bottom, then friction scales
                // it down.
                currentSwingSpeed -= (grav * Math.sin(currentSwingAngle));
                currentSwingSpeed *= (1-fric);

                // The drive pushes only while swings remain and the boat is within ±0.4 PI (72°)
                // of the bottom.
                if(currentSwings < poweredSwings && Math.PI * 0.4 >= currentSwingAngle && currentSwingAngle >= -Math.PI * 0.4 ){
                    // poweredSwings / 5 is integer division but poweredSwings / 1.25 is not: with
                    // 10 swings, crossings 0–1 use acc1, 2–7 use acc2 and 8–9 use acc3.
                    if(currentSwings < poweredSwings/5)
                        acc = acc1;
                    else if(currentSwings < poweredSwings/1.25)
                        acc = acc2;
                    else acc = acc3;

                    // The push follows the direction of motion; a speed of exactly 0 is pushed
                    // positive, which is how the first tick from rest starts the swing.
                    if(currentSwingSpeed < 0)
                        currentSwingSpeed -= acc;
                    else currentSwingSpeed += acc;
                }

                double nextAngle = currentSwingAngle + currentSwingSpeed;
                // A swing is counted each time the angle reaches or passes zero from either side.
                if((currentSwingAngle <= 0 && nextAngle > 0) || (currentSwingAngle >= 0 && nextAngle < 0))
                    currentSwings++;
                currentSwingAngle += currentSwingSpeed;
            }

            // Order matters: getArcLocation starts from swingEndLoc, and updateArmEndLocs starts
            // from boatArcCentreLoc.
            swingEndLoc = getSwingPosition();
            boatArcCentreLoc = getArcLocation();
            updateArmEndLocs();

            tickPositions();
        }, 1, 1);


        running = true;
        countdownStarted = false;

        // A pending countdown would otherwise try to start the ride again.
        if(countdownTask != null) {
            countdownTask.cancel();
        }
        if(autoStartEmptyCountdownTask != null){
            autoStartEmptyCountdownTask.cancel();
        }

        this.runStartCommand();
    }

    @Override
    public void stopRide(){
        // Cancels the tick task; entity updates are cancelled too only when the ride is disabled.
        if(updateTask != null)
            updateTask.cancel();
        if(!enabled)
            entityManager.cancelUpdates();

        currentSwingAngle = 0;
        currentSwings = 0;
        currentSwingSpeed = 0;
        // Rest-pose locations are rebuilt only for an enabled ride, since the geometry needs
        // baseLocation.
        if(enabled) {
            swingEndLoc = getSwingPosition();
            boatArcCentreLoc = getArcLocation();
            updateArmEndLocs();
        }

        countdownStarted = false;
        running = false;

        this.runEndCommand();

        // Every rider is ejected with false as the second argument.
        for(UUID uuid : riders.keySet()){
            Player player = Bukkit.getPlayer(uuid);
            if(player != null) {
                ejectPlayer(player,false);
            }
        }
        // One last position update shows the boat hanging at rest.
        if(enabled)
            tickPositions();

        // Bukkit rejects tasks scheduled for a disabled plugin, so the queue check is skipped
        // during shutdown.
        if(ccRidesPlugin.getInstance().isEnabled()) {
            // Ten ticks later an enabled ride checks its queue and may arm the empty auto-start
            // again.
            Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                if(enabled)
                    checkQueue();

                if(enabled && autoStartEmpty) {
                    triggerAutoStartEmpty();
                }
            }, 10);
        }
    }

    @Override
    public Location getSeatPosition(int position) {
        // Cached locations are filled on demand when a seat is asked for before the ride has
        // ticked.
        if(swingEndLoc == null)
            swingEndLoc = getSwingPosition();
        if(boatArcCentreLoc == null)
            boatArcCentreLoc = getArcLocation();

        Location seatLoc;
        seatLoc = boatArcCentreLoc.clone();

        //Integer division gives the row index of the seat
        double row = (position / rowCount) - ((((double) capacity / rowCount) - 1) / 2);
        // Rows and columns are centred on the boat's middle. With 18 seats in rows of 3, position
        // 0 gives row 0 − 2.5 = −2.5 and column 0 − 1 = −1.
        double column = ((double) position % rowCount) - ((double) (rowCount - 1) / 2);

        double angleOffset  = row * anglePerRow;
        // Each row sits on the boat's circle around boatArcCentreLoc at the swing angle plus its
        // row offset, measured from straight down. Position 0 at rest: −2.5 × 0.102 ≈ −0.255 rad
        // puts it about 3.09 blocks along and 0.4 blocks higher than the arm end.
        double zOffsetA = boatArcRadius * Math.cos(currentSwingAngle + angleOffset - Math.PI/2);
        double yOffsetA = boatArcRadius * Math.sin(currentSwingAngle + angleOffset - Math.PI/2);
        // The column runs across the swing plane, one seatWidth per seat.
        double xOffsetA = column * seatWidth;

        seatLoc.setYaw(axis ? 0 : 90);
        // Pitch follows the seat's place on the curve, so seats tilt with the boat.
        seatLoc.setPitch((float) Math.toDegrees(currentSwingAngle + angleOffset));
        // When axis is true the in-plane offset goes on x and the column on z; otherwise the
        // column is on x and the in-plane offset on z.
        if(axis)
            seatLoc.add(zOffsetA,yOffsetA,xOffsetA);
        else seatLoc.add(xOffsetA,yOffsetA,zOffsetA);

        return seatLoc;
    }

    /**
     * Point on a circle of radius armLength around baseLocation, measured from straight down; at
     * angle 0 with length 8 it is 8 blocks below the base, and at PI/2 it is 8 blocks out level
     * with the base.
     */
    public Location getSwingPosition(){
        Location swingLoc = baseLocation.clone();

        double zOffset = armLength * Math.cos(currentSwingAngle -Math.PI/2);
        double yOffset = armLength * Math.sin(currentSwingAngle -Math.PI/2);

        if(axis)
            swingLoc.add(zOffset,yOffset, 0);
        else swingLoc.add(0,yOffset, zOffset);

        return swingLoc;
    }

    /**
     * Moves back from swingEndLoc by boatArcRadius along the arm, so the boat's middle lies on the
     * arm end. Defaults at rest: 8 below the base plus 12.28 up gives a centre about 4.28 blocks
     * above the base. swingEndLoc must already be set.
     */
    public Location getArcLocation(){
        Location arcLoc = swingEndLoc.clone();

        double zOffsetA = boatArcRadius * Math.cos(currentSwingAngle-Math.PI/2);
        double yOffsetA = boatArcRadius * Math.sin(currentSwingAngle-Math.PI/2);

        if(axis)
            arcLoc.subtract(zOffsetA,yOffsetA,0);
        else arcLoc.subtract(0,yOffsetA,zOffsetA);

        return arcLoc;
    }

    /**
     * Quad arms meet the boat just inside the end rows and 0.7 seat widths beyond the outer
     * columns: defaults give row −2.45 and column −1.7. Index 0 and 1 are the two ends on one
     * side, 2 and 3 the same ends on the other side; a single arm uses swingEndLoc.
     */
    public void updateArmEndLocs(){
        armEndLocs = new ArrayList<>();

        if(quadArm) {
            double row = (-(((double) capacity / rowCount) - 1) / 2) + 0.05;
            double column = -((double) (rowCount - 1) / 2) - 0.7;

            double angleOffset = row * anglePerRow;
            double zOffsetA = boatArcRadius * Math.cos(currentSwingAngle + angleOffset - Math.PI / 2);
            double yOffsetA = boatArcRadius * Math.sin(currentSwingAngle + angleOffset - Math.PI / 2);
            double xOffsetA = column * seatWidth;

            double zOffsetB = boatArcRadius * Math.cos(currentSwingAngle - angleOffset - Math.PI / 2);
            double yOffsetB = boatArcRadius * Math.sin(currentSwingAngle - angleOffset - Math.PI / 2);
            double xOffsetB = -column * seatWidth;

            if (axis) {
                armEndLocs.add(boatArcCentreLoc.clone().add(zOffsetA, yOffsetA, xOffsetA));
                armEndLocs.add(boatArcCentreLoc.clone().add(zOffsetB, yOffsetB, xOffsetA));
                armEndLocs.add(boatArcCentreLoc.clone().add(zOffsetA, yOffsetA, xOffsetB));
                armEndLocs.add(boatArcCentreLoc.clone().add(zOffsetB, yOffsetB, xOffsetB));
            } else {
                armEndLocs.add(boatArcCentreLoc.clone().add(xOffsetA, yOffsetA, zOffsetA));
                armEndLocs.add(boatArcCentreLoc.clone().add(xOffsetA, yOffsetB, zOffsetB));
                armEndLocs.add(boatArcCentreLoc.clone().add(xOffsetB, yOffsetA, zOffsetA));
                armEndLocs.add(boatArcCentreLoc.clone().add(xOffsetB, yOffsetB, zOffsetB));
            }
        } else armEndLocs.add(swingEndLoc.clone());
    }

    /**
     * Returns the position of the decoration based on its index in the given backing stand array index
     * @param standIndex The index of the decoration in the stand array
     * @param backIndex The index of the stand array in the ride's backing entities
     * @return The ArmorStand location
     */
    @Override
    public Location getDecorationPosition(int standIndex, int backIndex) {
        // Arm ends are rebuilt here if the list is empty, or for quad arms if it has fewer than
        // four entries, before being indexed by backIndex.
        if(armEndLocs == null || armEndLocs.size() < 1 || armEndLocs.get(0) == null)
            updateArmEndLocs();

        Location start;
        if(quadArm){
            if(armEndLocs.size() < 4)
                updateArmEndLocs();
            start = armEndLocs.get(backIndex);
        } else {
            start = armEndLocs.get(0);
        }

        Location middle = baseLocation;

        // Stands are spaced on the straight line from the arm end to baseLocation: standIndex /
        // armEntityNum of the way, so with 14 stands index 7 sits halfway. An armEntityNum of 0
        // makes this fraction NaN or infinite.
        Vector run = middle.toVector().subtract(start.toVector());
        run.multiply( (double) standIndex/armEntityNum );


        Location standLoc = start.clone().add(run).subtract(0,1.275,0);

        // Yaw is turned 90° from the seats' yaw so the stands face across the swing plane.
        standLoc.setYaw(axis ? 90 : 0);

        return standLoc;
    }

    /**
     * Returns the pose of the decoration based on its index in the given backing stand array index
     * @param standIndex The index of the decoration in the stand array
     * @param backIndex The index of the stand array in the ride's backing entities
     * @return The ArmorStand head pose
     */
    @Override
    public EulerAngle getDecorHeadPose(int standIndex, int backIndex) {
        // Quad arms are posed from the direction between baseLocation and each arm end; a single
        // arm simply turns with the swing angle.
        if(quadArm) {
            if (armEndLocs == null || armEndLocs.size() < 1 || armEndLocs.get(0) == null)
                updateArmEndLocs();
            if (armEndLocs.size() < 4)
                updateArmEndLocs();

            Location start = this.baseLocation.clone();
            Location buildEnd = armEndLocs.get(backIndex).clone();
            double yaw, pitch, roll = 0d;
            // subtract changes the clone, not the cached arm end.
            Vector difference = buildEnd.subtract(start).toVector();

            if (axis) {
                yaw = Math.atan2(difference.getX(), difference.getZ());
                // Pitch is measured from straight up: an arm end 8 blocks straight below gives
                // atan2(0, −8) = PI, so the x rotation is 2 PI, the same as none.
                pitch = Math.atan2(Math.sqrt(Math.pow(difference.getX(), 2) + Math.pow(difference.getZ(), 2)), difference.getY());
                return new EulerAngle(pitch + Math.PI, Math.PI * 1.5 - yaw, roll);
            }
            {
                // This block runs only when axis is false, since the axis branch returns first.
                yaw = Math.atan2(difference.getX(), difference.getZ());
                pitch = Math.atan2(Math.sqrt(Math.pow(difference.getZ(), 2) + Math.pow(difference.getX(), 2)), difference.getY());
                return new EulerAngle(pitch + Math.PI, Math.PI - (yaw + Math.PI), roll);
            }
        }
        // The single arm turns by the swing angle, mirrored as 2 PI minus the angle when axis is
        // false.
        return new EulerAngle(axis ? currentSwingAngle : 2 * Math.PI - currentSwingAngle,0,0);
    }

    @Override
    public Location getLeashStartPosition(int position){
        // Each seat's leash runs from the seat to the arm end.
        return getSeatPosition(position);
    }

    @Override
    public Location getLeashEndPosition(int position){
        return swingEndLoc;
    }

    @Override
    public Quaternion getRiderHeadPose(int position){
        // Uses the same row centring as getSeatPosition, so the rider's pitch matches the seat's
        // tilt.
        double row = (position / rowCount) - (((double) capacity / rowCount - 1) / 2);
        double yaw = axis ? Math.PI/2 : Math.PI;
        double pitch = currentSwingAngle + (row * anglePerRow);
        double roll = 0D;
        return new Quaternion((float) yaw,(float) pitch,(float) roll);
    }

    @Override
    public boolean enable(){
        // The inherited enable must succeed first; any failure below disables the ride again.
        if(!super.enable())
            return false;

        if(baseLocation != null && exitLocation != null && capacity != null && rideID != null && type != null && boatLength != null && boatArc != null && seatWidth != null) {
            // Zero capacity, boat length, seat width or arm length is refused before any division
            // or geometry uses them.
            if(capacity != 0 && boatLength != 0 && seatWidth != 0 && armLength != 0) {
                // Order matters: the arc radius must exist before getArcLocation, and anglePerRow
                // before updateArmEndLocs.
                entityManager.updateSettings(customModel, false, (showArms ? (quadArm ? 4 : 1) : 0));
                updateDecorData();
                swingEndLoc = getSwingPosition();
                boatArcRadius = boatLength / Math.toRadians(boatArc);
                anglePerRow = (double) rowCount / capacity * Math.toRadians(boatArc);
                boatArcCentreLoc = getArcLocation();
                updateArmEndLocs();
                respawnSeats();
                // enabled is set only after the geometry is built and the seats respawned.
                enabled = true;

                if(autoStartEmpty)
                    triggerAutoStartEmpty();

                return true;
            }
        }

        disable();
        return false;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShipStandEdit(PlayerArmorStandManipulateEvent event){
        if(showArms) {
            for (ArrayList<?> standArr : entityManager.decorationEntities.values()) {
                if (standArr.contains(event.getRightClicked())) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
}
