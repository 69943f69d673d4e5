/*
 * Runs a pendulum ride: the seats sit on a ring at the end of an arm that swings about the base
 * location, driven by a physics loop that runs every tick. One constructor loads the options from
 * YAML, createConfig writes them back, and setConfigOption changes one option at a time, saving it
 * and rebuilding the arm decoration. startRide schedules a task that updates the swing speed and
 * angle, then swingEndLoc, then calls tickPositions. The seat, decoration, pose and leash getters
 * read that shared state. stopRide cancels the task, zeroes the state, ejects riders and checks
 * the queue 10 ticks later, while an event handler blocks players from editing the arm's armor
 * stands.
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

public class Pendulum extends Ride{
    /**
     * Picks the swing plane: true puts the arm's sideways offset on X, false puts it on Z. Seat
     * yaw, seat offsets and head poses switch with it.
     */
    boolean axis = false;

    /**
     * Boxed so enable can reject a null value; a zero radius also makes enable refuse.
     */
    Double radius = 2D;
    Double armLength = 10D;
    boolean rotate = false;
    /**
     * Ticks for one full seat revolution; the default 250 gives 2π/250 ≈ 0.0251 rad of seat
     * rotation per tick.
     */
    int rotateTime = 250;
    /**
     * Scaled in startRide into three push sizes for the early, middle and late powered swings.
     */
    Double acceleration = 1D;
    double friction = 1;
    double gravity = 1;
    /**
     * Number of zero crossings during which the ride is pushed; the ride also cannot stop until
     * the count passes this value.
     */
    int poweredSwings = 10;

    boolean showArm = true;
    Material armMaterial;
    int armCustomModelData = 0;
    /**
     * Number of armor stands spread along the arm.
     */
    int armEntityNum = 20;

    /**
     * Template for the arm stands, registered with entityManager as decoration group 0.
     */
    EntityData armData = new EntityData();

    /**
     * Swing speed in radians per tick, added to the angle each tick.
     */
    double currentSwingSpeed = 0;
    /**
     * Swing angle in radians; 0 hangs straight down and the loop keeps it in (-π, π].
     */
    double currentSwingAngle = 0;
    double currentSeatRotation = 0;

    /**
     * Cached arm end, refreshed each tick and read by the seat, decoration and leash getters, so
     * it must be set before any of them run.
     */
    Location swingEndLoc;
    /**
     * Counts each tick where the angle crosses or leaves zero.
     */
    int currentSwings = 0;

    BukkitTask updateTask;

    public Pendulum (YamlConfiguration config){
        super.type = "PENDULUM";
        // Base options are read first; they supply customModel and the enabled flag used below.
        super.setRideOptions(config);

        try {
            // IRON_BLOCK is assigned before the YAML read because its name is the default for
            // armMaterial; the NoSuchFieldError branch looks the material up by name instead.
            this.armMaterial = Material.IRON_BLOCK;
        } catch (NoSuchFieldError ex) {
            this.armMaterial = Material.getMaterial("IRON_BLOCK");
        }

        this.axis = config.getBoolean("Pendulum.Position.axis", this.axis);
        this.radius = config.getDouble("Pendulum.Position.radius", this.radius);
        this.armLength = config.getDouble("Pendulum.Position.armLength", this.armLength);
        this.rotate = config.getBoolean("Pendulum.SeatRotate.enableRotate", this.rotate);
        this.rotateTime = config.getInt("Pendulum.SeatRotate.rotateTime", rotateTime);
        this.acceleration = config.getDouble("Pendulum.Swing.acceleration", this.acceleration);
        this.friction = config.getDouble("Pendulum.Swing.friction", this.friction);
        this.gravity = config.getDouble("Pendulum.Swing.gravity", this.gravity);
        this.poweredSwings = config.getInt("Pendulum.Swing.poweredSwings", this.poweredSwings);
        this.showArm = config.getBoolean("Pendulum.Decoration.showArm", this.showArm);
        // An unknown name keeps the default material.
        String armMaterialStr = config.getString("Pendulum.Decoration.armMaterial", armMaterial.name());
        Material material = armMaterialStr == null ? null : Material.getMaterial(armMaterialStr);
        if (material != null) {
            this.armMaterial = material;
        }
        this.armCustomModelData = config.getInt("Pendulum.Decoration.armCustomModelData", this.armCustomModelData);
        this.armEntityNum = config.getInt("Pendulum.Decoration.armEntityNum", this.armEntityNum);


        // Uses one decoration group when the arm is shown and none otherwise; index 0 is the arm's
        // slot throughout the class.
        entityManager = new RideEntityManager(this, this.customModel, false, this.showArm ? 1 : 0);
        if (this.showArm){
            updateDecorData();
            entityManager.setDecorationData(0, EntityType.ARMOR_STAND, this.armData, this.armEntityNum);
        }
        // Only starts when the loaded options mark the ride enabled; enable can still refuse bad
        // values.
        if (enabled) enable();
    }
    /**
     * Builds armData: a six-slot item array with only slot 0 filled by the arm block, plus gravity
     * off, invisible and a zero head pose. If setCustomModelData is missing, it falls back to
     * unbreakable plus Damageable damage. If that class is absent too, it sets durability to the
     * same number. With a null armMaterial the items are left as they were.
     */
    public void updateDecorData() {
        if (this.armMaterial != null) {
            ItemStack[] items = new ItemStack[6];
            items[0] = new ItemStack(this.armMaterial);

            ItemMeta meta = items[0].getItemMeta();
            if (meta != null) {
                try {
                    meta.setCustomModelData(this.armCustomModelData);
                    items[0].setItemMeta(meta);
                } catch (NoSuchMethodError e2) {
                    try {
                        meta.setUnbreakable(true);
                        // Throws ClassNotFoundException when Damageable is absent, which routes to
                        // the durability fallback.
                        Class.forName("org.bukkit.inventory.meta.Damageable");
                        ((Damageable) meta).setDamage(this.armCustomModelData);

                    } catch (ClassNotFoundException | NoSuchMethodError e3) {
                        items[0].setDurability((short)this.armCustomModelData);
                    }

                    items[0].setItemMeta(meta);
                }
            }

            items[0].setItemMeta(meta);

            this.armData.items = items;
        }

        this.armData.gravity = false;
        this.armData.invisible = true;

        this.armData.headPose = new EulerAngle(0, 0, 0);
    }
    /**
     * Creates a new ride with only an id and writes its default config straight away so it
     * persists.
     */
    public Pendulum(String id){
        super.type = "PENDULUM";
        super.rideID = id;
        super.forceExitTeleport = true;

        entityManager = new RideEntityManager(this, this.customModel, false, 1);
        if (this.showArm){
            updateDecorData();
            entityManager.setDecorationData(0, EntityType.ARMOR_STAND, this.armData, this.armEntityNum);
        }

        try {
            this.armMaterial = Material.IRON_BLOCK;
        } catch (NoSuchFieldError ex) {
            this.armMaterial = Material.getMaterial("IRON_BLOCK");
        }

        // Saves after armMaterial is set, so the material key can be written.
        ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
    }

    @Override
    public FileConfiguration createConfig(){
        FileConfiguration config = super.createConfig();

        try {
            config.set("Pendulum.Position.axis", this.axis);
            config.set("Pendulum.Position.radius", this.radius);
            config.set("Pendulum.Position.armLength", this.armLength);
            config.set("Pendulum.SeatRotate.enableRotate", this.rotate);
            config.set("Pendulum.SeatRotate.rotateTime", this.rotateTime);
            config.set("Pendulum.Swing.acceleration", this.acceleration);
            config.set("Pendulum.Swing.friction", this.friction);
            config.set("Pendulum.Swing.gravity", this.gravity);
            config.set("Pendulum.Swing.poweredSwings", this.poweredSwings);

            config.set("Pendulum.Decoration.showArm", this.showArm);
            config.set("Pendulum.Decoration.armMaterial", this.armMaterial.name());
            config.set("Pendulum.Decoration.armCustomModelData", this.armCustomModelData);
            config.set("Pendulum.Decoration.armEntityNum", this.armEntityNum);
        } catch (NullPointerException e){
        }


        return config;
    }
    @Override
    public List<String> getConfigOptions(){
        List<String> opts = super.getConfigOptions();

        opts.add("AXIS");
        opts.add("RADIUS");
        opts.add("ARM_LENGTH");
        opts.add("ROTATE_SEATS");
        opts.add("ROTATE_TIME");
        opts.add("SWING_ACCELERATION");
        opts.add("SWING_FRICTION");
        opts.add("SWING_GRAVITY");
        opts.add("POWERED_SWINGS");
        opts.add("SHOW_ARM");
        opts.add("ARM_CUSTOM_MODEL_DATA");
        opts.add("ARM_MATERIAL");
        opts.add("ARM_ENTITIES");

        return opts;
    }
    @Override
    public String setConfigOption(String option, String value, CommandSender sender){
        String ret = super.setConfigOption(option, value, sender);
        String[] splitVal = value.split(" ");

        if (ret.equals("")) {
            try {
                switch (option) {
                    case "AXIS":
                        if (splitVal.length < 1) {
                            ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                            break;
                        }
                        this.axis = Boolean.parseBoolean(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(this.axis));
                        break;
                    case "RADIUS":
                        this.radius = Double.parseDouble(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.radius));
                        break;
                    case "ARM_LENGTH":
                        this.armLength = Double.parseDouble(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.armLength));
                        break;
                    case "ROTATE_TIME":
                        this.rotateTime = Integer.parseInt(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(this.rotateTime));
                        break;
                    case "ROTATE_SEATS":
                        if (splitVal.length < 1) {
                            ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                            break;
                        }
                        this.rotate = Boolean.parseBoolean(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(this.rotate));
                        break;
                    case "SWING_ACCELERATION":
                        this.acceleration = Double.parseDouble(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(this.acceleration));
                        break;
                    case "SWING_FRICTION":
                        this.friction = Double.parseDouble(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(this.friction));
                        break;
                    case "SWING_GRAVITY":
                        this.gravity = Double.parseDouble(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(this.gravity));
                        break;
                    case "POWERED_SWINGS":
                        this.poweredSwings = Integer.parseInt(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(this.poweredSwings));
                        break;

                    case "SHOW_ARM":
                        if (splitVal.length < 1) {
                            ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                            break;
                        }
                        this.showArm = Boolean.parseBoolean(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(this.showArm));
                        break;
                    case "ARM_CUSTOM_MODEL_DATA":
                        this.armCustomModelData = Integer.parseInt(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(this.armCustomModelData));
                        break;
                    case "ARM_ENTITIES":
                        this.armEntityNum = Integer.parseInt(splitVal[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(this.armEntityNum));
                        break;
                    case "ARM_MATERIAL":
                        // Needs the exact enum name; AIR is rejected as well as unknown names.
                        Material material = Material.getMaterial(splitVal[0]);
                        if (material == null || material == Material.AIR){
                            ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                            break;
                        }
                        this.armMaterial = material;
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", material.name());
                        break;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
                // Maps a parse failure to a message by option; the default branch covers the three
                // swing doubles.
                switch (option) {
                    case "RADIUS":
                    case "ARM_LENGTH":
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                        break;
                    case "ROTATE_TIME":
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                        break;
                    case "POWERED_SWINGS":
                    case "ARM_CUSTOM_MODEL_DATA":
                    case "ARM_ENTITIES":
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                        break;
                    case "ARM_MATERIAL":
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                        break;
                    default:
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                        break;
                }
            }
        }


        // Any non-empty message, including a failure message, counts as handled and saves the
        // config.
        if (ret.equals("")){
            ret = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
        } else {
            //config edited
            ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
        }

        // Runs for every option, so the decoration is rebuilt and an enabled ride is re-enabled
        // even after a failed or unrelated change.
        entityManager.updateSettings(this.customModel, false, showArm ? 1 : 0);
        if (showArm){
            updateDecorData();
            entityManager.setDecorationData(0, EntityType.ARMOR_STAND, this.armData, this.armEntityNum);
        }
        if (enabled) enable();
        // Placeholders are filled last, so both success and failure messages get them.
        ret = ret.replaceAll("\\{OPTION}", option).replaceAll("\\{RIDE}", rideID);


        return ret;
    }
    @Override
    public String getRideInfoStr(){
        String ret = super.getRideInfoStr();
        ret += Messages.command_admin_ride_info_pendulum;
        ret = ret.replaceAll("\\{AXIS}", Boolean.toString(axis))
                .replaceAll("\\{RADIUS}", Double.toString(radius))
                .replaceAll("\\{ARM_LENGTH}", Double.toString(armLength))
                .replaceAll("\\{ROTATE_SEATS}", Boolean.toString(rotate))
                .replaceAll("\\{ROTATE_TIME}", Integer.toString(rotateTime))
                .replaceAll("\\{SWING_ACCELERATION}", Double.toString(acceleration))
                .replaceAll("\\{SWING_FRICTION}", Double.toString(friction))
                .replaceAll("\\{SWING_GRAVITY}", Double.toString(gravity))
                .replaceAll("\\{POWERED_SWINGS}", Integer.toString(poweredSwings))
                .replaceAll("\\{SHOW_ARM}", Boolean.toString(showArm))
                .replaceAll("\\{ARM_CUSTOM_MODEL_DATA}", Integer.toString(armCustomModelData))
                .replaceAll("\\{ARM_MATERIAL}", armMaterial.name())
                .replaceAll("\\{ARM_ENTITIES}", Integer.toString(armEntityNum));
        return ret;
    }

    @Override
    public void startRide(){
        // A running or disabled ride ignores the call; otherwise state is zeroed so each run
        // starts hanging still.
        if (running) return; //already going
        if (!enabled) return;

        double rotateIterate = (2 * Math.PI)/rotateTime; //seat rotation per tick
        currentSwingAngle = 0;
        currentSwings = 0;
        currentSeatRotation = 0;
        currentSwingSpeed = 0;

        // With acceleration 1 the pushes are about 0.000333, 0.000667 and 0.001 rad per tick.
        double acceleration1 = this.acceleration / 3000;
        double acceleration2 = this.acceleration / 1500;
        double acceleration3 = this.acceleration / 1000;

        // With defaults, gravity1 ≈ 0.00286 and friction1 = 0.01, so speed keeps 99% of itself
        // each tick.
        double gravity1 = this.gravity / 350;
        double friction1 = this.friction / 100;

        updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
            //loop run here on timer until ride stop
            //update rides


            //keep rotation in -pi to pi range (signed radians)
            if (currentSwingAngle > Math.PI){
                // The wrap keeps later sign checks valid; an angle of 3.2 becomes about -3.08.
                currentSwingAngle -= Math.PI*2;
            }
            if (currentSwingAngle <= -Math.PI){
                currentSwingAngle += Math.PI*2;
            }

            //pendulum physics
            if (currentSwings > poweredSwings && currentSwingSpeed <= 0.01 && currentSwingSpeed >= -0.01 && currentSwingAngle <= 0.01 && currentSwingAngle >= -0.01){

                currentSwingAngle = 0;
                stopRide(); //slowed enough, intended end
            } else {
                // Restoring pull toward zero: at angle π/2 the speed drops by the full gravity1,
                // and at 0 by nothing.
                currentSwingSpeed -= gravity1 * Math.sin(currentSwingAngle);
                currentSwingSpeed *= 1 - friction1;

                // Pushes only while crossings remain and the angle is within ±0.4π (±72°), so the
                // pushes stop near the top of the arc.
                if (currentSwings < poweredSwings && Math.PI*0.4 >= currentSwingAngle && currentSwingAngle >= -Math.PI*0.4){
                    double accel;
                    // With poweredSwings 10, integer 10/5 = 2 and 10/1.25 = 8.0: swings 0–1 use
                    // acceleration1, 2–7 use acceleration2 and 8–9 use acceleration3.
                    if (currentSwings < poweredSwings/5) {
                        accel = acceleration1;
                    } else if (currentSwings < poweredSwings/1.25){
                        accel = acceleration2;
                    } else {
                        accel = acceleration3;
                    }
                    //push further in the current direction of travel
                    if (currentSwingSpeed < 0){
                        currentSwingSpeed -= accel;
                    } else {
                        currentSwingSpeed += accel;
                    }
                }

                double nextAngle = currentSwingAngle + currentSwingSpeed;
                // An angle of exactly 0 satisfies either side, so the first tick from rest counts
                // as a crossing.
                if ( (currentSwingAngle <= 0 && nextAngle > 0) || (currentSwingAngle >= 0 && nextAngle < 0)){
                    currentSwings++;
                }
                currentSwingAngle += currentSwingSpeed;

                if (this.rotate) {
                    currentSeatRotation += rotateIterate;
                }
            }


            // Position must be refreshed after the angle changes, because tickPositions reads the
            // getters that use swingEndLoc.
            swingEndLoc = getSwingPosition();
            tickPositions();
        }, 1, 1);

        // Running is set after scheduling; pending countdown and auto-start tasks are cancelled so
        // they cannot start the ride again.
        running = true;
        countdownStarted = false;
        if (countdownTask != null) countdownTask.cancel();
        if (autoStartEmptyCountdownTask != null) autoStartEmptyCountdownTask.cancel();

        runStartCommand();
    }
    @Override
    public void stopRide(){
        if (updateTask != null){
            updateTask.cancel();
        }

        if (!this.enabled) {
            entityManager.cancelUpdates();
        }

        currentSwingAngle = 0;
        currentSwings = 0;
        currentSeatRotation = 0;
        currentSwingSpeed = 0;

        if (this.enabled) swingEndLoc = getSwingPosition();
        countdownStarted = false;
        running = false;
        runEndCommand();

        //eject still riding players
        for (UUID uuid : riders.keySet()){
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) ejectPlayer(player, false);
        }

        //reset armor stands
        if (this.enabled)  tickPositions();

        // The platform refuses to schedule tasks for a disabled plugin, so the delayed queue check
        // is skipped during shutdown.
        if (!ccRidesPlugin.getInstance().isEnabled()) return;
        Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
            // Rechecks enabled after the 10-tick delay, since the ride may have been disabled in
            // between.
            if (enabled) checkQueue();
            if (enabled && autoStartEmpty) triggerAutoStartEmpty();
        }, 10);
    }

    @Override
    public Location getSeatPosition(int seat){
        if (swingEndLoc == null){
            swingEndLoc = getSwingPosition();
        }
        Location loc = swingEndLoc.clone();

        double directionOfRotation = 0;
        double circleOfRotationRadians = 0;

        double xOffset = 0;
        double y = 0;
        double depthOffset = 0;

        // Capacity is nonzero once enable has accepted the ride.
        double seatRadians = (seat/(double)capacity)*2*Math.PI + currentSeatRotation;
        double pointOfRotation[] = {radius*Math.cos(seatRadians),  radius*Math.sin(seatRadians)};

        xOffset = pointOfRotation[0]*Math.cos(currentSwingAngle);
        y = pointOfRotation[0]*Math.sin(currentSwingAngle);
        depthOffset = pointOfRotation[1];

        if (customModel) {
            loc.setYaw(this.axis ? 90 : 180);
        } else {
            loc.setYaw(this.axis ? 0 : 90);
        }
        loc.setPitch((float)Math.toDegrees(currentSwingAngle));


        if (this.axis){
            // Axis true maps the swing offset to X and the depth to Z; false swaps the two.
            loc.add(xOffset, y, depthOffset);
        } else {
            loc.add(depthOffset, y, xOffset);
        }

        return loc;
    }
    /**
     * Subtracting π/2 makes angle 0 point straight down. With armLength 10: angle 0 gives (0,
     * -10), and angle π/2 gives 10 blocks out at the base's height.
     */
    public Location getSwingPosition(){
        Location loc = baseLocation.clone();

        double endX = armLength * Math.cos(currentSwingAngle - Math.PI/2);
        double endY = armLength * Math.sin(currentSwingAngle - Math.PI/2);



        if (this.axis){
            loc.add(endX, endY, 0);
        } else {
            loc.add(0, endY, endX);
        }
        return loc;
    }

    @Override
    public Location getDecorationPosition(int entityNum, int seat){
        Vector vec = baseLocation.toVector().subtract(swingEndLoc.toVector());

        vec.multiply((entityNum*1.3)/this.armEntityNum);

        Location loc = swingEndLoc.clone().add(vec).subtract(0, 1.475, 0);
        loc.setYaw(this.axis ? 90 : 0);
        return loc;
    }
    @Override
    public EulerAngle getDecorHeadPose(int entityNum, int seat){
        return new EulerAngle(axis ? currentSwingAngle : (Math.PI*2) - currentSwingAngle, 0, 0);
    }
    @Override
    public EulerAngle getSeatHeadPose(int seat){
        double seatRadians = (seat/(double)capacity) * 2 * Math.PI + currentSeatRotation;
        return new EulerAngle(
                0,
                (axis ? (seatRadians - Math.PI/2) : Math.PI*1.5 - seatRadians),
                currentSwingAngle);
    }
    @Override
    public Quaternion getRiderHeadPose(int seat){
        double seatRadians = (seat/(double)capacity) * 2 * Math.PI + currentSeatRotation;
        double rotY = axis ? Math.PI/2 : 0;
        double rotY2 = axis ? seatRadians : Math.PI*2 - seatRadians;
        double rotX = ((Math.PI*2) - currentSwingAngle); //flip X perspective

        Quaternion quat = new Quaternion();
        quat.rotateY((float) rotY);
        quat.rotateX((float)rotX);
        quat.rotateY((float)-rotY2);

        return quat;
    }

    @Override
    public Location getLeashStartPosition(int seat) {
        return getSeatPosition(seat);
    }
    @Override
    public Location getLeashEndPosition(int seat) {
        return swingEndLoc;
    }

    @Override
    public boolean enable(){
        if (!super.enable()) return false;
        if (baseLocation == null || exitLocation == null || capacity == null || rideID == null ||  type == null || radius == null){
            disable();
            return false;
        }
        if (capacity == 0 || radius == 0 || armLength == 0) {
            disable();
            return false;
        }

        updateDecorData();
        entityManager.updateSettings(this.customModel, false, showArm ? 1 : 0);
        entityManager.setDecorationData(0, EntityType.ARMOR_STAND, this.armData, this.armEntityNum);
        // swingEndLoc must be set before respawnSeats, because seat placement reads it.
        swingEndLoc = getSwingPosition();
        respawnSeats();

        enabled = true;
        if (autoStartEmpty) triggerAutoStartEmpty();



        return true;
    }

    // ===== Events =====
    @EventHandler(priority= EventPriority.HIGHEST)
    public void onPendulumStandEdit(PlayerArmorStandManipulateEvent e){
        //check for arm decoration armor stands
        if (this.showArm) {
            for (ArrayList<?> armStands : entityManager.decorationEntities.values()) {
                if (armStands.contains(e.getRightClicked())) {
                    e.setCancelled(true);
                    return;
                }
            }
        }
    }
}
