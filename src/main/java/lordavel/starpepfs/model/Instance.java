/*
 * Holds one parsed data row: its row number and a map from each descriptor to its numeric value,
 * kept in insertion order.
 */
package lordavel.starpepfs.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Instance
{
    
    private final int row;

    protected Map<InstanceDescriptor, Double> attrsValue;

    public Instance(int row)
    {
        this.row = row;
        attrsValue = new LinkedHashMap<>();
    }

    public int getRow()
    {
        return row;
    }

    public void setAttributeValue(InstanceDescriptor attr, double val)
    {
        attrsValue.put(attr, val);
    }

    public double getAttributeValue(InstanceDescriptor attr)
    {
        // For a descriptor never set on this instance, get returns null, and unboxing that null
        // throws NullPointerException.
        return attrsValue.get(attr);
    }

    public void deleteAttribute(InstanceDescriptor attr)
    {
        if (attrsValue.containsKey(attr))
            attrsValue.remove(attr);
    }
}
