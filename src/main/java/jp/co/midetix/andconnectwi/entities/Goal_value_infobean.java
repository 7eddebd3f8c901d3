/*
 * Holds one user's goals as five String fields with plain accessors and no parsing, so every goal
 * is null until set and may hold any text. The class is Serializable but declares no
 * serialVersionUID, so the JVM derives one from the class shape; adding or renaming a field
 * changes it, and copies serialized earlier can no longer be read.
 */
package jp.co.midetix.andconnectwi.entities;

import java.io.Serializable;

/** Weight, steps and distance goals of one user. */
public class Goal_value_infobean implements Serializable {
    private String goalWeight;
    private String goalWeightScaleUnit;
    private String goalSteps;
    private String goalDistance;
    private String goalHeightScaleUnit;

    public String getGoalWeight() { return goalWeight; }
    public void setGoalWeight(String v) { goalWeight = v; }
    public String getGoalWeightScaleUnit() { return goalWeightScaleUnit; }
    public void setGoalWeightScaleUnit(String v) { goalWeightScaleUnit = v; }
    public String getGoalSteps() { return goalSteps; }
    public void setGoalSteps(String v) { goalSteps = v; }
    public String getGoalDistance() { return goalDistance; }
    public void setGoalDistance(String v) { goalDistance = v; }
    public String getGoalHeightScaleUnit() { return goalHeightScaleUnit; }
    public void setGoalHeightScaleUnit(String v) { goalHeightScaleUnit = v; }

}
