/*
 * Keeps genes, samples and data files in registries keyed by name, beside a list of measures, and
 * answers queries over them by object identity. addMeasure swaps each measure's gene, sample and
 * file for the registered instance of the same name before checking wells, so later == lookups
 * find every measure that shares a name. Group lookups supply the mean Ct that RealyserQuantities
 * turns into quantities, and renames go through this class so the name keys stay in step with the
 * objects.
 */
package uk.ac.evlarel.babraham.Realyser;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds all of the data along with the helper functions and error checking
 * required to run this type of experiment.  GUI components lie outside of this
 * class and simply use its objects to query the data.
 */
public class RealyserData {

	
	// Data structures
	private Vector measures = new Vector();
	/**
	 * Name to Gene; the samples and dataFiles tables below map names the same way and hold the
	 * canonical instances.
	 */
	private Hashtable genes = new Hashtable();
	private Hashtable samples = new Hashtable();
	private Hashtable dataFiles = new Hashtable();
	
	/**
	 * Canonicalisation must come before the well check, because getMeasuresForFile matches files
	 * by identity: a newly built DataFile with an existing name would otherwise match nothing, and
	 * duplicate wells would get through. On a duplicate, a gene, sample or file that was new has
	 * already been registered, but the measure itself is not added.
	 */
	public void addMeasure (Measure m) throws RealyserException {
		if (m.gene() != null) {
			if (genes.containsKey(m.gene().name())) {
				m.setGene((Gene)genes.get(m.gene().name()));
			}
			else {
				genes.put(m.gene().name(), m.gene());
			}
		}
		if (m.sample() != null) {
			if (samples.containsKey(m.sample().name())) {
				m.setSample((Sample)samples.get(m.sample().name()));
			}
			else {
				samples.put(m.sample().name(), m.sample());
			}
		}
		if (m.dataFile() != null) {
			if (dataFiles.containsKey(m.dataFile().fileName())) {
				m.setDataFile((DataFile)dataFiles.get(m.dataFile().fileName()));
			}
			else {
				dataFiles.put(m.dataFile().fileName(), m.dataFile());
			}			
		}
		// Example: file A already holds wells 1 and 2; adding well 2 for A throws, while well 2
		// for file B is accepted.
		Measure[] ma = getMeasuresForFile(m.dataFile(), false);
		for (int i=0;i<ma.length;i++) {
			if (ma[i].well() == m.well()) {
				throw (new RealyserException("Well number "+m.well()+" is duplicated for file "+m.dataFile().fileName()));
			}
		}
		measures.add(m);
	}
	
	public void addGene (Gene gene) throws RealyserException {
		if (genes.containsKey(gene.name())) {
			throw (new RealyserException ("Gene name '"+gene.name()+"' is already in use, duplicates aren't allowed"));
		}
		genes.put(gene.name(), gene);
	}

	/**
	 * Measures that used this gene stay in the list with a null gene, so they drop out of queries
	 * that pass excludeUnannotated.
	 */
	public void deleteGene (Gene gene) {
		Measure[] measures = getMeasuresForGene(gene, false);
		for (int i=0;i<measures.length;i++) {
			measures[i].setGene(null);
		}
		genes.remove(gene.name());
	}

	public void deleteSample (Sample sample) {
		Measure[] measures = getMeasuresForSample(sample, false);
		for (int i=0;i<measures.length;i++) {
			measures[i].setSample(null);
		}
		samples.remove(sample.name());
	}
	
	/**
	 * Only the measures are removed; because getAllFiles builds its list from the measures, the
	 * file no longer appears there.
	 */
	public void deleteDataFile (DataFile file) {
		Measure[] m = getMeasuresForFile(file, false);
		for (int i=0;i<m.length;i++) {
			measures.remove(m[i]);
		}
	}
	
	/**
	 * Renaming to the current name does nothing. Otherwise the old key must be removed before
	 * setName changes the name it is stored under, and the object is then stored under the new
	 * key; the sample and file versions below follow the same order.
	 */
	public void updateGeneName (Gene g, String name) throws RealyserException {
		if (g.name().equals(name)) return;
		
		if (genes.containsKey(name)) throw (new RealyserException ("Gene name '"+name+"' already exists"));

		genes.remove(g.name());
		g.setName(name);
		genes.put(name,g);
		
	}

	public void updateSampleName (Sample s, String name) throws RealyserException {
		if (s.name().equals(name)) return;
		
		if (samples.containsKey(name)) throw (new RealyserException ("Sample name '"+name+"' already exists"));

		samples.remove(s.name());
		s.setName(name);
		samples.put(name,s);
		
	}

	public void updateFileName (DataFile f, String name) throws RealyserException {
		if (f.fileName().equals(name)) return;
		
		if (dataFiles.containsKey(name)) throw (new RealyserException ("File name '"+name+"' already exists"));

		dataFiles.remove(f.fileName());
		f.setFileName(name);
		dataFiles.put(name,f);
		
	}
	
	public void addSample (Sample sample) throws RealyserException {
		if (samples.containsKey(sample.name())) {
			throw (new RealyserException ("Sample name '"+sample.name()+"' is already in use, duplicates aren't allowed"));
		}
		samples.put(sample.name(), sample);
	}
	
	/**
	 * Copies the registry values into an array and sorts it, which orders genes by name through
	 * Gene.compareTo instead of the hash table's arbitrary order.
	 */
	public Gene[] getGenes () {
		Gene[] returnList = new Gene[genes.size()];
		int count = 0;
		Enumeration e2 = genes.keys();
		while (e2.hasMoreElements()) {
			returnList[count] = (Gene)genes.get(e2.nextElement());
			count++;
		}
		Arrays.sort(returnList);
		return (returnList);
	}
	
