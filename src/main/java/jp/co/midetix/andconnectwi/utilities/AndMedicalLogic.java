package jp.co.midetix.andconnectwi.utilities;

/** Error checks of blood pressure readings: the monitors send 2047 for a failed value, -2048 for a pulse not measured. */
public class AndMedicalLogic {
    static final double ERROR_VALUE = 2047, PULSE_NRES_VALUE = -2048;

    /** True when systolic or diastolic is no number or the monitor's error value (the pulse is checked apart). */
    public static boolean checkBPError(String systolic, String diastolic, String pulse) {
        return bad(systolic) || bad(diastolic);
    }

    public static boolean checkPulseError(String pulse) {
        return bad(pulse) || Double.parseDouble(pulse.trim()) == PULSE_NRES_VALUE;
    }

    private static boolean bad(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isNaN(d) || Double.isInfinite(d) || d == ERROR_VALUE;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
