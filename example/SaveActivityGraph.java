// Converts a log of activity transitions to an ActivityGraph XML file and prints its path.
// Arguments: the log file, then the output folder with its trailing separator.
public class SaveActivityGraph {

	public static void main(String[] args) throws Exception {
		ActivityGraph.setGFile(args[0]);
		ActivityGraph.setRootFolder(args[1]);
		System.out.println(ActivityGraph.saveXml());
	}
}
