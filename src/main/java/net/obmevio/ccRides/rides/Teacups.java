package net.obmevio.ccRides.rides;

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

public class Teacups extends Ride {
    //Radius of the large central wheel
    double mainRadius = 4;
    //Radius of the small wheels
    double subRadius = 1.75;
    //Seats on each of the small wheels
    int subSeats = 4;
    //How many ticks the large wheel takes to complete one revolution
    int mainRotateSpeed = 300;
    //How many ticks the small wheels take to complete one revolution
    //Note that this is different from how fast the teacup spins compared to the ground. To change that effect,
    //Adjust the main rotation speed.
    int subRotateSpeed = 100;
    //Number of main wheel cycles spent accelerating at the start, and again spent decelerating at the end
    double accelerateLength = 0.3;
    //How many cycles of the central wheel before the ride ends
    int length = 3;

    //Current main of the ride rotation
    double currentMainRotation = 0.0;
    //Current sub rotation within each cycle of the main
    double currentSubRotation = 0.0;
    //Current amount to change the main rotation by each tick
    double currMainRotStep = 0.005;
    //Current amount to change the sub rotation by each tick
    double currSubRotStep = 0.005;

    //Task used to update the ride
    BukkitTask updateTask;

    //Creates a ride from a config
    public Teacups(YamlConfiguration config) {
        type = "TEACUPS";
        setRideOptions(config);
        mainRadius = config.getDouble("Teacups.MainRadius");
        subRadius = config.getDouble("Teacups.SubRadius");
        subSeats = config.getInt("Teacups.SubSeats");
        mainRotateSpeed = config.getInt("Teacups.Rotation.Ticks_Per_Main_Rotation");
        subRotateSpeed = config.getInt("Teacups.Rotation.Ticks_Per_Sub_Rotation");
        length = config.getInt("Teacups.Rotation.Num_Cycles");
        accelerateLength = config.getDouble("Teacups.Rotation.AccelerateLength");

        // The entity manager is created before enable() because enabling respawns the seats
        // through it.
        entityManager = new RideEntityManager(this, customModel, false, 0);
        if (enabled) {
            enable();
        }
    }

    //Creates a ride with default settings
    public Teacups(String rideID) {
        type = "TEACUPS";
        this.rideID = rideID;
        // 16 seats give four teacups with the default subSeats of 4.
        capacity = 16;

        entityManager = new RideEntityManager(this, customModel, false, 0);

        //Saves default config and options
        ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
    }

