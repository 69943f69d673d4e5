/*
 * Runs an Enterprise-style ride: an arm tilts up from a base point and carries a wheel of seats
 * that spins at the arm's end. Settings come from a YAML section or from defaults for a new ride;
 * createConfig writes them back, and setConfigOption changes one at a time, then saves, rebuilds
 * the decoration templates and re-enables. startRide schedules a task that runs every tick, steps
 * through the sequence of step types, eases the spin speed and arm angle toward the targets that
 * updateTargets sets, and recomputes armEndLoc and seatCenLoc before tickPositions. The seat,
 * decoration, pose and leash getters all read that shared state (currentArmAngle,
 * currentSeatRotation, armEndLoc, seatCenLoc), so those fields must be set before any getter runs.
 */
package net.obmevio.ccRides.rides;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.utils.EntityData;
import net.obmevio.ccRides.utils.Quaternion;
import net.obmevio.ccRides.utils.Utils;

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

public class Enterprise extends Ride {

	// Ride Config
	boolean axis = false;
	/**
	 * axis true puts the arm's horizontal reach along world X and false along Z; flip negates that
	 * reach and turns every yaw by 180 degrees.
	 */
	boolean flip = false;

	// Seat Positions
	double radius = 5;
	/**
	 * armLength is the distance from baseLocation to the arm end, and radius is the radius of the
	 * seat circle around the seat center.
	 */
	double armLength = 7;
	/**
	 * Distance from the arm end to the seat center, measured perpendicular to the arm; no config
	 * key or option reads or writes it.
	 */
	double seatOffset = 0.65;

	// Rotation Speeds
	double rotateAcceleration = 0.4; // Higher -> spin quicker, lower -> spin slower
	/**
	 * Ticks per full turn at top speed: startRide sets maxRotateStep to 2π/rotateSpeed, e.g. 125
	 * gives about 0.0503 rad per tick. It also scales acceleration, so reaching top speed from
	 * rest takes rotateSpeed/rotateAcceleration ticks (125/0.4 = 312.5).
	 */
	int rotateSpeed = 125;
	/**
	 * Degrees the arm angle moves per tick, e.g. 0 to 87 degrees at 0.2 takes 435 ticks.
	 */
	double armSpeed = 0.2;
	
	// Arm Angle
	double armAngleMin = 0;
	/**
	 * Both bounds are in degrees; setTargetArmAngle maps a 0..1 fraction into this range.
	 */
	double armAngleMax = 87;
	
	// Operation
	List<Integer> sequence = Arrays.asList(3, 6, 4, 1, 0);
	/**
	 * Entries pair by index: sequence holds step types handled by updateTargets and stepTimes the
	 * ticks each one lasts. The defaults spin fast for 350 ticks, raise the arm for 750, lower it
	 * for 500, stop spinning for 350, then type 0 ends the ride; enable rejects lists of unequal
	 * length.
	 */
	List<Integer> stepTimes = Arrays.asList(350, 750, 500, 350, 0);
	/**
	 * When true, the tick task never advances the sequence and startRide skips the first
	 * updateTargets, so targets change only through setTargetRotateStep and setTargetArmAngle.
	 */
	boolean manualControl = false;
	
	// Decorations
	boolean showArm = true, showSpokes = true;
	Material armMaterial, spokesMaterial;
	int armCustomModelData = 0, spokesCustomModelData = 0;
	/**
	 * armEntityNum is the entity count of the single arm row; spokesEntityNum is the number of
	 * spoke rows, each of which gets capacity entities, one per seat.
	 */
	int armEntityNum = 13, spokesEntityNum = 9;

	/**
	 * Spawn templates that updateDecorData fills and hands to the entity manager for each
	 * decoration row.
	 */
	EntityData armData = new EntityData();
	EntityData spokesData = new EntityData();

	// Ride Operation Variables
	int currentStepType = 0;
	/**
	 * Index into sequence and stepTimes of the step now running.
	 */
	int stepCount = 0;
	/**
	 * Ticks spent in the current step; the tick task compares it with stepTimes before
	 * incrementing it.
	 */
	int stepTimeCounter = 0;
	/**
	 * Target spin speed in radians per tick; it is negative for backward steps.
	 */
	double targetRotateStep = 0;
	/**
	 * Target arm angle in degrees, within armAngleMin..armAngleMax when set through
	 * setTargetArmAngle.
	 */
	double targetArmAngle = 0;
	double currentArmAngle = 0;
	double currentRotateStep = 0;
	/**
	 * Total wheel rotation in radians, the sum of every tick's currentRotateStep; stopRide leaves
	 * it as it is.
	 */
	double currentSeatRotation = 0;
	/**
	 * Change in spin speed per tick, rotateAcceleration * maxRotateStep / rotateSpeed, e.g. 0.4 *
	 * 0.0503 / 125 ≈ 0.000161 rad per tick.
	 */
	double accelStep = 0;
	double maxRotateStep = 0;

	// Seat Position Variables
	Location armEndLoc = null;
	/**
	 * armEndLoc is the arm tip and seatCenLoc the wheel center; both are recomputed each tick and
	 * read by the position getters.
	 */
	Location seatCenLoc = null;

