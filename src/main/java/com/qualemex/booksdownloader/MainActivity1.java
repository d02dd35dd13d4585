/*
 * Start screen: it makes sure an output folder exists on external storage, then lets the user type
 * search text and pick a page width. Both values go into GlobalVars before the results screen
 * opens, and the second button opens another screen. If the folder still does not exist after
 * creation is tried, both buttons are disabled, so no search or download can start.
 */
package com.qualemex.booksdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class MainActivity1 extends Activity {

	Button btn1;
	Button btn2;
	EditText txtInfo;
	Spinner spnr;
	
	/**
	 * Widths offered by the spinner, indexed by its position; the chosen value is later sent with
	 * each page image request as the w parameter.
	 */
	String[] resolutionarr=new String[]{"350","410","495","575","685","800","910","1042","1280"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity1);
		
		txtInfo=findViewById(R.id.editText1);
		btn1=findViewById(R.id.button1);
		btn2=findViewById(R.id.button2);
		spnr=findViewById(R.id.spinner1);
		// Index 5 makes 800 the default width.
		spnr.setSelection(5);
		txtInfo.setInputType(InputType.TYPE_CLASS_TEXT);
		txtInfo.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		txtInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    public boolean onEditorAction(TextView v, int actionId,
			        KeyEvent event) {
			    // The keyboard's search action triggers the first button's handler, so pressing
			    // search starts a lookup.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        btn1.performClick() ;
			        return true;
			    	}
			    return false;
			    }
			}); 
		GlobalVars.outputfolder=Environment.getExternalStorageDirectory().getPath()+"/booksdownloader";
        if (!(new File(GlobalVars.outputfolder).exists()))
        {
            new File(GlobalVars.outputfolder).mkdirs();
        }
        // Checked again because mkdirs reports failure by returning false rather than throwing.
        if (!(new File(GlobalVars.outputfolder).exists()))
        {
            btn1.setEnabled(false);
            btn2.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Create Folder Error.", Toast.LENGTH_SHORT).show();
        }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}

	public void onClick1(View v){
		GlobalVars.needresolution=resolutionarr[spnr.getSelectedItemPosition()];
		Intent intent = new 
				Intent(this, MainActivity2.class);
				// The text is stored before the field is cleared, and the next screen reads it in
				// its onCreate.
				GlobalVars.searchstr=txtInfo.getText().toString();
				txtInfo.setText("");
				startActivity(intent);
	}
	public void onClick2(View v){
	  Intent intent = new Intent(this, MainActivity4.class);
	  startActivity(intent);
	}
}
