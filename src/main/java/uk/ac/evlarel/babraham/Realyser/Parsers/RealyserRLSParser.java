/*
 * Rebuilds a new RealyserData from text in the tab-separated layout that RealyserRLSWriter
 * produces. The outer loop skips lines until it meets a "//Genes", "//Samples" or "//Measures"
 * header, and each header's inner loop reads rows until a line starting with "//" or end of file.
 * The line that ends a section is consumed and not rechecked as a header, so each section needs
 * its own "//" terminator line. Lines outside sections, such as the "#" header lines, are ignored.
 */
package uk.ac.evlarel.babraham.Realyser.Parsers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import uk.ac.evlarel.babraham.Realyser.DataFile;
import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.Measure;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * Implements a simple parser for repopulating a RealyserData object from the output produced
 * by the RealyserRLSWriter class.
 * 
 */

public class RealyserRLSParser {

	/**
	 * Any read, number or data error is rethrown as RealyserParseException, so the caller gets
	 * either the complete object or no object.
	 */
	public RealyserData parseFile (File file) throws RealyserParseException {
		
		RealyserData data = new RealyserData();
				
		BufferedReader br;
		
		try {
			br = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e) {
			throw new RealyserParseException("Couldn't find file: "+file.getName());
		}
		
		String line;
		String [] sections;
		
		try {
			while ((line = br.readLine()) != null) {
				
				if (line.startsWith("//Genes")) {
					while ((line = br.readLine()) != null) {
						if (line.startsWith("//")) break;
						
						// The column count is checked exactly, so a row with an extra tab or a
						// missing field is rejected with the offending line in the message.
						sections = line.split("\\t");
						if (sections.length != 4) {
							throw new RealyserParseException("Needed 4 sections for gene but got "+sections.length+" from '"+line+"'");
						}
						Gene g = new Gene(sections[0]);
						g.setDescription(sections[1]);
						g.setType(sections[2]);
						g.setEfficiency(Float.parseFloat(sections[3]));
						data.addGene(g);
					}
				}
				else if (line.startsWith("//Samples")) {
					while ((line = br.readLine()) != null) {
						if (line.startsWith("//")) break;
						sections = line.split("\\t");
						if (sections.length != 1) {
							throw new RealyserParseException("Needed 1 section for sample but got "+sections.length+" from '"+line+"'");
						}
						Sample s = new Sample(sections[0]);
						data.addSample(s);
					}
				}
				else if (line.startsWith("//Measures")) {
					while ((line = br.readLine()) != null) {
						if (line.startsWith("//")) break;
						sections = line.split("\\t");
						if (sections.length != 5) {
							throw new RealyserParseException("Needed 5 sections for measure but got "+sections.length+" from '"+line+"'");
						}
						
						// Columns are file name, gene, sample, value, well, so
						// "a.txt\tG1\tS1\t23.5\t12" builds a Measure from 12 and 23.5.
						Measure m = new Measure(Integer.parseInt(sections[4]),Float.parseFloat(sections[3]));
						// Only names are carried. A measure written without a gene or sample has the
						// text "null" there and comes back without one.
						if (!sections[1].equals("null")) m.setGene(new Gene(sections[1]));
						
						// A fresh DataFile is made for every measure and carries only the file
						// name.
						m.setDataFile(new DataFile(sections[0]));
						
						if (!sections[2].equals("null")) m.setSample(new Sample(sections[2]));
						
						// A RealyserException thrown here is caught below and rethrown as a format
						// error.
						data.addMeasure(m);
					}
				}
				
			}
		} 
		catch (IOException e) {
			throw new RealyserParseException("Error reading "+file.getName());
		}
		catch (NumberFormatException e) {
			// Raised when a gene efficiency, measure value or well number is not numeric.
			throw new RealyserParseException("Data file format error: "+e.getMessage());
		}
		catch (RealyserException e) {
			throw new RealyserParseException("Data file format error: "+e.getMessage());
		}
		finally {
			try {
				br.close();
			}
			catch (IOException e) {}
		}
		
		
		
		return data;
		
	}
	
}
