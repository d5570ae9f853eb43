/*
 * Pairs a category string with a canonical name; the constructor sets both, and the getters return
 * them unchanged.
 */
package lordavel.starpepfs.model;

public final class AlgorithmProperty
{

    protected String category;
    protected String canonicalName;

    public AlgorithmProperty(String category, String canonicalName)
    {
        this.category = category;
        this.canonicalName = canonicalName;
    }

    public String getCategory()
    {
        return category;
    }

    public String getCanonicalName()
    {
        return canonicalName;
    }
}
