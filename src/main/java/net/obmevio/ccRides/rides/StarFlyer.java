/*
 * Runs a star-flyer ride: seats hang on chains from arms that spin around a base point, while the
 * car lifts, holds at the top, falls and slows down. startRide schedules a task that runs every
 * tick and steps a stage machine through the shared fields currentRotation, currRotStep,
 * currentSwing and currentHeight. Each tick it calls updateTopPositions, which rebuilds
 * carPosition and chainTopLocs, and then tickPositions. The overridden Ride hooks turn those
 * fields into seat, leash, decoration and head-pose values. Settings are read in the YAML
 * constructor, written by createConfig under the same keys and changed one at a time by
 * setConfigOption.
 */
package net.obmevio.ccRides.rides;

import java.util.ArrayList;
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

public class StarFlyer extends Ride {
    /**
     * Seat i sits on arm i / seatWidth in slot i % seatWidth, and capacity / seatWidth gives the
     * arm count. For example, capacity 8 with width 2 gives 4 arms of 2 seats each.
     */
    int seatWidth = 1;//seats per arm

    /**
     * Slot n on an arm hangs at radius - n * seatOffset from the center, so radius 4.5 with width
     * 2 puts seats at 4.5 and 3.5. Neither config nor setConfigOption changes this value.
     */
    double seatOffset = 1;

    /**
     * enable refuses to run with a radius of 0.
     */
    double radius = 4.5;//radius of spin

    /**
     * At full speed the spin step is 2π / rotatespeed radians per tick, so 80 gives about 0.0785.
     * enable refuses to run with 0.
     */
    int rotatespeed = 80;//ticks per circle

    double chainHeight = 6;//chain length in blocks
    double spinAccelerateLength = 0.6;//fraction of the lift spent accelerating the spin
    double spinDecelerateLength = 0.8;//fraction of the fall spent decelerating the spin
    /**
     * Kept in radians. The YAML key is read and written as radians, but setConfigOption takes
     * degrees and converts them.
     */
    double maxSwingAngle = Math.toRadians(45);//angle for chains to tilt

    double liftHeight = 25;//height when spinning

    int liftTime = 300;//ticks spent lifting up
    int holdTime = 400;//ticks spent at the top
    int fallTime = 500;//ticks spent falling back down

    boolean showLeads = false;
    boolean showChains = true;
    boolean showArms = true;

    int armEntities = 8;//spreads evenly along the arms, 0 is the center, 1 is at the end of the arm
    int chainEntities = 14;//spreads evenly along the chain, 0 is at the seat, 1 is at the top

    /**
     * Item materials placed on the armor stands that draw the arms and chains.
     */
    Material armMaterial;
    Material chainMaterial;

    int armCustomModelData = 0;
    int chainCustomModelData = 0;

    /**
     * Total spin angle in radians. It is added to every tick and never wrapped, and stopRide does
     * not reset it, so the next run starts from the last angle.
     */
    double currentRotation = 0;
    /**
     * Angle added to currentRotation each tick. It starts at 0.005, and stopRide resets it to that
     * value.
     */
    double currRotStep = 0.005;
    /**
     * Current outward tilt of the chains in radians. It runs from 0 up to maxSwingAngle.
     */
    double currentSwing = 0;
    /**
     * Height of the car above its resting point, from 0 to liftHeight.
     */
    double currentHeight = 0;
    double liftStep = 0;
    double fallStep = 0;
    int stage = 0;//0 = not running, 1 = lifting, 2 = holding, 3 falling, 4 = slowing down
    int holdCounter = 0;//ticks counted while holding at the top and while slowing down

    //Stuff not saved in config
    Location carPosition;//base of the car/ship that holds the seats
    /**
     * Holds one chain attach point per seat at arm level, indexed by seat. updateTopPositions
     * grows the list as needed but never shrinks it.
     */
    ArrayList<Location> chainTopLocs = new ArrayList<>();
    /**
     * Equals capacity / seatWidth as of the last updateTopPositions call. It is the divisor for
     * every arm-angle formula.
     */
    int armCount;
    /**
     * Handle of the per-tick task from startRide. stopRide cancels it.
     */
    BukkitTask updateTask;

    /**
     * Template data shared by every arm entity or chain entity. updateDecorData fills it.
     */
    EntityData armData;
    EntityData chainData;


