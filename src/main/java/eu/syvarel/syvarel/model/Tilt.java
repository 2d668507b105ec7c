package eu.syvarel.syvarel.model;

/**
 * One row of the tilt table: a place, the mean daily irradiation on a tilted plane for each month
 * (January first) and for the year, in kWh/m².
 */
public class Tilt {

    private final int id;

    private final double lat;

    private final double lon;

    private final double[] months;

    private final double ann;

    public Tilt(int id, double lat, double lon, double[] months, double ann) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.months = months;
        this.ann = ann;
    }

    public int getId() { return id; }

    public double getLat() { return lat; }

    public double getLon() { return lon; }

    public double getJan() { return months[0]; }

    public double getFeb() { return months[1]; }

    public double getMar() { return months[2]; }

    public double getApr() { return months[3]; }

    public double getMay() { return months[4]; }

    public double getJun() { return months[5]; }

    public double getJul() { return months[6]; }

    public double getAug() { return months[7]; }

    public double getSep() { return months[8]; }

    public double getOct() { return months[9]; }

    public double getNov() { return months[10]; }

    public double getDec() { return months[11]; }

    public double getAnn() { return ann; }
}
