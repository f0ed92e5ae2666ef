package uk.ac.evlarel.babraham.ChipMonk.Displays.ConditionTree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import uk.ac.evlarel.babraham.ChipMonk.Analysis.Statistics.PearsonCorrelation;
import uk.ac.evlarel.babraham.ChipMonk.ChipMonkException;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataStore;
import uk.ac.evlarel.babraham.ChipMonk.DataTypes.Probe;

/**
 * Builds a neighbour-joining tree from 1 minus the Pearson correlation of log ratios, running on a
 * background thread.
 */
public class DistanceMatrix implements Runnable {

	private Vector nodes = new Vector();
	private Hashtable matrix = new Hashtable();
	private Hashtable dataSets = new Hashtable();
	private Vector listeners = new Vector();
	private DataStore [] data;
	private Probe [] probes;

	public void calculateTree (DataStore[] data, Probe[] probes) {

		// run needs at least one merge so lastNodeAdded is set; with two sets it would stay null.
		if (data.length<3) {
			JOptionPane.showMessageDialog(null, "At least three data sets are needed to construct a tree","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.data = data;
		this.probes = probes;

		Thread t = new Thread (this);
		t.start();

	}

	public void addListener (MatrixProgressListener l) {
		listeners.add(l);
	}

	public void removeListener (MatrixProgressListener l) {
		listeners.removeElement(l);
	}

	public void run () {

		for (int i=0;i<data.length;i++) {
			double [] tempData = new double[probes.length];
			for (int p=0;p<probes.length;p++) {
				// Math.log gives -Infinity for a zero ratio and NaN for a negative one.
				tempData[p] = Math.log(data[i].getRatioForProbe(probes[p]));
			}
			ConditionTreeNode tempNode = new ConditionTreeNode(data[i]);
			dataSets.put(tempNode,tempData);
			nodes.add(tempNode);
		}

		// Each node only stores distances to the nodes which come after it
		Enumeration n = nodes.elements();
		while (n.hasMoreElements()) {
			ConditionTreeNode orig = (ConditionTreeNode)n.nextElement();
			Hashtable origData = new Hashtable();
			matrix.put(orig,origData);

			boolean seenSelf = false;
			Enumeration m = nodes.elements();
			while (m.hasMoreElements()) {
				ConditionTreeNode thisNode = (ConditionTreeNode)m.nextElement();
				if (thisNode == orig) {
					seenSelf = true;
					continue;
				}
				if (!seenSelf) continue;

				float r = 0f;
				try {
					// Distance runs from 0 to 2. If the correlation throws, listeners are told and
					// no tree is made.
					r = 1f-(float)PearsonCorrelation.calculateCorrelation((double[])dataSets.get(orig), (double[])dataSets.get(thisNode));
				} catch (ChipMonkException e) {
					e.printStackTrace();
					Enumeration l = listeners.elements();
					while (l.hasMoreElements()) {
						((MatrixProgressListener)l.nextElement()).matrixExceptionReceived(e);
					}
					return;
				}
				origData.put(thisNode,new Float(r));
			}
		}

		ConditionTreeNode lastNodeAdded = null;
		// Each merge removes two nodes and adds one, so this stops with the last merged node and
		// one other.
		while (nodes.size()>2) {
			NodePair closestPair = findClosestPair();
			lastNodeAdded = expandTree(closestPair);
		}

		// Merged nodes are appended, so index 0 is the node left out of the last merge.
		ConditionTreeNode outgroup = (ConditionTreeNode)nodes.elementAt(0);
		lastNodeAdded.add(outgroup,new Float(getDistance(outgroup,lastNodeAdded)));

		// And the outgroup to the only remaining node gives us the tree

		Enumeration l = listeners.elements();
		// Listeners are called on the worker thread, not the Swing event thread.
		while (l.hasMoreElements()) {
			((MatrixProgressListener)l.nextElement()).matrixProcessingFinished(outgroup);
		}

	}


	// Expand the tree based on nodes n1 and n2 forming a new node (n3) and
	// setting up new distances for [n1 - n3] and [n2 - n3]
	private ConditionTreeNode expandTree (NodePair pair) {

		ConditionTreeNode newNode = new ConditionTreeNode(null);

		// Find the average distance from each node of the pair to all other nodes
		// Then calculate dXU and dYU for node1 and node2

		float r1 = distanceSum(pair.node1)/(nodes.size()-2);
		float r2 = distanceSum(pair.node2)/(nodes.size()-2);

		// E.g. distance 0.4, r1 0.6, r2 0.2 gives d1 0.4 and d2 0.
		float d1 = (pair.distance + r1 - r2) / 2;
		float d2 = pair.distance - d1;

		if (d1<0) d1 = 0;
		if (d2<0) d2 = 0;

		// Set the new distances
		newNode.add(pair.node1,new Float(d1));
		newNode.add(pair.node2,new Float(d2));

		// Add the new node into the distance matrix
		Enumeration e = nodes.elements();
		while (e.hasMoreElements()) {
			ConditionTreeNode thisNode = (ConditionTreeNode)e.nextElement();
			// We don't compare X & U (node1 and newnode), or Y & U (node2 and newnode)
			if (thisNode == pair.node1 || thisNode==pair.node2) {
				continue;
			}

			// E.g. dXm 0.5, dYm 0.7, dXY 0.4 gives 0.4.
			float newDist = (getDistance(pair.node1,thisNode) + getDistance(pair.node2,thisNode) - getDistance(pair.node1,pair.node2))/2;

			if (newDist<0) {
				System.err.println("Negative distance dXm="+getDistance(pair.node1,thisNode)+" dYm="+getDistance(pair.node2,thisNode)+" dXY="+getDistance(pair.node1,pair.node2));
			}

			((Hashtable)matrix.get(thisNode)).put(newNode,new Float(newDist));
		}

		// Now we remove the two combined nodes from the list of active nodes

		nodes.removeElement(pair.node1);
		nodes.removeElement(pair.node2);
		nodes.add(newNode);

		// Its row stays empty since no node follows it.
		matrix.put(newNode, new Hashtable());

		return newNode;

	}

	// The distance is stored under whichever of the two nodes comes first
	private float getDistance (ConditionTreeNode n1, ConditionTreeNode n2) {
		Enumeration e1 = nodes.elements();
		while (e1.hasMoreElements()) {
			ConditionTreeNode n = (ConditionTreeNode)e1.nextElement();
			if (n==n1) {
				return ((Float)((Hashtable)matrix.get(n1)).get(n2)).floatValue();
			}
			if (n==n2) {
				return ((Float)((Hashtable)matrix.get(n2)).get(n1)).floatValue();
			}
		}
		System.err.println("Didn't find "+n1+" or "+n2+" - giving default");
		return 3f;
	}

	private float distanceSum (ConditionTreeNode n) {
		float distanceTotal = 0;
		Enumeration e1 = nodes.elements();
		while (e1.hasMoreElements()) {
			ConditionTreeNode n1 = (ConditionTreeNode)e1.nextElement();
			if (n1==n) continue;
			distanceTotal += getDistance(n,n1);
		}
		return distanceTotal;
	}

	private NodePair findClosestPair () {
		Enumeration e1 = nodes.elements();
        // -1 marks that no pair is chosen yet; on ties the first pair found is kept.
        float smallestDist = -1;
		NodePair closestPair = null;
		while (e1.hasMoreElements()) {
			ConditionTreeNode n1 = (ConditionTreeNode)e1.nextElement();
			Enumeration e2 = nodes.elements();
			// Skip forward to the nodes after n1
			while (e2.hasMoreElements() && e2.nextElement()!=n1);
			while (e2.hasMoreElements()) {
				ConditionTreeNode n2 = (ConditionTreeNode)e2.nextElement();
				float thisDist = ((Float)((Hashtable)matrix.get(n1)).get(n2)).floatValue();
				if (smallestDist<0) {
					smallestDist = thisDist;
					closestPair = new NodePair (n1,n2,smallestDist);
				}
				else if (thisDist<smallestDist) {
					smallestDist = thisDist;
					closestPair = new NodePair (n1,n2,smallestDist);
				}
			}
		}
		return closestPair;
	}

	private class NodePair {
		public ConditionTreeNode node1, node2;
		public float distance;
		private NodePair (ConditionTreeNode n1, ConditionTreeNode n2, float distance) {
			this.node1 = n1;
			this.node2 = n2;
			this.distance = distance;
		}
	}

}
