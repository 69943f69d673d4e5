/*
 * Holds every chat text as a public, non-final static string, so other code can replace a text at
 * runtime and the new value is read at the moment of sending. The & colour codes are turned into
 * colours by ChatColor.translateAlternateColorCodes in CcridesCommandExecutor.send and Ride.tell.
 * Placeholders are filled with plain String.replace, which is case-sensitive, so a placeholder the
 * caller does not replace shows up literally. Field initialisers run in order, so a text built
 * from an earlier one copies that text once at class load.
 */
package net.obmevio.ccRides.config;

/**
 * Every text the plugin sends, with & colour codes. The callers fill the placeholders in braces.
 */
public class Messages {
    /**
     * Ride.tell always puts this before its messages, and CcridesCommandExecutor.send does so when
     * asked; the trailing &r resets the formatting before the message's own colours.
     */
    public static String prefix = "&8[&bccRides&8] &r";

    public static String command_no_permission = "&cYou do not have permission to do that.";
    public static String command_not_player = "&cOnly a player can do that.";
    public static String command_player_not_exist = "&cThat player is not online.";
    /**
     * The command executor sends this without the prefix; each line begins with its own colour
     * code.
     */
    public static String command_ccrides_usage = "&eccRides commands:\n"
            + "&e/ccrides create <TYPE> <ID> &7- types: TEACUPS, DROP_TOWER, ENTERPRISE, PENDULUM, STAR_FLYER, SWING_SHIP\n"
            + "&e/ccrides setting <ID> <OPTION> [VALUE] &7- change a setting\n"
            + "&e/ccrides info|start|stop <ID> &7- show, start or stop a ride\n"
            + "&e/ccrides join <ID> [fast] &7- queue for a ride, fast for FastPasses\n"
            + "&e/ccrides leave &7- leave your ride or queue";

    public static String placeholder_unlimitedPasses = "unlimited";
    public static String command_fastpass_notEnabled = "&cFastPasses are not enabled on this server.";
    /**
     * Uses lower-case {bal} and {player}, unlike the upper-case ride placeholders, so callers must
     * replace these exact spellings.
     */
    public static String command_fastpass_balanceOwn = "&aYou have &e{bal}&a FastPasses.";
    public static String command_fastpass_balanceOther = "&e{player}&a has &e{bal}&a FastPasses.";
    public static String command_fastpass_set = "&aSet &e{player}&a's FastPasses to &e{amount}&a. Balance: &e{bal}";
    public static String command_fastpass_add = "&aGave &e{player} {amount}&a FastPasses. Balance: &e{bal}";
    public static String command_fastpass_take = "&aTook &e{amount}&a FastPasses from &e{player}&a. Balance: &e{bal}";
    public static String command_fastpass_help = "&eFastPass commands:\n"
            + "&e/fastpass &7- your FastPasses\n"
            + "&e/fastpass bal [player] &7- a player's FastPasses";
    /**
     * Built from the help text at class load; replacing command_fastpass_help later does not
     * change this one.
     */
    public static String command_fastpass_helpAdmin = command_fastpass_help + "\n"
            + "&e/fastpass set|add|take <player> <amount> &7- change a player's FastPasses";

    public static String command_admin_ride_notFound = "&cThere is no ride with the ID {RIDE}.";
    /**
     * The create command fills {TYPE} and {RIDE}; the option names it mentions are ones
     * Ride.setConfigOption accepts.
     */
    public static String command_admin_ride_create_success = "&aCreated the {TYPE} ride {RIDE}. Set its BASE_LOCATION and EXIT_LOCATION, then ENABLED true.";
    public static String command_admin_ride_create_unknownType = "&cUnknown ride type {TYPE}. Types: TEACUPS, DROP_TOWER, ENTERPRISE, PENDULUM, STAR_FLYER, SWING_SHIP.";
    public static String command_admin_ride_create_idInUse = "&cThe ID {RIDE} is already in use.";
    public static String command_admin_ride_start = "&aStarted {RIDE}.";
    /**
     * Sent when running is still false right after startRide was called.
     */
    public static String command_admin_ride_start_notEnabled = "&c{RIDE} is not enabled, so it cannot start.";
    public static String command_admin_ride_stop = "&aStopped {RIDE}.";

