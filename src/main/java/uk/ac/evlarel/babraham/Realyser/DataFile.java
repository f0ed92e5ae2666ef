/*
 * Wraps a mutable file name and orders instances alphabetically by it, so arrays of files can be
 * sorted with Arrays.sort.
 */
package uk.ac.evlarel.babraham.Realyser;

public class DataFile implements Comparable {
	
	private String fileName;
	
	public DataFile (String fileName) {
		this.fileName = fileName;
	}
	
	public String fileName () {
		return (fileName);
	}

	public void setFileName(String name) {
		fileName = name;		
	}

	public int compareTo(Object o) {
	    return(this.fileName.compareTo(((DataFile)o).fileName()));
	}
}
