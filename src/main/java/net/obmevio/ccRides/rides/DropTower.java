package net.obmevio.ccRides.rides;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

//Sequence step types
//  0 = turn off
//  1-3 = extend step
//  4 = drop step
//  5 = no rotate step
//  6 = rotate step
//  7 = no lean step
//  8 = lean step
//  9 = hold step (keep position and lean)
// 10 = retract step
// 11-12 = drop cycle steps
//     Drop steps ignore step timer and continue until the drop target height is reached

public class DropTower extends Ride {
    boolean ring = true;
    boolean axis = false;
    double radius = 3.5;
    double liftHeight = 40;
    int rotateTime = 500;
    double leanAngle = 45;
    double fallAcceleration = 0.1; //rate in which falling speed increases each tick
    double maxFallStep = 1.2; //distance in blocks the seat will drop each tick during free fall
    double brakeHeight = 8; //height in blocks the brakes will apply after lowering and before stop
    /**
     * Each entry is paired by index with stepTimes: lift to full height over 500 ticks, lean over
     * 40, hold for 40, drop, hold for 20, then turn off.
     */
    List<Integer> sequence = Arrays.asList(3, 8, 9, 4, 9, 0);
    List<Integer> stepTimes = Arrays.asList(500, 40, 40, 0, 20, 0);
    boolean manualControl = false; //manual sequence trigger

    //place holders / work variables
    int stepCount = 0;
    int stepTimeCounter = 0;
    int currentStepType = 0;
    double targetLiftHeight = 0;
    double targetSeatLean = 0;
    double targetDropHeight = 0;
    double currentSeatLean = 0;
    double currentRotation = 0;
    double currentRotateStep = 0;
    double currentHeight = 0;
    double liftHeightStep = 0.05;
    double dropHeightStep = 0.05;
    double currentLeanStep = 0.5;
    double brakeForce = -1; //stores calculated braking force for coming to a stop at the end of lowering
    double brakeLeanStep = -1; //stores calculated lean speed for brake stop


    BukkitTask updateTask;

    public DropTower(YamlConfiguration cfg) {
        super.type = "DROP_TOWER";
        super.setRideOptions(cfg);
        // Keys read without a default give false or 0 when missing, and a radius of 0 then fails
        // enable. The rotate time, sequence and manualControl keep their field defaults when
        // absent.
        this.ring = cfg.getBoolean("DropTower.Seats.Ring");
        this.axis = cfg.getBoolean("DropTower.Seats.Axis");
        this.radius = cfg.getDouble("DropTower.Seats.Radius");
        this.liftHeight = cfg.getDouble("DropTower.Seats.LiftHeight");
        this.leanAngle = cfg.getDouble("DropTower.Seats.LeanAngle");
        this.fallAcceleration = cfg.getDouble("DropTower.Times.FallAcceleration");
        this.maxFallStep = cfg.getDouble("DropTower.Times.MaxStep");
        this.brakeHeight = cfg.getDouble("DropTower.Times.BrakeHeight");
        this.rotateTime = cfg.getInt("DropTower.Rotate.rotateTime", this.rotateTime);
        if (cfg.contains("DropTower.Operation.sequence")) {
            this.sequence = cfg.getIntegerList("DropTower.Operation.sequence");
        }
        if (cfg.contains("DropTower.Operation.stepTimes")) {
            this.stepTimes = cfg.getIntegerList("DropTower.Operation.stepTimes");
        }
        this.manualControl = cfg.getBoolean("DropTower.Operation.manualControl", this.manualControl);

        super.entityManager = new RideEntityManager(this, this.customModel, false, 0);

        if (this.enabled) enable();
    }

    public DropTower(String rideID) {
        super.type = "DROP_TOWER";
        super.rideID = rideID;
        super.forceExitTeleport = true;
        super.entityManager = new RideEntityManager(this, this.customModel, false, 0);
        // A new ride writes its default settings to config straight away.
        ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
    }

