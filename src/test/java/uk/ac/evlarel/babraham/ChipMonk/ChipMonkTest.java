/*
 * Drives the ChipMonk application through its dialogs and data classes. It uses SwingDriver
 * helpers to run code on the event thread and return its result (edt), to queue code without
 * waiting (later), to pick a file in a chooser, to answer a message box and return its text, and
 * to wait for windows. Before each test, a new ChipMonkApplication is made and loaded with a
 * genome of chromosomes 1, 2 and X, one gene and one CpG island; after the test the window is
 * disposed. The tests cover probe and Nimblegen import, the windowed differences filter, the
 * condition tree, Pearson correlation, the chromosome viewer and genome file errors.
 */
package uk.ac.evlarel.babraham.ChipMonk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.answer;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.button;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.choose;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.edt;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.find;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.later;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.waitFor;
import static uk.ac.evlarel.babraham.ChipMonk.SwingDriver.waitGone;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.evlarel.babraham.ChipMonk.Analysis.Statistics.PearsonCorrelation;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.GenericParser;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.GenericProbeParser;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.NimblegenPairSelector;
import uk.ac.evlarel.babraham.ChipMonk.DataParsers.NimblegenParser;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Chromosome;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataSet;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.ProbeSet;
import uk.ac.evlarel.babraham.ChipMonk.Dialogs.Filters.WindowedDifferencesFilter;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer.ChromosomeDataTrack;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer.ChromosomeFeatureTrack;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ChromosomeViewer.ChromosomeViewer;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree.ConditionTree;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree.ConditionTreeNode;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree.DistanceMatrix;
import uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree.MatrixProgressListener;

