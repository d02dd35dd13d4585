/*
 * Book details and download screen. On creation a worker fetches the cover and the page count and
 * then refreshes the text. The download button starts a second worker, which collects page ids,
 * resolves each page's image address and saves the images into a temporary folder. It then packs
 * them into an A4 PDF under the output folder and deletes the temporary files, while a
 * once-a-second timer shows progress. When the worker ends it stops the timer and shows either a
 * completion dialog or the error message with button1.
 */
package com.qualemex.booksdownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity3 extends Activity {

	TextView txtInfo1;
	TextView txtInfo2;
	ImageView imv;
	
	/**
	 * Percent done, 0 to 100; written only on the UI thread by UpdateProgress or the final post,
	 * and read there by Timer_Tick.
	 */
	int progress;
	
	/** Shows progress once a second while a download runs; null once it ends. */
	Timer myTimer;
	
	/**
	 * Reads the shared book fields, so calling it again after the worker stores the page count
	 * shows the new value.
	 */
	public void ShowBookTextInfo(){
		txtInfo1.setText("Title: "+GlobalVars.booktitle+"\n"+
		"Author: "+GlobalVars.bookauthor+"\n"+
	     	"Pages: "+GlobalVars.pagescount);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity3);
		txtInfo1=findViewById(R.id.textView1);
		txtInfo2=findViewById(R.id.textView2);
		imv=findViewById(R.id.imageView1);
		
		ShowBookTextInfo();
		txtInfo2.setText("");
		grabImageFromUrl(GlobalVars.bookimage,imv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cancelled here so the timer stops if the screen is destroyed while a download runs.
		if (myTimer != null) {
			myTimer.cancel();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity3, menu);
		return true;
	}

	/**
	 * The worker fetches the cover and then the page count from the pg=1 listing.
	 */
	private void grabImageFromUrl(final String url, final ImageView i) {
	    new Thread() {
	        Drawable d;

	        public void run() {
	           try {
	                // A book with no cover keeps the placeholder, and its page count is still fetched.
	                InputStream inpstrmimg = new URL(url).openStream();
	                d = Drawable.createFromStream(inpstrmimg, "src");
	                inpstrmimg.close();
	            } catch (Exception e) {
	            	
	            }
	           try {
	                URL myurlinfo = new URL(GlobalVars.booksurl+"/books?id="+GlobalVars.bookid+"&pg=1&jscmd=click3");
	                InputStream inpstrminfo = myurlinfo.openStream();
		    		String jsontextinfo = streamToString(inpstrminfo);
					JSONObject jObjectInfo = new JSONObject(jsontextinfo);
					JSONArray jArrayInfo = jObjectInfo.getJSONArray("page");
				    // The page count is the number of entries in the first listing's page array;
				    // on any failure it keeps its previous value, 0 when reached from the results
				    // list.
				    GlobalVars.pagescount=jArrayInfo.length();
	                
	            } catch (Exception e) {
	            	
	            }
	           // Posted to the UI thread because views may only be changed there; the cover is
	           // replaced only if decoding produced a drawable.
	           runOnUiThread(run_imageFromUrl);
	        }

	        private Runnable run_imageFromUrl = new Runnable() {
	            public void run() {
	                if (d != null) {
	                    i.setImageDrawable(d);}
	                ShowBookTextInfo();
	            }
	        };
	    }.start();
	}

	public void onClick1(View v){
		  finish();
	}

	 public void onClick2(View v){
		  // Both buttons are hidden so neither can be pressed while the download runs.
		  findViewById(R.id.button2).setVisibility(View.INVISIBLE);
			findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			txtInfo2.setText("Downloading...");
			// The worker starts before progress and the timer are set, but its UpdateProgress
			// calls are posted to the UI thread, which is still busy in this handler, so they run
			// after progress=0 and after myTimer exists.
			StartDownloadBook(GlobalVars.bookid);
			progress=0;
			myTimer = new Timer();
			// Delay 0 and period 1000 ms: the first tick runs at once, then one every second on
			// the timer's own thread.
			myTimer.schedule(new TimerTask() {
				@Override
			    public void run() {
			      TimerMethod();
			    }

			  }, 0, 1000);
	 }
	
	private void TimerMethod()
	{
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}
   /**
    * Posted once a second by the timer; it only displays progress, and not once the download ends.
    */
   private Runnable Timer_Tick = new Runnable() {
	   public void run() {
	   	//This method runs in the same thread as the UI.    	       
		   if (myTimer != null) {
		   txtInfo2.setText("Downloading: "+progress+"%");}
	   }
   };

	  public String streamToString(InputStream in) throws IOException {

			StringBuilder out = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			for (String line = br.readLine(); line != null; line = br.readLine())
				out.append(line);
			br.close();
			return out.toString();
	  }
	
	/**
	 * Called from the download thread; the value is posted instead of written directly, so
	 * progress only ever changes on the UI thread.
	 */
	public void UpdateProgress(final int completed){
		runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread, the same thread that reads progress.
                progress=completed;
            }
        });
	}


	 public void StartDownloadBook(final String bookid) {
		    Thread th = new Thread() {
		        public void run() {
		            String pdfpath="";
		            Exception error=null;
					try {
						// The first listing supplies the ordered page ids used by every later
						// step; only pid is read from it here.
						URL myurl = new URL(GlobalVars.booksurl+"/books?id="+bookid+"&pg=1&jscmd=click3");
						InputStream inpstrm = myurl.openStream();
						String jsontext = streamToString(inpstrm);
						JSONObject jObject = new JSONObject(jsontext);
						JSONArray jArray = jObject.getJSONArray("page");
						String[] pageslistarray=new String[jArray.length()];
						String[] pagesurlsarray=new String[jArray.length()];
						String[] imagefilelist=new String[jArray.length()];
						for (int i=0; i < jArray.length(); i++) 
						{
							pageslistarray[i]=jArray.getJSONObject(i).getString("pid");
							// "nourl" marks a page whose image address is not known yet.
							pagesurlsarray[i]="nourl";
						}
						UpdateProgress(10);
						for (int i=0; i < pageslistarray.length; i++)
				   	    {
							// URL lookup covers 10–20%, e.g. page 50 of 200 gives 10+500/200 = 12.
							UpdateProgress(10+i*10/pageslistarray.length);				   
				   	    	// Pages already filled by an earlier listing are skipped, so one
				   	    	// listing request can resolve several pages.
				   	    	if ((pagesurlsarray[i].equals("nourl")))
				   	    	{
				   	    		URL myurl1 = new URL(GlobalVars.booksurl+"/books?id="+bookid+"&pg="+pageslistarray[i]+"&jscmd=click3");
				   	    		InputStream inpstrm1 = myurl1.openStream();
				   	    		String jsontext1 = streamToString(inpstrm1);
				   	    		JSONObject jObject1 = new JSONObject(jsontext1);
				   	    		jArray = jObject1.getJSONArray("page");
				   	    		for (int j=0; j < jArray.length(); j++)
				   	    		{
				   	    			// A listing can carry src for several pages; entries are
				   	    			// matched to slots by pid and only empty slots are filled, so
				   	    			// the first address found for a page is kept.
				   	    			if ((jArray.getJSONObject(j).has("src"))){
				   	    				for (int k=0; k < pageslistarray.length; k++)
				   	    				{
				   	    					if ((pageslistarray[k].equals(jArray.getJSONObject(j).getString("pid")))&&(pagesurlsarray[k].equals("nourl")))
				   	    					{
				   	    						pagesurlsarray[k]=jArray.getJSONObject(j).getString("src");
				   	    					}
				   	    				}
				   	    		    }
				   	    		}
				   	    	}
				   	    }
						String tmppath=GlobalVars.outputfolder+ "/" + bookid;
						// Appends 2 until the name is free, e.g. id abc with abc and abc2 already
						// present gives abc22.
						while (true)
						{
							if (new File(tmppath).exists()){tmppath = tmppath+"2";}
							else{break;}
						}
						if ((new File(tmppath).mkdirs()))
						{
				   	    for (int i=0; i < pageslistarray.length; i++)
				   	    {
				   	    	// "nofile" marks a page with no saved image, so the PDF step skips it.
				   	    	imagefilelist[i]="nofile";
				   	    	// Saving covers 20 to 90 percent, e.g. page 100 of 200 gives
				   	    	// 20+7000/200 = 55.
				   	    	UpdateProgress(20+i*70/pageslistarray.length);
				   	    	if (!(pagesurlsarray[i].equals("nourl")))
				   	    	{
				   	    		URL myurl1 = new URL(pagesurlsarray[i]+"&w="+GlobalVars.needresolution);
				   	    		InputStream inpstrm1 = myurl1.openStream();
				   	    		// Files are named by page index padded to five digits, e.g.
				   	    		// 00042.png, so they sort in page order.
				   	    		FileOutputStream output = new FileOutputStream(tmppath+"/"+String.format("%05d", i)+".png");
				   	    		imagefilelist[i]=tmppath+"/"+String.format("%05d", i)+".png";
				   	    		int bufferSize = 1024;
					   	    	byte[] buffer = new byte[bufferSize];
				   	    		int len = 0;
				   	    		try {
				   	    		while ((len = inpstrm1.read(buffer)) != -1) {
				   	    			output.write(buffer, 0, len);
				   	    		    }
				   	    		} finally {
				   	    		output.close();
				   	    		inpstrm1.close();
				   	    		}
				   	    	}
				   	    }
						}
						pdfpath=GlobalVars.outputfolder + "/" + bookid;
						// Same collision rule as for the folder, checked against the name plus
						// .pdf, e.g. with abc.pdf present the result is abc2.pdf.
						while (true)
						{
							if (new File(pdfpath+".pdf").exists()){pdfpath = pdfpath+"2";}
							else{break;}
						}
						pdfpath = pdfpath+".pdf";
						Document pdfDocument = new Document(PageSize.A4);
						PdfWriter.getInstance(pdfDocument, new FileOutputStream (pdfpath) );
						pdfDocument.open();
				   	    // Each saved image gets its own A4 page: it is placed at the origin and
				   	    // scaled to fit the page, and then a new page is started.
				   	    for (int i=0; i < imagefilelist.length; i++)
				   	    {
				   	    	UpdateProgress(90+i*10/imagefilelist.length);
				   	    	if (!(imagefilelist[i].equals("nofile")))
				   	    	{
				   	    		Image pageImage = Image.getInstance(imagefilelist[i]);
				   				pageImage.setAbsolutePosition(0, 0);
				   				pageImage.scaleToFit(pdfDocument.getPageSize());
				   				pdfDocument.add(pageImage);
				   				pdfDocument.newPage();
				   	    	}
				   	    }
				   		pdfDocument.close();
				   		
				   		
				   		// Only files directly inside the temporary folder are deleted, and then
				   		// the folder itself.
				   		File tmpfolder=new File(tmppath);
				   		for(File file: tmpfolder.listFiles()) 
				   		{
				   			file.delete();
				   		}
				   		tmpfolder.delete();
					 } catch (Exception ex) {
						 error=ex;
					 }
		           // Reached on success and on failure; a failure shows its message and the Cancel
		           // button instead of the Done dialog.
		           final String fpdfpath = pdfpath;
		           final Exception failure = error;
				   runOnUiThread(new Runnable() {
		                   public void run() {
		                	   // Clearing myTimer makes a tick already queued on the UI thread
		                	   // leave the final text alone.
		                	   progress=100;
		                	   myTimer.cancel();
		                	   myTimer=null;
		                	   if (failure == null) {
		                	   	ShowDoneDlg(fpdfpath);
		                	   } else {
		                	   	txtInfo2.setText("Error: "+failure.getMessage());
		                	   	findViewById(R.id.button1).setVisibility(View.VISIBLE);
		                	   }
		                   }
		                   });
		           }
		    };
		    th.start();
		}

	 public void ShowDoneDlg(final String filepath) {
		   AlertDialog.Builder ad = new AlertDialog.Builder (this);
	 
	 ad.setTitle( "Done" );
	 // Shows only the file name, e.g. a path ending in /abc2.pdf shows abc2.pdf.
	 ad.setMessage("Completed: "+(filepath.substring(filepath.lastIndexOf("/") + 1)));
	 // The back key, Exit and Open PDF all lead to cancel, so each of them ends by finishing this
	 // screen.
	 ad.setOnCancelListener( new DialogInterface.OnCancelListener() {
	 	public void onCancel(DialogInterface dialog) {
	 		MainActivity3.this.finish();
	 	}
	 });
	 ad.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
			    {
								dialog.cancel();
					}
			});
	 ad.setPositiveButton("Open PDF", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) 
		    {
							OpenPdfByPath(MainActivity3.this, filepath);
							dialog.cancel();
				}
		});
	 ad.show();
		} 
	 public static void OpenPdfByPath(Activity activity, String AbsPath){
		 try{
		 Intent intent = new Intent();
		 intent.setAction(android.content.Intent.ACTION_VIEW);
		 intent.setDataAndType(Uri.parse("file://"+AbsPath), "application/pdf");
		 activity.startActivity(intent);
		 } catch(Exception ex)
		 {
			 Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		 }
	 }
}