    @Override
    public FileConfiguration createConfig() {
        FileConfiguration cfg = super.createConfig();
        try {
            cfg.set("DropTower.Seats.Ring", this.ring);
            cfg.set("DropTower.Seats.Axis", this.axis);
            cfg.set("DropTower.Seats.Radius", this.radius);
            cfg.set("DropTower.Seats.LiftHeight", this.liftHeight);
            cfg.set("DropTower.Seats.LeanAngle", this.leanAngle);
            cfg.set("DropTower.Times.FallAcceleration", this.fallAcceleration);
            cfg.set("DropTower.Times.MaxStep", this.maxFallStep);
            cfg.set("DropTower.Times.BrakeHeight", this.brakeHeight);
            cfg.set("DropTower.Rotate.rotateTime", this.rotateTime);
            cfg.set("DropTower.Operation.sequence", this.sequence);
            cfg.set("DropTower.Operation.stepTimes", this.stepTimes);
            cfg.set("DropTower.Operation.manualControl", this.manualControl);
        } catch (NullPointerException ignore) {
        }
        return cfg;
    }

    @Override
    public List<String> getConfigOptions() {
        List<String> options = super.getConfigOptions();
        options.add("RING");
        options.add("AXIS");
        options.add("RADIUS");
        options.add("LIFT_HEIGHT");
        options.add("LEAN_ANGLE");
        options.add("FALL_ACCELERATION");
        options.add("MAX_FALL_STEP");
        options.add("BRAKE_HEIGHT");
        options.add("ROTATE_TIME");
        options.add("SEQUENCE");
        return options;
    }