	// Update Task
	BukkitTask updateTask;

	/**
	 * Loads the general options first, then overlays the Enterprise section, builds the entity
	 * manager and enables the ride if it was saved enabled.
	 */
	public Enterprise(YamlConfiguration config) {
		// Initialize general ride options/settings
		super.type = "ENTERPRISE";
		setRideOptions(config);

		// Default Decoration Parts
		try {
			// On server APIs that lack the constant, the field access throws NoSuchFieldError at
			// runtime and the lookup by name is used instead.
			armMaterial = Material.IRON_BLOCK;
		} catch (NoSuchFieldError e) {
			armMaterial = Material.getMaterial("IRON_BLOCK");
		}
		
		// CHAIN is the preferred spoke material; LEVER stands in where CHAIN is missing.
		try {
			spokesMaterial = Material.CHAIN;
		} catch (NoSuchFieldError e) {
			spokesMaterial = Material.getMaterial("LEVER");
		}

		// Load all the Ride options
		axis = config.getBoolean("Enterprise.Position.axis", axis);
		flip = config.getBoolean("Enterprise.Position.flip", flip);
		
		radius = config.getDouble("Enterprise.Position.radius", radius);
		armLength = config.getDouble("Enterprise.Position.armLength", armLength);
		
		rotateAcceleration = config.getDouble("Enterprise.SeatRotate.rotateAcceleration", rotateAcceleration);
		// rotateSpeed is stored under the key rotateTime, matching createConfig.
		rotateSpeed = config.getInt("Enterprise.SeatRotate.rotateTime", rotateSpeed);
		
		armSpeed = config.getDouble("Enterprise.Arm.speed", armSpeed);
		armAngleMin = config.getDouble("Enterprise.Arm.minAngle", armAngleMin);
		armAngleMax = config.getDouble("Enterprise.Arm.maxAngle", armAngleMax);

		// The lists are replaced only when their keys exist; their lengths are not compared here
		// but in enable.
		if (config.contains("Enterprise.Operation.sequence")) sequence = config.getIntegerList("Enterprise.Operation.sequence");
		if (config.contains("Enterprise.Operation.stepTimes")) stepTimes = config.getIntegerList("Enterprise.Operation.stepTimes");
		manualControl = config.getBoolean("Enterprise.Operation.manualControl", manualControl);
		
		showArm = config.getBoolean("Enterprise.Decoration.Arm.show", showArm);
		String materialString = config.getString("Enterprise.Decoration.Arm.material", armMaterial.name());
		// getMaterial returns null for an unknown name, which keeps the default material.
		Material material = materialString == null ? null : Material.getMaterial(materialString);
		if (material != null) armMaterial = material;
		armCustomModelData = config.getInt("Enterprise.Decoration.Arm.customModelData", armCustomModelData);
		armEntityNum = config.getInt("Enterprise.Decoration.Arm.entityNum", armEntityNum);
		
		showSpokes = config.getBoolean("Enterprise.Decoration.Spokes.show", showSpokes);		
		materialString = config.getString("Enterprise.Decoration.Spokes.material", spokesMaterial.name());
		material = materialString == null ? null : Material.getMaterial(materialString);
		if (material != null) spokesMaterial = material;
		spokesCustomModelData = config.getInt("Enterprise.Decoration.Spokes.customModelData", spokesCustomModelData);
		spokesEntityNum = config.getInt("Enterprise.Decoration.Spokes.entityNum", spokesEntityNum);
		
		
		// Initialize other ride variables and entities
		entityManager = new RideEntityManager(this, customModel, false, showArm ? (showSpokes ? spokesEntityNum + 1 : 1) : (showSpokes ? spokesEntityNum : 0));
		// The row count passed above is one arm row plus spokesEntityNum spoke rows, e.g. 10 with
		// both shown and 9 spokes; updateDecorData passes the same count again before filling each
		// row.
		updateDecorData();

		if (enabled) enable();
	}

	/**
	 * Creates a new ride with defaults for the given ID and saves its config right away.
	 */
	public Enterprise(String rideID) {
		// Initialize ride settings and options for new ride
		super.type = "ENTERPRISE";

		// Load ride object data
		super.rideID = rideID;
		forceExitTeleport = true;
		capacity = 20;

		try {
			armMaterial = Material.IRON_BLOCK;
		} catch (NoSuchFieldError e) {
			armMaterial = Material.getMaterial("IRON_BLOCK");
		}
		
		try {
			spokesMaterial = Material.CHAIN;
		} catch (NoSuchFieldError e) {
			spokesMaterial = Material.getMaterial("LEVER");
		}

		// Initialize other ride variables and entities
		entityManager = new RideEntityManager(this, customModel, false, 1);
		// updateDecorData recomputes the row count from showArm and showSpokes (10 with the
		// defaults), replacing the 1 passed just above.
		updateDecorData();
		
		ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
	}

