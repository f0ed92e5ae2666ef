/*
 * Tests the Ct data model, its parsers and writer, its calculations and its views. abiFile writes
 * whitespace-separated ABI text files into a temporary folder made for each test. data builds a
 * RealyserData directly, with one measure for each gene and sample. The tests run the ABI parser,
 * an RLS write and read back, the quantity, GNorm and normalisation calculations, and the Swing
 * views. exported reads a view's export back as lines. isOpen scans /proc/self/fd, a Linux
 * directory, to confirm that a failed parse leaves no handle on its file.
 */
package uk.ac.evlarel.babraham.Realyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.evlarel.babraham.Realyser.Displays.Exportable;
import uk.ac.evlarel.babraham.Realyser.Displays.GeneDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.MeasuresDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.NormalisedDataDisplay;
import uk.ac.evlarel.babraham.Realyser.Displays.QuantitiesDisplay;
import uk.ac.evlarel.babraham.Realyser.GNorm.GNormData;
import uk.ac.evlarel.babraham.Realyser.GNorm.GNormDisplay;
import uk.ac.evlarel.babraham.Realyser.Parsers.ABIParser;
import uk.ac.evlarel.babraham.Realyser.Parsers.RealyserParseException;
import uk.ac.evlarel.babraham.Realyser.Parsers.RealyserRLSParser;
import uk.ac.evlarel.babraham.Realyser.Writers.RealyserRLSWriter;

