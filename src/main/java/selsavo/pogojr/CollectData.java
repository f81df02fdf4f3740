/*
 * Keeps one process-wide copy of the latest sensor values, the selected device name, the device
 * version flag and the PogoServices instance, all as static fields. setPogoServices must be called
 * before setData, which hands the callback to the service to read new values. Getters clamp or
 * convert the raw values: negative moisture and EC read as 0, Fahrenheit is derived from the
 * stored Celsius, and battery millivolts become a 0 to 100 percent figure whose scale depends on
 * the version flag.
 */
package selsavo.pogojr;

// made to handle data in a single location
public class CollectData {
    private static String deviceName = "";
    private static double moisture; // %
    private static double ec; // dS/m
    private static double temperature;
    private static double battery;
    public static boolean pogoMini1 = false;

    private static PogoServices pogoServices;

    public static void setDeviceName(String dn) {
        deviceName = dn;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    /**
     * Runs the callback at once on the calling thread; nothing is stored.
     */
    public static void dataReady(SampleScreen.DataReadyCallback dataReady) {
        dataReady.callbackCall();
    }

    /**
     * Only version 1 sets the flag; every other value, including 0, clears it.
     */
    public static void setPogoVersion(int v) {
        if (v == 1 ) {
            pogoMini1 = true;
        } else {
            pogoMini1 = false;
        }
    }

    public static void setData(SampleScreen.DataReadyCallback dataReady) {
        pogoServices.readData(dataReady);
    }

    public static void setMoisture(float m) {
        moisture = m;
    }

    public static void setEc(float _ec) {
        ec = _ec;
    }

    public static void setTemperatureC(float _t) {
        temperature = _t;
    }

    public static void setBattery(double b) {
        System.out.println("setting batter!!" + b);
        battery = b;
    }

    public static double getMoisture() {
        return moisture < 0 ? 0 : moisture;
    }

    public static double getEc() {
        return ec < 0 ? 0 : ec;
    }

    /**
     * Example: a stored 25 gives 25 * 9 / 5 + 32 = 77.
     */
    public static double getTemperatureF() {
        return temperature * 9.0 / 5.0 + 32;
    }

    public static double getTemperatureC() {
        return temperature;
    }

    public static double getSalinityIndex() {
        return 99.0d;
    }

    public static double getBattery() {
        double v;
        System.out.println("get batter called, saved " + battery);
        System.out.println("pm 1? " + pogoMini1);
        // Linear scale from 3500 to 4100 clamped to 0..100; for example 3800 gives (3800 - 3500) /
        // 600 * 100 = 50.
        if (!pogoMini1) {
            // this is for pogojr
            double battMin = 3500;
            double battRange = 600;
            v = ((battery - battMin) / battRange) * 100;
            System.out.println("battery is " + v);

            if (v < 0) {
                v = 0;
            } else if (v > 100) {
                v = 100;
            }
        } else {
            System.out.println("CollectData get battery: " + battery);
            double maxV = 7300.0;
            double minV = 5800.0;
            if (battery > maxV) {
                v = 100;
            } else if (battery < minV) {
                v = 0;
            } else {
                // Linear between 5800 and 7300; for example 6550 gives 750 / 15 = 50.
                v = (battery - minV) / ((maxV - minV) / 100);
            }
        }

        return v;
    }

    public static void setPogoServices(PogoServices pogo) {
        pogoServices = pogo;
    }

    public static PogoServices getPogoServices() {
        return pogoServices;
    }
}