    /**
     * Loads a ride from its YAML section. Each StarFlyer key falls back to the field's default
     * when it is absent.
     */
    public StarFlyer(YamlConfiguration config){
        this.type = "STAR_FLYER";
        this.setRideOptions(config);

        radius = config.getDouble("StarFlyer.radius",radius);
        chainHeight = config.getDouble("StarFlyer.chainHeight",chainHeight);
        seatWidth = config.getInt("StarFlyer.seatWidth",seatWidth);

        spinAccelerateLength = config.getDouble("StarFlyer.Rotation.accelerateLength",spinAccelerateLength);
        spinDecelerateLength = config.getDouble("StarFlyer.Rotation.decelerateLength",spinDecelerateLength);
        rotatespeed = config.getInt("StarFlyer.Rotation.speed",rotatespeed);
        maxSwingAngle = config.getDouble("StarFlyer.Rotation.maxSwingAngle",maxSwingAngle);

        liftHeight = config.getDouble("StarFlyer.Lift.height",liftHeight);
        liftTime = config.getInt("StarFlyer.Lift.liftTime",liftTime);
        holdTime = config.getInt("StarFlyer.Lift.holdTime",holdTime);
        fallTime = config.getInt("StarFlyer.Lift.fallTime",fallTime);

        showLeads = config.getBoolean("StarFlyer.Decoration.showLeads",showLeads);
        showArms = config.getBoolean("StarFlyer.Decoration.showArms",showArms);
        showChains = config.getBoolean("StarFlyer.Decoration.showChains",showChains);
        armEntities = config.getInt("StarFlyer.Decoration.armEntities",armEntities);
        chainEntities = config.getInt("StarFlyer.Decoration.chainEntities",chainEntities);

        // Materials are stored by name. A missing key defaults below, and an unknown name makes
        // getMaterial return null, which triggers the same fallback.
        String armMatStr = config.getString("StarFlyer.Decoration.armMaterial");
        String chainMatStr = config.getString("StarFlyer.Decoration.chainMaterial");

        chainCustomModelData = config.getInt("StarFlyer.Decoration.chainCustomModelData", chainCustomModelData);
        armCustomModelData = config.getInt("StarFlyer.Decoration.armCustomModelData", armCustomModelData);

        if (chainMatStr == null){
            chainMatStr = "LEVER";//TODO use a custom model here
        }
        this.chainMaterial = Material.getMaterial(chainMatStr);
        if (this.chainMaterial == null){
            // NoSuchFieldError is thrown at runtime if the server's Material enum lacks the
            // constant. In that case the name is looked up instead.
            try{
                this.chainMaterial = Material.LEVER;
            }
            catch (NoSuchFieldError err){
                this.chainMaterial = Material.getMaterial("LEVER");
            }
        }
        if (armMatStr == null){
            armMatStr = "IRON_BLOCK";//TODO use a custom model here
        }
        this.armMaterial = Material.getMaterial(armMatStr);
        if (this.armMaterial == null){
            try{
                this.armMaterial = Material.IRON_BLOCK;
            }
            catch (NoSuchFieldError err){
                this.armMaterial = Material.getMaterial("IRON_BLOCK");
            }
        }

        // Each seat gets one decoration slot per arm entity and per chain entity that is shown.
        // The defaults give 8 + 14 = 22.
        int decorCount = 0;
        if (showArms){
            decorCount += armEntities;
        }
        if (showChains){
            decorCount += chainEntities;
        }

        // The entity manager must exist before updateDecorData, because that method registers
        // decoration data on it.
        this.entityManager = new RideEntityManager(this, this.customModel, this.showLeads, decorCount);

        this.updateDecorData();//needs to be after the materials are set

        // Enabling here spawns seats only if enable's checks on location, capacity, radius and
        // speed pass.
        if (enabled){
            enable();
        }

    }
    /**
     * Creates a new ride with default settings and no locations, then saves its config at once.
     * forceExitTeleport is set only on this path.
     */
    public StarFlyer(String id){
        this.type = "STAR_FLYER";
        this.rideID = id;
        this.forceExitTeleport = true;
        try{
            this.chainMaterial = Material.LEVER;
        }catch (NoSuchFieldError err){
            this.chainMaterial = Material.getMaterial("LEVER");
        }
        try{
            this.armMaterial = Material.IRON_BLOCK;
        }catch (NoSuchFieldError err){
            this.armMaterial = Material.getMaterial("IRON_BLOCK");
        }
        int decorCount = 0;
        if (showArms){
            decorCount += armEntities;
        }
        if (showChains){
            decorCount += chainEntities;
        }
        this.entityManager = new RideEntityManager(this, this.customModel, this.showLeads, decorCount);

        // The materials must be set before this call, because it builds the decoration items from
        // them.
        this.updateDecorData();

        ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(this.createConfig());
    }

