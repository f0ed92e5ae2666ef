package uk.ac.evlarel.babraham.ChipMonk.DataParsers;

/**
 * One sample of a Nimblegen file: the columns holding its signal and its control.
 */
public class NimblegenSamplePair {

	private String name;
	private int signalIndex;
	private int controlIndex;
	
	public NimblegenSamplePair (String name, int signalIndex, int controlIndex) {
		this.name = name;
		this.signalIndex = signalIndex;
		this.controlIndex = controlIndex;
	}
	
	public String name () {
		return name;
	}
	
	public int signalIndex () {
		return signalIndex;
	}
	
	public int controlIndex () {
		return controlIndex;
	}
	
	public String toString () {
		return name;
	}
}
