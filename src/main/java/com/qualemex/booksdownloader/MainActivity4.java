/*
 * Shows, in listView1, the sorted names of the regular files ending in ".pdf" in
 * GlobalVars.outputfolder, and opens the tapped one through MainActivity3.OpenPdfByPath. mylist is
 * both the adapter's data and the lookup used on a tap, so a list position maps straight to a file
 * name.
 */
package com.qualemex.booksdownloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the PDF files downloaded into GlobalVars.outputfolder; tapping one opens it.
 */
public class MainActivity4 extends Activity {

	ListView mylistvw;
	ArrayList<String> mylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity4);

		mylistvw=findViewById(R.id.listView1);

		mylist=new ArrayList<String>();
		// listFiles gives null when the folder is missing, is not a directory or cannot be read;
		// the null check then leaves an empty list instead of throwing.
		File[] files=new File(GlobalVars.outputfolder).listFiles();
		if (files != null) {
			for(File file: files)
			{
				// The match is case-sensitive, so "BOOK.PDF" is left out, and isFile skips a
				// folder named like "x.pdf".
				if (file.isFile() && file.getName().endsWith(".pdf")) {
					mylist.add(file.getName());
				}
			}
		}
		// Natural String order, so b.pdf and a.pdf show as a.pdf then b.pdf.
		Collections.sort(mylist);
		mylistvw.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mylist));
		mylistvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	           int position, long id) {
	        	// The path is the folder plus "/" plus the name, e.g. outputfolder + "/b.pdf" for
	        	// position 1 of [a.pdf, b.pdf].
	        	MainActivity3.OpenPdfByPath(MainActivity4.this, GlobalVars.outputfolder+"/"+mylist.get(position));
	        }
	   });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity4, menu);
		return true;
	}

	/**
	 * MainActivity4Test clicks button1 and expects the screen to be finishing.
	 */
	public void onClick1(View v){
		finish();
	}
}
