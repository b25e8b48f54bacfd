/*
 * Turns a trace file into an XML graph of parent-to-child classes, each edge carrying an encoded
 * callback. Callers first set the input file and output folder, which are static state shared by
 * every method, and then call saveXml; clear resets both paths to empty. parseActivityData reads
 * lines marked by one of three markers into "parent->child->callback" records. saveXml groups
 * these by parent, keeping first-seen order and dropping repeated edges. saveMapToXML writes the
 * groups out and returns the path of the written file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityGraph {

	private static String mGFilePath = "";

	private static String mRootFolder = "";

	private static String mParentActivityTag = "Activity";

	private static String mChildActivityTag = "ChildActivity";

	public static void setGFile(String filePath) {
		mGFilePath = filePath;
	}

	public static void setRootFolder(String folderPath) {
		mRootFolder = folderPath;
	}

	public static void clear() {
		mGFilePath = "";
		mRootFolder = "";
	}

	/**
	 * Each record splits into exactly three parts, because parseActivityData has already turned
	 * any "->" inside the callback into "=>". The "/" to "." replace turns slash-separated names
	 * into dotted ones, so "a/b/C$2" ends as "a.b.C". The LinkedHashMap keeps parents in the order
	 * they first appear.
	 */
	public static String saveXml() throws FileNotFoundException, IOException {
		List<String> tempList = parseActivityData();
		Map<String, List<String>> mapXML = new LinkedHashMap<String, List<String>>();
		for (String str : tempList) {
			String parent = trimClassName(str.split("->")[0].trim().replace("/",
				"."));
			String child = trimClassName(str.split("->")[1].trim().replace(
				"/", "."));

			String em = str.split("->")[2].trim();
			if (!mapXML.containsKey(parent)) {
				List<String> tempArrayList = new ArrayList<String>();
				tempArrayList.add(child + "<em>" + em);
				mapXML.put(parent, tempArrayList);
			} else {
				List<String> tempArrayList = mapXML.get(parent);
				// The child is stored joined to its callback, so the same child under the same
				// parent is kept twice only if the callbacks differ.
				if (!tempArrayList.contains(child + "<em>" + em))
					tempArrayList.add(child + "<em>" + em);
			}
		}
		return saveMapToXML(mapXML);

	}

	private static String saveMapToXML(Map<String, List<String>> map)
		throws IOException {
		String root = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>";
		String key = "";
		Iterator<String> it = map.keySet().iterator();
		// The root folder is joined to the input file's name with no separator added, so it must
		// end with one: "/out/" with "/data/g.txt" gives "/out/g.txt.xml". An existing file there
		// is overwritten.
		String saveFilePath = mRootFolder + new File(mGFilePath).getName()
			+ ".xml";
		FileWriter fw = new FileWriter(saveFilePath, false);
		PrintWriter pw = new PrintWriter(fw);

		pw.println(root);

		pw.println("<ActivityGraph>");
		while (it.hasNext()) {
			key = it.next();
			String tagKey = "<" + mParentActivityTag + " name=\"" + key
				+ "\" >";
			pw.println(tagKey);
			List<String> childs = map.get(key);
			for (String str : childs) {
				// Splitting on "<em>" rejoins the pair built in saveXml.
				String childActivity = str.split("<em>")[0];
				String em = str.split("<em>")[1];

				// Only "<" and ">" become entities in the callback; child names are written as
				// they are.
				em = em.replace("<", "&lt;").replace(">", "&gt;");

				String tagChild = "<" + mChildActivityTag + " name=\"" + childActivity
					+ "\" encoded_callback=\"" + em + "\"/>";
				pw.println(tagChild);
			}
			tagKey = "</" + mParentActivityTag + " >";
			pw.println(tagKey);

		}
		pw.println("</ActivityGraph>");
		pw.close();
		fw.close();
		return saveFilePath;
	}

	// Drops any inner-class suffix, e.g. "a.B$1" becomes "a.B".
	private static String trimClassName(String className) {
		if (className.contains("$")) {
			// The "$" is swapped for "<" because String.split takes a regex, where "$" alone is an
			// end-of-input anchor and would not split.
			return className.replace("$", "<").split("<")[0];
		}
		return className;
	}

	private static List<String> parseActivityData() throws FileNotFoundException,
		IOException {
		List<String> tempList = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(mGFilePath));
		try {
			String line = "";
			while ((line = br.readLine()) != null) {

				// Every "%" is removed before the markers are searched for or anything is split.
				String clearLine = line.replace("%", "");

				// Lines without one of the three markers are skipped; the init marker is matched
				// whole, as constructor callbacks hold "<init>". A line with "<initComp>" or
				// "<setClass>" but not "<activity>" before it, or without "===>" or "<em>", throws
				// ArrayIndexOutOfBoundsException.
				if (clearLine.contains("<activity><init>")) {
					String parentString = clearLine.split("<activity><init>")[1]
						.split("===>")[0].trim();

					String childStringWithEM = clearLine.split("<activity><init>")[1]
						.split("===>")[1].trim();

					String childString = childStringWithEM.split("<em>")[0];
					String em_string = childStringWithEM.split("<em>")[1];
					// "->" is the record separator used by saveXml, so it must not stay inside the
					// callback.
					em_string = em_string.replace("->", "=>");

					// A single leading "L" is dropped from each name, but nothing is removed from
					// the end.
					if (parentString.startsWith("L"))
						parentString = parentString.substring(1);
					if (childString.startsWith("L"))
						childString = childString.substring(1);

					tempList.add(parentString + "->" + childString + "->"
						+ em_string);
				} else if (clearLine.contains("<initComp>")) {

					String parentString = clearLine.split("<activity><initComp>")[1]
						.split("===>")[0].trim();

					String childStringWithEM = clearLine.split("<activity><initComp>")[1]
						.split("===>")[1].trim();

					String childString = childStringWithEM.split("<em>")[0];
					String em_string = childStringWithEM.split("<em>")[1];

					em_string = em_string.replace("->", "=>");

					if (parentString.startsWith("L"))
						parentString = parentString.substring(1);
					if (childString.startsWith("L"))
						childString = childString.substring(1);

					tempList.add(parentString + "->" + childString + "->"
						+ em_string);
				} else if (clearLine.contains("<setClass>")) {
					String parentString = clearLine.split("<activity><setClass>")[1]
						.split("===>")[0].trim();
					String childStringWithEM = clearLine.split("<activity><setClass>")[1]
						.split("===>")[1].trim();

					String childString = childStringWithEM.split("<em>")[0];
					String em_string = childStringWithEM.split("<em>")[1];
					em_string = em_string.replace("->", "=>");
					if (parentString.startsWith("L"))
						parentString = parentString.substring(1);
					if (childString.startsWith("L"))
						childString = childString.substring(1);

					tempList.add(parentString + "->" + childString + "->"
						+ em_string);
				}

			}
		} finally {
			br.close();
		}
		return tempList;
	}
}
