/*
 * Command-line entry point that reads five settings from etc/config.xml, checks them and stores
 * them in a Config, then asks on standard input for a CSV path and whether its first column names
 * the rows. The CSV header becomes InstanceDescriptor objects that each remember their column
 * index, and every later row becomes an Instance whose values are keyed by those descriptors. Most
 * of the settings are copied into a FeatureSEFiltering object, which is driven through initAlgo,
 * run and endAlgo. The feature list is then sorted with FeatureComparator and written, with any
 * row names, to a CSV beside the input. An invalid setting, a malformed row or a failed write
 * prints a message and ends main early.
 */
package lordavel.starpepfs;

import lordavel.starpepfs.alg.impl.FeatureComparator;
import lordavel.starpepfs.alg.impl.FeatureSEFiltering;
import lordavel.starpepfs.model.Config;
import lordavel.starpepfs.model.Instance;
import lordavel.starpepfs.model.InstanceDescriptor;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FeatureSelector
{

    public static void main(String[] args)
    {

        System.out.println("********** starPep's Feature Selection Algorithm **********");
        System.out.println();
        System.out.println("-- Reading parameter settings --");
        Config config = new Config();
        try
        {

            // The five required keys; keys[0] to keys[4] are read by index below and echoed in
            // this order at the end, so their order matters.
            String[] keys =
            {
                "stageI.thresholdPercent",
                "stageI.correlationMethod",
                "stageI.redundancyCutoff",
                "stageI.topRank",
                "stageII.direction"
            };

            Properties properties = readProperties();
            String val;
            try
            {
                // A missing key yields null, and Integer.valueOf(null) throws
                // NumberFormatException, so a missing key is reported here the same way as a
                // non-numeric value.
                val = properties.getProperty(keys[0]);
                config.setThresholdPercent(Integer.valueOf(val));
            }
            catch (NumberFormatException ex)
            {
                System.out.println("Invalid value for " + keys[0]);
                return;
            }

            val = properties.getProperty(keys[1]);
            // Matching ignores case, so PEARSON is accepted and stored as typed; a missing key
            // leaves val null, and the NullPointerException lands in the outer catch as a config
            // reading error.
            if (!val.equalsIgnoreCase("spearman") && !val.equalsIgnoreCase("pearson"))
            {
                System.out.println("Invalid value for " + keys[1]);
                System.out.println("It should be Spearman or Pearson.");
                return;
            }
            config.setCorrelationMethod(val);

            try
            {

                val = properties.getProperty(keys[2]);
                // Unlike the integer keys, a missing cutoff makes Double.valueOf throw
                // NullPointerException, which the outer catch handles instead of this one.
                config.setRedundancyCutoff(Double.valueOf(val));
            }
            catch (NumberFormatException ex)
            {
                System.out.println("Invalid value for " + keys[2]);
                return;
            }

            try
            {

                val = properties.getProperty(keys[3]);
                config.setTopRank(Integer.valueOf(val));
            }
            catch (NumberFormatException ex)
            {
                System.out.println("Invalid value for " + keys[3]);
                return;
            }

            val = properties.getProperty(keys[4]);
            if (!val.equalsIgnoreCase("forward") && !val.equalsIgnoreCase("backward") && !val.equalsIgnoreCase("none"))
            {
                System.out.println("Invalid value for " + keys[4]);
                System.out.println("It should be Forward or Backward or None.");
                return;
            }
            config.setDirection(val);

            // Reached only when all five values pass their checks; it prints the raw property
            // text, not the parsed values.
            for (String key : keys)
                System.out.println(key + "=" + properties.getProperty(key));

        }
        catch (Exception ex)
        {
            System.out.println("Error reading etc/config.xml");
            Logger.getLogger(FeatureSelector.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        Scanner scanner = new Scanner(System.in);
        File inputFile = null;
        // Repeats until the path names an existing file that is not a directory; nothing here
        // checks that the file is readable or is CSV.
        do
        {
            System.out.println();
            System.out.println("Enter the input CSV file path:");
            inputFile = new File(scanner.nextLine());
            if (inputFile.isDirectory())
            {
                System.out.println("The input file should not be a directory.");
                inputFile = null;
            }
            else if (!inputFile.exists())
            {
                System.out.println("The input file does not exist: " + inputFile.getAbsolutePath());
                inputFile = null;
            }
        } while (inputFile == null);

        // Check if the first column is the row instance identifier
        int startPos = -1;
        List<String> rowNames = null;
        // startPos becomes the index of the first feature column: 1 skips the identifier column
        // and 0 keeps every column; the answer is matched ignoring case, and any other answer asks
        // again.
        do
        {
            System.out.println();
            System.out.println("Is the first column the row instance identifier? (Yes/No)");
            String in = scanner.nextLine();
            if (in.equalsIgnoreCase("yes"))
            {
                startPos = 1;
                // rowNames stays null when there is no identifier column, and that null later
                // tells the writer to leave out the name column.
                rowNames = new LinkedList<>();
            }
            else if (in.equalsIgnoreCase("no"))
                startPos = 0;
            else
                System.out.println("Invalid input. It should be Yes or No.");
        } while (startPos == -1);

        System.out.println("Reading input file...");
        List<InstanceDescriptor> features = new LinkedList<>();
        List<Instance> instances = new LinkedList<>();
        try (CSVReader reader = new CSVReader(new FileReader(inputFile)))
        {
            // The first record is always taken as the header; an empty file leaves both features
            // and instances empty, and an output file is still written.
            String[] values = reader.readNext();
            if (values != null)
            {
                if (rowNames != null)
                    rowNames.add(values[0]);
                // Each descriptor keeps its CSV column index; with an identifier column and the
                // header id,a,b, a gets position 1 and b gets position 2, so getPos indexes data
                // rows directly.
                for (int i = startPos; i < values.length; i++)
                    features.add(new InstanceDescriptor(i, values[i]));
            }

            // Data rows are numbered from 1, so an instance's row number is also the index of its
            // name in rowNames, whose slot 0 holds the header cell.
            for (int row = 1; ((values = reader.readNext()) != null); row++)
            {
                // Every row must have exactly one value per feature, plus the identifier cell if
                // there is one; for example, 2 features with names need 3 values, and any mismatch
                // stops the run.
                if (values.length != features.size() + startPos)
                {
                    System.out.println(String.format(
                            "Error: The number of values (%d) for row instance %d does not correspond with the number of columns (%d)",
                            values.length, row, features.size()));
                    return;
                }
                if (rowNames != null)
                    rowNames.add(values[0]);

                Instance inst = new Instance(row);
                for (InstanceDescriptor feature : features)
                {
                    try
                    {
                        inst.setAttributeValue(feature, Double.parseDouble(values[feature.getPos()]));
                    }
                    catch (NumberFormatException ex)
                    {
                        // One unparsable cell aborts the whole run; the reported column is
                        // 1-based, so a feature at position 2 is shown as column 3.
                        System.out.println(String.format("Error reading a double value at row %d column %d: ",
                                row, feature.getPos() + 1));
                        System.out.println(ex.getMessage());
                        return;
                    }
                }
                instances.add(inst);
            }
        }
        catch (Exception e)
        {
            // I/O and CSV parsing errors print a stack trace and end main before any filtering.
            e.printStackTrace();
            return;
        }

        System.out.println("Number of features: " + features.size());
        System.out.println("Number of instances: " + instances.size());

        FeatureSEFiltering filtering = new FeatureSEFiltering();

        filtering.setThresholdPercent(config.getThresholdPercent());

        // The method name becomes a numeric redundancy option: 2 for Spearman, 1 for Pearson, and
        // 0 for any other string.
        if (config.getCorrelationMethod().equalsIgnoreCase("spearman")) {
            filtering.setRedundancyOption(2);
        } else if (config.getCorrelationMethod().equalsIgnoreCase("pearson")) {
            filtering.setRedundancyOption(1);
        } else {
            filtering.setRedundancyOption(0);
        }

        System.out.println("threshold percent " + filtering.getThresholdPercent());

        filtering.setRedundancyCutoff(config.getRedundancyCutoff());

        //Force the threshold percentage to 50%
        filtering.setThresholdPercent(50);

        // a positive top rank selects that many top-ranked features
        if (config.getTopRank() > 0) {
            // setTopRank is applied only together with selection option 1; otherwise option 0 is
            // chosen and no rank count is passed.
            filtering.setTopRank(config.getTopRank());
            filtering.setSelectionOption(1);
        } else {
            filtering.setSelectionOption(0);
        }

        // run is called directly, so the filtering finishes on the current thread before the
        // output step; initAlgo receives the same features and instances lists that are written
        // afterwards.
        filtering.initAlgo(features, instances);

        filtering.run();

        filtering.endAlgo();

        // Whatever the features list holds after endAlgo is copied to an array and sorted by
        // FeatureComparator, and that order sets the column order of the output.
        InstanceDescriptor[] descriptors = features.toArray(new InstanceDescriptor[0]);
        Arrays.parallelSort(descriptors, new FeatureComparator());
        String fileName = String.format("starPepFS_%s", inputFile.getName());
        // For input data/peps.csv the output is data/starPepFS_peps.csv; for a bare file name,
        // getParentFile is null and File resolves the name against the working directory.
        File outputFile = new File(inputFile.getParentFile(), fileName);
        // A failed write is already logged inside writeFeaturesData, so main simply returns
        // without printing the success message.
        if (!writeFeaturesData(descriptors, instances, rowNames == null ? null : rowNames.toArray(new String[0]), outputFile))
            return;
        System.out.println();
        System.out.println("Output written to " + outputFile.getAbsolutePath());
    }

    /**
     * The path is relative to the working directory, and the file must use the XML properties
     * format; any failure propagates to main's outer catch.
     */
    public static Properties readProperties() throws Exception
    {
        Properties properties = new Properties();
        FileInputStream fis = new FileInputStream("etc/config.xml");
        properties.loadFromXML(fis);
        return properties;
    }

    /**
     * Every field is quoted. rowNames, when given, holds the header cell at index 0 and the name
     * of instance row r at index r. Returns false when the file cannot be created.
     */
    public static boolean writeFeaturesData(InstanceDescriptor[] features, List<Instance> instances,
                                            String[] rowNames, File file)
    {
        // PrintWriter creates or truncates the file, and try-with-resources closes it on exit,
        // which flushes the buffered text.
        try (PrintWriter pw = new PrintWriter(file))
        {
            final char separator = ',';

            // An empty file gives no header cell, so rowNames is empty.
            if (rowNames != null && rowNames.length > 0)
                pw.format("\"%s\"%s", rowNames[0], separator);
            // count puts a comma between cells but not after the last one; with three features,
            // commas follow only the first and the second.
            int count = 1;
            for (InstanceDescriptor feature : features)
            {
                pw.format("\"%s\"", feature.getDisplayName());
                if (count < features.length)
                    pw.write(separator);
                count++;
            }
            pw.println();

            for (Instance inst : instances)
            {
                if (rowNames != null)
                    pw.format("\"%s\"%s", rowNames[inst.getRow()], separator);
                count = 1;
                for (InstanceDescriptor feature : features)
                {
                    // Each value goes through %s of the boxed double, giving text such as 0.5 or
                    // 1.0E-4, still wrapped in quotes.
                    pw.format("\"%s\"", inst.getAttributeValue(feature));
                    if (count < features.length)
                        pw.write(separator);
                    count++;
                }
                pw.println();
            }
            return true;
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(FeatureSelector.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

}
