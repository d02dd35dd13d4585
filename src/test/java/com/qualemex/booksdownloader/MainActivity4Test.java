/*
 * Checks the downloaded-books screen. It puts two empty PDFs and a text file in the output folder
 * and opens the list through the launcher's button2. Only the PDFs should show, sorted by name; a
 * tap asks to view that file as application/pdf, and with no viewer a single toast is shown.
 */
package com.qualemex.booksdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {

	Activity downloadedBooks() throws Exception {
		Activity first = Start.launch();
		// "b.pdf" comes before "a.pdf" so that the sort shows, and "notes.txt" must not be listed.
		for (String name : new String[] {"b.pdf", "a.pdf", "notes.txt"}) {
			// Empty files are enough, since the list reads only their names.
			new File(GlobalVars.outputfolder, name).createNewFile();
		}
		first.findViewById(R.id.button2).performClick();
		return Start.next(first);
	}

	@Test
	public void listsThePdfsAndOpensTheTappedOne() throws Exception {
		Activity activity = downloadedBooks();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(2, list.getCount());
		assertEquals("a.pdf", list.getItemAtPosition(0));
		assertEquals("b.pdf", list.getItemAtPosition(1));

		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + GlobalVars.outputfolder + "/b.pdf", view.getDataString());
		assertEquals("application/pdf", view.getType());

		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noPdfViewerIsToasted() throws Exception {
		ListView list = downloadedBooks().findViewById(R.id.listView1);
		// With checkActivities on, startActivity throws when no activity can handle the intent, as
		// when no PDF viewer is installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(null, 0, 0);
		// The expected reaction is exactly one toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