    /**
     * Builds the armor-stand templates for arms and chains and registers them with the entity
     * manager. Chain entries take indices 0 to chainEntities - 1, and arm entries follow them.
     */
    public void updateDecorData(){
        if (this.armData == null){
            this.armData = new EntityData();//TODO use direct entity data instead of the item
        }
        if (this.chainData == null){
            this.chainData = new EntityData();
        }
        if (this.armMaterial != null){
            // Only the first of the six item slots is filled. It carries the material and the
            // custom model number.
            ItemStack[] items = new ItemStack[6];
            items[0] = new ItemStack(this.armMaterial);
            ItemMeta meta = items[0].getItemMeta();
            if (meta != null){
                // If setCustomModelData is missing, the model number goes into the item damage
                // instead, or into durability where Damageable is also missing.
                try{
                    meta.setCustomModelData(armCustomModelData);
                    items[0].setItemMeta(meta);
                }
                catch (NoSuchMethodError err){//meaning the server is running an old version of bukkit
                    try{
                        meta.setUnbreakable(true);
                        Class.forName("org.bukkit.inventory.meta.Damageable");//check if server supports damageable items
                        ((Damageable) meta).setDamage(armCustomModelData);

                    }
                    catch (ClassNotFoundException | NoSuchMethodError ignored){//older servers lack these methods
                        items[0].setDurability((short) armCustomModelData);
                    }
                    items[0].setItemMeta(meta);

                }

            }
            items[0].setItemMeta(meta);
            this.armData.items = items;
        }
        // The flags are set even when the material is null, so the template is always gravity-free
        // and invisible with a zero head pose.
        this.armData.gravity = false;
        this.armData.invisible = true;
        this.armData.headPose = new EulerAngle(0, 0, 0);
        if (this.chainMaterial != null){
            ItemStack[] items = new ItemStack[6];
            items[0] = new ItemStack(this.chainMaterial);
            ItemMeta meta = items[0].getItemMeta();
            if (meta != null){
                try{
                    meta.setCustomModelData(chainCustomModelData);
                    items[0].setItemMeta(meta);
                }
                catch (NoSuchMethodError err){//meaning the server is running an old version of bukkit
                    try{
                        meta.setUnbreakable(true);
                        Class.forName("org.bukkit.inventory.meta.Damageable");//check if server supports damageable items
                        ((Damageable) meta).setDamage(this.chainCustomModelData);

                    }
                    catch (ClassNotFoundException | NoSuchMethodError ignored){//older servers lack these methods
                        items[0].setDurability((short) this.chainCustomModelData);
                    }
                    items[0].setItemMeta(meta);

                }

            }
            items[0].setItemMeta(meta);
            this.chainData.items = items;
        }
        this.chainData.gravity = false;
        this.chainData.invisible = true;
        this.chainData.headPose = new EulerAngle(0, 0, 0);
        if (this.showChains){
            for (int i=0; i < this.chainEntities; i++){
                // Chain data is registered with a count of capacity, which gives one chain per
                // seat.
                this.entityManager.setDecorationData(i, EntityType.ARMOR_STAND, this.chainData, capacity);
            }
        }
        if (this.showArms){
            // Arm indices start after the chain block only when chains are shown. This matches the
            // index checks in getDecorationPosition and getDecorHeadPose.
            int startingIndex = 0;
            if (this.showChains){
                startingIndex += this.chainEntities;
            }
            // One arm per seatWidth seats, so arm data is registered armCount times. For example,
            // capacity 8 with width 2 gives 4.
            int armCount = capacity / seatWidth;
            for (int i=0; i < this.armEntities; i++){
                this.entityManager.setDecorationData(startingIndex + i, EntityType.ARMOR_STAND, this.armData, armCount);
            }
        }

    }

