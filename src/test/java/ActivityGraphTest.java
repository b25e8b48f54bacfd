/*
 * Tests ActivityGraph through its static state: each test clears it, writes a log into a temporary
 * folder, points the graph at that log, then calls saveXml and checks either the XML file it
 * writes or the exception it throws.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivityGraphTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ActivityGraph keeps its settings in static state, so clearing it before each test stops one
	 * test's log or graph from leaking into the next.
	 */
	@Before
	public void reset() {
		ActivityGraph.clear();
	}

	// Writes the lines to a new log file and sets it as the one to read.
	private void log(String name, String... lines) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		ActivityGraph.setGFile(file.getPath());
	}

	@Test
	public void convertsLogToXml() throws IOException {
		// The log mixes all three markers, an unmarked line and a repeated transition; the
		// expected XML has no entry for the unmarked or repeated lines, drops the leading L, the
		// "%" and the "$1" suffix, turns slashes into dots and groups children under each source
		// in first-seen order.
		log("g.txt",
			"<activity><init>Lcom/a/Ma%in ===> Lcom/a/Detail$1<em>Lcom/a/Main;->go<T>()V",
			"no marker here",
			"<activity><initComp>Lcom/a/Main ===> com/a/Settings<em>onClick",
			"<activity><setClass>Lcom/b/Other ===> Lcom/a/Main<em>onResume",
			// A constructor callback holds "<init>" but is not the init marker.
			"<activity><setClass>Lcom/b/Other ===> Lcom/a/Detail<em>Lcom/a/Detail;-><init>()V",
			"<activity><initComp>Lcom/a/Main ===> com/a/Settings<em>onClick");
		// The root must end with a separator because the output path is the root, then the log
		// name, then ".xml".
		String root = tmp.getRoot().getPath() + File.separator;
		ActivityGraph.setRootFolder(root);
		assertEquals(root + "g.txt.xml", ActivityGraph.saveXml());
		// A second save overwrites the file rather than appending to it.
		String path = ActivityGraph.saveXml();
		// Callbacks keep their L and slashes, but "->" becomes "=>" and angle brackets are
		// escaped.
		List<String> expected = Arrays.asList(
			"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>",
			"<ActivityGraph>",
			"<Activity name=\"com.a.Main\" >",
			"<ChildActivity name=\"com.a.Detail\" encoded_callback=\"Lcom/a/Main;=&gt;go&lt;T&gt;()V\"/>",
			"<ChildActivity name=\"com.a.Settings\" encoded_callback=\"onClick\"/>",
			"</Activity >",
			"<Activity name=\"com.b.Other\" >",
			"<ChildActivity name=\"com.a.Main\" encoded_callback=\"onResume\"/>",
			"<ChildActivity name=\"com.a.Detail\" encoded_callback=\"Lcom/a/Detail;=&gt;&lt;init&gt;()V\"/>",
			"</Activity >",
			"</ActivityGraph>");
		assertEquals(expected, Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void malformedMarkedLineThrows() throws IOException {
		// The first line has no " ===> " and the second has no "<em>".
		String[] lines = { "<activity><init>La/B<em>x", "<activity><setClass>La/B ===> La/C" };
		for (String line : lines) {
			log("bad.txt", line);
			try {
				ActivityGraph.saveXml();
				// The catch does not take AssertionError, so a save that succeeds fails the test.
				throw new AssertionError("no exception for " + line);
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void saveAfterClearHasNoLog() throws IOException {
		log("g.txt", "<activity><init>La/B ===> La/C<em>x");
		// Clearing forgets the log set just above, so saveXml has no file to read.
		ActivityGraph.clear();
		ActivityGraph.saveXml();
	}
}
