/*
 * Reads whitespace-separated text result files, turning each usable row into a Measure built from
 * its first column as an integer and its sixth column as a float, tagged with a DataFile named
 * after the source file. parseFiles resets newMeasures, parses every file in turn, and only then
 * adds the collected measures to data. A parse error in any file therefore stops the call before
 * any of this call's measures reach data.
 */
package uk.ac.evlarel.babraham.Realyser.Parsers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import uk.ac.evlarel.babraham.Realyser.DataFile;
import uk.ac.evlarel.babraham.Realyser.Measure;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;

/**
 * Parses a list of ABI data files into a list of measures attached to data files
 * 
 */

public class ABIParser implements RealyserParser {

	Vector newMeasures;
	RealyserData data;
	
	public void parseFiles(RealyserData data, File [] files) throws RealyserParseException {
		
		newMeasures = new Vector();
		
		this.data = data;
		
		for (int i=0;i<files.length;i++) {
			parseFile(files[i]);
		}
		
		Enumeration e = newMeasures.elements();
		while (e.hasMoreElements()) {
			try {
				data.addMeasure((Measure)e.nextElement());
			}
			catch (RealyserException e1) {
				throw new RealyserParseException(e1.getMessage());
			}
		}
		
	}
	
	private void parseFile (File file) throws RealyserParseException {
		
		DataFile dataFile = new DataFile(file.getName());
		
		BufferedReader br;
		
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			throw new RealyserParseException("Couldn't find file: "+file.getName());
		}
		
		String line;
		String [] sections;
		
		int count = 0;
		
		try {
			while ((line = br.readLine()) != null) {
				
				// Splitting on runs of whitespace means a line with leading whitespace yields an
				// empty first section, which the checks below skip.
				sections = line.split("\\s+");
				
				// Check for summary line
				if (sections[0] != null && ! sections[0].equals("") && sections[0].equals("Well")) continue;
				
				// Make sure there are enough sections to use
				if (sections[0] == null || sections[0].equals("")) continue;
								
				// For example "7 a b c d 23.5" gives a Measure with 7 and 23.5, while a row with
				// only five columns is dropped silently.
				if (sections.length < 6) continue;
								
				Measure m = new Measure(Integer.parseInt(sections[0]),Float.parseFloat(sections[5]));
				m.setDataFile(dataFile);
				newMeasures.add(m);
				count++;
				
			}
		} 
		catch (IOException e) {
			throw new RealyserParseException("Error reading "+file.getName());
		}
		catch (NumberFormatException e) {
			// A row with six or more columns whose first or sixth value is not numeric aborts the
			// whole file rather than being skipped.
			throw new RealyserParseException("Data file format error: "+e.getMessage());
		}
		finally {
			try {
				// br is always assigned here, because a missing file throws before this try is
				// entered.
				br.close();
			}
			catch (IOException e) {}
		}
		
		// A file with no usable rows fails the whole call, even if earlier files parsed.
		if (count == 0) {
			throw new RealyserParseException("No data could be read from file "+file.getName());
		}
		
	}
	
	
	
}
