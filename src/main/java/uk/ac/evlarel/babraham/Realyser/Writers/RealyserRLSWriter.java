package uk.ac.evlarel.babraham.Realyser.Writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import uk.ac.evlarel.babraham.Realyser.Gene;
import uk.ac.evlarel.babraham.Realyser.Measure;
import uk.ac.evlarel.babraham.Realyser.RealyserData;
import uk.ac.evlarel.babraham.Realyser.RealyserException;
import uk.ac.evlarel.babraham.Realyser.Sample;

/**
 * Writes a RealyserData object out to disk.  The ideal way to do this is to use
 * the writeData method to write all of your data to the disk.  It can be retrieved 
 * again using the RealyserRLSParser class.
 * 
 */

public class RealyserRLSWriter {

	public static void writeData (File file, RealyserData data) throws RealyserException {
		
		try {
			PrintWriter pr = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			
			pr.println("# Realyser Data file");
			pr.println("# Automatically generated - do not edit by hand");
			
			Gene [] g = data.getGenes();
			
			pr.println("//Genes");
			
			for (int i=0;i<g.length;i++) {
				pr.println(g[i].name()+"\t"+g[i].description()+"\t"+g[i].type()+"\t"+g[i].efficiency());
			}
			
			pr.println("//");
			
			pr.println("//Samples");
			
			Sample [] s = data.getSamples();
			
			for (int i=0;i<s.length;i++) {
				pr.println(s[i].name());
			}
			
			pr.println("//");
			
			pr.println("//Measures");
			
			Measure [] m = data.getAllMeasures();
			
			for (int i=0;i<m.length;i++) {
				String gene = null;
				String sample = null;
				if (m[i].gene() != null) gene = m[i].gene().name();
				if (m[i].sample() != null) sample = m[i].sample().name();
				
				pr.println(m[i].dataFile().fileName()+"\t"+gene+"\t"+sample+"\t"+m[i].ct()+"\t"+m[i].well());
			}
			
			pr.println("//");
			
			pr.close();
		}
		catch (IOException e) {
			throw new RealyserException(e.getMessage());
		}
		
	}
	
}
