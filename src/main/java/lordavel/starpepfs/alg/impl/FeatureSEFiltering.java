package lordavel.starpepfs.alg.impl;

import lordavel.starpepfs.alg.Algorithm;
import lordavel.starpepfs.model.Instance;
import lordavel.starpepfs.model.InstanceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stage I filter: Shannon entropy, then correlation redundancy, then top rank. run() chooses the
 * features to keep, and endAlgo() removes the others from the caller's lists.
 */
public class FeatureSEFiltering implements Algorithm
{

    private int thresholdPercent;
    /**
     * 0 none, 1 Pearson, 2 Spearman.
     */
    private int redundancyOption;
    private double redundancyCutoff;
    private int topRank;
    /**
     * 0 keeps every feature that passes, 1 keeps the topRank best.
     */
    private int selectionOption;

    private List<InstanceDescriptor> features;
    private List<Instance> instances;
    /**
     * The features left by run(), in FeatureComparator order.
     */
    private List<InstanceDescriptor> selected;

    public int getThresholdPercent()
    {
        return thresholdPercent;
    }

    public void setThresholdPercent(int thresholdPercent)
    {
        this.thresholdPercent = thresholdPercent;
    }

    public void setRedundancyOption(int redundancyOption)
    {
        this.redundancyOption = redundancyOption;
    }

    public void setRedundancyCutoff(double redundancyCutoff)
    {
        this.redundancyCutoff = redundancyCutoff;
    }

    public void setTopRank(int topRank)
    {
        this.topRank = topRank;
    }

    public void setSelectionOption(int selectionOption)
    {
        this.selectionOption = selectionOption;
    }

    @Override
    public void initAlgo(List<InstanceDescriptor> pAttributes, List<Instance> pInstances)
    {
        features = pAttributes;
        instances = pInstances;
    }

    @Override
    public void run()
    {
        // As many bins as instances, and at least one.
        int bins = Math.max(1, instances.size());
        double minEntropy = thresholdPercent / 100.0 * log2(bins);
        Map<InstanceDescriptor, double[]> columns = new HashMap<>();
        selected = new ArrayList<>();
        for (InstanceDescriptor feature : features)
        {
            double[] values = new double[instances.size()];
            int i = 0;
            for (Instance inst : instances)
                values[i++] = inst.getAttributeValue(feature);
            feature.setScore(entropy(values, bins));
            if (feature.getScore() >= minEntropy)
            {
                selected.add(feature);
                // Spearman is Pearson on ranks.
                columns.put(feature, redundancyOption == 2 ? ranks(values) : values);
            }
        }
        selected.sort(new FeatureComparator());

        if (redundancyOption == 1 || redundancyOption == 2)
        {
            // Each feature still kept drops the lower-ranked ones that it correlates with.
            for (int i = 0; i < selected.size(); i++)
            {
                double[] x = columns.get(selected.get(i));
                for (int j = selected.size() - 1; j > i; j--)
                {
                    // An undefined correlation is NaN, which never reaches the cutoff.
                    if (Math.abs(pearson(x, columns.get(selected.get(j)))) >= redundancyCutoff)
                        selected.remove(j);
                }
            }
        }

        if (selectionOption == 1 && selected.size() > topRank)
            selected = new ArrayList<>(selected.subList(0, topRank));
    }

    @Override
    public void endAlgo()
    {
        Set<InstanceDescriptor> kept = new HashSet<>(selected);
        for (Iterator<InstanceDescriptor> it = features.iterator(); it.hasNext(); )
        {
            InstanceDescriptor feature = it.next();
            if (!kept.contains(feature))
            {
                for (Instance inst : instances)
                    inst.deleteAttribute(feature);
                it.remove();
            }
        }
    }

    private static double log2(double x)
    {
        return Math.log(x) / Math.log(2);
    }

    /**
     * Shannon entropy of the values in equal-width bins between their minimum and maximum.
     */
    private static double entropy(double[] values, int bins)
    {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double v : values)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double width = (max - min) / bins;
        int[] counts = new int[bins];
        for (double v : values)
        {
            // A constant feature has all its values in one bin; the maximum falls into the last.
            counts[width == 0 ? 0 : Math.min(bins - 1, (int) ((v - min) / width))]++;
        }
        double h = 0;
        for (int count : counts)
        {
            if (count > 0)
            {
                double p = (double) count / values.length;
                h -= p * log2(p);
            }
        }
        return h;
    }

    /**
     * Ranks from 1, tied values given their average rank.
     */
    private static double[] ranks(double[] values)
    {
        Integer[] order = new Integer[values.length];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        Arrays.sort(order, (a, b) -> Double.compare(values[a], values[b]));
        double[] ranks = new double[values.length];
        for (int i = 0, j; i < order.length; i = j + 1)
        {
            j = i;
            while (j + 1 < order.length && values[order[j + 1]] == values[order[i]])
                j++;
            for (int k = i; k <= j; k++)
                ranks[order[k]] = (i + j) / 2.0 + 1;
        }
        return ranks;
    }

    /**
     * NaN when undefined: fewer than two rows or a constant column. The values are taken relative
     * to the first one, so a constant column has exactly zero spread.
     */
    private static double pearson(double[] x, double[] y)
    {
        int n = x.length;
        if (n < 2)
            return Double.NaN;
        double mx = 0;
        double my = 0;
        for (int i = 0; i < n; i++)
        {
            mx += x[i] - x[0];
            my += y[i] - y[0];
        }
        mx /= n;
        my /= n;
        double sxy = 0;
        double sxx = 0;
        double syy = 0;
        for (int i = 0; i < n; i++)
        {
            double dx = x[i] - x[0] - mx;
            double dy = y[i] - y[0] - my;
            sxy += dx * dy;
            sxx += dx * dx;
            syy += dy * dy;
        }
        if (sxx == 0 || syy == 0)
            return Double.NaN;
        return sxy / Math.sqrt(sxx * syy);
    }
}