    /**
     * Ride.setConfigOption fills {VALUE} in these setting texts.
     */
    public static String command_admin_ride_setting_GENERAL_success = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a.";
    public static String command_admin_ride_setting_GENERAL_success_blocks = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a blocks.";
    public static String command_admin_ride_setting_GENERAL_success_ticks = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a ticks.";
    /**
     * Reads the same as the general success text and adds no unit.
     */
    public static String command_admin_ride_setting_GENERAL_success_cycles = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a.";
    public static String command_admin_ride_setting_GENERAL_success_degree = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a degrees.";
    /**
     * The only unit variant the base Ride picks itself, for START_DELAY.
     */
    public static String command_admin_ride_setting_GENERAL_success_seconds = "&aSet {OPTION} of {RIDE} to &e{VALUE}&a seconds.";
    public static String command_admin_ride_setting_GENERAL_fail_notFound = "&c{RIDE} has no option {OPTION}.";
    /**
     * Returned for a missing value or a value that Integer.parseInt rejects.
     */
    public static String command_admin_ride_setting_GENERAL_fail_mustBeInt = "&cThe value must be a whole number.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeIntTicks = "&cThe value must be a whole number of ticks.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeIntCycles = "&cThe value must be a whole number of cycles.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeDoub = "&cThe value must be a number.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks = "&cThe value must be a number of blocks.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeDoubDegrees = "&cThe value must be a number of degrees.";
    /**
     * Ride returns this only when a boolean option receives no arguments at all.
     */
    public static String command_admin_ride_setting_GENERAL_fail_mustBeBool = "&cThe value must be true or false.";
    /**
     * Returned for a name that is not a material and for AIR.
     */
    public static String command_admin_ride_setting_GENERAL_fail_mustBeMaterial = "&cThe value must be a material name.";
    public static String command_admin_ride_setting_GENERAL_fail_mustBeEntity = "&cThe value must be an entity type.";
    /**
     * The example shows the format: pairs joined by commas, each a step and a tick count separated
     * by a colon.
     */
    public static String command_admin_ride_setting_GENERAL_fail_mustBeSequenceList = "&cThe value must be a list of step:ticks pairs, such as 3:500,8:40,0:0.";

