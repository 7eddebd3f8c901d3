/*
 * Turns one received GATT notification into a Bundle of named readings. It picks one of three byte
 * layouts by comparing the characteristic's UUID with three ADGattUUID constants: a weight scale
 * measurement, a body composition measurement or a Tanita characteristic. All bytes are read from
 * the mValue wrapper, not from the characteristic, through getIntValue with a format and a byte
 * offset. Each layout begins with a flag field whose bits choose the unit step and which optional
 * blocks are present, and later field offsets shift with those bits. Every call ends by adding the
 * device address and name, so a UUID that matches no branch still returns a Bundle holding just
 * those two keys.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADGattService;
import jp.co.midetix.andconnectwi.utilities.Debug;

public class UC421BcaValues extends ADGattService {

    /**
     * Stored as the BMI when the weight reaches the unit ceiling checked below; 6553.5 is 65535 ×
     * 0.1, the largest value the 0.1-step uint16 BMI field can give, so it equals the reading of
     * an all-ones raw BMI.
     */
    private static double BMI_ERROR_VALUE = 6553.5;
    /**
     * Returns a fresh Bundle on each call; the characteristic supplies only its UUID, the payload
     * comes from mValue, and mBluetoothGatt supplies only the device address and name. Which keys
     * are present depends on the branch and the flag bits, so readers must not assume every key
     * exists.
     */
    public static Bundle readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt mBluetoothGatt,
                                            final BleReceivedService.Value mValue) {
        // Used only to log the inputs of a recomputed BMI in the weight branch.
        Debug debug = new Debug();

        Bundle bundle = new Bundle();

        if (ADGattUUID.WeightScaleMeasurement.equals(characteristic.getUuid())) {
            Log.d("UC421", "saving the weight scale measurement data");
            // The flag byte at offset 0 becomes eight binary digits with leading zeros, so flag
            // bit n is always at index 7 − n; for example 0x0B gives "00001011", where bits 0, 1
            // and 3 are set and bit 0 is the last character.
            String weightMeasurementFlag = String.format("%8s", Integer.toBinaryString(mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0))).replace(' ', '0');
            Log.d("UC421", "The flag string value is " + weightMeasurementFlag);
            int indexOfFlag = weightMeasurementFlag.length() -1;
            Log.d("UC421", "the index of the flag is " + indexOfFlag);
            Double multiplicationCoeffecient;
            int initialValue;
            // Bit 0 picks the weight step: 0 means kilograms at 0.005 per count and 1 means pounds
            // at 0.01 per count; the float literals are widened to double, so the factor is close
            // to, but not exactly, the decimal value.
            if (weightMeasurementFlag.charAt(indexOfFlag) == '0')
            {
                Log.d("UC421", "the unit value is kg");
                multiplicationCoeffecient = (double) 0.005f;
                bundle.putString("unit", "kg");
            }
            else
            {
                Log.d("UC421", "the unit value is pounds");
                multiplicationCoeffecient = (double) 0.01f;
                bundle.putString("unit", "lbs");
            }

            // Bits 1, 2 and 3 are then read at indices 6, 5 and 4 by stepping this index down one
            // at a time.
            initialValue = indexOfFlag-1;
            // Raw weight is the unsigned 16-bit value at offsets 1–2; for example raw 14000 in
            // kilograms gives about 70.0.
            Double value = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) * multiplicationCoeffecient;
            Log.d("UC421", "Weight value :" + value);
            bundle.putDouble("weight", value);

            //To check for the timestamp
            Log.d("UC421", "the index of the flag for timestamp is " + initialValue);
            // Only the timestamp bit shifts the offsets of later fields; the userid and height
            // bits just decide whether those fields are read.
            boolean timestampPresent = weightMeasurementFlag.charAt(initialValue) == '1';
            initialValue -= 1;

            //To check for the userid
            Log.d("UC421", "the index of the flag for userid is " + initialValue);
            boolean userIdPresent = weightMeasurementFlag.charAt(initialValue) == '1';
            initialValue -= 1;

            //To check for the height
            Log.d("UC421", "the index of the flag for height is " + initialValue);
            boolean heightPresent = weightMeasurementFlag.charAt(initialValue) == '1';

            // With a timestamp the layout is year uint16 at 3–4, then month 5, day 6, hours 7,
            // minutes 8 and seconds 9, user id 10, BMI uint16 at 11–12 and height uint16 at 13–14,
            // so a full packet spans 15 bytes.
            if(timestampPresent)
            {
                Log.d("UC421", "timestamp is present");
                Log.d("SN", "Y :" + String.format("%04d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3)));
                bundle.putInt("year",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5)));
                bundle.putInt("month",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5));
                Log.d("SN", "D :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6)));
                bundle.putInt("day",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6));
                Log.d("SN", "H :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7)));
                bundle.putInt("hours",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8)));
                bundle.putInt("minutes",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8));
                Log.d("SN", "S :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9)));
                bundle.putInt("seconds",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9));
                // BMI and height are reached only when the user id bit is also set; the height bit
                // alone adds nothing to the Bundle.
                if(userIdPresent)
                {
                    Log.d("UC421", "the userid is present");
                    int bcaUserId = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                    Log.d("UC421", "the userid obtained is " + bcaUserId);
                    bundle.putInt("bca_userid",bcaUserId);
                    if(heightPresent)
                    {
                        Log.d("UC421", "the bmi is present");
                        // BMI and height are both 0.1-step values; height is never stored in the
                        // Bundle and serves only to recompute BMI.
                        double bca_bmi = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 11) * 0.1;
                        Log.d("UC421", "the bmi value is " + bca_bmi);
                        bundle.putDouble("bca_bmi",bca_bmi);
                        Log.d("UC421", "The height is present");
                        double height = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 13) * 0.1;
                        Log.d("UC421", "the height present is " + height);

                        // Read back from the Bundle, so the weight is already scaled to the unit
                        // chosen by bit 0.
                        double weight  = bundle.getDouble("weight");
                        // 327 and 655 are just under the kg and lbs ceilings, 65535 × 0.005 =
                        // 327.675 and 65535 × 0.01 = 655.35.
                        if (weight < ("kg".equals(bundle.getString("unit")) ? 327.0 : 655.0)){
                            // A BMI above 6553.0 means the raw field is at the top of its uint16
                            // range, so BMI is recomputed from weight and height in metres; for
                            // example weight 70.0 and raw height 1700 give 170.0 × 0.01 = 1.70 and
                            // 70 / 2.89 ≈ 24.2.
                            if (bca_bmi > 6553.0){
                                // bmi error case
                                height = height * 0.01;

                                // add debug log
                                debug.logD("calcBMIW:" + weight + ",H:" + height);

                                // With a raw height of 0 this double division yields Infinity, or
                                // NaN when the weight is also 0, instead of throwing.
                                bca_bmi = weight / (height * height);
                                bundle.putDouble("bca_bmi",bca_bmi);
                            } else{
                                bundle.putDouble("bca_bmi",bca_bmi);
                            }
                        } else {
                            // weight error case
                            bundle.putDouble("bca_bmi",BMI_ERROR_VALUE);
                        }

                    }
                }
                else {
                    Log.d("UC421", "the userid is not present");
                }
            }
            else
            {
                Log.d("UC421", "the timestamp is not present");
                // With no timestamp in the packet, the phone's current local time is stored
                // instead; Calendar.MONTH counts from 0, hence the + 1 on the month.
                Calendar cal = Calendar.getInstance(Locale.getDefault());

                bundle.putInt("year", (cal.get(Calendar.YEAR)));
                bundle.putInt("month", (cal.get(Calendar.MONTH) + 1));
                bundle.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
                bundle.putInt("hours", cal.get(Calendar.HOUR_OF_DAY));
                bundle.putInt("minutes", cal.get(Calendar.MINUTE));
                bundle.putInt("seconds", cal.get(Calendar.SECOND));

                // Without a timestamp the optional fields sit seven bytes earlier: user id at 3,
                // BMI at 4–5 and height at 6–7.
                if(userIdPresent)
                {
                    Log.d("UC421", "the userid is present in else condition");
                    int bcaUserId = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    Log.d("UC421", "the userid obtained is " + bcaUserId);
                    bundle.putInt("bca_userid",bcaUserId);
                    if(heightPresent)
                    {
                        Log.d("UC421", "the bmi is present in else condition");
                        double bca_bmi = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4) * 0.1;
                        Log.d("UC421", "the bmi value is " + bca_bmi);
                        Log.d("UC421", "The height is present");
                        double height = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6) * 0.1;
                        Log.d("UC421", "the height present is " + height);
                        double weight  = 0;

                        // Unlike the timestamped path, no weight ceiling is checked here; the
                        // weight is fetched only when the BMI field is at its top range and must
                        // be recomputed.
                        if (bca_bmi > 6553.0){

                            weight  = bundle.getDouble("weight");

                            // bmi error case
                            height = height * 0.01;

                            // add debug log
                            debug.logD("calcBMIW:" + weight + ",H:" + height);

                            bca_bmi = weight / (height * height);
                            bundle.putDouble("bca_bmi",bca_bmi);
                        } else{
                            bundle.putDouble("bca_bmi",bca_bmi);
                        }
                    }
                }
            }
            // The same two keys are written again after the branch chain from the same device, so
            // their values do not change.
            String bluetoothid = mBluetoothGatt.getDevice().getAddress();
            String modelName = mBluetoothGatt.getDevice().getName();
            Log.d("UC421", "the model name getting saved is " + modelName);
            bundle.putString("bluetoothid",bluetoothid);
            bundle.putString("modelName",modelName);
        }
        else if (ADGattUUID.BodyCompositionMeasurement.equals(characteristic.getUuid())){
            Log.d("UC421", "Received body composition values");
            // This flag string is padded to sixteen digits, so bit 0 is the last character and
            // every bit keeps a fixed index.
            String bcaFlagString = String.format("%16s", Integer.toBinaryString(mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0))).replace(' ', '0');
            Log.d("UC421", "the bca flag string is " + bcaFlagString);
            // Only bit 0 (unit) and bit 1 (timestamp) of the sixteen are examined; every later
            // field is read in a fixed order whatever the other bits hold.
            int indexOfBcaFlag = bcaFlagString.length() - 1;
            Log.d("UC421", "the index of the flag is " + indexOfBcaFlag);
            boolean isUnitMetric = true;
            // A set bit 0 means imperial, and the flag then selects the 0.01 step for muscle and
            // body water mass instead of 0.005.
            if (bcaFlagString.charAt(indexOfBcaFlag) == '1')
            {
                Log.d("UC421", "Unit is imperial");

                isUnitMetric = false;
            }
            else
            {
                Log.d("UC421", "Unit is metric");
                isUnitMetric = true;
            }

            indexOfBcaFlag = indexOfBcaFlag -1;
            Log.d("UC421", "The index for timestamp is " + indexOfBcaFlag);
            boolean bcaTimeStampPresent = false;

            if (bcaFlagString.charAt(indexOfBcaFlag) == '1')
            {
                Log.d("uc421", "BCA timestamp is present");
                bcaTimeStampPresent = true;
            }
            else
            {
                Log.d("uc421", "timestamp is not present");
            }

            //Updating the body fat value

            Double bodyFatValue = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,2) * 0.1;
            Log.d("UC421", "the body fat value is " + bodyFatValue);
            // Body fat is the uint16 at offsets 2–3 in 0.1 steps; for example raw 235 gives about
            // 23.5.
            bundle.putDouble("body_fat_perc",bodyFatValue);
            int timestampOffset = 0;
            int userIdOffset = 0;
            int basalMetabolismOffset = 0;
            int muscleMassOffset = 0;
            int bodyWaterMassOffset = 0;
            int impedanceOffset = 0;
            // A timestamp fills offsets 4–10 (year uint16, then month, day, hours, minutes and
            // seconds as single bytes), so the user id follows at 11; without one the user id sits
            // at 4 and no date keys are written at all.
            if(bcaTimeStampPresent) {
                Log.d("UC421", "Timestamp is present for bca");
                timestampOffset = 4;

                Log.d("SN", "Y :" + String.format("%04d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, timestampOffset)));
                bundle.putInt("year",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, timestampOffset));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6)));
                bundle.putInt("month",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6));
                Log.d("SN", "D :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7)));
                bundle.putInt("day",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7));
                Log.d("SN", "H :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8)));
                bundle.putInt("hours",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9)));
                bundle.putInt("minutes",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9));
                Log.d("SN", "S :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10)));
                bundle.putInt("seconds",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10));
                userIdOffset = timestampOffset+7;

            }
            else
            {
                Log.d("UC421", "Timestamp is not present for bca");
                userIdOffset = 4;
            }

            // The user id is only logged; this branch does not put it in the Bundle.
            int bcaUserId = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, userIdOffset);

            Log.d("UC421", "the userid obtained is " + bcaUserId);
            // From here each offset follows the previous field: basal metabolism, muscle mass,
            // body water and impedance take two bytes each, landing at 12, 14, 16 and 18 with a
            // timestamp (20 bytes in all) or at 5, 7, 9 and 11 without one (13 bytes).
            basalMetabolismOffset = userIdOffset+1;

            int basalMetabolism = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, basalMetabolismOffset);
            Log.d("UC421", "the basal metabolism is " + basalMetabolism);
            // Stored scaled by 0.238; for example raw 6000 gives 1428.0.
            bundle.putDouble("basal_metabolism", basalMetabolism*0.238);

            muscleMassOffset = basalMetabolismOffset+2;

            // Muscle and body water use the weight step of the unit flag, 0.005 per count for
            // metric and 0.01 for imperial; for example raw 10000 gives about 50.0 metric or 100.0
            // imperial.
            double weightUnitMuscle = (isUnitMetric == true) ? 0.005f : 0.01f;
            int muscleMass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, muscleMassOffset);
            Log.d("UC421", "the muscle mass is " + muscleMass);
            double convertedMuscleMass = muscleMass * weightUnitMuscle;
            Log.d("UC421", "the converted muscle mass is " + convertedMuscleMass);
            bundle.putDouble("muscle_mass", convertedMuscleMass);
            bodyWaterMassOffset = muscleMassOffset+2;

            float weightUnitBodyWaterMass =  (isUnitMetric == true) ? 0.005f : 0.01f;
            int bodyWaterMass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, bodyWaterMassOffset);
            Log.d("UC421", "the body water mass is " + bodyWaterMass);
            double convertedBodyWaterMass = bodyWaterMass * weightUnitBodyWaterMass;
            Log.d("UC421", "the converted body water mass is " + convertedBodyWaterMass);
            bundle.putDouble("body_water_mass",convertedBodyWaterMass);
            impedanceOffset = bodyWaterMassOffset+2;
            int bcaImpedance = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, impedanceOffset);
            Log.d("UC421", "the impedance value is " + bcaImpedance);
            // Impedance is stored as a double in 0.1 steps; for example raw 5000 gives about
            // 500.0.
            bundle.putDouble("bca_impedance", bcaImpedance * 0.1);
        }
        else if (ADGattUUID.TanitaCharacteristic.equals(characteristic.getUuid())){
            Log.d("UC421", "Received Tanita values");
            // Padded to eight digits. Bit 2 is read at length − 3, which is always index 5.
            String tanitaFlagString = String.format("%8s", Integer.toBinaryString(mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0))).replace(' ', '0');
            Log.d("UC421", "the tanita flag string is " + tanitaFlagString);
            int indexOfTanitaflag = tanitaFlagString.length() -1;
            Log.d("UC421", "the index of the flag tanita is " + indexOfTanitaflag);
            // Bit 0 is only logged here and changes no scale, so bone mass below uses 0.01
            // whatever the unit.
            if (tanitaFlagString.charAt(indexOfTanitaflag) == '1')
            {
                Log.d("UC421", "Tanita Unit is imperial");

            }
            else
            {
                Log.d("UC421", "Tanita Unit is metric");
            }
            indexOfTanitaflag = indexOfTanitaflag - 2;
            Log.d("UC421", "the index for tanita flag timestamp is " + indexOfTanitaflag);
            boolean tanitaTimestampPresent = false;
            if (tanitaFlagString.charAt(indexOfTanitaflag) == '1')
            {
                Log.d("Tanita", "Timestamp is present");
                tanitaTimestampPresent = true;
            }
            else
            {
                Log.d("Tanita", "Timestamp is absent");

            }

            // Bone mass is the uint16 at offsets 2–3 times the float 0.01f; for example raw 250
            // gives about 2.5.
            double tanitaBoneMass = (mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2));
            tanitaBoneMass *= 0.01f;
            bundle.putDouble("bone_mass", tanitaBoneMass);
            int timestampOffset = 0;
            int waterPercentOffset = 0;
            int visceralFatOffset = 0;
            int bodyAgeOffset = 0;
            int bodyFatClassOffset = 0;
            int muscleClassOffset = 0;
            int basalMetabolismClassOffset = 0;
            // As in the body composition layout, a timestamp takes offsets 4–10 and moves water
            // percent to 11; without one water percent is at 4.
            if(tanitaTimestampPresent) {
                Log.d("Tanita", "Timestamp is present");
                timestampOffset = 4;
                Log.d("SN", "Y :" + String.format("%04d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, timestampOffset)));
                bundle.putInt("year",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, timestampOffset));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6)));
                bundle.putInt("month",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6));
                Log.d("SN", "D :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7)));
                bundle.putInt("day",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7));
                Log.d("SN", "H :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8)));
                bundle.putInt("hours",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8));
                Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9)));
                bundle.putInt("minutes",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9));
                Log.d("SN", "S :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10)));
                bundle.putInt("seconds",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10));
                waterPercentOffset = timestampOffset+7;

            }
            else
            {
                Log.d("Tanita", "timestamp is not present");
                waterPercentOffset = 4;
            }
            // Water percent is a uint16 in 0.1 steps; for example raw 553 gives about 55.3.
            double waterPercent = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, waterPercentOffset);
            waterPercent = waterPercent * 0.1;
            Log.d("Tanita", "the water percent is" + waterPercent);
            bundle.putDouble("water_percent",waterPercent);

            visceralFatOffset = waterPercentOffset + 2;

            // The visceral fat level is one byte in half steps; for example raw 19 gives 9.5.
            double visceralFatLevel = (mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, visceralFatOffset));
            visceralFatLevel *= 0.5;
            Log.d("Tanita", "the visceral fat level is " + visceralFatLevel);
            bundle.putDouble("visceral_fat",visceralFatLevel);

            // The next six fields are single unsigned bytes at consecutive offsets, stored
            // unscaled as ints; with a timestamp, body age sits at 14 and body type at 19 (20
            // bytes in all), and without one at 7 and 12 (13 bytes).
            bodyAgeOffset = visceralFatOffset + 1;
            int bodyAge = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bodyAgeOffset);
            bundle.putInt("body_age",bodyAge);
            Log.d("Tanita", "the body age is " + bodyAge);
            bodyFatClassOffset = bodyAgeOffset + 1;
            int bodyFatClass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bodyFatClassOffset);
            Log.d("Tanita", "the body fat class is " + bodyFatClass);
            bundle.putInt("body_fat_class",bodyFatClass);
            muscleClassOffset = bodyFatClassOffset + 1;
            int muscleClass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, muscleClassOffset);
            Log.d("Tanita", "the muscle class is " + muscleClass);
            bundle.putInt("muscle_class",muscleClass);
            basalMetabolismClassOffset = muscleClassOffset + 1;
            int basalMetabolismClass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, basalMetabolismClassOffset);
            Log.d("Tanita", "basal metabolism class is " + basalMetabolismClass);
            bundle.putInt("basal_metabolism_class",basalMetabolismClass);
            int visceralFatClassOffset = basalMetabolismClassOffset + 1;
            int visceralFatClass = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, visceralFatClassOffset);
            Log.d("Tanita", "the visceral fat class is " + visceralFatClass);
            bundle.putInt("visceral_fat_class",visceralFatClass);
            int bodyTypeOffset  = visceralFatClassOffset + 1;
            int bodyType = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bodyTypeOffset);
            Log.d("Tanita", "the body type is " + bodyType);
            bundle.putInt("body_type",bodyType);
        }
        // Runs for every UUID; when none of the three matched, these two device keys are the
        // Bundle's only contents.
        String bluetoothid = mBluetoothGatt.getDevice().getAddress();
        String modelName = mBluetoothGatt.getDevice().getName();
        Log.d("UC421", "the model name getting saved is " + modelName);
        bundle.putString("bluetoothid",bluetoothid);
        bundle.putString("modelName",modelName);
        return bundle;
    }
}
