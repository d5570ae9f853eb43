package lordavel.starpepfs.alg.impl;

import lordavel.starpepfs.model.InstanceDescriptor;

import java.util.Comparator;

/**
 * Higher score first. Equal scores compare equal, so a stable sort keeps their column order.
 */
public class FeatureComparator implements Comparator<InstanceDescriptor>
{

    @Override
    public int compare(InstanceDescriptor o1, InstanceDescriptor o2)
    {
        return Double.compare(o2.getScore(), o1.getScore());
    }
}
