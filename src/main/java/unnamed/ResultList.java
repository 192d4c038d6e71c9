package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// An object that stores a downloaded list of scores
public final class ResultList {
	// Total number of spots in the score list
	public int itemCount;
	// Parallel arrays of spot data
	public String[] labels;
	public int[] scores;
	public String[] names;
	public int[] ids;
	
	public int playerCount;
	public int ownRow;
	public int ownRank;
	
	// Loads the page into this ResultList, taking in a download stream.
	// Returns the item count upon success, or -1 if a network error occurred.
	public final int readFrom(DataInputStream inputStream) {
		// Declared outside the try so the count can be returned after finally.
		int count = 0;
		try {
			// Format identifier (unused)
			inputStream.readUTF();
			// These header fields are set before the entries are read. On an IOException they may
			// hold the new page's values while the arrays keep the old data.
			playerCount = inputStream.readInt();
			ownRow = inputStream.readInt();
			ownRank = inputStream.readInt();
			count = inputStream.readInt();
			// Read the entries first, so the arrays are sized by what was received
			Vector readIds = new Vector();
			Vector readNames = new Vector();
			Vector readScores = new Vector();
			Vector readLabels = new Vector();
			for (int i = 0; i < count; i++) {
				readIds.addElement(new Integer(inputStream.readInt()));
				readNames.addElement(inputStream.readUTF());
				readScores.addElement(new Integer(inputStream.readInt()));
				readLabels.addElement(inputStream.readUTF());
			}
			// Re-create arrays if item count grew
			if (count > itemCount) {
				ids = new int[count];
				names = new String[count];
				scores = new int[count];
				labels = new String[count];
			}
			itemCount = count;
			for (int i = 0; i < itemCount; i++) {
				ids[i] = ((Integer)readIds.elementAt(i)).intValue();
				names[i] = (String)readNames.elementAt(i);
				scores[i] = ((Integer)readScores.elementAt(i)).intValue();
				// Next label, delete old reference
				labels[i] = null;
				labels[i] = (String)readLabels.elementAt(i);
			}
		} catch (IOException e) {
			return -1;
		} finally {
			try {
			  // The stream is closed on success and on failure, so the caller must not read it
			  // again.
			  inputStream.close();
			} catch (IOException e2) {
			}
		}// Done reading score list from network
		return count;
	}
}
