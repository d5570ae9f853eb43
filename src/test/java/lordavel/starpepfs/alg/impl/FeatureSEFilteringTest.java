/*
 * Unit tests of FeatureSEFiltering, each driven through filter(), which builds one feature per
 * column and one Instance per row, then calls initAlgo, run and endAlgo in that order. endAlgo
 * edits the features and instances lists in place, so the names read back after it are the
 * survivors in their original column order, not in score order. The lists are fields so that tests
 * can inspect scores and instance values after a call, and all keeps a reference to every feature,
 * removed ones included.
 */
package lordavel.starpepfs.alg.impl;

import lordavel.starpepfs.model.Instance;
import lordavel.starpepfs.model.InstanceDescriptor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class FeatureSEFilteringTest
{

    private final List<InstanceDescriptor> features = new LinkedList<>();
    private final List<Instance> instances = new LinkedList<>();
    /**
     * Lets a test query features that endAlgo has already deleted from the instances.
     */
    private final List<InstanceDescriptor> all = new ArrayList<>();

    /**
     * Runs the filter as FeatureSelector.main does, at 50 percent and a 0.95 cutoff, on columns
     * named c0, c1, ..., and returns the names left in the features list.
     */
    private List<String> filter(int redundancyOption, int selectionOption, int topRank, double[]... columns)
    {
        features.clear();
        instances.clear();
        // Feature c gets position c, so columns[feature.getPos()] below picks its own column.
        for (int c = 0; c < columns.length; c++)
            features.add(new InstanceDescriptor(c, "c" + c));
        all.clear();
        all.addAll(features);
        // The length check keeps a call with no columns from reading columns[0].
        for (int row = 0; columns.length > 0 && row < columns[0].length; row++)
        {
            // Rows are numbered from 1, which is why the test subtracts 1 from getRow().
            Instance inst = new Instance(row + 1);
            for (InstanceDescriptor feature : features)
                inst.setAttributeValue(feature, columns[feature.getPos()][row]);
            instances.add(inst);
        }
        FeatureSEFiltering filtering = new FeatureSEFiltering();
        filtering.setThresholdPercent(50);
        filtering.setRedundancyOption(redundancyOption);
        filtering.setRedundancyCutoff(0.95);
        filtering.setTopRank(topRank);
        filtering.setSelectionOption(selectionOption);
        filtering.initAlgo(features, instances);
        filtering.run();
        filtering.endAlgo();
        List<String> names = new ArrayList<>();
        for (InstanceDescriptor feature : features)
            names.add(feature.getDisplayName());
        return names;
    }

    /**
     * Six rows give a threshold of 1.29 bits: constant scores 0, nearlyConstant 0.65 (five values
     * in bin 0, one in bin 5) and spread log2 6 = 2.58, one value per bin.
     */
    @Test
    public void entropyDropsConstantColumnsAndEndAlgoRemovesTheirValues()
    {
        double[] constant = {2, 2, 2, 2, 2, 2};
        double[] nearlyConstant = {5, 5, 5, 5, 5, 6};
        double[] spread = {6, 1, 5, 2, 4, 3};
        assertEquals(Arrays.asList("c2"), filter(0, 0, 0, constant, nearlyConstant, spread));
        // After endAlgo, index 0 holds c2, the only survivor.
        assertEquals(Math.log(6) / Math.log(2), features.get(0).getScore(), 1e-9);
        for (Instance inst : instances)
        {
            assertEquals(spread[inst.getRow() - 1], inst.getAttributeValue(all.get(2)), 0);
            assertThrows(NullPointerException.class, () -> inst.getAttributeValue(all.get(0)));
            assertThrows(NullPointerException.class, () -> inst.getAttributeValue(all.get(1)));
        }
    }

    @Test
    public void spearmanDropsTheLowerRankedOfAMonotonePairWherePearsonKeepsBoth()
    {
        // With ten rows the cube scores 2.52 bits (four values fall in bin 0) against 3.32 for x,
        // so it passes the 1.66 threshold and only redundancy can remove it.
        double[] x = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        double[] cube = new double[x.length];
        for (int i = 0; i < x.length; i++)
            cube[i] = x[i] * x[i] * x[i];
        // Pearson of x and its cube is 0.93, Spearman 1; the cube has the lower entropy.
        assertEquals(Arrays.asList("c1"), filter(2, 0, 0, cube, x));
        assertEquals(Arrays.asList("c0", "c1"), filter(1, 0, 0, cube, x));

        // Tied values share their average rank: Spearman here is 0.949, not 1.
        assertEquals(Arrays.asList("c0", "c1"), filter(2, 0, 0, new double[]{1, 1, 2, 3}, new double[]{1, 2, 3, 4}));
    }

    @Test
    public void topRankKeepsTheBestInColumnOrderAndEmptyInputsDoNotThrow()
    {
        // Entropies 1.92, 1.79 and 2.58 bits.
        double[] fourValues = {1, 1, 2, 3, 4, 4};
        double[] skewed = {1, 1, 1, 4, 5, 6};
        double[] spread = {1, 2, 3, 4, 5, 6};
        assertEquals(Arrays.asList("c0", "c2"), filter(0, 1, 2, fourValues, skewed, spread));
        // Scores stay on the surviving features, so sorting them again ranks c2 first.
        InstanceDescriptor[] ranked = features.toArray(new InstanceDescriptor[0]);
        Arrays.parallelSort(ranked, new FeatureComparator());
        assertEquals("c2", ranked[0].getDisplayName());

        // No columns at all: run and endAlgo work on empty lists, and topRank 2 exceeds the size,
        // so nothing is cut. With zero rows, bins is 1 and the threshold is log2 1 = 0, which an
        // entropy of 0 meets.
        assertEquals(Arrays.asList(), filter(2, 1, 2));
        // A header with no rows: every feature passes and none is redundant.
        assertEquals(Arrays.asList("c0", "c1"), filter(2, 0, 0, new double[0], new double[0]));
    }
}
