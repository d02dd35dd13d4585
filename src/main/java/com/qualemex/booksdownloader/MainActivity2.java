/*
 * Results screen: on creation a background thread sends GlobalVars.searchstr to the volumes
 * service. It parses the JSON items into parallel arrays of title, id, first author and thumbnail,
 * then posts them to the UI thread, which fills a two-line list. Tapping a row copies that row's
 * fields into GlobalVars, resets the page count and replaces this screen with the book details
 * screen. A request or parse error closes the screen.
 */
package com.qualemex.booksdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity2 extends Activity {

	Button backbtn;
	TextView txtInfo;
	ListView mylistvw;
	/**
	 * Rows backing the adapter; built in ShowListView on the UI thread and looked up by list
	 * position in the click handler.
	 */
	ArrayList<HashMap<String, String>> mylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity2);
		
		mylistvw=findViewById(R.id.listView1);
		txtInfo=findViewById(R.id.textView1);
		backbtn=findViewById(R.id.button1);
		// Stays hidden until results arrive, so the back button only appears together with a
		// filled list.
		backbtn.setVisibility(View.INVISIBLE);
		
		SearchBooks(GlobalVars.searchstr);
		mylistvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	           int position, long id) {
	        	// The keys match those written in ShowListView.
	        	GlobalVars.bookid=mylist.get(position).get("id");
	        	GlobalVars.booktitle=mylist.get(position).get("title");
	        	GlobalVars.bookimage=mylist.get(position).get("image");
				GlobalVars.bookauthor=mylist.get(position).get("author");
				// Reset so the details screen shows 0 pages until its own fetch stores the real
				// count.
				GlobalVars.pagescount=0;
				txtInfo.setText("");
				Intent intent = new Intent(MainActivity2.this, MainActivity3.class);
				startActivity(intent);
				// Because this screen finishes, going back from the details screen returns to the
				// start screen, not to this list.
				finish();
	        }
	   });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_activity2, menu);
		return true;
	}

	  public void SearchBooks(final String srchstr)
	  {
	      Thread th = new Thread() {
	          public void run() {
	        	  String[] titles = null;
	        	  String[] ids = null;
	        	  String[] authors = null;
	        	  String[] thumbnails = null;
	              try
	              {
	                  // The search text is URL-encoded as UTF-8 so spaces and symbols survive in
	                  // the query, e.g. "war peace" is sent as war+peace.
	                  URL myurl = new URL(GlobalVars.apiurl+"/books/v1/volumes?q="+URLEncoder.encode(srchstr,"utf-8")+"&filter=full");
	                  InputStream inpstrm = myurl.openStream();

	                  String jsontext = streamToString(inpstrm);
	                  JSONObject jObject = new JSONObject(jsontext);
	                  // getJSONArray throws when the response has no items key, which sends
	                  // control to the catch and closes the screen.
	                  JSONArray jArray = jObject.getJSONArray("items");

	                  titles = new String[jArray.length()];
	                  ids = new String[jArray.length()];
	                  authors = new String[jArray.length()];
	                  thumbnails = new String[jArray.length()];
	                  // Every field starts as "unknown", so a missing key never leaves a null in a
	                  // row; of the authors array only the first entry is kept.
	                  for (int i=0; i < jArray.length(); i++) {
	                      titles[i] = "unknown";
	                      ids[i] = "unknown";
	                      authors[i] = "unknown";
	                      thumbnails[i] = "unknown";
	                      if (jArray.getJSONObject(i).has("volumeInfo"))
	                      {
		                      if (jArray.getJSONObject(i).getJSONObject("volumeInfo").has("title")){
		                          titles[i] = jArray.getJSONObject(i).getJSONObject("volumeInfo").getString("title");
		                      }
		                      if (jArray.getJSONObject(i).getJSONObject("volumeInfo").has("authors")){
		                          authors[i] = jArray.getJSONObject(i).getJSONObject("volumeInfo").getJSONArray("authors").getString(0);
		                      }
		                      // The id is read inside the volumeInfo check, so an item without
		                      // volumeInfo keeps "unknown" as its id even if it has one.
		                      if (jArray.getJSONObject(i).has("id")){
		                          ids[i] = jArray.getJSONObject(i).getString("id");
		                      }
		                      if (jArray.getJSONObject(i).getJSONObject("volumeInfo").has("imageLinks")){
		                          thumbnails[i] = jArray.getJSONObject(i).getJSONObject("volumeInfo").getJSONObject("imageLinks").getString("thumbnail");
		                      }
	                      }
	                  }
	              }catch (Exception ex){
	                  // Any network or parse error closes this screen from the UI thread.
	                  runOnUiThread(new Runnable() {
	                          public void run() {
	                              MainActivity2.this.finish();
	                      }
	                  });
	              }
	              // Copied into final locals so the UI-thread Runnable can capture them.
	              final String[] ftitles = titles;
	              final String[] fids = ids;
	              final String[] fauthors = authors;
	              final String[] fthumbnails = thumbnails;
	              runOnUiThread(new Runnable() {

	                   public void run() {
	                	  // Null means the failure came before the arrays were allocated, so no
	                	  // list or count is shown.
	                	  if (ftitles != null) {
	                      ShowListView(ftitles,fids,fauthors,fthumbnails);
	                      backbtn.setVisibility(View.VISIBLE);
	                      txtInfo.setText("Found: "+ftitles.length);
	                	  }
	                   }
	              });
	          }
	      };
	      th.start();
	  }
	
	  /**
	   * The four arrays are all the same length; row i of mylist
	   * matches list position i, which the click handler relies on.
	   */
	  public void ShowListView(String[] titles,String[] ids,String[] authors,String[] thumbnails){
		  mylist=new ArrayList<HashMap<String, String>>();
		  for(int i=0; i<titles.length; i++) 
	      {
	          HashMap<String, String> row = new HashMap<String, String>();
	          row.put("id", ids[i]);
	          row.put("title", titles[i]);
	          row.put("author", authors[i]);
	          row.put("image", thumbnails[i]);
	          mylist.add(row);
	      }
	     // simple_list_item_2 shows the title in text1 and the author in text2; the id and image
	     // keys stay in the rows for the click handler.
	     SimpleAdapter adapter = new SimpleAdapter(this, mylist,
	                android.R.layout.simple_list_item_2, new String[] { "title","author" }, new int[] {
	                        android.R.id.text1,
	                        android.R.id.text2 });
	     mylistvw.setAdapter(adapter);
	  }

	  public void onClick1(View v){
		  finish();
	  }

	  /**
	   * Joins the lines with no separator, dropping line breaks, which the JSON parser does not
	   * need; closing the reader also closes the wrapped stream.
	   */
	  public String streamToString(InputStream in) throws IOException {

			StringBuilder out = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			for (String line = br.readLine(); line != null; line = br.readLine())
				out.append(line);
			br.close();
			return out.toString();
	  }
}
