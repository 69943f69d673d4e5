// Stand-in for the Bukkit/Paper server: the server side of an armor stand.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.util.EulerAngle;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    public CraftArmorStand(Location location, EntityType type) {
        super(location, type);
    }

    /**
     * Each setter here only records its value in settings; on a real server it changes how the
     * stand looks or behaves.
     */
    public void setVisible(boolean visible) {
        settings.put("visible", visible);
    }

    public void setArms(boolean arms) {
        settings.put("arms", arms);
    }

    public void setBasePlate(boolean basePlate) {
        settings.put("basePlate", basePlate);
    }

    public void setSmall(boolean small) {
        settings.put("small", small);
    }

    public void setMarker(boolean marker) {
        settings.put("marker", marker);
    }

    public void setCanTick(boolean canTick) {
        settings.put("canTick", canTick);
    }

    public void setHeadPose(EulerAngle pose) {
        settings.put("headPose", pose);
    }

    public void setBodyPose(EulerAngle pose) {
        settings.put("bodyPose", pose);
    }

    public void setLeftArmPose(EulerAngle pose) {
        settings.put("leftArmPose", pose);
    }

    public void setRightArmPose(EulerAngle pose) {
        settings.put("rightArmPose", pose);
    }

    public void setLeftLegPose(EulerAngle pose) {
        settings.put("leftLegPose", pose);
    }

    public void setRightLegPose(EulerAngle pose) {
        settings.put("rightLegPose", pose);
    }
}
