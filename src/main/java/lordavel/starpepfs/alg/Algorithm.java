/*
 * Lifecycle for a feature algorithm: initAlgo takes the descriptors and instances, run from
 * Runnable does the work, and endAlgo finishes.
 */
package lordavel.starpepfs.alg;

import lordavel.starpepfs.model.Instance;
import lordavel.starpepfs.model.InstanceDescriptor;

import java.util.List;

public interface Algorithm extends Runnable
{
    
    void initAlgo(List<InstanceDescriptor> pAttributes, List<Instance> pInstances);

    void endAlgo();
}
