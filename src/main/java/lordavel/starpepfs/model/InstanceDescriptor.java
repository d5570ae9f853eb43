package lordavel.starpepfs.model;

/**
 * One feature: a CSV column. equals and hashCode stay those of Object, so two columns with the
 * same header are still two features, and Instance keys its values by identity.
 */
public class InstanceDescriptor
{

    private final int pos;
    private final String displayName;
    /**
     * Set by the selection algorithm, e.g. the Shannon entropy in FeatureSEFiltering.
     */
    private double score;

    public InstanceDescriptor(int pos, String displayName)
    {
        this.pos = pos;
        this.displayName = displayName;
    }

    /**
     * The index of the column in a CSV row.
     */
    public int getPos()
    {
        return pos;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public double getScore()
    {
        return score;
    }

    public void setScore(double score)
    {
        this.score = score;
    }
}