public class ChipMonkTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ChipMonkApplication app;

	/**
	 * The file is written under the temporary folder, which the TemporaryFolder rule deletes after
	 * each test.
	 */
	private File file (String name, String... lines) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Before
	public void loadGenome () throws Exception {
		// Lines with two columns give a chromosome and its length. Lines with five columns give a
		// feature's type, chromosome, start, end and name.
		File genome = file("genome.txt", "Mouse\tNCBIM37", "1\t10000", "2\t5000", "X\t3000",
				"Gene\t1\t1500\t2500\tAlpha", "CpG\t2\t100\t200\tIsland");
		app = edt(() -> new ChipMonkApplication());
		edt(() -> {
			app.loadGenome(genome);
			return null;
		});
	}

	@After
	public void close () throws Exception {
		edt(() -> {
			app.dispose();
			return null;
		});
	}

	private ProbeSet probes () {
		return app.dataCollection().probeSet();
	}

	/** Runs Import Probe Positions with a header line and the given 1-based columns (0: not set). */
	private String importProbes (File f, int probe, int chr, int start, int end, int position) throws Exception {
		// The parse is queued rather than waited for, so this thread can go on to answer the
		// chooser and dialogs it opens.
		later(() -> new GenericParser(app).parseProbes());
		choose(f);
		GenericProbeParser dialog = waitFor(GenericProbeParser.class);
		int [] choices = {1, probe, chr, start, end, position};
		edt(() -> {
			// find picks the combo box at the given index, so box i+1 takes choices[i], and the
			// first value 1 goes to the header setting.
			for (int i=0;i<choices.length;i++) find(dialog, JComboBox.class, i+1).setSelectedIndex(choices[i]);
			return null;
		});
		later(() -> button(dialog, "Import").doClick());
		// Returns the import summary; a test reads any warning box that follows with another
		// answer.
		return answer(null);
	}

	private Probe probe (String name) {
		return probes().getProbeWithName(name);
	}

	@Test
	public void importsProbePositionsWithWarnings () throws Exception {
		File f = file("probes.txt", "Name\tChr\tPos", "p1\tchr1\t1000", "p2\tchr1\t2000", "p3\tchr2\t3000",
				"p1\tchr1\t500", "\tchr1\t600", "p5\tchr1\tx", "p6\tchr7\t700", "p7\tchr2\t9000", "p8");
		// Of the nine data lines, the second p1, the nameless line and p5 with a non-integer
		// position are not imported, which leaves six probes.
		assertEquals("Imported 6 probes", importProbes(f, 1, 2, 0, 0, 3));
		String warnings = answer(null);
		assertEquals(5, warnings.split("\n").length);
		assertTrue(warnings, warnings.contains("Duplicate probe name p1"));
		assertTrue(warnings, warnings.contains("Location of p5 was not an integer"));

		assertSame(app.genome().getChromosome("2"), probe("p3").chromosome());
		// The first p1 line is kept, so the position is 1000, not the duplicate's 500.
		assertEquals(500+500, probe("p1").position());
		// p6 on the unknown chr7 keeps its position but has no chromosome. p7, at 9000 on
		// chromosome 2 of 5000 bp, keeps neither.
		assertNull(probe("p6").chromosome());
		assertEquals(700, probe("p6").position());
		assertNull(probe("p7").chromosome());
		assertEquals(0, probe("p7").position());
		assertNull(probe("p8").chromosome());

		later(() -> new GenericParser(app).parseProbes());
		choose(new File(tmp.getRoot(), "missing.txt"));
		// A file that doesn't exist ends in an error message rather than an exception.
		assertTrue(answer(null).startsWith("Error reading probe file"));
	}

	@Test
	public void startAndEndColumnsGiveTheMidpoint () throws Exception {
		File f = file("probes.txt", "Name\tChr\tStart\tEnd", "q1\tchr1\t100\t201", "q2\tCHR1\t201\t100");
		assertEquals("Imported 2 probes", importProbes(f, 1, 2, 3, 4, 0));
		// The midpoint of 100 and 201 is 301/2 = 150 in integer division. Reversed start and end
		// give the same midpoint, and CHR1 still maps to chromosome 1.
		assertEquals(150, probe("q1").position());
		assertEquals(150, probe("q2").position());
		assertSame(app.genome().getChromosome("1"), probe("q2").chromosome());
	}

	@Test
	public void importsNimblegenPairsAsNormalisedDataSets () throws Exception {
		Chromosome c1 = app.genome().getChromosome("1");
		probes().addProbe(new Probe("p1", c1, 1000));
		probes().addProbe(new Probe("p2", c1, 2000));
		probes().addProbe(new Probe("p3", c1, 3000));
		// The columns pair into samples A and B of signal and control. p3 has a non-numeric
		// signal, and zz is not in the probe set.
		File f = file("nimblegen.txt", "ID\tA_sig\tA_ctl\tB_sig\tB_ctl", "p1\t2\t10\t1\t4", "p2\t4\t30\t3\t4",
				"p3\tx\t1\t1\t1", "zz\t1\t1\t1\t1");

		later(() -> new NimblegenParser(app).parseData());
		choose(f);
		NimblegenPairSelector selector = waitFor(NimblegenPairSelector.class);
		JList signals = find(selector, JList.class, 0);
		JList controls = find(selector, JList.class, 1);
		JButton make = button(selector, "Make new sample");
		for (String name : new String [] {"A","B"}) {
			// Both lists hold every unused column, so index 0 in both is the same column and the
			// button stays disabled. Control index 1 pairs it with the next column: A_ctl in the
			// first pass, B_ctl in the second.
			assertFalse(edt(() -> {
				signals.setSelectedIndex(0);
				controls.setSelectedIndex(0);
				return make.isEnabled();
			}));
			edt(() -> {
				controls.setSelectedIndex(1);
				return null;
			});
			later(() -> make.doClick());
			assertEquals("Enter sample name", answer(name));
		}
		// The two pairs used all four columns, so the signal list is empty.
		assertEquals(0, (int)edt(() -> signals.getModel().getSize()));
		later(() -> button(selector, "Done").doClick());
		String warnings = answer(null);
		assertTrue(warnings, warnings.contains("Probe zz isn't in the probe set"));
		assertTrue(warnings, warnings.contains("probe p3"));

		DataSet [] sets = app.dataCollection().getAllDataSets();
		assertEquals("A", sets[0].name());
		assertEquals(10, sets[0].getRawControlValueForProbe(probe("p1")), 0);
		// p1's A signal 2 over the mean A signal (2+4)/2 = 3 gives 2/3. Its control 10 over the
		// mean control (10+30)/2 = 20 gives 0.5, and the ratio is (2/3)/0.5 = 4/3. p3 plays no
		// part in the means.
		assertEquals(2/3.0, sets[0].getSignalValueForProbe(probe("p1")), 1e-9);
		assertEquals(0.5, sets[0].getControlValueForProbe(probe("p1")), 1e-9);
		assertEquals(4/3.0, sets[0].getRatioForProbe(probe("p1")), 1e-9);
		// p2's B signal 3 over the mean B signal (1+3)/2 = 2 gives 1.5.
		assertEquals(1.5, sets[1].getSignalValueForProbe(probe("p2")), 1e-9);
	}

	/** p1-p4 on chromosome 1, 1000bp apart, added out of order; raw signals of stores A, B, C. */
	private void filterData () {
		Chromosome c1 = app.genome().getChromosome("1");
		Probe [] p = new Probe[4];
		// The probes are added in the order p3, p1, p4, p2, so their order in the probe set is not
		// their position order.
		for (int i : new int [] {2,0,3,1}) {
			p[i] = new Probe("p"+(i+1), c1, 1000*(i+1));
			probes().addProbe(p[i]);
		}
		// Each row holds one store's signals for p1 to p4, each with control 1. Against A, store B
		// is raised by 4 at p3 and store C by 2 at p2.
		double [][] signals = {{10,10,10,10}, {10,10,14,10}, {10,12,10,10}};
		for (int s=0;s<3;s++) {
			DataSet d = new DataSet(""+(char)('A'+s));
			for (int i=0;i<4;i++) d.setValuesForProbe(p[i], signals[s][i], 1);
			app.dataCollection().addDataSet(d);
		}
	}

	/** Runs the filter on raw signal; answers the list name with "hits" and returns the message shown. */
	private String filter (int [] stores, String combine, String lower, String upper, String window) throws Exception {
		// The active list is cleared so the filter tests all four probes, as the label check below
		// expects.
		probes().setActiveProbeList(null);
		// The count of lists before the run is kept, so the loop below can wait for a new one.
		int lists = probes().getProbeLists().length;
		WindowedDifferencesFilter f = edt(() -> new WindowedDifferencesFilter(app));
		try {
			edt(() -> {
				List<String> labels = new ArrayList<String>();
				// find gives null past the last label, which ends the loop.
				for (int i=0;find(f, JLabel.class, i) != null;i++) labels.add(find(f, JLabel.class, i).getText());
				assertTrue(labels.toString(), labels.contains("Testing probes in 'All Probes' (4 probes)"));
				find(f, JTextField.class, 0).setText(lower);
				find(f, JTextField.class, 1).setText(upper);
				find(f, JTextField.class, 2).setText(window);
				find(f, JComboBox.class, 1).setSelectedItem("Raw Signal");
				find(f, JList.class, 0).setSelectedIndices(stores);
				find(f, JComboBox.class, 0).setSelectedItem(combine);
				return null;
			});
			later(() -> button(f, "Run Filter").doClick());
			// A list name prompt is answered with "hits"; any other message means no list is being
			// made.
			String message = answer("hits");
			if (message.equals("Enter list name")) {
				// The list may be added after the prompt closes, so this polls up to 100 times at
				// 50 ms intervals, about 5 seconds, for the count to grow.
				for (int i=0;i<100 && probes().getProbeLists().length == lists;i++) Thread.sleep(50);
			}
			return message;
		}
		finally {
			// The dialog is disposed even when an assertion or the filter fails.
			edt(() -> {
				f.dispose();
				return null;
			});
		}
	}

	private TreeSet<String> active () {
		TreeSet<String> names = new TreeSet<String>();
		for (Probe p : probes().getActiveProbes()) names.add(p.name());
		return names;
	}

	@Test
	public void windowedDifferencesMakeTheActiveList () throws Exception {
		filterData();
		assertEquals("Enter list name", filter(new int [] {0,1}, "Average", "1", "5", "1500"));
		assertEquals(new TreeSet<String>(Arrays.asList("p2","p3","p4")), active());
		assertEquals(1, probes().getProbeLists().length);
	}

	@Test
	public void combineModesAndLimits () throws Exception {
		filterData();
		// With a 1 bp window each probe is judged alone. Over the pairs A-B, A-C and B-C, p2
		// differs by 0, 2 and 2, and p3 by 4, 0 and 4. The averages, 1.33 and 2.67, both lie
		// within 1 to 3.
		filter(new int [] {0,1,2}, "Average", "1", "3", "1");
		assertEquals(new TreeSet<String>(Arrays.asList("p2","p3")), active());
		// The maximum is 2 for p2 and 4 for p3, so only p2 stays within 3.
		filter(new int [] {0,1,2}, "Maximum", "1", "3", "1");
		assertEquals(new TreeSet<String>(Arrays.asList("p2")), active());
		// Each probe's minimum difference is 0, below the lower limit, so nothing matches and no
		// list is made.
		assertEquals("No probes matched the criteria set", filter(new int [] {0,1,2}, "Minimum", "1", "3", "1"));
		assertEquals("Upper limit was not larger than the lower limit", filter(new int [] {0,1}, "Average", "3", "1", "1"));
		assertEquals("Lower limit was not a number", filter(new int [] {0,1}, "Average", "1.2.3", "", "1"));
		// Only the two runs that matched made lists; the three that failed added none.
		assertEquals(2, probes().getProbeLists().length);
	}

	@Test
	public void conditionTreeJoinsTheClosestSets () throws Exception {
		Chromosome c1 = app.genome().getChromosome("1");
		// S0 and S1 differ only in their last value, and S2 and S3 likewise, so the tree should
		// pair S0 with S1 and S2 with S3.
		double [][] signals = {{1,2,3,4,5}, {1,2,3,4,6}, {5,1,4,2,3}, {5,1,4,2,2}};
		DataSet [] sets = new DataSet[4];
		for (int s=0;s<4;s++) sets[s] = new DataSet("S"+s);
		Probe [] p = new Probe[5];
		for (int i=0;i<5;i++) {
			p[i] = new Probe("p"+i, c1, 100*i);
			for (int s=0;s<4;s++) sets[s].setValuesForProbe(p[i], signals[s][i], 1);
		}
		ConditionTreeNode [] outgroup = new ConditionTreeNode[1];
		DistanceMatrix matrix = new DistanceMatrix();
		matrix.addListener(new MatrixProgressListener() {
			public void matrixUpdateProgress (String message, int percent) {}
			public void matrixExceptionReceived (Exception e) {}
			public void matrixProcessingFinished (ConditionTreeNode n) {
				outgroup[0] = n;
			}
		});
		matrix.calculateTree(sets, p);
		// The finished node arrives through the listener, so the test polls up to about 5 seconds
		// for it.
		for (int i=0;i<100 && outgroup[0] == null;i++) Thread.sleep(50);

		// The parent of the reported node is taken as the root, which must hold all four sets.
		ConditionTreeNode root = (ConditionTreeNode)outgroup[0].getParent();
		assertEquals(4, root.getTotalChildCount());
		ConditionTreeNode [] leaf = new ConditionTreeNode[4];
		for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			ConditionTreeNode n = (ConditionTreeNode)e.nextElement();
			// Leaves are named S0 to S3, so the digit after the S indexes the array.
			if (n.isLeaf()) leaf[Integer.parseInt(n.toString().substring(1))] = n;
		}
		assertSame(leaf[0].getParent(), leaf[1].getParent());
		assertSame(leaf[2].getParent(), leaf[3].getParent());
		assertFalse(leaf[0].getParent() == leaf[2].getParent());

		app.dataCollection().addDataSet(sets[0]);
		app.dataCollection().addDataSet(sets[1]);
		later(() -> new ConditionTree(app));
		// With only two data sets the tree dialog refuses to open.
		assertEquals("At least three data sets are needed to construct a tree", answer(null));

		// Closing the overwrite prompt keeps the existing file.
		app.dataCollection().addDataSet(sets[2]);
		// With three sets and the five probes in the probe set, the tree window opens.
		for (Probe q : p) probes().addProbe(q);
		File old = file("tree.png", "old");
		later(() -> new ConditionTree(app));
		ConditionTree tree = waitFor(ConditionTree.class);
		later(() -> button(tree, "Save").doClick());
		choose(old);
		Window prompt = SwingUtilities.getWindowAncestor(waitFor(JOptionPane.class));
		// The prompt is closed through its window rather than by a button.
		later(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		waitGone(prompt);
		edt(() -> {
			tree.dispose();
			return null;
		});
		// The file still holds its old text, so nothing was written over it.
		assertEquals("old", new String(Files.readAllBytes(old.toPath())).trim());
	}

	@Test
	public void pearsonCorrelation () throws Exception {
		// Exact linear relations give 1 and -1. Against 1, 2, 3, 4 the deviations of 1, 3, 3, 1
		// are -1, 1, 1, -1, so the covariance 1.5-0.5+0.5-1.5 is 0.
		assertEquals(1, PearsonCorrelation.calculateCorrelation(new double [] {1,2,3}, new double [] {2,4,6}), 1e-12);
		assertEquals(-1, PearsonCorrelation.calculateCorrelation(new double [] {1,2,3}, new double [] {3,2,1}), 1e-12);
		assertEquals(0, PearsonCorrelation.calculateCorrelation(new double [] {1,2,3,4}, new double [] {1,3,3,1}), 1e-12);
		// Arrays of different lengths, and single values, must both throw ChipMonkException.
		for (double [][] bad : new double [][][] {{{1,2},{1,2,3}}, {{1},{1}}}) {
			try {
				PearsonCorrelation.calculateCorrelation(bad[0], bad[1]);
				fail();
			}
			catch (ChipMonkException e) {}
		}
	}

	private static int rgb (BufferedImage image, int x, int y) {
		// The alpha byte is masked off, so pixels compare with plain RGB values.
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void viewerDrawsTracksAndZoomsToADraggedRegion () throws Exception {
		Chromosome c1 = app.genome().getChromosome("1");
		Probe up = new Probe("up", c1, 2500);
		Probe down = new Probe("down", c1, 7500);
		probes().addProbe(up);
		probes().addProbe(down);
		DataSet d = new DataSet("Sample");
		// Signal 4 over control 1, and 1 over 4, give ratios above and below one, so up should
		// draw a red bar upward and down a green bar downward.
		d.setValuesForProbe(up, 4, 1);
		d.setValuesForProbe(down, 1, 4);
		app.dataCollection().addDataSet(d);
		edt(() -> {
			app.setVisible(true);
			app.dataChanged();
			// The view shows all 10000 bp of chromosome 1, so base 2500 sits at a quarter of the
			// width and base 7500 at three quarters.
			find(app, ChromosomeViewer.class, 0).setView(0, 10000);
			return null;
		});
		ChromosomeViewer viewer = find(app.getContentPane(), ChromosomeViewer.class, 0);
		ChromosomeFeatureTrack genes = find(viewer, ChromosomeFeatureTrack.class, 0);
		ChromosomeDataTrack data = find(viewer, ChromosomeDataTrack.class, 0);
		assertEquals("Sample", data.getName());

		BufferedImage [] images = edt(() -> {
			BufferedImage [] i = {new BufferedImage(genes.getWidth(), genes.getHeight(), BufferedImage.TYPE_INT_RGB),
					new BufferedImage(data.getWidth(), data.getHeight(), BufferedImage.TYPE_INT_RGB)};
			genes.paint(i[0].getGraphics());
			data.paint(i[1].getGraphics());
			return i;
		});
		int width = data.getWidth();
		// The gene runs from 1500 to 2500, so a fifth of the width, base 2000, lies inside its
		// blue box at mid height.
		assertEquals(new Color(0,0,160).getRGB() & 0xffffff, rgb(images[0], width/5, genes.getHeight()/2));
		assertEquals(new Color(200,0,0).getRGB() & 0xffffff, rgb(images[1], width/4, 2));
		assertEquals(new Color(0,150,0).getRGB() & 0xffffff, rgb(images[1], 3*width/4, data.getHeight()-2));

		edt(() -> {
			// A press at a fifth of the width (base 2000) and a drag and release at two fifths
			// (base 4000) select 2000-4000. The viewer then shows that region, whose midpoint is
			// 3000.
			for (Object [] e : new Object [][] {{MouseEvent.MOUSE_PRESSED, width/5}, {MouseEvent.MOUSE_DRAGGED, 2*width/5}, {MouseEvent.MOUSE_RELEASED, 2*width/5}}) {
				genes.dispatchEvent(new MouseEvent(genes, (Integer)e[0], 0, 0, (Integer)e[1], 10, 1, false, MouseEvent.BUTTON1));
			}
			return null;
		});
		int mid = edt(() -> viewer.getMidPoint());
		// The 50 bp tolerance covers pixel rounding in toBase.
		assertTrue("midpoint "+mid, Math.abs(mid-3000) < 50);
	}

	@Test
	public void genomeFileErrors () throws Exception {
		// Each case adds one bad third line to an otherwise valid genome; the error must name the
		// third line of bad.txt and contain the expected text.
		String [][] cases = {
				{"Unknown chromosome '3'", "Gene\t3\t1\t2\tA"},
				{"is not a whole number", "2\tlong"},
				{"Expected 2 or 5 columns", "1\t2\t3"}};
		for (String [] c : cases) {
			try {
				app.loadGenome(file("bad.txt", "Mouse\tNCBIM37", "1\t100", c[1]));
				fail(c[0]);
			}
			catch (ChipMonkException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[0]));
				assertTrue(e.getMessage(), e.getMessage().startsWith("Line 3 of bad.txt"));
			}
		}
	}
}
