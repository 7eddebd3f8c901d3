/*
 * Carries one reading of any device kind in a single flat object, so for a given reading most
 * fields stay null and only the fields of its kind are filled. Number-like values are Strings;
 * getWeightValue and getDistanceValue parse them and return null or 0 on missing or malformed text
 * instead of throwing. equals compares every instance field by reflection, while hashCode hashes
 * only date, time, dateTimeStamp and deviceId; the two stay consistent because equal objects agree
 * on those four. makeClone gives a field-by-field copy that is equal to the original.
 */
package jp.co.midetix.andconnectwi.entities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * One reading of any kind (weight and body composition, blood pressure, activity, thermometer,
 * glucose). Values are text as the devices and screens give them: date yyyy-MM-dd, time HH:mm,
 * dateTimeStamp epoch milliseconds, isSynced "yes"/"no". DataBase maps each String and int field
 * to the column of the same name; the key ids are the row ids of the reading's table.
 */
public class Lifetrack_infobean implements Serializable, Cloneable {

    /**
     * The fields are package-private, so code in the same package and the reflection in equals
     * read them without accessors; some of them, such as isSynced, have a setter only.
     */
    String date;
    String time;
    String dateTimeStamp;
    String deviceId;
    String isSynced;
    String weight;
    String weightUnit;
    String bmi;
    String body_fat_percentage;
    String muscle_mass;
    String basal_metabolism;
    String visceral_fat_level;
    String water_percent;
    String body_water_mass;
    String bone_mass;
    String body_age;
    String body_type;
    String uc421EmailId;
    String systolic;
    String diastolic;
    String pulse;
    String irregularPulseDetection;
    String steps;
    String distance;
    String distanceInMiles;
    String cal;
    String sleep;
    String heartRate;
    String stepsUnits;
    String distanceUnit;
    String calorieUnits;
    String sleepUnit;
    String thermometerValue;
    String thermometerUnit;
    String thermometerDeviceName;
    String glucoseValue;
    String glucoseUnit;
    String glucoseMealTime;
    String modelName;
    /**
     * The class and key-id fields are ints, so an unset one reads as 0, not null; equals still
     * compares them, so two readings that differ only in a key id are not equal.
     */
    int body_fat_class;
    int muscle_class;
    int basal_metabolism_class;
    int visceral_fat_class;
    int uc421UserNumber;
    int keyidweight;
    int keyidbp;
    int keyidLifeTrack;
    int thermometerKeyId;
    int glucoseKeyId;

    public String getDate() { return date; }
    public void setDate(String v) { date = v; }
    public String getTime() { return time; }
    public void setTime(String v) { time = v; }
    public String getDateTimeStamp() { return dateTimeStamp; }
    public void setDateTimeStamp(String v) { dateTimeStamp = v; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String v) { deviceId = v; }
    public void setIsSynced(String v) { isSynced = v; }
    public String getWeight() { return weight; }
    public void setWeight(String v) { weight = v; }
    public String getWeightUnit() { return weightUnit; }
    public void setWeightUnit(String v) { weightUnit = v; }
    public String getBmi() { return bmi; }
    public void setBmi(String v) { bmi = v; }
    public String getBody_fat_percentage() { return body_fat_percentage; }
    public void setBody_fat_percentage(String v) { body_fat_percentage = v; }
    public String getMuscle_mass() { return muscle_mass; }
    public void setMuscle_mass(String v) { muscle_mass = v; }
    public String getBasal_metabolism() { return basal_metabolism; }
    public void setBasal_metabolism(String v) { basal_metabolism = v; }
    public String getVisceral_fat_level() { return visceral_fat_level; }
    public void setVisceral_fat_level(String v) { visceral_fat_level = v; }
    public String getWater_percent() { return water_percent; }
    public void setWater_percent(String v) { water_percent = v; }
    public String getBody_water_mass() { return body_water_mass; }
    public void setBody_water_mass(String v) { body_water_mass = v; }
    public String getBone_mass() { return bone_mass; }
    public void setBone_mass(String v) { bone_mass = v; }
    public String getBody_age() { return body_age; }
    public void setBody_age(String v) { body_age = v; }
    public String getBody_type() { return body_type; }
    public void setBody_type(String v) { body_type = v; }
    public void setuc421EmailId(String v) { uc421EmailId = v; }
    public String getSystolic() { return systolic; }
    public void setSystolic(String v) { systolic = v; }
    public String getDiastolic() { return diastolic; }
    public void setDiastolic(String v) { diastolic = v; }
    public String getPulse() { return pulse; }
    public void setPulse(String v) { pulse = v; }
    public String getIrregularPulseDetection() { return irregularPulseDetection; }
    public void setIrregularPulseDetection(String v) { irregularPulseDetection = v; }
    public String getSteps() { return steps; }
    public void setSteps(String v) { steps = v; }
    public String getDistance() { return distance; }
    public void setDistance(String v) { distance = v; }
    public String getDistanceInMiles() { return distanceInMiles; }
    public void setDistanceInMiles(String v) { distanceInMiles = v; }
    public String getCal() { return cal; }
    public void setCal(String v) { cal = v; }
    public String getSleep() { return sleep; }
    public void setSleep(String v) { sleep = v; }
    public String getHeartRate() { return heartRate; }
    public void setHeartRate(String v) { heartRate = v; }
    public void setStepsUnits(String v) { stepsUnits = v; }
    public void setDistanceUnit(String v) { distanceUnit = v; }
    public void setCalorieUnits(String v) { calorieUnits = v; }
    public void setSleepUnit(String v) { sleepUnit = v; }
    public String getThermometerValue() { return thermometerValue; }
    public void setThermometerValue(String v) { thermometerValue = v; }
    public String getThermometerUnit() { return thermometerUnit; }
    public void setThermometerUnit(String v) { thermometerUnit = v; }
    public String getThermometerDeviceName() { return thermometerDeviceName; }
    public void setThermometerDeviceName(String v) { thermometerDeviceName = v; }
    public String getGlucoseValue() { return glucoseValue; }
    public void setGlucoseValue(String v) { glucoseValue = v; }
    public String getGlucoseUnit() { return glucoseUnit; }
    public void setGlucoseUnit(String v) { glucoseUnit = v; }
    public String getGlucoseMealTime() { return glucoseMealTime; }
    public void setGlucoseMealTime(String v) { glucoseMealTime = v; }
    public void setmodelName(String v) { modelName = v; }
    public int getBody_fat_class() { return body_fat_class; }
    public int getMuscle_class() { return muscle_class; }
    public int getBasal_metabolism_class() { return basal_metabolism_class; }
    /**
     * Returns visceral_fat_class under the name getVisceral_fal_class, so callers must use that
     * exact spelling.
     */
    public int getVisceral_fal_class() { return visceral_fat_class; }
    public int getUC421UserNumber() { return uc421UserNumber; }
    public void setUC421_usernumber(int v) { uc421UserNumber = v; }
    public int getKeyidweight() { return keyidweight; }
    public int getKeyidbp() { return keyidbp; }
    public int getKeyidLifeTrack() { return keyidLifeTrack; }
    public int getThermometerKeyId() { return thermometerKeyId; }
    public int getGlucoseKeyId() { return glucoseKeyId; }

