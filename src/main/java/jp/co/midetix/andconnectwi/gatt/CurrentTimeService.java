/*
 * Fills the given characteristic with a 10-byte date and time taken from the given Calendar. The
 * bytes are the year with its low byte first, then month, day, hour, minute, second and weekday,
 * followed by two zero bytes.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;

import jp.co.midetix.andconnectwi.base.ADGattService;

public class CurrentTimeService extends ADGattService
{
    public static BluetoothGattCharacteristic writeCharacteristic(BluetoothGattCharacteristic characteristic, Calendar mcurrentDateTime)
    {
        int year = mcurrentDateTime.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January becomes 1.
        int month = mcurrentDateTime.get(Calendar.MONTH) + 1; //(0-11)
        int date = mcurrentDateTime.get(Calendar.DAY_OF_MONTH);

        int hours = mcurrentDateTime.get(Calendar.HOUR_OF_DAY); //HOUR_OF_DAY,HOUR 違い
        int minutes = mcurrentDateTime.get(Calendar.MINUTE);
        int seconds = mcurrentDateTime.get(Calendar.SECOND);

        // Calendar numbers the days Sunday 1 to Saturday 7; subtracting 1 and turning 0 into 7
        // gives Monday 1 to Sunday 7. So Sunday 1 becomes 7, and Monday 2 becomes 1.
        int day = mcurrentDateTime.get(Calendar.DAY_OF_WEEK); //1-Sunday
        if(day != 0)
        {
            day = day-1;
            if(day == 0)
            {
                day = 7;
            }
        }

        byte value[] = new byte[10];
        value[0] = (byte) (year & 0xff);
        value[1] = (byte) (year >> 8);
        value[2] = (byte) (month);
        value[3] = (byte) (date);
        value[4] = (byte) (hours);
        value[5] = (byte) (minutes);
        value[6] = (byte) (seconds);
        value[7] = (byte) (day);
        value[8] = (byte) (0x00);
        value[9] = (byte) (0x00);

        characteristic.setValue(value);

        return characteristic;
    }




}
