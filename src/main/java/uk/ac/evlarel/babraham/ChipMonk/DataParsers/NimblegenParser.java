package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkApplication;
import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataSet;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;
import uk.ac.evlarel.babraham.ChipMonk.Preferences.ChipMonkPreferences;

/**
 * Imports a tab delimited Nimblegen file: a first line of column headings, the probe ID in the
 * first column and data from the second on. The user pairs signal and control columns into
 * samples, and each sample becomes a data set.
 */
public class NimblegenParser {

	private ChipMonkApplication application;
	
	public NimblegenParser (ChipMonkApplication application) {
		this.application = application;
	}
	
	public ChipMonkApplication application () {
		return application;
	}
	
	public void parseData () {
		JFileChooser chooser = new JFileChooser(ChipMonkPreferences.getInstance().getDataLocation());
		if (chooser.showOpenDialog(application) != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String header = br.readLine();
				if (header == null) throw new ChipMonkException(file.getName()+" is empty");
				NimblegenPairSelector selector = new NimblegenPairSelector(this, header.split("\t"), 1);
				NimblegenSamplePair [] pairs = selector.getSamples();
				selector.dispose();
				if (pairs == null) {
					application.dataProcessingFinished(true);
					return;
				}
				DataSet [] sets = readData(br, pairs);
				for (int i=0;i<sets.length;i++) {
					application.dataCollection().addDataSet(sets[i]);
				}
			}
			finally {
				br.close();
			}
		}
		catch (Exception e) {
			application.dataExceptionReceived(e);
			JOptionPane.showMessageDialog(application, "Error importing Nimblegen data: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		application.dataProcessingFinished(false);
		application.dataChanged();
	}
	
	/**
	 * Reads the data lines into one data set a pair. A line whose probe the probe set doesn't
	 * hold, or whose values are not numbers, is left out with a warning.
	 */
	DataSet [] readData (BufferedReader br, NimblegenSamplePair [] pairs) throws IOException {
		DataSet [] sets = new DataSet[pairs.length];
		for (int i=0;i<pairs.length;i++) {
			sets[i] = new DataSet(pairs[i].name());
		}
		
		String line;
		while ((line = br.readLine()) != null) {
			if (line.trim().length() == 0) continue;
			String [] sections = line.split("\t");
			Probe p = application.dataCollection().probeSet().getProbeWithName(sections[0]);
			if (p == null) {
				application.dataWarningReceived(new ChipMonkException("Probe "+sections[0]+" isn't in the probe set"));
				continue;
			}
			double [][] values = new double[pairs.length][2];
			try {
				for (int i=0;i<pairs.length;i++) {
					values[i][0] = Double.parseDouble(sections[pairs[i].signalIndex()]);
					values[i][1] = Double.parseDouble(sections[pairs[i].controlIndex()]);
				}
			}
			catch (RuntimeException e) {
				application.dataWarningReceived(new ChipMonkException("Values for probe "+sections[0]+" were missing or not numbers"));
				continue;
			}
			for (int i=0;i<pairs.length;i++) {
				sets[i].setValuesForProbe(p, values[i][0], values[i][1]);
			}
		}
		return sets;
	}
}