	/**
	 * Rebuilds the arm and spoke entity templates from the current settings and reassigns every
	 * decoration row, so it must run after any change to materials, counts, show flags or
	 * capacity.
	 */
	public void updateDecorData() {
		
		if (showArm) {
			if (armMaterial != null) {
				// Only the first slot holds an item; the other five stay null.
				ItemStack armItem[] = {new ItemStack(armMaterial), null, null, null, null, null};
				
				// Only executes if the item has meta
				ItemMeta meta = armItem[0].getItemMeta();
				if (meta != null) {
					// Server APIs without custom model data throw NoSuchMethodError here, which
					// falls back to an unbreakable item with the number set as damage.
					try {
						meta.setCustomModelData(armCustomModelData);
						armItem[0].setItemMeta(meta);
					} catch (NoSuchMethodError e) {
						// Custom Model Data isn't supported, use Durability instead
						try {
							meta.setUnbreakable(true);
							// Throws ClassNotFoundException when Damageable is absent, which skips
							// the cast and falls back to the item's durability.
							Class.forName("org.bukkit.inventory.meta.Damageable");
							((Damageable) meta).setDamage(armCustomModelData);
						} catch (ClassNotFoundException | NoSuchMethodError e2) {
							// Damageable isn't available
							armItem[0].setDurability((short) armCustomModelData);
						}
						
						armItem[0].setItemMeta(meta);
					}
				}
				// Reapplies the meta, so the item gets it on every path through the block above.
				armItem[0].setItemMeta(meta);
				
				armData.items = armItem;
			}
			
			// Templates spawn invisible and without gravity; the per-tick pose comes from
			// getDecorHeadPose, not from this zero head pose.
			armData.gravity = false;
			armData.invisible = true;
			armData.headPose = new EulerAngle(0,0,0);
		}
		
		if (showSpokes) {
			if (spokesMaterial != null) {
				ItemStack spokesItem[] = {new ItemStack(spokesMaterial), null, null, null, null, null};
				
				// Only executes if the item has meta
				ItemMeta meta = spokesItem[0].getItemMeta();
				if (meta != null) {
					try {
						meta.setCustomModelData(spokesCustomModelData);
						spokesItem[0].setItemMeta(meta);
					} catch (NoSuchMethodError e) {
						// Custom Model Data isn't supported, use Durability instead
						try {
							meta.setUnbreakable(true);
							Class.forName("org.bukkit.inventory.meta.Damageable");
							((Damageable) meta).setDamage(spokesCustomModelData);
						} catch (ClassNotFoundException | NoSuchMethodError e2) {
							// Damageable isn't available
							spokesItem[0].setDurability((short) spokesCustomModelData);
						}
						
						spokesItem[0].setItemMeta(meta);
					}
				}
				spokesItem[0].setItemMeta(meta);
				
				spokesData.items = spokesItem;
			}
			
			spokesData.gravity = false;
			spokesData.invisible = true;
			spokesData.headPose = new EulerAngle(0,0,0);
		}
		
		// Update the settings of ride entities
		entityManager.updateSettings(customModel, false, showArm ? (showSpokes ? spokesEntityNum + 1 : 1) : (showSpokes ? spokesEntityNum : 0));
		
		// Update the entity templates for decorations
		int entityRow = 0;
		// The arm takes row 0 when shown, which is how getDecorationPosition and getDecorHeadPose
		// tell the arm row from spoke rows.
		if (showArm) {
			entityManager.setDecorationData(entityRow, EntityType.ARMOR_STAND, armData, armEntityNum);
			entityRow++;
		}
		if (showSpokes) {
			for (int i=0; i<spokesEntityNum; i++) {
				// Each spoke row has capacity entities so that an entity's number matches a seat
				// number in getDecorationPosition.
				entityManager.setDecorationData(entityRow, EntityType.ARMOR_STAND, spokesData, capacity);
				entityRow++;
			}
		}
	}

	@Override
	public FileConfiguration createConfig() {
		// Adds the Enterprise section to the base config. Keys set before a NullPointerException
		// stay in the result; those after it are skipped.
		FileConfiguration config = super.createConfig();
		
		try {
			config.set("Enterprise.Position.axis", axis);
			config.set("Enterprise.Position.flip", flip);
			config.set("Enterprise.Position.radius", radius);
			config.set("Enterprise.Position.armLength", armLength);
			config.set("Enterprise.SeatRotate.rotateAcceleration", rotateAcceleration);
			// Written under rotateTime, the key the config constructor reads.
			config.set("Enterprise.SeatRotate.rotateTime", rotateSpeed);
			config.set("Enterprise.Arm.speed", armSpeed);
			config.set("Enterprise.Arm.minAngle", armAngleMin);
			config.set("Enterprise.Arm.maxAngle", armAngleMax);
			config.set("Enterprise.Operation.sequence", sequence);
			config.set("Enterprise.Operation.stepTimes", stepTimes);
			config.set("Enterprise.Operation.manualControl", manualControl);
			config.set("Enterprise.Decoration.Arm.show", showArm);
			config.set("Enterprise.Decoration.Arm.material", armMaterial.name());
			config.set("Enterprise.Decoration.Arm.customModelData", armCustomModelData);
			config.set("Enterprise.Decoration.Arm.entityNum", armEntityNum);
			config.set("Enterprise.Decoration.Spokes.show", showSpokes);
			config.set("Enterprise.Decoration.Spokes.material", spokesMaterial.name());
			config.set("Enterprise.Decoration.Spokes.customModelData", spokesCustomModelData);
			config.set("Enterprise.Decoration.Spokes.entityNum", spokesEntityNum);
		} catch (NullPointerException e) {
		}
		
		return config;
	}

