/*
 * Runs the app's search, book and download screens under Robolectric against the local books
 * server from Start. Each test launches the first screen, searches through editText1 and button1,
 * follows each started screen with Start.next and waits on background work with waitFor. The tests
 * cover the hit list, the chosen book's details and cover, two downloads of the same book, and a
 * download whose page listing fails. GlobalVars holds the service addresses and output folder that
 * all screens share.
 */
package com.qualemex.booksdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, choose a book and download it, against the books services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

	/**
	 * The launcher screen, launched again before every test.
	 */
	Activity first;

	@Before
	public void launch() throws Exception {
		// Points apiurl and booksurl at the server again before each test, which also undoes the
		// "/gone" that the failure test appends to booksurl.
		Start.startServices();
		first = Start.launch();
	}

	/** Runs what the workers post to the UI thread until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds. Sleeping before idle gives worker threads time
		// to post, and idle runs only what is already queued.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checking once more makes a timeout fail the test instead of letting it go on.
		assertTrue(done.getAsBoolean());
	}

	Activity search(String words) throws InterruptedException {
		((TextView) first.findViewById(R.id.editText1)).setText(words);
		first.findViewById(R.id.button1).performClick();
		Activity results = Start.next(first);
		TextView found = results.findViewById(R.id.textView1);
		// A search with no hits closes the results screen instead of showing "Found", so the wait
		// accepts either outcome.
		waitFor(() -> results.isFinishing() || found.getText().toString().startsWith("Found"));
		return results;
	}

	@Test
	public void searchListsFullViewHitsWithFirstAuthors() throws Exception {
		Activity results = search("Garden");
		ListView list = results.findViewById(R.id.listView1);
		// Two entries are expected, and for "The Kitchen Garden" only one author, "Ann Hill", as
		// the test name's "first authors" implies.
		assertEquals("Found: 2", ((TextView) results.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.VISIBLE, results.findViewById(R.id.button1).getVisibility());
		assertEquals(2, list.getCount());
		assertEquals("The Kitchen Garden", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		assertEquals("Ann Hill", ((Map<?, ?>) list.getItemAtPosition(0)).get("author"));
		assertEquals("Garden Birds", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));

		// "zebra" matches no book, so the results screen finishes by itself.
		assertTrue(search("zebra").isFinishing());
	}

	@Test
	public void chosenBookShowsItsDetailsAndCover() throws Exception {
		Activity results = search("kitchen");
		ListView list = results.findViewById(R.id.listView1);
		// Choosing a hit closes the results and starts the book screen.
		list.performItemClick(null, 0, 0);
		assertTrue(results.isFinishing());
		Activity book = Start.next(results);
		ImageView cover = book.findViewById(R.id.imageView1);
		TextView info = book.findViewById(R.id.textView1);
		// The cover starts as the booknone drawable, so a different drawable means the cover
		// download has finished.
		waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.booknone);
		assertEquals("Title: The Kitchen Garden\nAuthor: Ann Hill\nPages: 6", info.getText().toString());

		book.findViewById(R.id.button1).performClick();
		assertTrue(book.isFinishing());
	}

	@Test
	public void downloadBindsThePagesWithImagesIntoOnePdf() throws Exception {
		Activity results = search("kitchen");
		((ListView) results.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Activity book = Start.next(results);
		// The same book is downloaded twice, and the second file gets a "2" before ".pdf" instead
		// of replacing the first.
		for (String pdf : new String[] {"qE3nAAAAcAAJ.pdf", "qE3nAAAAcAAJ2.pdf"}) {
			book.findViewById(R.id.button2).performClick();
			// button1 is hidden while a download runs.
			assertEquals(View.INVISIBLE, book.findViewById(R.id.button1).getVisibility());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Completed: " + pdf, shadowOf(done).getMessage().toString());
			assertTrue(((TextView) book.findViewById(R.id.textView2)).getText().toString().startsWith("Downloading: "));

			File file = new File(GlobalVars.outputfolder, pdf);
			PdfReader reader = new PdfReader(file.getPath());
			// Five pages bound for a book whose details say "Pages: 6", matching the test name's
			// claim that only pages with images are bound.
			assertEquals(5, reader.getNumberOfPages());
			PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			// The first image on page 1 is 800 wide, the launcher spinner's default width.
			assertEquals(800, images.getAsStream(images.getKeys().iterator().next()).getAsNumber(PdfName.WIDTH).intValue());
			// No file or folder named for the book id may remain once the PDF is made.
			assertFalse(new File(GlobalVars.outputfolder, "qE3nAAAAcAAJ").exists());

			done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(book).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("file://" + file.getPath(), view.getDataString());
			assertEquals("application/pdf", view.getType());
			// Clears the dialog so the next round's wait sees only its own dialog.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void downloadFailureIsShownAndStopsTheProgress() throws Exception {
		Activity results = search("kitchen");
		((ListView) results.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Activity book = Start.next(results);
		TextView progress = book.findViewById(R.id.textView2);
		// The page-listing service answers every request with an error.
		GlobalVars.booksurl = GlobalVars.booksurl + "/gone";
		book.findViewById(R.id.button2).performClick();
		waitFor(() -> progress.getText().toString().startsWith("Error: "));
		// A second on, no timer tick has written over it.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress.getText().toString().startsWith("Error: "));
		// On failure no completion dialog appears and button1 is shown again.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, book.findViewById(R.id.button1).getVisibility());
	}
}