    /** The weight as a number, null when there is none. */
    public Float getWeightValue() {
        // Float.valueOf throws NullPointerException on a null weight and NumberFormatException on
        // text such as "" or "abc"; both are RuntimeExceptions, so either gives null, while "62.5"
        // gives 62.5f.
        try { return Float.valueOf(weight); } catch (RuntimeException e) { return null; }
    }

    /** The distance in km; a distance stored in miles ("mi") is converted. */
    public double getDistanceValue() {
        double d;
        try { d = Double.parseDouble(distance); } catch (RuntimeException e) { return 0; }
        // Only distanceUnit decides the conversion, and case is ignored; a null or any other unit
        // leaves the value as stored. Example: distance "5" with unit "MI" gives 5 × 1.609344 =
        // 8.04672.
        return "mi".equalsIgnoreCase(distanceUnit) ? d * 1.609344 : d;
    }

    /** The label of a body type code 1-9 of the body composition monitor; other codes as given. */
    public String mapBodyType(String code) {
        // The array order fixes the mapping, with code n picking names[n - 1], so inserting or
        // reordering a label shifts every code after it.
        String[] names = {"Hidden obese", "Obese", "Solidly-built", "Under exercised", "Standard",
                "Standard muscular", "Thin", "Thin and muscular", "Very muscular"};
        try {
            // trim lets " 5 " map like "5"; a null code throws here, and the catch hands the null
            // back.
            int i = Integer.parseInt(code.trim());
            // Example: "3" gives "Solidly-built", while "0" or "10" fall outside 1-9 and come back
            // unchanged.
            return i >= 1 && i <= names.length ? names[i - 1] : code;
        } catch (RuntimeException e) {
            return code;
        }
    }

    public Lifetrack_infobean makeClone() {
        try {
            // Object.clone copies each field; every field is a String or an int and Strings are
            // immutable, so changing a field of the copy leaves this object as it was.
            return (Lifetrack_infobean) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the
            // AssertionError only satisfies the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Equal when every stored value is equal (the charts look readings up with indexOf). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lifetrack_infobean)) return false;
        try {
            // getDeclaredFields lists only this class's own fields, including the package-private
            // ones it may read without setAccessible; ints come back boxed, so Objects.equals
            // compares them by value and treats two null Strings as equal.
            for (Field f : Lifetrack_infobean.class.getDeclaredFields()) {
                // Static fields are skipped because they belong to no single reading, and the
                // first field that differs ends the loop with false.
                if (!Modifier.isStatic(f.getModifiers()) && !Objects.equals(f.get(this), f.get(o))) return false;
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the four identifying fields; because equals needs every field to match,
        // equal readings always share these four and so the same hash, and readings that share
        // them but differ elsewhere merely collide.
        return Objects.hash(date, time, dateTimeStamp, deviceId);
    }
}
