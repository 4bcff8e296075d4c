/*
 * Builds the saved-tour screen from TourStore's tour list, where each map supplies TOUR_ID and
 * TOUR_NAME. createTourListView creates a background RelativeLayout with a fixed id, holding a
 * title and a scroll view of table rows, and attaches it to the Around_layout container. Tapping a
 * row passes its id through DataStore and opens the route details screen. A delete button asks for
 * confirmation, removes the tour through TourStore, rereads the list and rebuilds the view. The
 * back key returns to TourPlanner_Step_1, or calls showExitAlert while DataStore.isMenuShow is
 * set.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.mobile.utils.TourStore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************************************
Description	: This class shows the saved tour list UI.
*******************************************************************************************/

public class TourListActivity extends BaseActivity
{
	///This is used to set the background layout.
	public static final int BG_LAYOUT_ID = 8639;
	/**
	 * Fixed id for the scroll view, so the null-list branch of createTourListView can find it and
	 * remove it.
	 */
	public static final int SCROLL_VIEW_LAYOUT_ID = 8640;
	
	/// This is used to store the offline mode value.
	public boolean m_bIsOfflineMode = false;	
	/**
	 * Holds the background layout from the latest build; each rebuild replaces it.
	 */
	RelativeLayout bgLayout;
	
	public String WebApiString = "";
	
