/*
 * Plain holder for the settings read from etc/config.xml: threshold percent, correlation method
 * name, redundancy cutoff, top-rank count and direction. Main checks each value before storing it
 * and then reads most of them back to configure the filtering.
 */
package lordavel.starpepfs.model;

public class Config {
    private int thresholdPercent;
    private String correlationMethod;
    private double redundancyCutoff;
    /**
     * A positive value selects that many top-ranked features; zero or a negative value chooses the
     * other selection option.
     */
    private int topRank;
    private String direction;

    public int getThresholdPercent() {
        return thresholdPercent;
    }

    public void setThresholdPercent(int thresholdPercent) {
        this.thresholdPercent = thresholdPercent;
    }

    public String getCorrelationMethod() {
        return correlationMethod;
    }

    public void setCorrelationMethod(String correlationMethod) {
        this.correlationMethod = correlationMethod;
    }

    public double getRedundancyCutoff() {
        return redundancyCutoff;
    }

    public void setRedundancyCutoff(double redundancyCutoff) {
        this.redundancyCutoff = redundancyCutoff;
    }

    public int getTopRank() {
        return topRank;
    }

    public void setTopRank(int topRank) {
        this.topRank = topRank;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