    @Override
    public void startRide(){
        if (this.running){
            //RIDE ALREADY RUNNING
            return;
        }
        if (!this.enabled){
            //RIDE NOT ENABLED
            return;
        }
        // Full-speed spin per tick. The default 80 ticks per turn gives 2π / 80 ≈ 0.0785 radians.
        double targetRotStep = (2 * Math.PI) / rotatespeed;
        double targetRotStepInc;
        double targetSwingStep;
        if (spinAccelerateLength == 0){//avoid dividing by zero and just instantly set it to max speed
            targetRotStepInc = targetRotStep;
            targetSwingStep = maxSwingAngle;
        }
        else {
            // Spreads the speed-up over liftTime * spinAccelerateLength ticks. With the defaults
            // that is 300 * 0.6 = 180 ticks, or about 0.000436 radians added to the step and
            // 0.00436 to the swing per tick.
            targetRotStepInc = targetRotStep / (liftTime * spinAccelerateLength);
            targetSwingStep = maxSwingAngle / (liftTime * spinAccelerateLength);
        }

        double targetRotStepDec;
        double targetSwingDecStep;
        if (spinDecelerateLength == 0){//avoid dividing by zero and just instantly set the step
            targetRotStepDec = targetRotStep;
            targetSwingDecStep = maxSwingAngle;
        }
        else {
            // Spreads the slow-down over fallTime * spinDecelerateLength ticks. With the defaults
            // that is 500 * 0.8 = 400 ticks, or about 0.000196 radians per tick.
            targetRotStepDec = targetRotStep / (fallTime * spinDecelerateLength);
            targetSwingDecStep = maxSwingAngle / (fallTime * spinDecelerateLength);

        }

        // Blocks moved per tick: 25 / 300 ≈ 0.083 going up and 25 / 500 = 0.05 coming down.
        liftStep = liftHeight / liftTime;
        fallStep = liftHeight / fallTime;
        // Spin and swing only speed up while the car is below this height, or on every lifting
        // tick when the length is 0. With the defaults that is 25*0.6 = 15 blocks, reached after
        // 180 of the 300 lift ticks.
        double topAccelerateHeight = liftHeight * spinAccelerateLength;
        // Slow-down begins once the falling car drops below this height. With the defaults, 25 *
        // 0.8 = 20 blocks is reached after 100 of 500 fall ticks, which leaves the 400 ticks the
        // step above is sized for.
        double topDecelerateHeight = liftHeight * spinDecelerateLength;

        // holdCounter is reset because stages 2 and 4 share it.
        stage = 1;
        holdCounter = 0;
        // Runs every tick, starting one tick after scheduling. Rotation is applied first with the
        // step left over from the previous tick, and the stage then changes the step.
        updateTask = Bukkit.getScheduler().runTaskTimer(ccRidesPlugin.getInstance(), () -> {
            currentRotation += currRotStep;

            if (stage == 1){//lifting
                currentHeight += liftStep;

                // With a length of 0, the increments equal the targets, so the first lifting tick
                // hits full speed and full swing, and the clamps hold them there.
                if (currentHeight < topAccelerateHeight || spinAccelerateLength == 0){//accelerate the spin
                    currRotStep += targetRotStepInc;
                    currentSwing += targetSwingStep;
                    if (currentSwing > maxSwingAngle){
                        currentSwing = maxSwingAngle;
                    }
                    if (currRotStep > targetRotStep){
                        currRotStep = targetRotStep;
                    }
                }
                // The height is clamped to liftHeight because the summed steps can overshoot it.
                if (currentHeight >= liftHeight){
                    stage = 2;
                    currentHeight = liftHeight;
                }
                //TODO play sound from chain noises
            }
            else if (stage == 2){//holding at the top
                // Stays at the top for holdTime ticks, spinning at whatever step the lift ended
                // on.
                holdCounter++;
                if (holdCounter >= holdTime){
                    stage = 3;
                    holdCounter = 0;
                }

            }
            else if (stage == 3){//falling
                currentHeight -= fallStep;
                // Reaching the ground switches to stage 4. The deceleration below still runs on
                // that same tick.
                if (currentHeight <= 0){
                    stage = 4;
                    currentHeight = 0;

                }

                // Swing drops 1.3 times faster than the spin step so the chains hang straight
                // first. Over the default 400 ticks, swing reaches 0 after about 308.
                if (currentHeight < topDecelerateHeight){//decelerate
                    currRotStep -= targetRotStepDec;
                    currentSwing -= 1.3 * targetSwingDecStep;
                    if (currentSwing < 0){
                        currentSwing = 0;
                    }
                    // Stops the step from falling under 0.005 while falling, so the ride keeps
                    // turning slowly.
                    if (currRotStep < 0.005){
                        currRotStep = 0.005;//avoid standing still
                    }
                }


            }
            else if (stage == 4){//slowing the spin down
                // Lasts 41 ticks, because the counter must pass 40. The floor here is 0.0005,
                // lower than in stage 3, so the spin can nearly stop.
                holdCounter++;
                currRotStep -= targetRotStepDec;
                currentSwing -= 1.3 * targetSwingDecStep;
                if (currentSwing < 0){
                    currentSwing = 0;
                }
                if (currRotStep < 0.0005){
                    currRotStep = 0.0005;//avoid standing still

                }
                if (holdCounter > 40){
                    stage = 0;
                }
            }
            // Positions are refreshed before stopRide on the final tick, so the last frame still
            // uses the stage 4 values.
            updateTopPositions();
            this.tickPositions();

            if (stage == 0){
                stopRide();
            }


        }, 1L, 1L);//TODO make the 1 a ridespeed config option

        // These flags are set after scheduling. They are safe to set then because the task's first
        // run is a tick later.
        this.running = true;
        this.countdownStarted = false;
        if (this.countdownTask != null){
            this.countdownTask.cancel();
        }
        if (autoStartEmptyCountdownTask != null){
            autoStartEmptyCountdownTask.cancel();
        }
        this.runStartCommand();
    }

