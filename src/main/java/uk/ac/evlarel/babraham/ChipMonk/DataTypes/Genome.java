/*
 * Reads a genome file line by line in the constructor: the header gives species and assembly, each
 * two-column line a chromosome, and each five-column line a feature on a chromosome listed
 * earlier. Any other column count, a duplicate chromosome, an unknown chromosome or a bad number
 * stops the read with a ChipMonkException naming the line and file. Chromosomes, feature types and
 * features can then be looked up, with chromosomes and types in file order.
 */
package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;

/**
 * A genome read from one tab delimited file: a first line "species, assembly", then lines
 * "chromosome, length" and lines "type, chromosome, start, end, name" for the features.
 */
public class Genome {

	private String species;
	private String assembly;
	private Vector<Chromosome> chromosomes = new Vector<Chromosome>();
	private Vector<String> featureTypes = new Vector<String>();
	private Vector<Feature> features = new Vector<Feature>();
	
	public Genome (File file) throws IOException, ChipMonkException {
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			String line = br.readLine();
			// A missing first line becomes an empty array, so an empty file fails the same
			// two-column check.
			String [] sections = line == null ? new String[0] : line.split("\t");
			if (sections.length != 2) throw new ChipMonkException("The first line of "+file.getName()+" must be species and assembly");
			species = sections[0];
			assembly = sections[1];
			
			int lineNumber = 1;
			while ((line = br.readLine()) != null) {
				lineNumber++;
				if (line.trim().length() == 0) continue;
				sections = line.split("\t");
				try {
					if (sections.length == 2) {
						if (getChromosome(sections[0]) != null) throw new ChipMonkException("Chromosome "+sections[0]+" is listed twice");
						chromosomes.add(new Chromosome(sections[0], Integer.parseInt(sections[1])));
					}
					else if (sections.length == 5) {
						// The chromosome must have appeared on an earlier line, since it is looked
						// up as the file is read.
						Chromosome c = getChromosome(sections[1]);
						if (c == null) throw new ChipMonkException("Unknown chromosome '"+sections[1]+"'");
						if (!featureTypes.contains(sections[0])) featureTypes.add(sections[0]);
						features.add(new Feature(sections[0], c, Integer.parseInt(sections[2]), Integer.parseInt(sections[3]), sections[4]));
					}
					else {
						throw new ChipMonkException("Expected 2 or 5 columns but found "+sections.length);
					}
				}
				catch (NumberFormatException e) {
					throw new ChipMonkException("Line "+lineNumber+" of "+file.getName()+": "+e.getMessage()+" is not a whole number");
				}
				catch (ChipMonkException e) {
					throw new ChipMonkException("Line "+lineNumber+" of "+file.getName()+": "+e.getMessage());
				}
			}
		}
		finally {
			br.close();
		}
		if (chromosomes.size() == 0) throw new ChipMonkException("No chromosomes were found in "+file.getName());
	}
	
	public String species () {
		return species;
	}
	
	public String assembly () {
		return assembly;
	}
	
	/**
	 * Null for a name the genome doesn't have.
	 */
	public Chromosome getChromosome (String name) {
		for (Chromosome c : chromosomes) {
			if (c.name().equals(name)) return c;
		}
		return null;
	}
	
	/**
	 * In file order.
	 */
	public Chromosome [] getAllChromosomes () {
		return chromosomes.toArray(new Chromosome[0]);
	}
	
	public String [] getFeatureTypes () {
		return featureTypes.toArray(new String[0]);
	}
	
	public Feature [] getFeatures (String type, Chromosome c) {
		Vector<Feature> v = new Vector<Feature>();
		for (Feature f : features) {
			// Chromosomes are matched by identity, so c must come from this genome.
			if (f.chromosome() == c && f.type().equals(type)) v.add(f);
		}
		return v.toArray(new Feature[0]);
	}
}
