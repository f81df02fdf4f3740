/*
 * Holds one measurement: a timestamp, moisture, EC and temperature in both scales. The setters
 * round moisture and temperatures to one decimal and EC to two, while the five-argument
 * constructor stores its values unrounded. getSalinityIndex derives a value from EC and moisture,
 * and getCsvString lays the fields out as six strings.
 */
package selsavo.pogojr;

public class Reading  {
    private String timestamp;
    private double moisture;
    private double ec;
    private double temperature_f;
    private double temperature_c;

    Reading(){}
    Reading(String ts, double m, double e, double f, double c)
    {
        System.out.println("creating reading  " + ts);
        timestamp = ts;
        moisture = m;
        ec = e;
        temperature_f = f;
        temperature_c = c;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        System.out.println("getting timestamp " + timestamp);
        return timestamp;
    }

    public void setMoisture(double moisture) {
        // For 23.456, Math.round gives 235, and dividing by 10.0 gives 23.5.
        this.moisture = Math.round(moisture*10)/10.0;
    }

    public double getMoisture() {
        return moisture;
    }

    public void setEc(double ec) {
        this.ec = Math.round(ec*100)/100.0;
    }

    public double getEc() {
        return ec;
    }

    public void setTemperatureC(double tempC) {
        this.temperature_c = Math.round(tempC*10)/10.0;
    }

    public double getTemperatureC() {
        return temperature_c;
    }

    public void setTemperatureF(double tempF) {
        this.temperature_f = Math.round(tempF*10)/10.0;
    }

    public double getTemperatureF() {
        return temperature_f;
    }

    public double getSalinityIndex() {
        double si;
        // Zero moisture gives an index of 0 instead of dividing by zero.
        if(moisture== 0){
            si = 0;
        }else{
            // Moisture is read as a percentage: EC 1.2 with moisture 30 gives 1.2 / 0.3 = 4.0.
            si = ec/(moisture/100);
        }

        return Math.round(si*100)/100.0;
    }

    /**
     * Order: timestamp, moisture, EC, salinity index, Celsius, Fahrenheit.
     */
    public String[] getCsvString() {
        String[] ret = new String[6];
        ret[0] = this.timestamp;
        ret[1] = Double.toString(this.moisture);
        ret[2] = Double.toString(this.ec);
        ret[3] = Double.toString(this.getSalinityIndex());
        ret[4] = Double.toString(this.temperature_c);
        ret[5] = Double.toString(this.temperature_f);
        return ret;
    }
}
