package uk.ac.evlarel.babraham.ChipMonk.DataTypes;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;

/**
 * All the probes of the application, and the probe lists made from them. The active list (or all
 * probes, when there is none) is what the filters and plots work on.
 */
public class ProbeSet {

	private Vector<Probe> probes = new Vector<Probe>();
	private Hashtable<String,Probe> names = new Hashtable<String,Probe>();
	private Vector<ProbeList> lists = new Vector<ProbeList>();
	private ProbeList activeList = null;
	private Vector<ChangeListener> listeners = new Vector<ChangeListener>();
	
	public boolean containsProbeWithName (String name) {
		return names.containsKey(name);
	}
	
	/**
	 * A second probe of the same name is kept too, but the look-up by name finds the first.
	 */
	public void addProbe (Probe p) {
		probes.add(p);
		if (!names.containsKey(p.name())) names.put(p.name(), p);
	}
	
	public Probe [] getAllProbes () {
		return probes.toArray(new Probe[0]);
	}
	
	/**
	 * Null for a name the set doesn't hold.
	 */
	public Probe getProbeWithName (String name) {
		return names.get(name);
	}
	
	/**
	 * Null while all probes are active.
	 */
	public String getActiveProbeListName () {
		if (activeList == null) return null;
		return activeList.name();
	}
	
	public Probe [] getActiveProbes () {
		if (activeList == null) return getAllProbes();
		return activeList.getAllProbes();
	}
	
	/**
	 * Sorted by position.
	 */
	public Probe [] getActiveProbesForChromosome (Chromosome c) {
		Vector<Probe> v = new Vector<Probe>();
		for (Probe p : getActiveProbes()) {
			if (p.chromosome() == c) v.add(p);
		}
		Probe [] found = v.toArray(new Probe[0]);
		Arrays.sort(found, new Comparator<Probe>() {
			public int compare (Probe p1, Probe p2) {
				return Integer.compare(p1.position(), p2.position());
			}
		});
		return found;
	}
	
	/**
	 * The list added becomes the active list.
	 */
	public void addProbeList (ProbeList list) throws ChipMonkException {
		if (list.probeSet() != this) throw new ChipMonkException("Probe list '"+list.name()+"' was made for another probe set");
		lists.add(list);
		setActiveProbeList(list);
	}
	
	public ProbeList [] getProbeLists () {
		return lists.toArray(new ProbeList[0]);
	}
	
	/**
	 * Null makes all probes active.
	 */
	public void setActiveProbeList (ProbeList list) {
		activeList = list;
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}
	
	public ProbeList activeProbeList () {
		return activeList;
	}
	
	/**
	 * Told when a list is added or the active list changes.
	 */
	public void addChangeListener (ChangeListener l) {
		listeners.add(l);
	}
}
