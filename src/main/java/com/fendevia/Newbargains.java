/*
 * Loads a product list for the current language code from a JSON web service and shows it through
 * LazyAdapter. The service's ids, names, descriptions and images go into parallel arrays. Tapping
 * row N opens Items with productIds[N] as the bargain id. The request runs inside onCreate, and
 * parsing or network failures are only logged, leaving the list without an adapter.
 */
package com.fendevia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Newbargains extends BaseListClass {
	ListView list;
    LazyAdapter adapter;
    int languageid;
    /**
     * Start with 100 empty slots and are replaced by arrays sized to the response; the click
     * handler indexes them by row position.
     */
    String[] productIds = new String[100];
    String[] productNames = new String[100];
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.listplaceholder);
    	//get the language from prefrences
    	
    	languageid=Utils.CurrentLanguageCode(this);
    	
    	try{
    		JSONObject json = JSONfunctions.getJSONfromURL("http://api.example/app/dynamicproduct.php?storeid=&languageid="+languageid);
    		
    		
    		//Get the instance of JSONArray that contains JSONObjects
       		JSONArray jsonArray = json.getJSONArray("product");
       		int jsonlength = jsonArray.length();
    		productIds =new String[jsonlength];
    		String[] productImages=new String[jsonlength];
    		String[] productDesc=new String[jsonlength];
    		 productIds = new String[jsonlength];
    		 productNames = new String[jsonlength];
    		for(int i=0;i<jsonArray.length();i++){
    			JSONObject e = jsonArray.getJSONObject(i);    			
    			productIds[i]= e.getString("ProductID");
    			// The display name is the product followed by its store in parentheses, for
    			// example "Milk(StoreA)".
    			productNames[i]= e.getString("Product")+"("+e.getString("Store")+")";
    			productDesc[i]=e.getString("Description");
    			productImages[i]=e.getString("Image");	
    		}
    		// Images, names and descriptions are passed in the same order, so index i refers to
    		// one product in every list; the last two arguments are null.
    		adapter = new LazyAdapter(this, new ArrayList<String>(Arrays.asList(productImages)), new ArrayList<String>(Arrays.asList(productNames)),
    				new ArrayList<String>(Arrays.asList(productDesc)), null, null);
    		setListAdapter(adapter);
    	}
    	catch(JSONException e)
        {        	
            Log.e("log_tag", "Error parsing data "+e.toString());
        }
        catch(Exception e)
        {        	
            Log.e("log_tag", "Error parsing data ");
        }
    	 ListView lv = getListView();
    	    // Lets typed text filter the list.
    	    lv.setTextFilterEnabled(true);

    	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	      public void onItemClick(AdapterView<?> parent, View view,
    	          int position, long id) {
    	        // When clicked, open the items of the selected product
    	    	String text = productNames[position];
    	        String bid=productIds[position];
    	        Intent myIntent=new Intent(view.getContext(),Items.class);  
    	        myIntent.putExtra("bargainid",bid);
    	        // languageid is sent as an int extra here.
    	        myIntent.putExtra("languageid",languageid);
    	        startActivityForResult(myIntent,0);
    	      }
    	    });
	}
}
