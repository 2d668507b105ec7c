package eu.syvarel.syvarel.model;

/**
 * One row of the solar table: either its radiation (kWh/m² a day) and temperature (°C), or its
 * wind speed (m/s) with the row's coordinates.
 */
public class Wind {

    private float radiation;

    private float temperature;

    private float wind;

    private float lat;

    private float lon;

    public Wind(float radiation, float temperature) {
        this.radiation = radiation;
        this.temperature = temperature;
    }

    public Wind(float wind, float lat, float lon) {
        this.wind = wind;
        this.lat = lat;
        this.lon = lon;
    }

    public float getRadiation() {
        return radiation;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getWind() {
        return wind;
    }
}