    //Start method that sets up and spins the ride
    @Override
    public void startRide() {
        if (running) {
            return;
        }
        if (!enabled) {
            return;
        }

        //Step increase per tick that reaches full speed after accelerateLength main cycles
        double mainMaxStep = (Math.PI * 2) / mainRotateSpeed;
        double mainAccelerateConst;
        // A zero accelerateLength would divide by zero below, so the gain becomes the whole max
        // step instead.
        if (accelerateLength == 0.0) {
            mainAccelerateConst = mainMaxStep;
        } else {
            // Dividing by 2 * ticks * accelerateLength makes the linear ramp cover
            // accelerateLength cycles by the time it reaches full speed. For example, 300 ticks
            // and 0.3 give a max step of 2π/300 ≈ 0.0209 rad and a gain of ≈ 0.000116 per tick, so
            // full speed comes after 180 ticks and about 1.885 rad, which is 0.3 of a turn.
            mainAccelerateConst = mainMaxStep / (2 * mainRotateSpeed * accelerateLength);
        }
        double subMaxStep = (Math.PI * 2) / subRotateSpeed;
        double subAccelerateConst;
        if (accelerateLength == 0.0) {
            subAccelerateConst = subMaxStep;
        } else {
            // This is the same ramp for the teacups. 100 ticks and 0.3 give a gain of ≈ 0.00105
            // per tick, so they reach full speed after 60 ticks, well inside the main wheel's
            // acceleration window.
            subAccelerateConst = subMaxStep / (2 * subRotateSpeed * accelerateLength);
        }

        //Starts the update task
        updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
            //Increments rotations
            currentMainRotation += currMainRotStep;
            currentSubRotation += currSubRotStep;

            // The acceleration window is measured on the main wheel only. The sub step follows the
            // same window and is capped on its own.
            if (currentMainRotation <= (Math.PI * 2) * accelerateLength) {
                //Accelerates up to max rotation speed (defined by 2pi radians per given number of ticks)
                currMainRotStep += mainAccelerateConst;
                currSubRotStep += subAccelerateConst;
                if (currMainRotStep > mainMaxStep) {
                    currMainRotStep = mainMaxStep;
                }
                if (currSubRotStep > subMaxStep) {
                    currSubRotStep = subMaxStep;
                }
            }
            // Deceleration starts accelerateLength cycles before the end. If length is under twice
            // accelerateLength, both branches run in the same tick.
            if (currentMainRotation >= (Math.PI * 2) * (length - accelerateLength)) {
                //Decelerates to 0.005 radians per tick
                currMainRotStep -= mainAccelerateConst;
                currSubRotStep -= subAccelerateConst;
                // 0.005 is also the starting step, so the wheels keep moving until the end angle
                // is reached.
                if (currMainRotStep < 0.005) {
                    currMainRotStep = 0.005;
                }
                if (currSubRotStep < 0.005) {
                    currSubRotStep = 0.005;
                }
            }

            //Updates each rider's position and angle
            tickPositions();

            // The ride stops once the main wheel has turned length full cycles, and stopRide
            // cancels this very task.
            if (currentMainRotation >= (Math.PI * 2) * length) {
                stopRide();
            }
        }, 1, 1);

        //Sets ride running
        running = true;
        countdownStarted = false;
        // Any pending countdowns are cancelled because the ride is already running.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (autoStartEmptyCountdownTask != null) {
            autoStartEmptyCountdownTask.cancel();
        }

        //Runs the ride's command
        runStartCommand();
    }

    //Halts the ride and respawns all of the seats in the correct position
    @Override
    public void stopRide() {
        //Stops task
        if (updateTask != null) {
            // The task is cancelled first because stopRide is also called from inside the update
            // task.
            updateTask.cancel();
        }
        entityManager.cancelUpdates();

        //Resets rotation vars
        currentMainRotation = 0.0;
        currentSubRotation = 0.0;
        currMainRotStep = 0.005;
        currSubRotStep = 0.005;
        countdownStarted = false;
        running = false;

        runEndCommand();

        //Ejects all players from final riders
        for (UUID uuid : riders.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                ejectPlayer(player, false);
            }
        }

        //Places seats back at original location
        if (enabled) {
            tickPositions();
        }

        //Checks to begin next ride
        if (ccRidesPlugin.getInstance().isEnabled()) {
            Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                // enabled is checked again because it may change during the 10-tick delay.
                if (enabled) {
                    checkQueue();
                }

                //Begins auto start
                if (enabled && autoStartEmpty) {
                    triggerAutoStartEmpty();
                }
            }, 10);
        }
    }

    //Gets each seat's position: its teacup on the main wheel, then the seat on the teacup's circle,
    //both at the current rotation.
    @Override
    public Location getSeatPosition(int seatID) {
        //Seats are in groups defined by subSeats, sub group is the # seats within a group that should build off of each other
        int subGroup = seatID / subSeats;
        // subSortID runs from 1 to subSeats, so each seat offset is a whole fraction of a turn.
        int subSortID = seatID % subSeats + 1;

        // Neighbouring teacups alternate direction, because odd groups mirror their seat angle
        // below.
        int dir = subGroup % 2;

        double currAngle;

        //Sets teacup position on main wheel
        currAngle = currentMainRotation + ((2 * Math.PI) / (capacity / subSeats) * subGroup);
        Location seatLoc = baseLocation.clone();
        seatLoc.add(mainRadius * Math.cos(currAngle), 0, mainRadius * Math.sin(currAngle));
        seatLoc.setPitch(0);
        seatLoc.setYaw((float) Math.toDegrees(currAngle) + 90);

        // This angle is relative to the teacup centre placed above, and its offset is added to the
        // same location.
        currAngle = currentSubRotation + ((2 * Math.PI) / subSeats * subSortID);

        //Flips direction for left or right side of car
        if (dir == 1) {
            currAngle = (2 * Math.PI) - currAngle;
        }

        seatLoc.add(subRadius * Math.cos(currAngle), 0, subRadius * Math.sin(currAngle));
        seatLoc.setPitch(0);
        seatLoc.setYaw((float) Math.toDegrees(currAngle) + 90);

        return seatLoc;
    }

    //Rotates the head of each rider to follow the sub rotation
    @Override
    public Quaternion getRiderHeadPose(int seatID) {
        int subSortID = seatID % subSeats + 1;

        double currAngle = currentSubRotation + ((2 * Math.PI) / subSeats * subSortID);
        //Flips direction for left or right side of car
        if ((seatID / subSeats) % 2 == 1) {
            currAngle = (2 * Math.PI) - currAngle;
        }

        return new Quaternion((float) currAngle, 0, 0);
    }

    //Saves specific Teacup options to a config
    @Override
    public FileConfiguration createConfig() {
        FileConfiguration config = super.createConfig();

        try {
            config.set("Teacups.MainRadius", mainRadius);
            config.set("Teacups.SubRadius", subRadius);
            config.set("Teacups.SubSeats", subSeats);
            config.set("Teacups.Rotation.Ticks_Per_Main_Rotation", mainRotateSpeed);
            config.set("Teacups.Rotation.Ticks_Per_Sub_Rotation", subRotateSpeed);
            config.set("Teacups.Rotation.Num_Cycles", length);
            config.set("Teacups.Rotation.AccelerateLength", accelerateLength);
        } catch (NullPointerException ignored) {
        }

        return config;
    }

    //Adds each unique ride settings from the default
    @Override
    public List<String> getConfigOptions() {
        // These names must match the cases in setConfigOption.
        List<String> list = super.getConfigOptions();
        list.add("MAIN_RADIUS");
        list.add("SUB_RADIUS");
        list.add("SUB_SEATS");
        list.add("MAIN_ROTATE_SPEED");
        list.add("SUB_ROTATE_SPEED");
        list.add("RIDE_LENGTH");
        list.add("ACCELERATE_LENGTH");

        return list;
    }

    //Changes the settings for the user if the option command doesn't match a global setting, it skips to the specific
    @Override
    public String setConfigOption(String option, String arg, CommandSender sender) {
        //Makes sure values entered are valid and changes the setting given by the user
        String ret = super.setConfigOption(option, arg, sender);
        // Only the first word is used. A blank arg gives an empty array or an empty string, and
        // the catches below turn either into the failure message.
        String[] argSplit = arg.split(" ");

        // An empty result means no shared option matched, so the Teacups options are tried.
        if (ret.equals("")) {
            switch (option) {
                case "MAIN_RADIUS":
                    try {
                        mainRadius = Double.parseDouble(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(mainRadius));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "SUB_RADIUS":
                    try {
                        subRadius = Double.parseDouble(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(subRadius));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "MAIN_ROTATE_SPEED":
                    try {
                        mainRotateSpeed = Integer.parseInt(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(mainRotateSpeed));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "SUB_ROTATE_SPEED":
                    try {
                        subRotateSpeed = Integer.parseInt(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(subRotateSpeed));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "RIDE_LENGTH":
                    try {
                        length = Integer.parseInt(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_cycles.replaceAll("\\{VALUE}", Integer.toString(length));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntCycles;
                    }
                    break;
                case "SUB_SEATS":
                    try {
                        subSeats = Integer.parseInt(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success_cycles.replaceAll("\\{VALUE}", Integer.toString(subSeats));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "ACCELERATE_LENGTH":
                    try {
                        accelerateLength = Double.parseDouble(argSplit[0]);
                        ret = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(accelerateLength));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException fail1) {
                        ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
            }
        }

        // An empty result here means no option matched. Any other result, including a parse
        // failure message, saves the config.
        if (ret.equals("")) {
            ret = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
        } else {
            //Saves the config
            ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
        }

        // Settings are re-applied after every option change so the seats respawn with the new
        // values.
        entityManager.updateSettings(customModel, false, 0);

        //Re-enables the ride to apply the changes
        if (enabled) {
            enable();
        }

        ret = ret.replaceAll("\\{OPTION}", option);
        ret = ret.replaceAll("\\{RIDE}", rideID);
        return ret;
    }

    @Override
    public boolean enable() {
        // The base checks come first, and if they fail this returns without calling disable.
        if (!super.enable()) {
            return false;
        }

        // Every divisor used by startRide and getSeatPosition must be nonzero, and a zero subSeats
        // would make seatID % subSeats throw.
        if (baseLocation != null && exitLocation != null && capacity != null && rideID != null && type != null && capacity != 0 && mainRadius != 0 && subRadius != 0 && mainRotateSpeed != 0 && subRotateSpeed != 0 && length != 0 && subSeats != 0) {
            respawnSeats();

            enabled = true;

            if (autoStartEmpty) {
                triggerAutoStartEmpty();
            }
            return true;
        } else {
            disable();
            return false;
        }
    }

    @Override
    public String getRideInfoStr() {
        String ret = super.getRideInfoStr();
        ret += Messages.command_admin_ride_info_teacups;

        ret = ret.replaceAll("\\{ACCELERATE_LENGTH}", Double.toString(accelerateLength));
        ret = ret.replaceAll("\\{MAIN_RADIUS}", Double.toString(mainRadius));
        ret = ret.replaceAll("\\{SUB_RADIUS}", Double.toString(subRadius));
        // Integer settings are printed through Double.toString, so 300 ticks shows as "300.0".
        ret = ret.replaceAll("\\{MAIN_ROTATE_SPEED}", Double.toString(mainRotateSpeed));
        ret = ret.replaceAll("\\{SUB_ROTATE_SPEED}", Double.toString(subRotateSpeed));
        ret = ret.replaceAll("\\{SUB_SEATS}", Double.toString(subSeats));
        ret = ret.replaceAll("\\{RIDE_LENGTH}", Double.toString(length));

        return ret;
    }
}
