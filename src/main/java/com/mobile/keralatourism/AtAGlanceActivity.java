/*
 * Fetches a fixed list of entries through WebCache and shows each as a row with a one-line title
 * and a shortened gray preview. Tapping a row opens a dialog with the full title and text.
 * onCreate flags offline mode or shows loading, then requests once. A null result either alerts
 * once when offline or waits for onDownloadComplete to repeat the request. Each row keeps its
 * title and full content in its tag, which the click listener hands to showKeralaAtAGlanceDetails.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtAGlanceActivity extends BaseActivity implements WebCacheInterface {

	RelativeLayout bgLayout;
	/**
	 * Key of the request, checked in onDownloadComplete before reloading.
	 */
	public String WebApiString="";
	/**
	 * Set when there is no connection; the first null result clears it, so the offline alert
	 * appears at most once.
	 */
	public boolean m_bIsOfflineMode=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_a_glance);
		super.createMenu();
		loadDataValue();
		
		if(!isInternetOn()){
    		m_bIsOfflineMode=true;
    	}
    	else{
    		showLoading();	
    	}
		
		try {
			getKeralaAtAGlanceDetails();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
	    
	    saveDataValue();
	    super.onPause();
	}
	
	private void getKeralaAtAGlanceDetails() throws ParseException, JSONException, IOException {
		WebCache.callback=this;
   		// The key has no variable part, so the first request and every retry use the same one.
   		WebApiString=WebCache.KERALA_AT_A_GLANCE+"_keralaAtaGlance";
		JSONObject resultObj=WebCache.getWebDataForAPI(WebApiString,1);
		// A null result keeps loading visible online, waiting for onDownloadComplete; offline it
		// alerts once.
		if(resultObj!=null){
			hideLoading();
			// A nonzero error code hides loading and builds nothing.
			if(resultObj.getInt("error")==0){
     			createKeralaAtAGlanceDetails(resultObj);
     		}
		}
     	
     	else{
     		if(m_bIsOfflineMode){
     			m_bIsOfflineMode=false;
     			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
     		} 	
     	}
	}
	
	private void createKeralaAtAGlanceDetails(JSONObject resultObj) throws JSONException {
		
		// The top bar is 8% of screen height; e.g. 800 px gives 64, so the title below sits 32 px
		// from the top.
		int topBar = (int)(m_nScreenHeight * 0.08);
		
		bgLayout=new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		RelativeLayout.LayoutParams maintitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView txtKeralaAtAGlanceTitle=new TextView(this);
		txtKeralaAtAGlanceTitle.setText("KERALA AT A GLANCE");
		txtKeralaAtAGlanceTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtKeralaAtAGlanceTitle.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtKeralaAtAGlanceTitle.setTextSize(17);
		maintitleLayoutParams.topMargin = (int)(topBar*.5);
		maintitleLayoutParams.leftMargin = 10;
		txtKeralaAtAGlanceTitle.setLayoutParams(maintitleLayoutParams);
		txtKeralaAtAGlanceTitle.setPadding(0, 0, 0, 0);
		txtKeralaAtAGlanceTitle.setGravity(3);
		
		bgLayout.addView(txtKeralaAtAGlanceTitle);
		JSONArray jArray = resultObj.getJSONArray("result");
		 
		 // A first element with "key", or none, signals no data and shows the alert.
		 if(!isNoDataResult(jArray)){
		    	 
	    	 TableLayout maintableView =new TableLayout(this);
	    	 ScrollView mainScrollView=new ScrollView(this);
			 
	    	 int nIndex = 0;

			 for(nIndex = 0; nIndex < jArray.length(); nIndex++){
				 JSONObject objJson = jArray.getJSONObject(nIndex);
				 if(objJson != null){
					 
					 // The scroll view fills 92% of the height, pushed down by the other 8% plus
					 // TOP_MARGIN_VALUE; e.g. 800 px gives height 736 and a margin of 64 plus that
					 // constant.
					 RelativeLayout.LayoutParams  mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight*0.92));
					 int topMargin = (m_nScreenHeight-(int)(m_nScreenHeight*0.92));
					 mainScrollViewParam.topMargin = (topMargin+Constant.TOP_MARGIN_VALUE); 
					 mainScrollViewParam.leftMargin =5; 
					 mainScrollViewParam.rightMargin =5; 
					 mainScrollView.setLayoutParams(mainScrollViewParam);
					 mainScrollView.setBackgroundColor(0x584C41);
					 
					 try {
						 // setOverScrollMode is reached through reflection so platforms without it
						 // keep their default; lookup failures are ignored.
						 Method method = mainScrollView.getClass().getMethod("setOverScrollMode", int.class);
						 if (method != null) {
							 method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
						 }
					 } catch (NoSuchMethodException e) {
					 } catch (InvocationTargetException e) {
					 } catch (IllegalAccessException e) {
					 }
			    	 
					 final TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
								.MATCH_PARENT);
					 // The table starts one top-bar height inside the scroll view.
					 frameLayoutParam.topMargin = topBar;
					 maintableView.setLayoutParams(frameLayoutParam);
					 maintableView.setStretchAllColumns(true);
					 
					 /** Relative Layout Params for Complete View */
					 final RelativeLayout.LayoutParams tableRowLp = 
		            		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
		                    .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					 
					 /** Relative Layout Params for title */
					 RelativeLayout.LayoutParams titleLayoutParams = 
							 new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 // The title sits a tenth of the leftover band below the row top; e.g. 800 px
					 // gives topMargin 64 and a title margin of 6.
					 titleLayoutParams.topMargin = (int) (topMargin*.1F);
					 
					 /** Relative Layout Params for content */
					 RelativeLayout.LayoutParams contentLayoutParams = 
							 new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					 // A blank spacer half by a fifth of that band, e.g. 32 by 12 px at 800 px, is
					 // placed under the content to pad the row bottom.
					 RelativeLayout.LayoutParams blankView =
							 new RelativeLayout.LayoutParams((int)(topMargin*.5F), (int)(topMargin*.2F));
					 
					 RelativeLayout objRelativeLayout = new RelativeLayout(this);
					 final TableRow tableRow = new TableRow(this);
					 tableRow.setLayoutParams(tableRowLp);
					 final TextView txtViewTitle = new TextView(this);
					 final TextView txtViewContent = new TextView(this);
					 final TextView blankTextView =new TextView(this);
					 txtViewTitle.setText(objJson.getString("title"));
					 // Title and content widths are 90% and 85% of the screen, so the indented
					 // content stays inside the title's span.
					 txtViewTitle.setWidth((int)(m_nScreenWidth * 0.9));
					 txtViewTitle.setSingleLine();
					 // The title id is the entry id and the content id is that plus 11, so the two
					 // always differ; the BELOW and ALIGN_LEFT rules use these ids to stack title,
					 // content and spacer.
					 txtViewTitle.setId(objJson.getInt("id"));
					 txtViewTitle.setTextSize(15);
					 String content = objJson.getString("content");
					 String subContent;
					 // Content over 85 characters keeps its first 85 plus an ellipsis, e.g. 100
					 // characters show as 88; the view also stops at two lines.
					 if(content.length() > 85){
						 subContent = content.substring(0,85)+ "...";
					 }else{
						 subContent = content;
					 }
					 txtViewContent.setText(subContent);
					 txtViewContent.setTextColor(Color.GRAY);
					 txtViewContent.setTextSize(13);
					 txtViewContent.setId(objJson.getInt("id")+11);
					 txtViewContent.setWidth((int)(m_nScreenWidth * 0.85));
					 txtViewContent.setMaxLines(2);
					 // The content sits under the title and is indented 10 px from the title's
					 // left edge.
					 contentLayoutParams.addRule(RelativeLayout.BELOW, objJson.getInt("id"));
					 contentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
					 contentLayoutParams.leftMargin =10; 
					 objRelativeLayout.addView(txtViewTitle,titleLayoutParams);
					 objRelativeLayout.addView(txtViewContent,contentLayoutParams);
					 blankView.addRule(RelativeLayout.BELOW, objJson.getInt("id")+11);
					 objRelativeLayout.addView(blankTextView,blankView);
					 tableRow.addView(objRelativeLayout); 
					 // The row id repeats the entry id, but the tap handler uses only the tag.
					 tableRow.setId(objJson.getInt("id"));
					 // Title and full content are joined with a line break, which a one-line title
					 // can't hold, and split again on tap at the first one.
					 tableRow.setTag(objJson.getString("title")+"\n"+content);
					 tableRow.setBackgroundResource(R.drawable.cell);
					 tableRow.setOnClickListener(new View.OnClickListener() {

						 @Override
						 public void onClick(View v) {
							 showView(tableRow.getTag().toString());
						 }
					 });
					 maintableView.addView(tableRow);
					 // An empty TextView at most 3 px high follows each row as a separator.
					 TextView objTextView = new TextView(this);
					 objTextView.setMaxHeight(3);
					 maintableView.addView(objTextView);					 
				 }
			 }
			 // The scroll view and root are attached after the loop, then appended to
			 // LinearLayoutAtAGlance.
			 mainScrollView.addView(maintableView);
			 bgLayout.addView(mainScrollView);
			 LinearLayout rl = (LinearLayout)findViewById(R.id.LinearLayoutAtAGlance);
			 rl.addView(bgLayout);
		 }
		 else{
			// An empty or no-data result shows this alert and adds no list.
			showAlert(Constant.NO_PLACE_FOUND_MSG);
		 }
	 	
	}
	
	/**
	 * Passes the tapped row's tag straight to the dialog.
	 */
	private void showView(String content){
		
		showKeralaAtAGlanceDetails(content);
		
	}
	
	public  void showKeralaAtAGlanceDetails(String message) {
		
		// At most two parts, so an empty content still gives the second one.
		String[] messageStringArray = message.split("\n", 2);
		
		// The title comes before the first line break and the message is everything after it, line
		// breaks included. Text without a line break gives one part, so index 1 would fail; row
		// tags always contain one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Cancelable lets back or an outside tap close the dialog; OK has an empty handler because
		// the builder's button already dismisses it.
		builder.setMessage(messageStringArray[1]).setCancelable(true).setTitle(messageStringArray[0])
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

	    // Menu toggles the shared menu by DataStore.isMenuShow; every key-up returns true, so
	    // other keys are consumed.
	    if ( keyCode == KeyEvent.KEYCODE_MENU ) {
	        if (DataStore.isMenuShow == false) {
	            super.showMenu();
	        } 
	        else {
	            super.hideMenu();
	        }
	    }
	    else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	        loadingBack();
	    }
	    else if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
	        onSearchButtonClicked();
	    }
	    return true;
	}
	
	@Override
	public void loadingBack() {
	    // With the menu open, back asks to exit; otherwise it opens the menu first. Loading is
	    // hidden either way.
	    if (DataStore.isMenuShow) {
	        showExitAlert();
	    } 
	    else {
	        super.showMenu();
	    }
	    if (isLoading()) {
	        super.hideLoading();
	    }
	}
	
	@Override
	public void onDownloadComplete(String webAPI){
		
		// Only a download for this screen's key reloads; the repeated fetch can then build the
		// list.
		if(webAPI == WebApiString){
			try {
				getKeralaAtAGlanceDetails();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
