// Stand-in for the Bukkit/Paper server API: an armor stand.
package org.bukkit.entity;

import org.bukkit.util.EulerAngle;

/**
 * Declares only setters; the real interface also has matching getters.
 */
public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);

    void setArms(boolean arms);

    void setBasePlate(boolean basePlate);

    void setSmall(boolean small);

    void setMarker(boolean marker);

    void setCanTick(boolean canTick);

    void setHeadPose(EulerAngle pose);

    void setBodyPose(EulerAngle pose);

    void setLeftArmPose(EulerAngle pose);

    void setRightArmPose(EulerAngle pose);

    void setLeftLegPose(EulerAngle pose);

    void setRightLegPose(EulerAngle pose);
}