public class RealyserTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File abiFile (String name, String... rows) throws IOException {
		File f = tmp.newFile(name);
		PrintWriter p = new PrintWriter(f);
		// Column header row that every generated file starts with; the rows after it follow the
		// same six columns.
		p.println("Well  Sample  Detector  Task  Reporter  Ct");
		for (String r : rows) p.println(r);
		// Closing flushes the PrintWriter; without it the parser could read an empty file.
		p.close();
		return f;
	}

	/** One measure a gene and sample: gene Gi of types[i], sample Sj, Ct cts[i][j]. */
	private static RealyserData data (String[] types, float[][] cts) throws RealyserException {
		RealyserData d = new RealyserData();
		// Wells count up from 1 across all genes and samples, so no two measures share a well: 2
		// genes by 2 samples use wells 1 to 4.
		int well = 1;
		for (int g=0;g<cts.length;g++) {
			for (int s=0;s<cts[g].length;s++) {
				Measure m = new Measure(well++, cts[g][s]);
				// Each measure gets its own Gene object of the same name; duplicateAndRenameRules
				// relies on addMeasure attaching the gene already known by that name.
				Gene gene = new Gene("G"+g);
				gene.setType(types[g]);
				m.setGene(gene);
				m.setSample(new Sample("S"+s));
				d.addMeasure(m);
			}
		}
		return d;
	}

	private static Gene gene (RealyserData d, String name) {
		for (Gene g : d.getGenes()) if (g.name().equals(name)) return g;
		return null;
	}

	/** Whether this process still holds the file open. */
	private static boolean isOpen (File f) throws IOException {
		// Each entry is a symbolic link to a file this process holds open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// Paths are compared in canonical form, because the links resolve to real
					// paths. Entries that vanish or cannot be read, such as the stream's own
					// descriptor, are skipped.
					if (Files.readSymbolicLink(fd).equals(f.getCanonicalFile().toPath())) return true;
				}
				catch (IOException e) {}
			}
		}
		return false;
	}

	private List<String> exported (Exportable view) throws IOException {
		File f = tmp.newFile();
		view.export(f);
		return Files.readAllLines(f.toPath());
	}

	@Test
	public void importAnnotateSaveAndLoad () throws Exception {
		RealyserData d = new RealyserData();
		// a.txt holds two Actin wells and b.txt holds one, so three measures come from two files.
		new ABIParser().parseFiles(d, new File[] {
				abiFile("a.txt", "1  A1  Actin  Unknown  FAM  20.5", "2  A2  Actin  Unknown  FAM  21.0"),
				abiFile("b.txt", "1  A1  Actin  Unknown  FAM  25.0")});
		DataFile[] files = d.getAllFiles();
		assertEquals("a.txt", files[0].fileName());
		assertEquals(2, d.getMeasuresForFile(files[0], false).length);

		Gene g = new Gene("Actin");
		d.addGene(g);
		Sample s = new Sample("Liver");
		d.addSample(s);
		// Only the first measure of a.txt is given a gene and a sample, so after the round trip
		// there must be one annotated measure and two bare ones.
		Measure m = d.getMeasuresForFile(files[0], false)[0];
		m.setGene(g);
		m.setSample(s);

		File rls = tmp.newFile("data.rls");
		RealyserRLSWriter.writeData(rls, d);
		RealyserData back = new RealyserRLSParser().parseFile(rls);

		assertEquals(1, back.getGenes().length);
		assertEquals(1, back.getSamples().length);
		assertEquals(3, back.getAllMeasures().length);
		DataFile a = back.getAllFiles()[0];
		// With true, only the annotated measure of a.txt is counted, where false counted both.
		assertEquals(1, back.getMeasuresForFile(a, true).length);
		Measure[] unannotated = back.getMeasuresForGene(null, false);
		assertEquals(2, unannotated.length);
		assertNull(unannotated[0].sample());
		// The group's Ct is that of its only measure, 20.5.
		assertEquals(20.5f, back.getCtForGroup(back.getGenes()[0], back.getSamples()[0]), 0);
	}

	@Test
	public void abiParserErrors () throws Exception {
		// Each case is a fragment of the expected message followed by the rows of the file.
		String[][] cases = {
				{"Data file format error", "1  A1  Actin  Unknown  FAM  Undetermined"},
				{"No data could be read", "short line"},
				{"is duplicated", "1  A1  Actin  Unknown  FAM  20", "1  A1  Actin  Unknown  FAM  21"}};
		for (int i=0;i<cases.length;i++) {
			String[] rows = new String[cases[i].length-1];
			System.arraycopy(cases[i], 1, rows, 0, rows.length);
			File f = abiFile("e"+i, rows);
			try {
				new ABIParser().parseFiles(new RealyserData(), new File[] {f});
				fail(cases[i][0]);
			}
			catch (RealyserParseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(cases[i][0]));
			}
			// The file must be closed again even though parsing failed.
			assertFalse(cases[i][0], isOpen(f));
		}
		try {
			new ABIParser().parseFiles(new RealyserData(), new File[] {new File(tmp.getRoot(), "missing")});
			fail();
		}
		catch (RealyserParseException e) {
			assertEquals("Couldn't find file: missing", e.getMessage());
		}
	}

	@Test
	public void duplicateAndRenameRules () throws Exception {
		RealyserData d = data(new String[] {"Control"}, new float[][] {{20}});
		Gene g0 = gene(d, "G0");
		try {
			// A second gene with an existing name is refused; so is renaming a gene to a name
			// already taken, and the old name stays.
			d.addGene(new Gene("G0"));
			fail();
		}
		catch (RealyserException e) {}
		d.addGene(new Gene("G1"));
		try {
			d.updateGeneName(g0, "G1");
			fail();
		}
		catch (RealyserException e) {}
		assertEquals("G0", g0.name());

		d.updateGeneName(g0, "Actin");
		// A measure carrying a fresh gene named Actin ends up on g0 once g0 has that name.
		Measure m = new Measure(2, 21);
		m.setGene(new Gene("Actin"));
		d.addMeasure(m);
		assertSame(g0, m.gene());

		// Deleting the gene keeps its measures but leaves them without a gene, so both wells now
		// count under null.
		d.deleteGene(g0);
		assertEquals(0, d.getMeasuresForGene(g0, false).length);
		assertEquals(2, d.getMeasuresForGene(null, false).length);
	}

	@Test
	public void quantities () throws Exception {
		// Quantities are relative to each gene's lowest Ct. For G0, at base 2, 2^-(22-20) gives
		// 0.25 for S1. For G1, efficiency 0.5 makes the base 1.5, and S0 is 2 cycles above the
		// minimum of 28, giving 1/2.25. That is why the exported S1 row reads 0.25 and 1.0.
		RealyserData d = data(new String[] {"Control", "Control"}, new float[][] {{20, 22}, {30, 28}});
		gene(d, "G1").setEfficiency(0.5f);
		RealyserQuantities q = new RealyserQuantities(d);
		Sample[] s = d.getSamples();
		assertEquals(1f, q.getQuantityForGroup(gene(d, "G0"), s[0]), 1e-6);
		assertEquals(0.25f, q.getQuantityForGroup(gene(d, "G0"), s[1]), 1e-6);
		assertEquals(1/2.25f, q.getQuantityForGroup(gene(d, "G1"), s[0]), 1e-6);

		List<String> lines = exported(new QuantitiesDisplay(d));
		assertEquals("Samples\tG0\tG1", lines.get(0));
		assertEquals("S1\t0.25\t1.0", lines.get(2));

		// A sample with no measures makes the quantities fail to build.
		d.addSample(new Sample("Empty"));
		try {
			new RealyserQuantities(d);
			fail();
		}
		catch (RealyserException e) {
			assertTrue(e.getMessage().startsWith("No measures available"));
		}
	}

	@Test
	public void gNormRanksTheNoisyControlLast () throws Exception {
		String c = "Control";
		// G4 is an experiment and G5 is excluded, which leaves G0 to G3 as controls; G3's
		// spread-out Cts are expected to put it at rank 4. The export is a header plus four rows,
		// and the first ranked row ends with Yes.
		RealyserData d = data(new String[] {c, c, c, c, "Experiment", c}, new float[][] {
				{20, 21, 22, 20}, {25, 26, 27, 25}, {18, 19.1f, 19.9f, 18}, {22, 26, 21, 24},
				{30, 30, 30, 30}, {20, 20, 20, 20}});
		gene(d, "G5").setExcluded(true);
		GNormData g = new GNormData(new RealyserQuantities(d));
		List<String> lines = exported(new GNormDisplay(g));
		assertEquals(5, lines.size());
		assertTrue(lines.get(4), lines.get(4).startsWith("4\tG3\t"));
		assertTrue(lines.get(1).endsWith("Yes"));

		// Only G2 and G3 remain as controls, below the required three.
		gene(d, "G0").setType("Experiment");
		gene(d, "G1").setType("Experiment");
		try {
			new GNormData(new RealyserQuantities(d));
			fail();
		}
		catch (RealyserException e) {
			assertTrue(e.getMessage().startsWith("At least 3 available controls"));
		}
	}

	@Test
	public void normalisationLeavesOutExcludedControls () throws Exception {
		// G3's "Unused Control" type keeps it out of the control mean, as the worked values below
		// show.
		RealyserData d = data(new String[] {"Experiment", "Control", "Control", "Unused Control"},
				new float[][] {{20, 21}, {15, 17}, {15, 15}, {10, 30}});
		RealyserNormalisedData n = new RealyserNormalisedData(d);
		Sample s1 = d.getSamples()[1];
		// G0: 0.5, G1: 0.25, G2: 1, geometric mean of the controls 0.5
		assertEquals(1f, n.getValueForGroup(gene(d, "G0"), s1), 1e-6);
		// With G2 gone, the control mean is 0.25, so G0's 0.5 becomes 2.
		gene(d, "G2").setExcluded(true);
		n = new RealyserNormalisedData(d);
		assertEquals(2f, n.getValueForGroup(gene(d, "G0"), s1), 1e-6);
		// Only the experiment gene G0 is reported.
		assertEquals(1, n.genes().length);

		// With both real controls excluded, there is nothing to normalise against.
		gene(d, "G1").setExcluded(true);
		try {
			new RealyserNormalisedData(d);
			fail();
		}
		catch (RealyserException e) {
			assertEquals("There are no control genes defined", e.getMessage());
		}

		// One sample gives one point a gene on the graph.
		JComponent graph = (JComponent)new NormalisedDataDisplay(data(new String[] {"Experiment", "Control"},
				new float[][] {{20}, {15}})).getBottomComponent();
		// Painting at a set size is the whole check: the test passes if it does not throw.
		graph.setSize(200, 100);
		graph.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	public void geneTypeEditorOpensOnTheGenesType () throws Exception {
		RealyserData d = data(new String[] {"Control"}, new float[][] {{20}});
		// The display's first child is a scroll pane whose view is the gene table; column 2 holds
		// the type.
		JTable table = (JTable)((JScrollPane)new GeneDisplay(d).getComponent(0)).getViewport().getView();
		table.editCellAt(0, 2);
		JComboBox types = (JComboBox)table.getEditorComponent();
		assertEquals("Control", types.getSelectedItem().toString());
		// Stopping the edit with no change keeps the gene as a Control.
		table.getCellEditor().stopCellEditing();
		assertEquals("Control", gene(d, "G0").type());
		table.editCellAt(0, 2);
		// Item 0 is Experiment; choosing it writes the type to the gene straight away, with no
		// stopCellEditing.
		types.setSelectedItem(types.getItemAt(0));
		assertEquals("Experiment", gene(d, "G0").type());
	}

	@Test
	public void viewsSetTheExportItem () throws Exception {
		RealyserApplication app = new RealyserApplication();
		// The fifth item of the first menu is the export item. It starts disabled, the measures
		// view enables it, and the genes view disables it again.
		javax.swing.JMenuItem export = app.getJMenuBar().getMenu(0).getItem(4);
		assertFalse(export.isEnabled());
		app.viewMeasures();
		assertTrue(export.isEnabled());
		assertTrue(app.getContentPane().getComponent(0) instanceof MeasuresDisplay);
		app.viewGenes();
		assertFalse(export.isEnabled());
		app.dispose();
	}
}
