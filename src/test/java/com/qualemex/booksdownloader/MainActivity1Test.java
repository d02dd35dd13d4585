/*
 * Checks the launcher screen: the width spinner's default and item count, and the output folder
 * under external storage, which the screen creates. It also checks that the keyboard's search
 * action stores the text and chosen width in GlobalVars, clears the field and starts
 * MainActivity2, and that button2 starts MainActivity4. With a folder that cannot be created, both
 * buttons are disabled and an error is toasted.
 */
package com.qualemex.booksdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

	@Test
	public void searchHandsTextAndWidthOnAndButton2OpensDownloadedBooks() throws Exception {
		Activity activity = Start.launch();
		Spinner spinner = activity.findViewById(R.id.spinner1);
		EditText text = activity.findViewById(R.id.editText1);
		// "800" is selected at start, out of nine widths.
		assertEquals("800", spinner.getSelectedItem());
		assertEquals(9, spinner.getCount());
		assertEquals(Environment.getExternalStorageDirectory() + "/booksdownloader", GlobalVars.outputfolder);
		assertTrue(new File(GlobalVars.outputfolder).isDirectory());

		// Item 2 is expected to be "495", which ends up in GlobalVars.needresolution.
		spinner.setSelection(2);
		text.setText("kitchen garden");
		// The search starts from the keyboard's search action, without button1.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("kitchen garden", GlobalVars.searchstr);
		assertEquals("495", GlobalVars.needresolution);
		assertEquals("", text.getText().toString());
		assertEquals(MainActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.button2).performClick();
		assertEquals(MainActivity4.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void folderThatCannotBeMadeDisablesBothButtons() throws Exception {
		File plainFile = File.createTempFile("storage", ".txt");
		// A path below a regular file can never become a directory, so creating the folder fails.
		ShadowEnvironment.setExternalStorageDirectory(new File(plainFile, "sdcard").toPath());
		Activity activity = Start.launch();
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
		assertFalse(activity.findViewById(R.id.button2).isEnabled());
		assertEquals("Create Folder Error.", ShadowToast.getTextOfLatestToast());
	}
}