	/**
	 * Latest list read from TourStore; onCreate reassigns it, and so does each confirmed delete.
	 */
	ArrayList<HashMap<String, String>> pTourList = new ArrayList<HashMap<String, String>>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);
		super.createMenu();
		
		// The list is read and the view built before loadDataValue runs.
		pTourList = TourStore.getTourList();
		createTourListView(pTourList);
		loadDataValue();
	}
	
	@Override
	public void onPause()
	{
		// saveDataValue runs before super.onPause; it pairs with the loadDataValue call at the end
		// of onCreate.
		saveDataValue();	
		super.onPause();
	}
	/***********************************************************************************************
	 * Function Name	: createTourListView
	 * Description		: This function is used to create the tours listview.
	 * Parameter		: Tour list
	 * Return Value		: NA
	 ***********************************************************************************************/
	private void createTourListView(ArrayList<HashMap<String,String>> tourList) 
	{
		// A null list takes the else branch, which removes only the scroll view and leaves the
		// title in place.
		if(tourList != null)
		{
			// Any earlier layout is removed by its fixed id, so a rebuild after a delete does not
			// stack a second copy.
			RelativeLayout temBgLayout = (RelativeLayout)this.findViewById(BG_LAYOUT_ID);
			if(temBgLayout != null)
			{
				LinearLayout rl = (LinearLayout)this.findViewById(R.id.Around_layout);
				rl.removeView(temBgLayout);
			}	
			///Calculate label with screen height ratio.
			int topBar = (int) (m_nScreenHeight * 0.08);
			
	        bgLayout = new RelativeLayout(TourListActivity.this);
	        RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	        bgLayout.setLayoutParams(bgLayoutParam);
	        bgLayout.setId(BG_LAYOUT_ID);
	        
	        RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        TextView txtSavedToursTitle = new TextView(TourListActivity.this);
	        txtSavedToursTitle.setText("SAVED TOURS");
			txtSavedToursTitle.setTextSize(17);
			buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
			buttonRelativeLayout.leftMargin = 10;
			txtSavedToursTitle.setLayoutParams(buttonRelativeLayout);
			txtSavedToursTitle.setTextColor(getResources().getColor(R.color.TitleColor));
			txtSavedToursTitle.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
			txtSavedToursTitle.setPadding(0,0,0,0);
			txtSavedToursTitle.setGravity(Gravity.LEFT);
	        
	        bgLayout.addView(txtSavedToursTitle);  
	    	
	        
	        // initialize a new TableLayout to add to the root layout.
	        TableLayout maintableView = new TableLayout(TourListActivity.this);

	        ScrollView mainScrollView = new ScrollView(TourListActivity.this);
	        mainScrollView.setId(SCROLL_VIEW_LAYOUT_ID);

	        // The scroll view's params are set only inside this loop, so an empty list or all-null
	        // entries leave it with the parent's default params.
	        for( int nIndex = 0;  nIndex < tourList.size(); nIndex++)
	        {
	        	HashMap<String,String> tourData = tourList.get(nIndex);
	       		
	        	if( tourData != null )
	        	{
	        		// The scroll view takes 92% of the height, and its top offset is the rest,
	        		// found by subtraction; 800 px gives a height of 736 and an offset of 64, plus
	        		// TOP_MARGIN_VALUE.
	        		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (m_nScreenHeight * 0.92));
	    			int topMargin = m_nScreenHeight - (int) (m_nScreenHeight * 0.92);
	    			mainScrollViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;
	    			mainScrollViewParam.leftMargin = 5;
	        		mainScrollViewParam.rightMargin = 5;
	    			mainScrollView.setLayoutParams(mainScrollViewParam);
	    			mainScrollView.setBackgroundColor(0x584C41);

	    			// Turn off over-scrolling where the platform supports it; looked up by reflection
	    			try {
		    			// getMethod throws NoSuchMethodException where the method does not exist;
		    			// the catch below handles it so the list still builds.
		    			Method setOverScroll = ScrollView.class.getMethod(
		    					"setOverScrollMode", int.class);
		    			if (setOverScroll != null) {
		    				setOverScroll.invoke(mainScrollView,
		    						ScrollView.OVER_SCROLL_NEVER);
		    			}
	    			} catch (NoSuchMethodException e) {
	    				// Method missing on older platforms; safe to ignore
	    			} catch (InvocationTargetException e) {
	    			} catch (IllegalAccessException e) {
	    			}
	    			
	    			// The table's params are reassigned on each pass with the same values; a
	    			// topMargin of topBar places the rows below the title area.
	    			TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

	    			frameLayoutParam.topMargin = topBar;

	    			maintableView.setLayoutParams(frameLayoutParam);
	    			maintableView.setStretchAllColumns(true);

	    			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
	    					RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    					RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    			// The title's top margin uses the same 8% offset as the scroll view, 64 for an
	    			// 800 px screen.
	    			titleLayoutParams.topMargin = (int) topMargin;
	    			titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    			RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    			deleteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

	    			RelativeLayout rlout = new RelativeLayout(TourListActivity.this);

		            // create a TableRow element that will hold the tour title and delete button.
		            TableRow tableRow = new TableRow(TourListActivity.this);
		            tableRow.setLayoutParams(tableRowLp);
		            
		            TextView txtViewTitle = new TextView(TourListActivity.this);

		            ImageButton deleteButton = new  ImageButton(TourListActivity.this);

		            // The state list only supplies the pressed image; in other states the normal
		            // image set as background shows through.
		            StateListDrawable statesdeleteButton = new StateListDrawable();
					deleteButton.setBackgroundResource(R.drawable.btn_delete_nrml);
			        statesdeleteButton.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.btn_delete_ovr));
			        deleteButton.setImageDrawable(statesdeleteButton);
			        deleteButton.setPadding(0,0,0,0);
			        // The tag holds the tour id, which onDeleteButtonCLick reads; a map without
			        // TOUR_ID throws NullPointerException here.
			        deleteButton.setTag(tourData.get("TOUR_ID").toString());
			        deleteButton.setOnClickListener(new View.OnClickListener()
			        {
			        	public void onClick(View v) 
			        	{
			        		onDeleteButtonCLick(v);
			        	}
			        });
			        // Newlines become spaces so the name shows on one line, and the width is
			        // capped at 70% of the screen (480 gives 336).
			        txtViewTitle.setText(tourData.get("TOUR_NAME").toString().replace("\n", " "));
			        txtViewTitle.setMaxWidth((int) (m_nScreenWidth * 0.7));
			        txtViewTitle.setTextSize(15);
			        
			        rlout.addView(txtViewTitle, titleLayoutParams);
			        // The delete button is pinned to the right edge, and the title sits on the
			        // left of the same cell.
			        deleteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        rlout.addView(deleteButton, deleteLayoutParams);
			        rlout.setBackgroundResource(R.drawable.tour_list_cell);

		            tableRow.addView(rlout);
		            // The row carries the same id as its button, so showView can read it back.
		            tableRow.setTag(tourData.get("TOUR_ID").toString());
		            tableRow.setOnClickListener(new View.OnClickListener()
		            {
		            	public void onClick(View v) 
		            	{
		            		showView(v);
		            	}
		            });
		            
		            // we add the table row to the table.
		            maintableView.addView(tableRow);

		            // This empty TextView, capped at 3 px high, acts as a spacer between rows.
		            TextView objTextView = new  TextView(TourListActivity.this);

		            objTextView.setMaxHeight(3);
		            maintableView.addView(objTextView);
	        	}
	        }
	        mainScrollView.addView(maintableView);
	        bgLayout.addView(mainScrollView);
	        // The finished layout is appended to the Around_layout container from the around_me
	        // layout set in onCreate.
	        LinearLayout rl = (LinearLayout)this.findViewById(R.id.Around_layout);
	        rl.addView(bgLayout);
		}
		else
		{
			RelativeLayout temBgLayout = (RelativeLayout)this.findViewById(BG_LAYOUT_ID);
			if(temBgLayout != null)
			{
				ScrollView bgScrollView = (ScrollView)this.findViewById(SCROLL_VIEW_LAYOUT_ID);
				
				if(bgScrollView != null)
				{
					temBgLayout.removeView(bgScrollView);
				}
			}	
		}
	} 
	
	/**
	 * Reads the selected tour id from the tapped row's tag.
	 */
	private void showView(View v)
	{
		// The chosen id and the saved-list tag are passed through DataStore rather than the intent, and
		// this activity finishes so the details screen replaces it.
		DataStore.m_SelectedSaveTourId = v.getTag().toString();
		DataStore.m_nRoute_Deails_Tag  = Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST;
		Intent intent = new Intent();
		intent.setClass(TourListActivity.this,TourPlannerRouteDetails.class);	
		startActivity(intent);
		finish();
	}

	/**
	 * Shows a non-cancelable dialog, so only Yes or No closes it; Yes deletes the tour whose id is
	 * in the button's tag.
	 */
	private void onDeleteButtonCLick(final View btnView)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete?")
	       .setCancelable(false)
	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	       {
		       public void onClick(DialogInterface dialog, int id) 
		       {
			       try {
						// If removeTour throws IOException, the rereading and rebuilding are
						// skipped and the screen keeps its old rows.
						TourStore.removeTour(btnView.getTag().toString());	
						pTourList = TourStore.getTourList();
						// createTourListView first removes the old layout by id, then draws the
						// reduced list.
						createTourListView(pTourList);
					} catch (IOException e) {
						e.printStackTrace();
					}
		       }
	       })
	       .setNegativeButton("No", new DialogInterface.OnClickListener() 
	       {
		       public void onClick(DialogInterface dialog, int id)
		       {
		            dialog.cancel();
		       }
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**************************************************************************
	 * Function Name	: onConfigurationChanged
	 * Description		: Passes configuration changes on to the base class. 
	 * Parameters		: Configuration newConfig - Configuratuion of android 
	 * 					  device. 
	 * Return			: 
	 ***************************************************************************/	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
		super.onConfigurationChanged(newConfig);
	}

	/**************************************************************************/
	/*****************************Event Handlers Starts ***************************/
	/*************************************************************************/
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Every key-up event returns true, so even keys not handled here are consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			
			// The menu key toggles the menu based on DataStore.isMenuShow.
			if(DataStore.isMenuShow == false)
			{
				super.showMenu();
			}
			else
			{
				super.hideMenu();	
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			loadingBack();
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			onSearchButtonClicked();
		}
		return true;
	}

	/**
	 * Opens TourPlanner_Step_1 without a transition animation and finishes this screen.
	 */
	private void closeWindow()
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(TourListActivity.this,TourPlanner_Step_1.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Any exception from hideToast is swallowed, so super.onDestroy still runs.
		try
		{
			hideToast();
		}
		catch(Exception ex){}
	   	
		super.onDestroy();
	}

	@Override
	public void loadingBack() 
	{
		hideToast();
		// While the menu is shown, back brings up the exit alert instead of leaving the screen.
		if(DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			closeWindow();	
		}		
	}
}/// End TourListActivity class