	@Override
	public List<String> getConfigOptions() {
		// Appends the option names this class handles in setConfigOption to the base class's list.
		List<String> options = super.getConfigOptions();

		options.add("AXIS");
		options.add("FLIP");
		options.add("RADIUS");
		options.add("ARM_LENGTH");
		options.add("ROTATE_ACCELERATION");
		options.add("ROTATE_TIME");
		options.add("ARM_MAX_ANGLE");
		options.add("ARM_MIN_ANGLE");
		options.add("ARM_ANGLE_SPEED");
		options.add("SEQUENCE");
		options.add("SHOW_ARM");
		options.add("ARM_CUSTOM_MODEL_DATA");
		options.add("ARM_MATERIAL");
		options.add("ARM_ENTITIES");
		options.add("SHOW_SPOKES");
		options.add("SPOKES_CUSTOM_MODEL_DATA");
		options.add("SPOKES_MATERIAL");
		options.add("SPOKES_ENTITIES");

		return options;
	}

	@Override
	public String setConfigOption(String option, String value, CommandSender sender) {
		// The base class handles general options; an empty result means the option is left for the
		// switch below.
		String result = super.setConfigOption(option, value, sender);
		// A value made only of spaces splits into an empty array, which the boolean cases check
		// for and the parsing cases turn into a failure message through
		// ArrayIndexOutOfBoundsException.
		String[] args = value.split(" ");
		
		Material mat;
		
		if (result.equals("")) {
			switch (option) {
				case "AXIS" -> {
					if (args.length < 1) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
					} else {
						// Boolean.parseBoolean gives true only for "true" in any case; any other
						// word sets false.
						axis = Boolean.parseBoolean(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(axis));
					}
				}
				case "FLIP" -> {
					if (args.length < 1) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
					} else {
						flip = Boolean.parseBoolean(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(flip));
					}
				}
				case "RADIUS" -> {
					try {
						radius = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(radius));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
					}
				}
				case "ARM_LENGTH" -> {
					try {
						armLength = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(armLength));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
					}
				}
				case "ROTATE_ACCELERATION" -> {
					try {
						rotateAcceleration = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(rotateAcceleration));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
					}
				}
				case "ROTATE_TIME" -> {
					try {
						rotateSpeed = Integer.parseInt(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(rotateSpeed));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
					}
				}
				case "ARM_MAX_ANGLE" -> {
					try {
						armAngleMax = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(armAngleMax));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
					}
				}
				case "ARM_MIN_ANGLE" -> {
					try {
						armAngleMin = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(armAngleMin));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
					}
				}
				case "ARM_ANGLE_SPEED" -> {
					try {
						armSpeed = Double.parseDouble(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(armSpeed));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
					}
				}
				case "SEQUENCE" ->  {
					// Both lists are replaced only once every entry has parsed
					List<Integer> newSequence = new ArrayList<Integer>();
					List<Integer> newStepTimes = new ArrayList<Integer>();
					try {
						String[] entries;
						
						// Entries are either comma separated, with or without spaces as info shows them, or space separated
						if (args.length < 1 || args[0].contains(",")) {
							// Splits on commas with any spaces around them, e.g. "3:350, 6:750"
							// gives "3:350" and "6:750". The trimmed trailing ", " of
							// getSequenceString output leaves only a trailing empty entry, which
							// split drops, so the info text can be pasted back. An entry without a
							// colon throws ArrayIndexOutOfBoundsException and leaves both lists
							// unchanged.
							entries = value.trim().split("\\s*,\\s*");
						} else {
							entries = args;
						}
						
						for (String entry : entries) {
							String[] split = entry.split(":");
							
							newSequence.add(Integer.parseInt(split[0]));
							newStepTimes.add(Integer.parseInt(split[1]));
						}
						sequence = newSequence;
						stepTimes = newStepTimes;
						
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", getSequenceString());
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeSequenceList;
					}
				}
				case "SHOW_ARM" -> {
					if (args.length < 1) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
					} else {
						showArm = Boolean.parseBoolean(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(showArm));
					}
				}
				case "ARM_CUSTOM_MODEL_DATA" -> {
					try {
						armCustomModelData = Integer.parseInt(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(armCustomModelData));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
					}
				}
				case "ARM_ENTITIES" -> {
					try {
						armEntityNum = Integer.parseInt(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(armEntityNum));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
					}
				}
				case "ARM_MATERIAL" -> {
					// AIR is refused the same as an unknown name.
					mat = Material.getMaterial(args[0]);
					if (mat != null && mat != Material.AIR) {
						armMaterial = mat;
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", mat.name());
					} else {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
					}
				}
				case "SHOW_SPOKES" -> {
					if (args.length < 1) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
					} else {
						showSpokes = Boolean.parseBoolean(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(showSpokes));
					}
				}
				case "SPOKES_CUSTOM_MODEL_DATA" -> {
					try {
						spokesCustomModelData = Integer.parseInt(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(spokesCustomModelData));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
					}
				}
				case "SPOKES_ENTITIES" -> {
					try {
						spokesEntityNum = Integer.parseInt(args[0]);
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(spokesEntityNum));
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
					}
				}
				case "SPOKES_MATERIAL" -> {
					mat = Material.getMaterial(args[0]);
					if (mat != null && mat != Material.AIR) {
						spokesMaterial = mat;
						result = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", mat.name());
					} else {
						result = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
					}
				}
			}
		}
		
		// Any non-empty result, failure messages included, triggers a save of the current values.
		if (result.equals("")) {
			result = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
		} else {
			ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(createConfig());
		}
		
		// Re-Initialize other ride variables and entities
		updateDecorData();
		// Re-enabling respawns the seats and decorations so the new setting takes effect;
		// updateDecorData above runs even for unknown options.
		if (enabled) {
			enable();
		}
		// Placeholders are filled last so every message path gets the option and ride names.
		result = result.replaceAll("\\{OPTION}", option).replaceAll("\\{RIDE}", rideID);
		return result;
	}
	
	/**
	 * Formats each pair as "type:ticks, ", e.g. the defaults give "3:350, 6:750, 4:500, 1:350,
	 * 0:0, " with the trailing separator. It requires stepTimes to be at least as long as
	 * sequence.
	 */
	public String getSequenceString() {
		StringBuilder str = new StringBuilder();
		
		for (int i=0; i<sequence.size(); i++) {
			str.append(sequence.get(i)).append(":").append(stepTimes.get(i)).append(", ");
		}
		
		return str.toString();
	}

	@Override
	public String getRideInfoStr() {
		// Appends the Enterprise info template to the base text and fills its placeholders.
		String str = super.getRideInfoStr();
		str += Messages.command_admin_ride_info_enterprise;
		
		str = str.replaceAll("\\{AXIS}", Boolean.toString(axis))
				.replaceAll("\\{FLIP}", Boolean.toString(flip))
				.replaceAll("\\{RADIUS}", Double.toString(radius))
				.replaceAll("\\{ARM_LENGTH}", Double.toString(armLength))
				.replaceAll("\\{ROTATE_TIME}", Integer.toString(rotateSpeed))
				.replaceAll("\\{ROTATE_ACCELERATION}", Utils.formatDouble(rotateAcceleration, 2))
				.replaceAll("\\{ARM_MAX_ANGLE}", Utils.formatDouble(armAngleMax, 2))
				.replaceAll("\\{ARM_MIN_ANGLE}", Utils.formatDouble(armAngleMin, 2))
				.replaceAll("\\{ARM_ANGLE_SPEED}", Utils.formatDouble(armSpeed, 2))
				.replaceAll("\\{SEQUENCE}", getSequenceString())
				.replaceAll("\\{SHOW_ARM}", Boolean.toString(showArm))
				.replaceAll("\\{ARM_CUSTOM_MODEL_DATA}", Integer.toString(armCustomModelData))
				.replaceAll("\\{ARM_MATERIAL}", armMaterial.name())
				.replaceAll("\\{ARM_ENTITIES}", Integer.toString(armEntityNum))
				.replaceAll("\\{SHOW_SPOKES}", Boolean.toString(showSpokes))
				.replaceAll("\\{SPOKES_CUSTOM_MODEL_DATA}", Integer.toString(spokesCustomModelData))
				.replaceAll("\\{SPOKES_MATERIAL}", spokesMaterial.name())
				.replaceAll("\\{SPOKES_ENTITIES}", Integer.toString(spokesEntityNum));
		
		return str;
	}

	@Override
	public void startRide() {
		// Does nothing if the ride is already running or disabled, so a second call never
		// schedules a second task.
		if (running) return;
		if (!enabled) return;
		
		running = true;
		countdownStarted = false;
		
		if (countdownTask != null) countdownTask.cancel();
		if (autoStartEmptyCountdownTask != null) autoStartEmptyCountdownTask.cancel();
		
		// Derived here rather than in the constructors so a changed rotateSpeed applies from the
		// next start.
		maxRotateStep = Math.PI * 2 / rotateSpeed;
		stepCount = 0;
		currentStepType = sequence.get(stepCount);
		stepTimeCounter = 0;
		
		if (!manualControl) {
			updateTargets();
		}
		
		// Every run starts with the arm at its minimum and the wheel at rest, whatever stopRide
		// left behind.
		currentArmAngle = armAngleMin;
		currentRotateStep = 0;
		accelStep = rotateAcceleration * (maxRotateStep / rotateSpeed);
		
		// Runs once per tick after a one-tick delay until stopRide cancels updateTask.
		updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
			// A step with time T lasts T ticks: the counter runs 0..T-1, and on the next tick it
			// equals T and the step advances. Running past the end selects type 0, and a 0 entry
			// calls stopRide as soon as it begins, so its time is never waited out.
			if (!manualControl && stepTimeCounter >= stepTimes.get(stepCount)) {
				// Change step types
				stepCount++;
				stepTimeCounter = 0;

				if (stepCount >= sequence.size()) {
					currentStepType = 0;
				} else {
					currentStepType = sequence.get(stepCount);
				}

				updateTargets();
			}

			// Rotate Seats
			if (currentRotateStep != targetRotateStep) {
				// Moves the speed one accelStep toward the target and snaps once the gap is
				// smaller than a step, e.g. from 0 toward 0.0503 at 0.000161 per tick it steps 312
				// times, then snaps.
				if (Math.abs(targetRotateStep - currentRotateStep) < Math.abs(accelStep)) {
					currentRotateStep = targetRotateStep;
				} else if (targetRotateStep > currentRotateStep) {
					currentRotateStep = currentRotateStep + accelStep;
				} else {
					currentRotateStep = currentRotateStep - accelStep;
				}
			}

			// The speed eased above is added to the total rotation in the same tick.
			currentSeatRotation += currentRotateStep;

			// Arm Angle
			if (currentArmAngle != targetArmAngle) {
				// Same easing for the arm, in degrees per tick at armSpeed.
				if (Math.abs(currentArmAngle - targetArmAngle) < Math.abs(armSpeed)) {
					currentArmAngle = targetArmAngle;
				} else if (currentArmAngle > targetArmAngle) {
					currentArmAngle = currentArmAngle - armSpeed;
				} else {
					currentArmAngle = currentArmAngle + armSpeed;
				}
			}
			
			// Calculate Seat positions
			armEndLoc = getArmEndPosition();
			// Must follow getArmEndPosition because the seat center is offset from this tick's
			// armEndLoc; tickPositions runs after both so entities use the new values.
			seatCenLoc = getSeatEndPosition();
			
			tickPositions();

			stepTimeCounter++;
		}, 1, 1);

		// Runs after the task is scheduled.
		runStartCommand();

	}

	@Override
	public void stopRide() {
		// Stop running ride
		if (updateTask != null) updateTask.cancel();
		// Pending entity updates are cancelled only when the ride is disabled.
		if (!enabled) entityManager.cancelUpdates();
		stepCount = 0;
		stepTimeCounter = 0;
		currentStepType = 0;
		// Sets both the arm angle and its target to the minimum so the lowered pose is placed
		// below; spin speed and total rotation keep their values.
		currentArmAngle = armAngleMin;
		targetArmAngle = armAngleMin;
		
		// Calculate Seat positions
		if (enabled) {
			armEndLoc = getArmEndPosition();
			seatCenLoc = getSeatEndPosition();
			tickPositions();
		}

		countdownStarted = false;
		running = false;

		// Remove all the players (seats will automatically be removed)
		for (UUID uuid : riders.keySet()) {
			Player rider = Bukkit.getPlayer(uuid);

			if (rider != null) {
				ejectPlayer(rider, false);
			}

			if (!endCommand.equals("") && endCommandPerPlayer && rider != null) {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), endCommand.replaceAll("\\{name}", rider.getName()));
			}
		}

		// Without per-player mode the end command runs once, after all riders are ejected.
		if (!endCommand.equals("") && !endCommandPerPlayer) {
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), endCommand);
		}
		
		if (enabled) tickPositions();

		// The queue check and auto start run 10 ticks later, and are scheduled only while the
		// plugin is enabled, since Bukkit refuses tasks from a disabled plugin.
		if (ccRidesPlugin.getInstance().isEnabled()) Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
			if (enabled) checkQueue();
			if (enabled && autoStartEmpty) {
				triggerAutoStartEmpty();
			}
		}, 10L);
	}

	public void setTargetRotateStep(double step) {
		// Clamps to -1..1 as a fraction of top speed, e.g. 0.5 with rotateSpeed 125 gives about
		// 0.0251 rad per tick. Before the first startRide maxRotateStep is 0, so any target is 0.
		if (step > 1) step = 1;
		if (step < -1) step = -1;
		targetRotateStep = maxRotateStep * step;
	}

	public void setTargetArmAngle(double angle) {
		// Clamps to 0..1 and maps into the angle range, e.g. 0.5 with 0..87 gives 43.5 degrees.
		if (angle > 1) angle = 1;
		if (angle < 0) angle = 0;

		targetArmAngle = (angle * (armAngleMax - armAngleMin)) + armAngleMin;
	}

	/**
	 * Sets new targets once when a step begins; the tick task then eases toward them. Types
	 * outside 0 to 9 match no case and leave both targets as they were.
	 */
	private void updateTargets() {
		// Runs a single time when a new stepType begins
		switch (currentStepType) {
			// Sets both targets to rest, then stops the ride, which cancels the tick task and
			// ejects riders.
			case 0 -> {
				// Stop ride / complete stop
				setTargetArmAngle(0);
				setTargetRotateStep(0);
				stopRide();
			}
			case 1 -> {
				// Stop
				setTargetRotateStep(0);
			}
			case 2 -> {
				// Slow Forward
				setTargetRotateStep(0.5);
			}
			case 3 -> {
				// Fast Forward
				setTargetRotateStep(1);
			}
			case 4 -> {
				// Lower Arm
				setTargetArmAngle(0);
			}
			case 5 -> {
				// Arm halfway between min and max angle
				setTargetArmAngle(0.5);
			}
			case 6 -> {
				// Raise Arm
				setTargetArmAngle(1);
			}
			// Freezes both motions at their present values instead of easing anywhere.
			case 7 -> {
				// Stop all movement
				targetArmAngle = currentArmAngle;
				targetRotateStep = currentRotateStep;
			}
			case 8 -> {
				// Slow Backwards
				setTargetRotateStep(-0.5);

			}
			case 9 -> {
				// Fast Backwards
				setTargetRotateStep(-1);
			}
		}
	}

	@Override
	public Location getSeatPosition(int seatNum) {
		// Before the first tick computes seatCenLoc, the arm end stands in as the wheel center.
		if (seatCenLoc == null) seatCenLoc = getArmEndPosition();

		Location loc = seatCenLoc.clone();
		
		// Seats are spaced evenly around the circle plus the wheel's total rotation, e.g. capacity
		// 20 puts them π/10 (18 degrees) apart.
		double theta = (((double) seatNum) / capacity) * (2 * Math.PI) + currentSeatRotation;
		double x = radius * Math.cos(theta);
		double y = radius * Math.sin(theta);
		double z = y;
		
		// Tilts the circle by the arm angle: the x component splits into height and horizontal
		// reach while z stays. At 0 degrees the wheel lies flat; at 90 its x part is all height.
		y = x * Math.sin(Math.toRadians(currentArmAngle));
		x = x * Math.cos(Math.toRadians(currentArmAngle));
		
		if (customModel) {
			// Yaw depends on axis, flip and whether a custom model is used; flip always adds 180.
			loc.setYaw((axis ? 90 : 180) + (flip ? 180 : 0));
		} else {
			loc.setYaw((axis ? 0 : 90) + (flip ? 180 : 0));
		}
		loc.setPitch((float) currentArmAngle);
		

		if (flip) x = -1 * x;

		// axis true puts the tilted component on X and the circle's other component on Z; false
		// swaps them.
		if (axis) {
			loc.add(x, y, z);
		} else {
			loc.add(z, y, x);
		}
		
		return loc;
	}
	
	/**
	 * Polar offset from the base, e.g. armLength 7 at 0 degrees is 7 across and 0 up, and at 87
	 * degrees about 0.37 across and 6.99 up.
	 */
	public Location getArmEndPosition() {
		Location loc = baseLocation.clone();
		
		// X and Y are the 2D coordinates of the arm end relative to the base
		double x = armLength * Math.cos(Math.toRadians(currentArmAngle));
		double y = armLength * Math.sin(Math.toRadians(currentArmAngle));

		if (flip) x = -1 * x;

		if (axis) {
			loc.add(x, y, 0);
		} else {
			loc.add(0, y, x);
		}
		
		return loc;
	}
	
	/**
	 * Offsets the wheel center seatOffset blocks from the arm tip, perpendicular to the arm: at 0
	 * degrees straight up, at 90 degrees horizontally back toward the base. Needs armEndLoc set
	 * first.
	 */
	public Location getSeatEndPosition() {
		Location loc = armEndLoc.clone();
		
		// X and Y are the 2D offset of the seat center from the arm end
		double x = -1 * seatOffset * Math.cos(Math.toRadians(90 - currentArmAngle));
		double y = seatOffset * Math.sin(Math.toRadians(90 - currentArmAngle));

		if (flip) x = -1 * x;

		if (axis) {
			loc.add(x, y, 0);
		} else {
			loc.add(0, y, x);
		}
		
		return loc;
	}

	@Override
	public Location getDecorationPosition(int entNum, int row) {
		// Row 0 is the arm, the following rows are the spokes (if arm is enabled)
		if (showArm && row == 0) {
			// Entity 0 of the arm row is placed at the wheel center; the rest are spread along the
			// arm.
			if (entNum == 0) {
				// This is the base of the arms that rotate with the seats, not with the arm
				Location loc = seatCenLoc.clone().subtract(0, 1.375, 0);
				loc.setYaw((axis ? 90 : 0) + (flip ? 180 : 0));
				
				return loc;
			} else {
				// This is the arm that raises and lowers
				Vector offset = baseLocation.toVector().subtract(armEndLoc.toVector());
				// Spreads entities from the arm tip toward the base: with 13 entities, entNum 1
				// sits at the tip and each next one 1/12 further along.
				offset.multiply((entNum-1.0)/(armEntityNum-1.0));
				
				Location loc = armEndLoc.clone().add(offset).subtract(0, 1.375, 0);
				loc.setYaw((axis ? 90 : 0) + (flip ? 180 : 0));
				
				return loc;
			}
		} else if (showSpokes) {
			// Spokes start on row n+1, so subtract 1 back if the arm is enabled
			if (showArm) row -= 1;
			
			// Actual spoke design
			Vector offset = seatCenLoc.toVector().subtract(getSeatPosition(entNum).toVector());
			// The offset points from the seat to the center, so the fraction
			// (row-0.5)/spokesEntityNum places row 0 slightly toward the seat and later rows
			// through and past the center, e.g. row 8 of 9 at 7.5/9 of the radius beyond it.
			offset.multiply((row-0.5)/spokesEntityNum);
			
			Location loc = seatCenLoc.clone().add(offset).subtract(0, 1.175, 0);
			loc.setYaw((axis ? 0 : 90) + (flip ? 180 : 0));
			
			return loc;
		}
		
		// Reached when the spokes are hidden and the row is not the arm row.
		return null;
		
	}

	@Override
	public EulerAngle getDecorHeadPose(int entNum, int row) {
		if (showArm && row == 0) {
			// The arm is pitched by the arm angle, mirrored as 2π minus that angle when axis is
			// false.
			return new EulerAngle(axis ? Math.toRadians(currentArmAngle):(2*Math.PI) - Math.toRadians(currentArmAngle), 0, 0);
		} else if (showSpokes) {
			// Same seat angle as getSeatPosition plus π, mirrored by axis and flip; z follows the
			// arm so that at 0 degrees it equals 2π+π/2, the same turn as π/2.
			double theta = (((double) entNum) / capacity) * (2 * Math.PI) + currentSeatRotation + Math.PI;
			double x, y, z;
			
			x = theta;
			if (flip) {
				x = axis ? ((2*Math.PI) - x) : x;
			} else {
				x = axis ? x : ((2*Math.PI) - x);
			}
			
			y = 0;
			z = (2 * Math.PI) - Math.toRadians(currentArmAngle - 90);
			
			return new EulerAngle(x, y, z);
		} else {
			// With both decorations hidden, the arm pose is returned.
			return new EulerAngle(axis ? Math.toRadians(currentArmAngle):(2*Math.PI) - Math.toRadians(currentArmAngle), 0, 0);
		}
	}

	@Override
	public EulerAngle getSeatHeadPose(int seatNum) {
		// Turns each seat by its wheel angle plus π around the vertical axis, mirrored as π minus
		// that angle by axis and flip, and tilts it by the arm angle.
		double theta = (((double) seatNum) / capacity) * (2 * Math.PI) + currentSeatRotation + Math.PI;
		double x, y, z;
		
		x = 0;
		y = theta;
		if (flip)  {
			y = axis ? (Math.PI - y) : y;
		} else {
			y = axis ? y : (Math.PI - y);
		}
		z = Math.toRadians(currentArmAngle);
		
		return new EulerAngle(x, y, z);
	}
	
	@Override
	public Location getLeashStartPosition(int seatNum) {
		return getSeatPosition(seatNum);
	}
	
	@Override
	public Location getLeashEndPosition(int seatNum) {
		// Returns the shared armEndLoc itself, not a copy, so a caller that changes it moves the
		// ride's arm tip until the next tick.
		return armEndLoc;
	}

	/**
	 * Order matters: base yaw, then the arm's tilt, then the wheel spin; the spin is reversed when
	 * exactly one of axis and flip is set.
	 */
	@Override
	public Quaternion getRiderHeadPose(int seatNum) {
		// Rotation angles in radians
		double baseYaw, spin, tilt;
		
		baseYaw = 0;
		spin = 0;
		tilt = 0;
		
		
		Quaternion quat = new Quaternion();
		
		// Initial Rotation
		if (axis) baseYaw = Math.PI/2;
		if (flip) baseYaw += Math.PI;
		
		// Arm Angle
		tilt = Math.toRadians(currentArmAngle);
	
		spin = axis ^ flip ? ((2 * Math.PI) - currentSeatRotation) : (currentSeatRotation);
		
		quat.rotateY((float) baseYaw);
		quat.rotateX((float) -tilt);
		quat.rotateY((float) spin);
		
		return quat;
	}

	@Override
	public boolean enable() {
		if (!super.enable()) {
			return false;
		}
		
		// Any missing location or identifier, a zero capacity, radius or arm length, or an empty
		// or mismatched sequence disables the ride.
		if (baseLocation == null
				|| exitLocation == null
				|| capacity == null
				|| rideID == null
				|| type == null
				|| capacity == 0
				|| radius == 0
				|| armLength == 0
				|| sequence.size() < 1
				|| sequence.size() != stepTimes.size()) {
			
			disable();
			return false;
		}
		
		// Decorations are rebuilt and both locations computed before respawnSeats, so the position
		// getters it may use have non-null values.
		updateDecorData();
		
		armEndLoc = getArmEndPosition();
		seatCenLoc = getSeatEndPosition();
		
		respawnSeats();
		
		// Set only after all checks and the respawn have passed.
		enabled = true;
		if (autoStartEmpty) {
			triggerAutoStartEmpty();
		}
		return true;
	}
	
	
	/**
	 * HIGHEST priority makes this run after lower-priority handlers, so its cancel is close to
	 * final.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEnterpriseStandEdit(PlayerArmorStandManipulateEvent e) {
		if (!showArm && !showSpokes) {
			return;
		}
		
		// Cancels armor stand edits on any decoration entity. This check only runs while the arm
		// or the spokes are shown.
		for (ArrayList<?> decorList : entityManager.decorationEntities.values()) {
			// Compares against every decoration row's entities and cancels the edit on the first
			// match.
			if (decorList.contains(e.getRightClicked())) {
				e.setCancelled(true);
				break;
			}
		}
	}
}
