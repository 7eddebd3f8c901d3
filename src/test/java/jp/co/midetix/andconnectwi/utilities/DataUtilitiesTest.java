/*
 * Checks several static helpers: the shared-preferences wrapper, conversion and display formatting
 * of date text, and unit conversion and error-value checks for readings. Because every helper is
 * static, each case only sets its inputs and compares the results.
 */
package jp.co.midetix.andconnectwi.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesWrittenRawAreReadThroughADSharedPreferencesAndBack() {
        // Mode 0 is MODE_PRIVATE. Writing straight to the "ANDMEDICAL" file and then reading
        // through the wrapper shows that both use that file, and the next pair of lines checks the
        // other direction.
        app.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_email", "taro@example.com").commit();
        assertEquals("taro@example.com", ADSharedPreferences.getString("login_email", ""));
        ADSharedPreferences.putString("thermometer_unit", "f");
        assertEquals("f", app.getSharedPreferences("ANDMEDICAL", 0).getString("thermometer_unit", ""));
    }

    @Test
    public void datesConvertForUploadAndDisplay() {
        // The US locale fixes the AM/PM text below and makes isLanguageJa return false.
        Locale.setDefault(Locale.US);
        // The explicit -0000 offset makes the result fixed: 2024-01-01T00:00Z is 1704067200 s, and
        // adding one day plus 03:04:05 gives 1704164645 s.
        assertEquals(1704164645000L, ANDMedicalUtilities.convertDateintoMs("2024-01-02T03:04:05.000-0000"));
        // Without an offset the string is read in the default time zone, so only the round trip
        // back to text is checked.
        long local = ANDMedicalUtilities.convertDateintoMs("2024-01-02T03:04:05");
        assertEquals("2024-01-02T03:04:05", ANDMedicalUtilities.convertmstodate(local));
        // 15:04 on a 24-hour clock is shown as 03:04 PM, with the month first.
        assertEquals("01/02/2024 03:04 PM", ANDMedicalUtilities.formatDispdateAdapter("2024-01-02T15:04"));
        assertFalse(ANDMedicalUtilities.isLanguageJa());
    }

    @Test
    public void unitsAndErrorValuesOfReadings() {
        Lifetrack_infobean t = new Lifetrack_infobean();
        t.setThermometerValue("37.0");
        t.setThermometerUnit("c");
        ADSharedPreferences.putString("thermometer_unit", "f");
        // The preference asks for Fahrenheit, so 37.0 °C becomes 37 × 9 / 5 + 32 = 98.6.
        assertEquals(98.6f, ThermometerUtilites.convertValueFromDegreeUnit(t), 0.01f);
        assertEquals("°F", ThermometerUtilites.getCurrentUnit(app));
        // checkErrData returns true for a usable value and false for 2047.
        assertTrue(ThermometerUtilites.checkErrData(t));
        t.setThermometerValue("2047");
        assertFalse(ThermometerUtilites.checkErrData(t));

        // 2047 in the first blood-pressure argument is reported as an error, but 2047 in the third
        // argument is not.
        assertTrue(AndMedicalLogic.checkBPError("2047.0", "80", "60"));
        assertFalse(AndMedicalLogic.checkBPError("120.0", "80.0", "2047"));
        assertTrue(AndMedicalLogic.checkPulseError("-2048"));

        Lifetrack_infobean a = new Lifetrack_infobean();
        a.setDistance("1.0");
        a.setDistanceUnit("mi");
        // A distance in miles comes back converted at 1.609344 per mile.
        assertEquals(1.609344, a.getDistanceValue(), 1e-9);
    }
}