    @Override
    public String setConfigOption(String option, String value, CommandSender sender) {
        String success = super.setConfigOption(option, value, sender);
        String[] args = value.split(" ");

        // An empty result means the option was not handled by super.
        if (success.equals("")) { //check if super method was successful
            switch (option) {
                case ("RING"):
                    if (args.length < 1) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                        break;
                    }
                    // Any value other than "true", ignoring case, parses as false.
                    this.ring = Boolean.parseBoolean(args[0]);
                    success = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(this.ring));
                    break;

                case ("AXIS"):
                    if (args.length < 1) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                        break;
                    }
                    this.axis = Boolean.parseBoolean(args[0]);
                    success = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(this.axis));
                    break;

                case ("RADIUS"):
                    try {
                        this.radius = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.radius));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;

                case ("LIFT_HEIGHT"):
                    try {
                        this.liftHeight = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.liftHeight));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;

                case ("FALL_ACCELERATION"):
                    try {
                        this.fallAcceleration = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(this.fallAcceleration));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;

                case ("LEAN_ANGLE"):
                    try {
                        this.leanAngle = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_degree.replaceAll("\\{VALUE}", Double.toString(this.leanAngle));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubDegrees;
                    }
                    break;

                case ("MAX_FALL_STEP"):
                    try {
                        this.maxFallStep = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.maxFallStep));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;

                case ("BRAKE_HEIGHT"):
                    try {
                        this.brakeHeight = Double.parseDouble(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(this.brakeHeight));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;

                case ("ROTATE_TIME"):
                    try {
                        this.rotateTime = Integer.parseInt(args[0]);
                        success = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(this.rotateTime));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;

                case ("SEQUENCE"):
                    // Entries are "type:time", separated either by commas, with or without spaces
                    // after them, or by spaces alone, for example "3:500,8:40,0:0" or the
                    // "3:500, 8:40, 0:0" that info shows. Both lists are replaced only once every
                    // entry has parsed.
                    List<Integer> newSequence = new ArrayList<>();
                    List<Integer> newStepTimes = new ArrayList<>();
                    String[] commands;

                    try {
                        if (args.length < 1 || args[0].contains(",")) {
                            commands = value.trim().split("\\s*,\\s*");
                        } else {
                            commands = args;
                        }
                        for (String s : commands) {
                            String[] keyvals = s.split(":");
                            newSequence.add(Integer.parseInt(keyvals[0]));
                            // An entry without ":time" throws ArrayIndexOutOfBoundsException and
                            // is reported as a bad sequence list.
                            newStepTimes.add(Integer.parseInt(keyvals[1]));
                        }
                        this.sequence = newSequence;
                        this.stepTimes = newStepTimes;

                        success = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", getSequenceString());
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        success = Messages.command_admin_ride_setting_GENERAL_fail_mustBeSequenceList;
                    }
                    break;
            }
        }

        // Any non-empty result saves the current field values.
        if (success.equals("")) success = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
        else ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(this.createConfig());

        //refresh seats with new config in case capacity was updated
        this.entityManager.updateSettings(this.customModel, false, 0);

        // Re-enabling respawns the seats with the new settings.
        if (this.enabled) enable();

        return success
                .replaceAll("\\{OPTION}", option)
                .replaceAll("\\{RIDE}", this.rideID);
    }

    public String getSequenceString() {
        StringBuilder sequence = new StringBuilder();

        for (int i = 0; i < this.sequence.size(); ++i) {
            // Every entry is followed by ", ", including the last one.
            sequence.append(this.sequence.get(i)).append(":").append(this.stepTimes.get(i)).append(", ");
        }

        return sequence.toString();
    }

    @Override
    public String getRideInfoStr() {
        String info = super.getRideInfoStr();
        info += Messages.command_admin_ride_info_dropTower;
        return info.replaceAll("\\{RING}", Boolean.toString(this.ring))
                .replaceAll("\\{AXIS}", Boolean.toString(this.axis))
                .replaceAll("\\{RADIUS}", Double.toString(this.radius))
                .replaceAll("\\{LIFT_HEIGHT}", Double.toString(this.liftHeight))
                .replaceAll("\\{LEAN_ANGLE}", Double.toString(this.leanAngle))
                .replaceAll("\\{FALL_ACCELERATION}", Double.toString(this.fallAcceleration))
                .replaceAll("\\{MAX_FALL_STEP}", Double.toString(this.maxFallStep))
                .replaceAll("\\{BRAKE_HEIGHT}", Double.toString(this.brakeHeight))
                .replaceAll("\\{ROTATE_TIME}", Integer.toString(this.rotateTime))
                .replaceAll("\\{SEQUENCE}", getSequenceString());
    }

    @Override
    public void startRide() {
        if (this.running) return;
        if (!this.enabled) return;

        this.stepCount = 0;
        this.stepTimeCounter = 0;
        this.currentStepType = this.sequence.get(this.stepCount);
        this.dropHeightStep = 0.05;
        // Resets the lean target before updateTargets, so a first lean step computes its speed
        // from upright.
        this.setTargetSeatLean(0);
        updateTargets();

        // Delay 1 and period 1, so the step logic runs on every server tick.
        this.updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
            //check for completion of step and advance to next
            if (!this.manualControl && this.stepTimeCounter >= this.stepTimes.get(this.stepCount) && !(this.currentStepType == 4 || this.currentStepType == 11 || this.currentStepType == 12)) {
                ++this.stepCount;
                this.stepTimeCounter = 0;
                // Running past the end of the sequence counts as step 0, which stops the ride.
                if (this.stepCount >= this.sequence.size()) {
                    this.currentStepType = 0;
                } else {
                    this.currentStepType = this.sequence.get(this.stepCount);
                }
                updateTargets();
            }

            // Incremented after the check, so a step time of N keeps that step for N ticks, and a
            // time of 0 advances on the very next tick.
            ++this.stepTimeCounter;

            //adjust rotation and height
            this.currentRotation += this.currentRotateStep;
            if (this.currentStepType == 4 || this.currentStepType == 11 || this.currentStepType == 12) { //accelerate drop on drop steps
                this.currentHeight -= this.dropHeightStep;

                // Speed only builds while the seats are still above the brake zone, and it is
                // capped at maxFallStep. For example, with 0.1 per tick and a cap of 1.2, the cap
                // is reached after 12 ticks.
                if (this.dropHeightStep < this.maxFallStep && this.currentHeight > this.targetDropHeight + this.brakeHeight) { //increase fall acceleration
                    this.dropHeightStep += this.fallAcceleration;
                    if (this.dropHeightStep > this.maxFallStep) {
                        this.dropHeightStep = this.maxFallStep;
                    }
                } else if (this.currentHeight <= this.targetDropHeight + this.brakeHeight) { //calculate and apply braking on approach to lowest brake point
                    // -1 marks "not yet computed". Only stopRide puts the sentinel back.
                    if (this.brakeForce == -1) {
                        //brake force = velocity squared / (2 * distance to slow)
                        this.brakeForce = (this.dropHeightStep * this.dropHeightStep) / (2.0 * (this.brakeHeight - 0.5));
                        // The same formula applied to the lean, in degrees. With a lean of 45 and
                        // a brake height of 8 this gives 2025 / 15 = 135, which is more than the
                        // remaining lean, so the clamp below sets the lean straight to its target
                        // on the next tick.
                        this.brakeLeanStep = (this.currentSeatLean * this.currentSeatLean) / (2.0 * (this.brakeHeight - 0.5));
                    }
                    this.setTargetSeatLean(0); //bring seats vertical on drop
                    this.setLeanSpeed(this.brakeLeanStep);
                    this.dropHeightStep -= this.brakeForce;
                    // The floor keeps the seats moving down, so the height always reaches the
                    // target and the drop step can end.
                    if (this.dropHeightStep < 0.05) {
                        this.dropHeightStep = 0.05;
                    }
                }

                // Drop steps end here, when the target height is reached, rather than through the
                // timer check above. The height is clamped so it never goes below the target.
                if (this.currentHeight <= this.targetDropHeight) {
                    this.currentHeight = this.targetDropHeight;
                    //move to next step
                    ++this.stepCount;
                    this.stepTimeCounter = 0;
                    if (this.stepCount >= this.sequence.size()) {
                        this.currentStepType = 0;
                    } else {
                        this.currentStepType = this.sequence.get(this.stepCount);
                    }
                    updateTargets();
                }

            } else if (Math.abs(this.targetLiftHeight - this.currentHeight) < Math.abs(this.liftHeightStep)) {
                this.currentHeight = this.targetLiftHeight;
            } else if (this.currentHeight < this.targetLiftHeight) this.currentHeight += this.liftHeightStep;
            else if (this.currentHeight > this.targetLiftHeight) this.currentHeight -= this.liftHeightStep;

            // Only the size of the lean step is used. Direction comes from comparing current and
            // target, so the signed speeds set by steps 7 and 8 still work.
            if (Math.abs(this.targetSeatLean - this.currentSeatLean) < Math.abs(this.currentLeanStep)) {
                this.currentSeatLean = this.targetSeatLean;
            } else if (this.targetSeatLean < this.currentSeatLean) this.currentSeatLean -= Math.abs(this.currentLeanStep);
            else if (this.targetSeatLean > this.currentSeatLean) this.currentSeatLean += Math.abs(this.currentLeanStep);

            tickPositions();
        }, 1L, 1L);

        this.running = true;
        this.countdownStarted = false;
        if (this.countdownTask != null) this.countdownTask.cancel();
        if (this.autoStartEmptyCountdownTask != null) this.autoStartEmptyCountdownTask.cancel();

        runStartCommand();
    }

    @Override
    public void stopRide() {
        // The task is cancelled first, so no tick can move the seats while the fields below are
        // reset.
        if (this.updateTask != null) this.updateTask.cancel();
        this.entityManager.cancelUpdates();


        //reset movement variables to initial locations and start times
        this.currentHeight = 0;
        this.liftHeightStep = 0.05;
        this.currentRotateStep = 0;
        setTargetSeatLean(0);
        // Seats return to upright at once instead of easing back.
        this.currentSeatLean = this.targetSeatLean;
        this.currentLeanStep = 0.5;
        this.brakeForce = -1;
        this.stepCount = 0;
        this.currentStepType = 0;
        this.stepTimeCounter = 0;

        this.countdownStarted = false;
        this.running = false;
        runEndCommand();

        //eject all riders
        for (UUID uuid : this.riders.keySet()) {
            Player rider = Bukkit.getPlayer(uuid);
            if (rider != null) {
                ejectPlayer(rider, false);
            }
        }

        // Redraws the seats at the reset height and lean.
        if (this.enabled) tickPositions();

        // Scheduling is skipped while the plugin is disabled, because Bukkit will not schedule
        // tasks for a disabled plugin.
        if (ccRidesPlugin.getInstance().isEnabled()) {
            Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                if (this.enabled) checkQueue();
                if (this.enabled && this.autoStartEmpty) triggerAutoStartEmpty();
            }, 10L);
        }
    }

    /**
     * Deal with updating targets for ops on a new step
     */
    private void updateTargets() {
        switch (this.currentStepType) {
            case (0): // 0 = turn off
                this.targetLiftHeight = 0;
                // This is reached from inside the timer task, so stopRide cancels the task that is
                // running it.
                stopRide();
                break;

            case (1): // 1-3 = extend step (.5, .75, 1)
                setTargetLiftHeight(0.5);
                setLiftSpeedByStep();
                break;

            case (2):
                setTargetLiftHeight(0.75);
                setLiftSpeedByStep();
                break;

            case (3):
                setTargetLiftHeight(1);
                setLiftSpeedByStep();
                break;

            case (4): // 4 = drop step
                setTargetDropHeight(0);
                this.targetLiftHeight = 0;
                // Zero lift speed keeps the normal lift branch from moving the seats once the drop
                // has finished.
                this.liftHeightStep = 0;
                break;

            case (5): // 5 = no rotate step
                this.currentRotateStep = 0;
                break;

            case (6): // 6 = rotate step
                // Radians per tick for one full turn every rotateTime ticks. For example, 500
                // gives about 0.0126.
                this.currentRotateStep = (2 * Math.PI) / this.rotateTime;
                break;

            case (7): // 7 = no lean step
                setTargetSeatLean(0);
                if (this.stepTimes.get(this.stepCount) != 0) { //if we have a time for the movement to complete in
                    // Signed degrees per tick. For example, 0 to 45 degrees over 40 ticks is 1.125
                    // per tick.
                    setLeanSpeed((this.targetSeatLean - this.currentSeatLean) / this.stepTimes.get(this.stepCount));
                } else this.setLeanSpeed(this.targetSeatLean - this.currentSeatLean); //else do an instant move
                break;

            case (8): // 8 = lean step
                setTargetSeatLean(1);
                if (this.stepTimes.get(this.stepCount) != 0) { //if we have a time for the movement to complete in
                    setLeanSpeed((this.targetSeatLean - this.currentSeatLean) / this.stepTimes.get(this.stepCount));
                } else
                    this.setLeanSpeed(this.targetSeatLean - this.currentSeatLean); //else do an instant move
                break;

            case (9): // 9 = hold step
                //update targets to current, basically freezing in place visually
                this.targetLiftHeight = this.currentHeight;
                this.targetSeatLean = this.currentSeatLean;
                break;

            case (10): // 10 = retract step
                setTargetLiftHeight(0);
                setLiftSpeedByStep();
                break;

            case (11): //drop cycles
                // A fraction of liftHeight. For example, with a lift height of 40 the seats stop
                // at 10 blocks here and at 20 in step 12.
                setTargetDropHeight(0.25);
                this.targetLiftHeight = 0;
                this.liftHeightStep = 0;
                break;

            case (12):
                setTargetDropHeight(0.5);
                this.targetLiftHeight = 0;
                this.liftHeightStep = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Update target lift height to a percentage of the max lift height (where 0 = 0% max height and 1 = 100% of max)
     *
     * @param target percentage of lift height to lift to (0-1)
     */
    public void setTargetLiftHeight(double target) {
        // Clamped to the 0 to 1 fraction. Step 3 therefore lifts to exactly liftHeight.
        if (target > 1) target = 1;
        if (target < 0) target = 0;
        this.targetLiftHeight = target * this.liftHeight;
    }

    /**
     * Update target drop height to a percentage of the max lift height (where 0 = 0% max height and 1 = 100% of max)
     *
     * @param target percentage of lift height to drop to (0-1)
     */
    public void setTargetDropHeight(double target) {
        if (target > 1) target = 1;
        if (target < 0) target = 0;
        this.targetDropHeight = target * this.liftHeight;
    }

    /**
     * Update target lean to a percentage of the max lean angle (where 0 = 0 degrees and 1 = 100% of max angle)
     *
     * @param target percentage of seat lean to lean to (0-1)
     */
    public void setTargetSeatLean(double target) {
        if (target > 1) target = 1;
        if (target < 0) target = 0;
        this.targetSeatLean = target * this.leanAngle;
    }

    /**
     * Set the speed the lifting gantry moves
     *
     * @param speed rate of movement in blocks per tick
     */
    public void setLiftSpeed(double speed) {
        // Stored without a sign. The tick loop decides the direction by comparing the current
        // height with the target.
        this.liftHeightStep = Math.abs(speed);
    }

    /**
     * Set the speed the lifting gantry moves by dividing distance to target by the time of the current step
     */
    public void setLiftSpeedByStep() {
        // Spreads the distance over the current step's time. For example, 40 blocks over 500 ticks
        // is 0.08 blocks per tick. A time of 0 gives an infinite speed, and the snap check then
        // moves the lift in one tick.
        setLiftSpeed(Math.abs(this.targetLiftHeight - this.currentHeight) / this.stepTimes.get(this.stepCount));
    }

    /**
     * Set the speed the seats lean
     *
     * @param speed rate of movement in degrees per tick
     */
    public void setLeanSpeed(double speed) {
        this.currentLeanStep = speed;
    }

    @Override
    public Location getSeatPosition(int seat) {
        Location loc = this.baseLocation.clone();
        double xOff = 0;
        double yOff = this.currentHeight;
        double zOff = 0;

        if (this.ring) {
            // Seats are spaced evenly around the ring and offset by the current rotation. For
            // example, seat 2 of 8 sits at π/2 plus the rotation.
            double angle = ((double) seat / this.capacity) * 2 * Math.PI + this.currentRotation;
            xOff = (this.radius * Math.cos(angle)); //offset x and z along circle
            zOff = (this.radius * Math.sin(angle));
            loc.setYaw((float) Math.toDegrees(angle) + 180); //angle the seats based on where they are along the ring
        } else {
            // capacity is an Integer, so capacity / 2 uses integer division. With 5 seats, seats 0
            // to 4 map to -1, -0.5, 0, 0.5 and 1. With 4 seats, seats 0 to 3 map to -1, -0.5, 0
            // and 0.5. A single seat sits at the centre.
            double uSeat = ((double) seat - (this.capacity / 2)) / Math.max(1, this.capacity / 2); //used to calculate the offset % along the axis
            if (this.axis) {
                loc.setYaw(0);
                zOff = uSeat * this.radius; //set offset along Z axis
            } else {
                xOff = (uSeat * this.radius); //set offset along X asis
                loc.setYaw(90);
            }
        }

        loc.add(xOff, yOff, zOff);
        loc.setPitch((float) this.currentSeatLean);

        return loc;
    }

    @Override
    public Quaternion getRiderHeadPose(int seat) {
        double yaw;
        if (this.ring) {
            yaw = this.currentRotation + (seat * 2 * Math.PI / this.capacity) + Math.PI * 3 / 2; //adjust direction to opposite of circular direction so riders face forward
        } else {
            yaw = this.axis ? Math.PI / 2 : Math.PI; // Yaw in radians
        }
        // Lean is stored in degrees, but the quaternion takes radians.
        double pitch = Math.toRadians(this.currentSeatLean); // Tilt based on lean
        double roll = 0; // Always 0 for vertical upward drop tower
        return new Quaternion((float) yaw, (float) pitch, (float) roll);
    }

    @Override
    public boolean enable() {
        if (!super.enable()) return false;
        // sequence and stepTimes are read with the same index, so their sizes must match. A radius
        // of 0 or an empty sequence also keeps the ride disabled.
        if (this.baseLocation == null || this.exitLocation == null || this.capacity == null || this.rideID == null || this.type == null || this.capacity == 0 || this.radius == 0 || this.sequence.size() < 1 || this.stepTimes.size() != this.sequence.size()) {
            disable();
            return false;
        }

        respawnSeats();

        this.enabled = true;

        if (this.autoStartEmpty) triggerAutoStartEmpty();

        return true;
    }

}