    /**
     * Ride.getRideInfoStr fills every placeholder here; {CAPACITY} shows NOT SET when the capacity
     * is 0 or null.
     */
    public static String command_admin_ride_info_general = "&6{ID} &7({TYPE})\n"
            + "&7Enabled: &f{ENABLED}&7, running: &f{RUNNING}\n"
            + "&7Capacity: &f{CAPACITY}&7, price: &f{PRICE}&7 FastPasses\n"
            + "&7Riders: &f{RIDER_COUNT}&7, queued: &f{QUEUE_COUNT}\n"
            + "&7Start players: &f{START_PLAYERS}&7, start delay: &f{START_DELAY}&7 seconds\n"
            + "&7Join after start: &f{JOIN_AFTER_START}&7, join by cart: &f{JOIN_BY_CART}\n"
            + "&7Base location: &f{BASE_LOCATION}\n"
            + "&7Exit location: &f{EXIT_LOCATION}";
    /**
     * Each per-type block begins with a newline so it can follow the general block on a line of
     * its own.
     */
    public static String command_admin_ride_info_teacups = "\n&7Main radius: &f{MAIN_RADIUS}&7, sub radius: &f{SUB_RADIUS}&7, sub seats: &f{SUB_SEATS}\n"
            + "&7Main rotate speed: &f{MAIN_ROTATE_SPEED}&7, sub rotate speed: &f{SUB_ROTATE_SPEED}&7 ticks\n"
            + "&7Ride length: &f{RIDE_LENGTH}&7 cycles, accelerate length: &f{ACCELERATE_LENGTH}";
    public static String command_admin_ride_info_dropTower = "\n&7Ring: &f{RING}&7, axis: &f{AXIS}&7, radius: &f{RADIUS}\n"
            + "&7Lift height: &f{LIFT_HEIGHT}&7, lean angle: &f{LEAN_ANGLE}&7, rotate time: &f{ROTATE_TIME}\n"
            + "&7Fall acceleration: &f{FALL_ACCELERATION}&7, max fall step: &f{MAX_FALL_STEP}&7, brake height: &f{BRAKE_HEIGHT}\n"
            + "&7Sequence: &f{SEQUENCE}";
    public static String command_admin_ride_info_enterprise = "\n&7Axis: &f{AXIS}&7, flip: &f{FLIP}&7, radius: &f{RADIUS}&7, arm length: &f{ARM_LENGTH}\n"
            + "&7Rotate time: &f{ROTATE_TIME}&7, rotate acceleration: &f{ROTATE_ACCELERATION}\n"
            + "&7Arm angles: &f{ARM_MIN_ANGLE}&7 to &f{ARM_MAX_ANGLE}&7, arm angle speed: &f{ARM_ANGLE_SPEED}\n"
            + "&7Sequence: &f{SEQUENCE}\n"
            + "&7Arm: &f{SHOW_ARM} {ARM_MATERIAL} {ARM_CUSTOM_MODEL_DATA}&7, &f{ARM_ENTITIES}&7 entities\n"
            + "&7Spokes: &f{SHOW_SPOKES} {SPOKES_MATERIAL} {SPOKES_CUSTOM_MODEL_DATA}&7, &f{SPOKES_ENTITIES}&7 entities";
    public static String command_admin_ride_info_pendulum = "\n&7Axis: &f{AXIS}&7, radius: &f{RADIUS}&7, arm length: &f{ARM_LENGTH}\n"
            + "&7Rotate seats: &f{ROTATE_SEATS}&7, rotate time: &f{ROTATE_TIME}\n"
            + "&7Swing acceleration: &f{SWING_ACCELERATION}&7, friction: &f{SWING_FRICTION}&7, gravity: &f{SWING_GRAVITY}&7, powered swings: &f{POWERED_SWINGS}\n"
            + "&7Arm: &f{SHOW_ARM} {ARM_MATERIAL} {ARM_CUSTOM_MODEL_DATA}&7, &f{ARM_ENTITIES}&7 entities";
    public static String command_admin_ride_info_starFlyer = "\n&7Radius: &f{RADIUS}&7, chain height: &f{CHAIN_HEIGHT}&7, seat width: &f{SEAT_WIDTH}\n"
            + "&7Rotate speed: &f{ROTATE_SPEED}&7, spin accelerate/decelerate length: &f{SPIN_ACCELERATE_LENGTH}&7/&f{SPIN_DECELERATE_LENGTH}&7, max swing angle: &f{MAX_SWING_ANGLE}\n"
            + "&7Lift height: &f{LIFT_HEIGHT}&7, lift/hold/fall time: &f{LIFT_TIME}&7/&f{HOLD_TIME}&7/&f{FALL_TIME}\n"
            + "&7Leads: &f{SHOW_LEADS}&7, arms: &f{SHOW_ARMS} {ARM_MATERIAL} {ARM_CUSTOM_MODEL_DATA}&7, &f{ARM_ENTITIES}&7 entities\n"
            + "&7Chains: &f{SHOW_CHAINS} {CHAIN_MATERIAL} {CHAIN_CUSTOM_MODEL_DATA}&7, &f{CHAIN_ENTITIES}&7 entities";
    public static String command_admin_ride_info_swingShip = "\n&7Axis: &f{AXIS}&7, rows of &f{ROW_COUNT}&7, boat length: &f{BOAT_LENGTH}&7, boat arc: &f{BOAT_ARC}\n"
            + "&7Seat width: &f{SEAT_WIDTH}&7, arm length: &f{ARM_LENGTH}\n"
            + "&7Swing acceleration: &f{SWING_ACCELERATION}&7, friction: &f{SWING_FRICTION}&7, gravity: &f{SWING_GRAVITY}&7, powered swings: &f{POWERED_SWINGS}\n"
            + "&7Arms: &f{SHOW_ARM}&7, quad: &f{QUAD_ARM}&7, &f{ARM_MATERIAL} {ARM_CUSTOM_MODEL_DATA}&7, &f{ARM_ENTITIES}&7 entities";

    /**
     * Ride.tell fills {RIDE} with the ride ID and {amount} with the ride's price.
     */
    public static String command_ride_join_queue = "&aYou joined the queue for &e{RIDE}&a.";
    /**
     * Sent after the price has been taken, so {amount} is what the player just paid.
     */
    public static String command_ride_join_fastQueue = "&aYou joined the fast queue for &e{RIDE}&a for &e{amount}&a FastPasses.";
    public static String command_ride_join_notEnabled = "&c{RIDE} is not open.";
    public static String command_ride_join_alreadyIn = "&cYou are already riding or queued.";
    /**
     * Sent when the FastPass manager refuses the price, so {amount} shows the cost, not the
     * balance.
     */
    public static String command_ride_join_notEnoughPasses = "&cThe fast queue for {RIDE} costs &e{amount}&c FastPasses.";
    public static String command_ride_seated = "&aYou are riding &e{RIDE}&a. Enjoy!";
    /**
     * Sent only when the player was removed from one of the ride's queues.
     */
    public static String command_ride_leave_queue = "&aYou left the queue for &e{RIDE}&a.";
    public static String command_ride_leave_ride = "&aYou left &e{RIDE}&a.";
    public static String command_ride_leave_notIn = "&cYou are not riding or queued.";
    /**
     * Sent by Ride.disable to each online player still queued, just before the queues are cleared.
     */
    public static String command_ride_queue_closed = "&c{RIDE} closed, so you are no longer queued for it.";
}