	public Sample[] getSamples () {
		Sample[] returnList = new Sample[samples.size()];
		int count = 0;
		Enumeration e2 = samples.keys();
		while (e2.hasMoreElements()) {
			returnList[count] = (Sample)samples.get(e2.nextElement());
			count++;
		}
		Arrays.sort(returnList);
		return (returnList);
	}
	
	/**
	 * Returns the measures in insertion order; the array is new but holds the same Measure
	 * objects, so changes to them affect this store.
	 */
	public Measure[] getAllMeasures () {
		Measure[] returnList = new Measure[measures.size()];
		int count = 0;
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			returnList[count] = (Measure)e.nextElement();
			count ++;
		}
		return (returnList);
	}
	
	/**
	 * Builds the list from the measures rather than the dataFiles registry, so only files that own
	 * at least one measure appear; DataFile uses identity hashing, so each instance is counted
	 * once.
	 */
	public DataFile[] getAllFiles () {
		Hashtable files = new Hashtable();
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			Measure m = (Measure)e.nextElement();
			if (!files.containsKey(m.dataFile())) {
				files.put(m.dataFile(), "");				
			}
		}
		DataFile[] returnList = new DataFile[files.size()];
		int count = 0;
		Enumeration e2 = files.keys();
		while (e2.hasMoreElements()) {
			returnList[count] = (DataFile)e2.nextElement();
			count++;
		}
		Arrays.sort(returnList);
		return (returnList);				
	}
	
	/**
	 * Matches by identity, so pass the registered instance, for example one from getGenes. With
	 * excludeUnannotated true, a measure is kept only if both its sample and gene are set.
	 */
	public Measure[] getMeasuresForGene (Gene gene, boolean excludeUnannotated) {
		Vector v = new Vector();
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			Measure m = (Measure)e.nextElement();
			if (m.gene() == gene) {
				if (excludeUnannotated) {
					if (m.sample() == null || m.gene() == null) {
						continue;
					}					
				}
				v.add(m);
			}
		}
		Measure[] returnList = new Measure[v.size()];
		Enumeration e2 = v.elements();
		int count=0;
		while (e2.hasMoreElements()) {
			returnList[count] = (Measure)e2.nextElement();
			count++;
		}
		return (returnList);		
	}

	public Measure[] getMeasuresForSample (Sample sample, boolean excludeUnannotated) {
		Vector v = new Vector();
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			Measure m = (Measure)e.nextElement();
			if (m.sample() == sample) {
				if (excludeUnannotated) {
					if (m.sample() == null || m.gene() == null) {
						continue;
					}					
				}
				v.add(m);
			}
		}
		Measure[] returnList = new Measure[v.size()];
		Enumeration e2 = v.elements();
		int count=0;
		while (e2.hasMoreElements()) {
			returnList[count] = (Measure)e2.nextElement();
			count++;
		}
		return (returnList);
	}
	
	public Measure[] getMeasuresForFile (DataFile file, boolean excludeUnannotated) {
		Vector fileMeasures = new Vector();
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			Measure m = (Measure)e.nextElement();
			if (m.dataFile() == file) {
				if (excludeUnannotated) {
					if (m.sample() == null || m.gene() == null) {
						continue;
					}					
				}
				fileMeasures.add(m);
			}
		}		
		Measure[] returnList = new Measure[fileMeasures.size()];
		int count = 0;
		Enumeration e2 = fileMeasures.elements();
		while (e2.hasMoreElements()) {
			returnList[count] = (Measure)e2.nextElement();
			count++;
		}
		return (returnList);
	}
	
	/**
	 * Gene and sample are both compared by identity, and there is no unannotated filter, so a null
	 * argument selects measures that lack that annotation.
	 */
	public Measure[] getMeasuresForGroup (Gene g, Sample s) {
		Vector v = new Vector();
		Enumeration e = measures.elements();
		while (e.hasMoreElements()) {
			Measure m = (Measure)e.nextElement();
			if (m.sample() == s && m.gene() == g) {
				v.add(m);
			}
		}
		
		Measure[] returnList = new Measure[v.size()];
		Enumeration e2 = v.elements();
		int count= 0;
		while (e2.hasMoreElements()) {
			returnList[count] = (Measure)e2.nextElement();
			count++;
		}
		
		return (returnList);
		
	}
	
	/**
	 * Spread between the highest and lowest Ct in the group; for example, Cts 19.9, 20.5 and 20.1
	 * give 20.5 - 19.9 = 0.6. An empty group gives 0 rather than an error.
	 */
	public float getCtRangeForGroup (Gene g, Sample s) {
		Measure[] measures = getMeasuresForGroup(g,s);
		
		if (measures.length > 0) {
			float highest = measures[0].ct();
			float lowest = measures[0].ct();
			
			for (int i=1;i<measures.length;i++) {
				if (measures[i].ct() > highest) {
					highest = measures[i].ct();
				}
				if (measures[i].ct() < lowest) {
					lowest = measures[i].ct();
				}
			}
			
			return (highest-lowest);
		}
		else {
			return (0);
		}
	}
	
	
	/**
	 * Arithmetic mean of the group's Ct values; for example, 20.0 and 21.0 average to 20.5. An
	 * empty group throws, and RealyserQuantities lets that exception propagate.
	 */
	public float getCtForGroup (Gene g, Sample s) throws RealyserException {
		float ct = 0;
		Measure[] m = getMeasuresForGroup (g,s);
		if (m.length == 0) {
			throw (new RealyserException ("No measures available for "+g.name()+" in sample "+s.name()));
		}
		for (int i = 0; i<m.length; i++) {
			ct+=m[i].ct();
		}
		ct/=m.length;
		return (ct);
	}

}
