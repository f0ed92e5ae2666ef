/*
 * A tree node wraps a DataStore and keeps the branch length to each child in a table keyed by the
 * child node. Distance from the root is the sum of each parent's stored length for the link below
 * it, found by walking up the parents. The number of leaves below a node comes from a recursive
 * walk that shares one counter. Nodes are ordered by that leaf count.
 */
package uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;

public class ConditionTreeNode extends DefaultMutableTreeNode implements Comparable{
	
	private DataStore data;
	
	private Hashtable distances = new Hashtable();
	
	public ConditionTreeNode (DataStore data) {
		super(data);
		this.data = data;
	}
	
	/**
	 * Lengths are kept only in this table, so getDistanceForChild returns null for a child
	 * attached through the inherited add.
	 */
	public void add (ConditionTreeNode child, Float distance) {
		super.add(child);
		distances.put(child, distance);
	}
	
	public Float getDistanceForChild (ConditionTreeNode child) {
		if (distances.containsKey(child)) return (Float)distances.get(child);
		return null;
	}
	
	public float getDistanceFromRoot () {
		return getDistanceFromRoot(0);
	}
	
	/**
	 * Example: a leaf with length 0.5 below a node with length 1.5 below the root gives 2.0.
	 */
	private float getDistanceFromRoot (float currentDistance) {
		if (getParent()==null) {
			return currentDistance;
		}
		else {
			currentDistance += ((ConditionTreeNode)getParent()).getDistanceForChild(this);
			return ((ConditionTreeNode)getParent()).getDistanceFromRoot(currentDistance);
		}
	}
	
	/**
	 * Counts leaves below this node, not its direct children; a leaf returns 0.
	 */
	public int getTotalChildCount () {
		MutableInteger i = new MutableInteger(0);
		getTotalChildCount (i);
		return i.intValue();
	}
	
	private void getTotalChildCount(MutableInteger currentCount) {
		Enumeration e = children();
		while (e.hasMoreElements()) {
			ConditionTreeNode n = (ConditionTreeNode)e.nextElement();
			if (n.isLeaf()) currentCount.increment();
			else n.getTotalChildCount(currentCount);
		}		
	}

	public String toString () {
		if (data == null) return "";
		return data.name();
	}
	
	private class MutableInteger {
		
		private int i;
		
		public MutableInteger (int i) {
			this.i = i;
		}
		public void increment () {
			i++;
		}
		public int intValue () {
			return i;
		}		
	}

	/**
	 * Orders ascending by leaf count, so Arrays.sort places smaller subtrees first; equal counts
	 * compare as 0.
	 */
	public int compareTo(Object other) {
		return getTotalChildCount() - ((ConditionTreeNode)other).getTotalChildCount();
	}

	
}
