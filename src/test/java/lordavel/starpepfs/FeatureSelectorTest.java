/*
 * Drives FeatureSelector.main end to end: each test feeds the prompts' answers through standard
 * input (an input path, then Yes or No), captures what main prints, and checks the CSV written
 * beside the input under the name "starPepFS_" plus the input's name. The TemporaryFolder rule
 * gives every test its own folder, and restore() puts the console streams back after every test.
 */
package lordavel.starpepfs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs main from the project root, so the shipped etc/config.xml is read (Spearman, cutoff 0.95,
 * top rank 0; main forces the threshold to 50 percent).
 */
public class FeatureSelectorTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance per test, so these fields hold the streams that were live before
     * any redirection.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    /**
     * Runs even when main throws or an assertion fails, so later tests never write into a dead
     * buffer.
     */
    @After
    public void restore()
    {
        System.setIn(stdin);
        System.setOut(stdout);
    }

    /**
     * Each answer must end with a newline, one per prompt, in the order main asks; the return
     * value is everything main printed.
     */
    private String run(String answers)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
        // Autoflush makes every println reach the buffer before toString reads it.
        System.setOut(new PrintStream(out, true));
        FeatureSelector.main(new String[0]);
        System.setOut(stdout);
        return out.toString();
    }

    /**
     * Files.write ends each line with the line separator; passing no lines gives an empty file.
     */
    private File csv(String name, String... lines) throws Exception
    {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    @Test
    public void writesTheKeptColumnsInScoreOrderWithRowNames() throws Exception
    {
        // const fails the entropy rule, cube is Spearman-redundant with the higher-ranked a.
        File input = csv("pep.csv",
                "id,const,b,cube,a",
                "p1,1,3,1,1",
                "p2,1,1,8,2",
                "p3,1,4,27,3",
                "p4,1,1,64,4",
                "p5,1,5,125,5",
                "p6,1,9,216,6");
        // With six rows the entropy threshold is 0.5 × log2 6 = 1.29 bits; a scores 2.58, b 2.25,
        // cube 1.79 and const 0, so a comes before b.
        run(input.getPath() + "\nYes\n");
        assertEquals(Arrays.asList(
                "\"id\",\"a\",\"b\"",
                "\"p1\",\"1.0\",\"3.0\"",
                "\"p2\",\"2.0\",\"1.0\"",
                "\"p3\",\"3.0\",\"4.0\"",
                "\"p4\",\"4.0\",\"1.0\"",
                "\"p5\",\"5.0\",\"5.0\"",
                "\"p6\",\"6.0\",\"9.0\""),
                Files.readAllLines(new File(folder.getRoot(), "starPepFS_pep.csv").toPath()));
    }

    @Test
    public void badPathsAndAnswersAskAgainWhileBadRowsWriteNothing() throws Exception
    {
        File input = csv("good.csv", "a,b", "1,2", "2,1", "3,3");
        // A missing path and a directory are each refused and asked again, then "maybe" is refused
        // before "No" is accepted.
        String out = run(new File(folder.getRoot(), "missing.csv").getPath() + "\n"
                + folder.getRoot().getPath() + "\n" + input.getPath() + "\nmaybe\nNo\n");
        assertTrue(out.contains("The input file does not exist"));
        assertTrue(out.contains("The input file should not be a directory."));
        assertTrue(out.contains("Invalid input. It should be Yes or No."));
        assertTrue(new File(folder.getRoot(), "starPepFS_good.csv").exists());

        out = run(csv("wide.csv", "a,b", "1,2", "3,4,5").getPath() + "\nNo\n");
        assertTrue(out.contains("The number of values (3) for row instance 2 does not correspond"));
        assertFalse(new File(folder.getRoot(), "starPepFS_wide.csv").exists());

        // Lowercase "yes" is accepted; "x" sits in the third column, counting the row-name column.
        out = run(csv("text.csv", "id,a,b", "r1,1,2", "r2,3,x").getPath() + "\nyes\n");
        assertTrue(out.contains("Error reading a double value at row 2 column 3"));
        assertFalse(new File(folder.getRoot(), "starPepFS_text.csv").exists());

        // A folder standing at the output path: the file cannot be created, so no success is told.
        assertTrue(new File(folder.getRoot(), "starPepFS_good.csv").delete());
        assertTrue(new File(folder.getRoot(), "starPepFS_good.csv").mkdir());
        out = run(input.getPath() + "\nNo\n");
        assertFalse(out.contains("Output written to"));

        // An empty input still counts as written.
        out = run(csv("empty.csv").getPath() + "\nYes\n");
        assertTrue(out.contains("Output written to"));
    }
}
