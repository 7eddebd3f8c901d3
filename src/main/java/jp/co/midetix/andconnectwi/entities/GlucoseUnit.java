/*
 * Holds one glucose unit's settings in five fields, each with a plain getter and setter and no
 * checks, so nothing stops minValue from exceeding maxValue or decimalPlace from being negative;
 * the two resource fields are int ids and are 0 until set.
 */
package jp.co.midetix.andconnectwi.entities;

/** One glucose unit: its name and display string resources, input range and decimal places. */
public class GlucoseUnit {
    private int nameResource;
    private int displayResource;
    private float minValue;
    private float maxValue;
    private int decimalPlace;

    public int getNameResource() { return nameResource; }
    public void setNameResource(int v) { nameResource = v; }
    public int getDisplayResource() { return displayResource; }
    public void setDisplayResource(int v) { displayResource = v; }
    public float getMinValue() { return minValue; }
    public void setMinValue(float v) { minValue = v; }
    public float getMaxValue() { return maxValue; }
    public void setMaxValue(float v) { maxValue = v; }
    public int getDecimalPlace() { return decimalPlace; }
    public void setDecimalPlace(int v) { decimalPlace = v; }
}