    @Override
    public void stopRide(){//called naturally but can be called by admins
        if (this.updateTask != null){
            this.updateTask.cancel();
        }
        // Entity updates are cancelled only when disabled. An enabled ride keeps its seat entities
        // for the next run.
        if (!this.enabled){
            this.entityManager.cancelUpdates();
        }
        currRotStep = 0.005;
        currentSwing = 0;
        currentHeight = 0;
        holdCounter = 0;
        stage = 0;
        this.countdownStarted = false;
        this.running = false;
        this.runEndCommand();
        // ejectPlayer is called with false for each rider who is online. Offline riders are
        // skipped.
        for (UUID id : this.riders.keySet()){
            Player p = Bukkit.getPlayer(id);
            if (p != null){
                ejectPlayer(p, false);
            }
        }
        // The motion fields have just been reset, so this redraw puts the seats at height 0 with
        // no swing.
        if (this.enabled){//needs to get called again for the seats to go down
            updateTopPositions();
            tickPositions();//update one more time to get the new seat postions

        }

        if (ccRidesPlugin.getInstance().isEnabled()){//avoid repopulating the ride when the server's disabling
            // Waits 10 ticks, then refills from the queue and re-arms auto start if the ride is
            // still enabled.
            Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), () -> {
                if (this.enabled){
                    this.checkQueue();
                }
                if (this.enabled && this.autoStartEmpty){
                    this.triggerAutoStartEmpty();
                }
            }, 10);
        }

    }

    /**
     * Puts carPosition at the base plus currentHeight + chainHeight + 0.5, which is 6.5 blocks up
     * at rest with defaults. It then sets each seat's chain top on its arm's circle.
     */
    public void updateTopPositions(){
        this.carPosition = this.baseLocation.clone();
        double newY = carPosition.getY() + currentHeight + chainHeight + 0.5;
        carPosition.setY(newY);
        armCount = capacity / seatWidth;
        for (int i=0; i < capacity; i++){
            Location loc = this.carPosition.clone();
            int armNum = i / seatWidth;
            // Arms are spaced evenly around the circle. With capacity 8 and width 1, arm 2 sits
            // π/2 ahead of arm 0.
            double armAngle = currentRotation + ((double) armNum / armCount) * (2 * Math.PI);
            if (this.carPosition == null){
                updateTopPositions();
            }
            int seatNum = i % seatWidth;

            // Slot 0 is the outermost seat on each arm, and later slots step inward by seatOffset.
            double distance = radius - (seatNum * this.seatOffset);
            loc.add(distance * Math.cos(armAngle), 0, distance * Math.sin(armAngle));

            // The list is appended to while it is shorter than the seat count, and existing
            // entries are replaced otherwise.
            if (this.chainTopLocs.size() < i + 1){
                chainTopLocs.add(loc);
            }
            else{
                this.chainTopLocs.set(i, loc);
            }


        }


    }

    @Override
    public Location getSeatPosition(int seat){
        int arm = seat / seatWidth;
        int seatNum = seat % seatWidth;
        double armAngle = currentRotation + ((double) arm / armCount) * (2 * Math.PI);
        if (this.carPosition == null){
            updateTopPositions();
        }

        double distance = radius - (seatNum * this.seatOffset);

        Location loc = this.carPosition.clone();
        loc.add(distance * Math.cos(armAngle), 0, distance * Math.sin(armAngle));//pos of chain top

        //Apply chain swing
        double swingOutward = Math.sqrt(this.chainHeight * this.chainHeight - (chainHeight * Math.cos(currentSwing))*(chainHeight * Math.cos(currentSwing)));
        loc.add(swingOutward * Math.cos(armAngle), -1 * this.chainHeight * Math.cos(currentSwing), swingOutward * Math.sin(armAngle));//pos of chain end (seat)
        // Pitch follows the swing and yaw follows the arm angle, both converted to degrees.
        loc.setPitch((float) Math.toDegrees(currentSwing));
        loc.setYaw((float) Math.toDegrees(armAngle));

        return loc;
    }

    @Override
    public Location getLeashStartPosition(int seat){
        return this.getSeatPosition(seat);
    }

    /**
     * Reads the entry that updateTopPositions stored for this seat, so that method must have run
     * for this index.
     */
    @Override
    public Location getLeashEndPosition(int seat){
        return this.chainTopLocs.get(seat);
    }

    @Override
    public Location getDecorationPosition(int seat, int entity) {
        //entity spreads evenly along the chain or arm, 0 is the center, 1 is the end
        if (showChains && entity < chainEntities){
            Location top = this.chainTopLocs.get(seat);
            Location seatLoc = this.getSeatPosition(seat);

            Vector vector = top.toVector().subtract(seatLoc.toVector());
            double multi = ((double) entity) / this.chainEntities;
            vector.multiply(multi);

            Location loc = seatLoc.clone().add(vector).subtract(0, 1.475, 0);
            loc.setYaw(0);
            loc.setPitch(0);

            return loc;
        }
        if (showArms){
            int startIndex = 0;
            if (showChains){
                startIndex += chainEntities;
            }
            if (entity >= startIndex){
                int decorIndex = entity - startIndex;
                // For arm entities the seat argument is an arm number, and seat * seatWidth picks
                // that arm's first, outermost chain top.
                Location top = this.chainTopLocs.get(seat * seatWidth);
                Location center = this.carPosition;

                Vector vector = top.toVector().subtract(center.toVector());
                // With 8 entities, the fractions run from 1.35 / 8 ≈ 0.17 to 8.35 / 8 ≈ 1.04 of
                // the distance from center to chain top, so the last one sits just past the chain.
                double multi = (decorIndex + 1.35) / this.armEntities;
                vector.multiply(multi);

                Location loc = center.clone().add(vector).subtract(0, 1.475, 0);
                loc.setYaw(0);
                loc.setPitch(0);

                return loc;
            }

        }

        // Any index that matches neither block is placed at the car center.
        return this.carPosition.clone();

    }

    @Override
    public EulerAngle getDecorHeadPose(int seat, int entity) {
        double x = 0;
        int baseSeat = 0;
        if (showChains && entity < chainEntities){
            // Chain entities are registered per seat, so the seat is turned into its arm number
            // for the yaw.
            baseSeat = seat / seatWidth;
            x = (2 * Math.PI) - currentSwing;
        }
        else if (showArms){
            int startIndex = 0;
            if (showChains){
                startIndex += chainEntities;
            }
            if (entity >= startIndex){
                baseSeat = seat;
            }

        }
        // For example, with armCount 4 and arm 1, the yaw is currentRotation + π/2 + 1.5π.
        double yaw = (currentRotation) + ((2 * baseSeat * Math.PI) / armCount) + (1.5 * Math.PI);

        return new EulerAngle(x, yaw, 0);
    }

    @Override
    public Quaternion getRiderHeadPose(int seat) {
        double pitch = currentSwing;
        double yaw = (currentRotation) + ((2 * seat * Math.PI) / capacity) + (0.5 * Math.PI);
        return new Quaternion((float) yaw,(float) pitch, 0);
    }

    @Override
    public FileConfiguration createConfig(){
        FileConfiguration config = super.createConfig();
        try{
            config.set("StarFlyer.radius", radius);
            config.set("StarFlyer.chainHeight", chainHeight);
            config.set("StarFlyer.seatWidth", seatWidth);
            config.set("StarFlyer.Rotation.accelerateLength",spinAccelerateLength);
            config.set("StarFlyer.Rotation.decelerateLength",spinDecelerateLength);
            config.set("StarFlyer.Rotation.speed", rotatespeed);
            config.set("StarFlyer.Rotation.maxSwingAngle", maxSwingAngle);
            config.set("StarFlyer.Lift.height", liftHeight);
            config.set("StarFlyer.Lift.liftTime", liftTime);
            config.set("StarFlyer.Lift.holdTime", holdTime);
            config.set("StarFlyer.Lift.fallTime", fallTime);
            config.set("StarFlyer.Decoration.showLeads", showLeads);
            config.set("StarFlyer.Decoration.showArms", showArms);
            config.set("StarFlyer.Decoration.showChains", showChains);
            config.set("StarFlyer.Decoration.armEntities", armEntities);
            config.set("StarFlyer.Decoration.chainEntities", chainEntities);
            config.set("StarFlyer.Decoration.armMaterial", armMaterial.name());
            config.set("StarFlyer.Decoration.chainMaterial", chainMaterial.name());
            config.set("StarFlyer.Decoration.chainCustomModelData", chainCustomModelData);
            config.set("StarFlyer.Decoration.armCustomModelData", armCustomModelData);

        }
        catch (NullPointerException ignored){

        }
        return config;

    }

    @Override
    public List<String> getConfigOptions(){
        List<String> options = super.getConfigOptions();
        options.add("RADIUS");
        options.add("CHAIN_HEIGHT");
        options.add("SEAT_WIDTH");
        options.add("ROTATE_SPEED");
        options.add("SPIN_ACCELERATE_LENGTH");
        options.add("SPIN_DECELERATE_LENGTH");
        options.add("MAX_SWING_ANGLE");
        options.add("LIFT_HEIGHT");
        options.add("LIFT_TIME");
        options.add("HOLD_TIME");
        options.add("FALL_TIME");
        options.add("SHOW_LEADS");
        options.add("SHOW_ARMS");
        options.add("SHOW_CHAINS");
        options.add("ARM_ENTITIES");
        options.add("CHAIN_ENTITIES");
        options.add("ARM_MATERIAL");
        options.add("CHAIN_MATERIAL");
        options.add("ARM_CUSTOM_MODEL_DATA");
        options.add("CHAIN_CUSTOM_MODEL_DATA");

        return options;
    }

    @Override
    public String setConfigOption(String option, String value, CommandSender sender){
        String output = super.setConfigOption(option, value, sender);
        String[] args = value.split(" ");


        // An option the base class has already handled skips this switch entirely.
        if (output.equals("")) {//output will be blank if it was not changed


            switch (option) {
                case "RADIUS":
                    try {
                        this.radius = Double.parseDouble(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(radius));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "CHAIN_HEIGHT":
                    try {
                        this.chainHeight = Double.parseDouble(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(chainHeight));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "SEAT_WIDTH":
                    try {
                        this.seatWidth = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(seatWidth));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "ROTATE_SPEED":
                    try {
                        this.rotatespeed = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(rotatespeed));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "SPIN_ACCELERATE_LENGTH":
                    try {
                        this.spinAccelerateLength = Double.parseDouble(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(spinAccelerateLength));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "SPIN_DECELERATE_LENGTH":
                    try {
                        this.spinDecelerateLength = Double.parseDouble(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Double.toString(spinDecelerateLength));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "MAX_SWING_ANGLE":
                    try {
                        // Input is in degrees and is stored in radians. The reply converts back
                        // and rounds to 3 decimals.
                        this.maxSwingAngle = Math.toRadians(Double.parseDouble(args[0]));
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Utils.formatDouble(Math.toDegrees(maxSwingAngle), 3));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoub;
                    }
                    break;
                case "LIFT_HEIGHT":
                    try {
                        this.liftHeight = Double.parseDouble(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_blocks.replaceAll("\\{VALUE}", Double.toString(liftHeight));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeDoubBlocks;
                    }
                    break;
                case "LIFT_TIME":
                    try {
                        this.liftTime = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(liftTime));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "HOLD_TIME":
                    try {
                        this.holdTime = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(holdTime));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "FALL_TIME":
                    try {
                        this.fallTime = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success_ticks.replaceAll("\\{VALUE}", Integer.toString(fallTime));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeIntTicks;
                    }
                    break;
                case "SHOW_LEADS":

                    if (args.length < 1) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                    } else {
                        // Boolean.parseBoolean gives true only for "true" in any case. Any other
                        // word sets false.
                        this.showLeads = Boolean.parseBoolean(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(showLeads));
                    }
                    break;
                case "SHOW_ARMS":
                    if (args.length < 1) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                    } else {
                        this.showArms = Boolean.parseBoolean(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(showArms));
                    }
                    break;
                case "SHOW_CHAINS":
                    if (args.length < 1) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                    } else {
                        this.showChains = Boolean.parseBoolean(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Boolean.toString(showChains));
                    }
                    break;
                case "ARM_ENTITIES":
                    try {
                        this.armEntities = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(armEntities));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "CHAIN_ENTITIES":
                    try {
                        this.chainEntities = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(chainEntities));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "ARM_MATERIAL":
                    // The lookup needs an exact Material name. AIR is rejected along with unknown
                    // names.
                    Material material = Material.getMaterial(args[0]);
                    if (material == null || material == Material.AIR) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                    } else {
                        armMaterial = material;
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", armMaterial.name());
                    }
                    break;
                case "CHAIN_MATERIAL":
                    Material material2 = Material.getMaterial(args[0]);
                    if (material2 == null || material2 == Material.AIR) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                    } else {
                        chainMaterial = material2;
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", chainMaterial.name());
                    }
                    break;
                case "ARM_CUSTOM_MODEL_DATA":
                    try {
                        this.armCustomModelData = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(armCustomModelData));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;
                case "CHAIN_CUSTOM_MODEL_DATA":
                    try {
                        this.chainCustomModelData = Integer.parseInt(args[0]);
                        output = Messages.command_admin_ride_setting_GENERAL_success.replaceAll("\\{VALUE}", Integer.toString(chainCustomModelData));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        output = Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                    }
                    break;

            }


        }

        // A still-blank output means no layer recognized the option. Any other result, including a
        // failed parse message, saves the config.
        if (output.equals("")){
            output = Messages.command_admin_ride_setting_GENERAL_fail_notFound;
        }
        else {
            ccRidesPlugin.getInstance().getConfigHandler().saveRideConfig(this.createConfig());
        }

        // Decoration counts and data are rebuilt after every call, even a failed one, so the
        // entity manager stays in line with the current flags and counts.
        int decorCount = 0;
        if (showArms){
            decorCount += armEntities;
        }
        if (showChains){
            decorCount += chainEntities;
        }

        this.entityManager.updateSettings(this.customModel, this.showLeads, decorCount);
        this.updateDecorData();

        // Re-running enable respawns seats and decorations with the new settings.
        if (this.enabled){
            this.enable();
        }

        output = output.replaceAll("\\{OPTION}", option);
        output = output.replaceAll("\\{RIDE}", this.rideID);
        return output;


    }

    @Override
    public boolean enable(){
        if (!super.enable()){
            return false;
        }
        if (this.baseLocation == null || this.exitLocation == null || this.capacity == null || this.rideID == null || this.type == null || this.capacity == 0
                || this.radius == 0 || this.rotatespeed == 0
                //chainHeight!=0 not needed
        ){
            this.disable();
            return false;
        }
        int decorCount = 0;
        if (showArms){
            decorCount += armEntities;
        }
        if (showChains){
            decorCount += chainEntities;
        }

        // Settings and decoration data are refreshed, and updateTopPositions fills carPosition and
        // chainTopLocs before respawnSeats needs positions.
        this.entityManager.updateSettings(this.customModel, this.showLeads, decorCount);
        this.updateDecorData();
        this.updateTopPositions();
        respawnSeats();
        enabled = true;
        if (autoStartEmpty){
            triggerAutoStartEmpty();
        }

        return true;
    }

    @Override
    public String getRideInfoStr(){
        String output = super.getRideInfoStr();

        output += Messages.command_admin_ride_info_starFlyer;
        // replaceAll treats each pattern as a regex, which is why the braces are escaped.
        output = output.replaceAll("\\{ID}", this.rideID);
        output = output.replaceAll("\\{ENABLED}", Boolean.toString(this.enabled));
        output = output.replaceAll("\\{PRICE}", Integer.toString(this.price));
        output = output.replaceAll("\\{RUNNING}", Boolean.toString(this.running));
        output = output.replaceAll("\\{RIDER_COUNT}", Integer.toString(this.riders.size()));
        output = output.replaceAll("\\{QUEUE_COUNT}", Integer.toString(this.mainQueue.size()));
        output = output.replaceAll("\\{START_PLAYERS}", Integer.toString(this.minStartPlayers));
        output = output.replaceAll("\\{START_DELAY}", Integer.toString(this.startWaitTime));
        output = output.replaceAll("\\{JOIN_AFTER_START}", Boolean.toString(this.joinAfterStart));
        output = output.replaceAll("\\{JOIN_BY_CART}", Boolean.toString(this.joinByCart));
        if (this.capacity == null || this.capacity == 0){
            output = output.replaceAll("\\{CAPACITY}", "NOT SET");
        }
        else {
            output = output.replaceAll("\\{CAPACITY}", Integer.toString(this.capacity));
        }

        String exitLocStr;
        if (this.exitLocation == null){
            exitLocStr = "NOT SET";
        }else {
            exitLocStr = this.exitLocation.getWorld().getName() + " x" + this.exitLocation.getX() + " y" + this.exitLocation.getY() + " z" + this.exitLocation.getZ();
        }
        String baseLocStr;
        if (this.baseLocation == null){
            baseLocStr = "NOT SET";
        }else {
            baseLocStr = this.baseLocation.getWorld().getName() + " x" + this.baseLocation.getX() + " y" + this.baseLocation.getY() + " z" + this.baseLocation.getZ();
        }

        output = output.replaceAll("\\{EXIT_LOCATION}", exitLocStr);
        output = output.replaceAll("\\{BASE_LOCATION}", baseLocStr);

        if (this.radius == 0){
            output = output.replaceAll("\\{RADIUS}", "NOT SET");
        }else {
            output = output.replaceAll("\\{RADIUS}", Double.toString(this.radius));
        }

        output = output.replaceAll("\\{CHAIN_HEIGHT}", Double.toString(this.chainHeight));

        output = output.replaceAll("\\{SEAT_WIDTH}", Integer.toString(seatWidth));


        if (this.rotatespeed == 0){
            output = output.replaceAll("\\{ROTATE_SPEED}", "NOT SET");
        }else {
            output = output.replaceAll("\\{ROTATE_SPEED}", Integer.toString(this.rotatespeed));
        }

        output = output.replaceAll("\\{SPIN_ACCELERATE_LENGTH}", Double.toString(this.spinAccelerateLength));
        output = output.replaceAll("\\{SPIN_DECELERATE_LENGTH}", Double.toString(this.spinDecelerateLength));
        // Shown in degrees rounded to 3 places, the same form setConfigOption accepts.
        output = output.replaceAll("\\{MAX_SWING_ANGLE}", Utils.formatDouble(Math.toDegrees(this.maxSwingAngle), 3));

        output = output.replaceAll("\\{LIFT_HEIGHT}", Double.toString(this.liftHeight));
        output = output.replaceAll("\\{LIFT_TIME}", Integer.toString(this.liftTime));
        output = output.replaceAll("\\{HOLD_TIME}", Integer.toString(this.holdTime));
        output = output.replaceAll("\\{FALL_TIME}", Integer.toString(this.fallTime));
        output = output.replaceAll("\\{SHOW_LEADS}", Boolean.toString(this.showLeads));
        output = output.replaceAll("\\{SHOW_ARMS}", Boolean.toString(this.showArms));
        output = output.replaceAll("\\{SHOW_CHAINS}", Boolean.toString(this.showChains));
        output = output.replaceAll("\\{ARM_ENTITIES}", Integer.toString(this.armEntities));
        output = output.replaceAll("\\{CHAIN_ENTITIES}", Integer.toString(this.chainEntities));
        output = output.replaceAll("\\{ARM_MATERIAL}", this.armMaterial.name());
        output = output.replaceAll("\\{CHAIN_MATERIAL}", this.chainMaterial.name());
        output = output.replaceAll("\\{ARM_CUSTOM_MODEL_DATA}", Integer.toString(this.armCustomModelData));
        output = output.replaceAll("\\{CHAIN_CUSTOM_MODEL_DATA}", Integer.toString(this.chainCustomModelData));


        return output;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onStarFlyerStandEdit(PlayerArmorStandManipulateEvent event){
        if (showArms || showChains){
            for (ArrayList list : this.entityManager.decorationEntities.values()){
                if (list.contains(event.getRightClicked())){
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

}
