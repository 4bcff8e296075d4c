/*
 * Shows the places collected in DataStore.m_pTourList as tappable rows. Each row can be edited,
 * moved up or down, removed, or the whole list cleared, and the list is then handed on to the
 * route details screen. onCreate builds the heading, the list and the footer buttons only when the
 * list has entries; otherwise it sends the user to step 1 or step 3. Every change to the list
 * rebuilds the scroll view through createTourListView, which first drops the old one by its fixed
 * id. The screens share their data through static DataStore fields rather than intent extras.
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

import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TourPlanner_Step_2 extends BaseActivity{
	
	public boolean m_bIsOfflineMode = false;
	
	/**
	 * Fixed ids for views built in code, so that later calls can find them again with
	 * findViewById, for example to remove the old list or to re-enable the create button.
	 */
	public static final int CREATE_TOUR_BTN_ID = 4568;
	public static final int ADD_PLACE_BTN_ID = 4569;
	public static final int BOTTOM_LAYOUT_ID = 4570;
	public static final int FIRST_SCROLL_VIEW_ID = 4566;
	
	RelativeLayout bgLayout;
	public String WebApiString = "";
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();
	
	public ArrayList<HashMap<String, String>> m_pTourPlaceDetails = new ArrayList<HashMap<String, String>>();
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		super.createMenu();
		
		loadDataValue();
		
		// With an empty list there is nothing to show. If the user came back from step 3 without
		// adding anything, it returns to step 1; otherwise it opens the add-place screen at once.
		if(DataStore.m_pTourList.size()>0)
		{
			// The order matters: createMainScrollView creates bgLayout, which createTourListView
			// and AddButtons both add their views to.
			createMainScrollView();
			createTourListView();
			AddButtons();
		}
		else
		{	
			if(DataStore.m_nTourPlannerStep2From == Constant.TOUR_PLANNER_STEP2_FROM_STEP_3)
			{	
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(TourPlanner_Step_2.this, TourPlanner_Step_1.class);
				startActivity(intent);
				finish();
			}
			else
			{
				onAddPlaceButtonClick();
			}
		}
		
	}
	
	private void createMainScrollView() 
	{ 
		showToast("Add places you like to visit");
		
		int nTopViewHeight;
		// The header band is 8% of the screen height, and the title sits at half of it; for an 800
		// px screen, nTopViewHeight is 64 and the top margin is 32.
		nTopViewHeight = (int) (m_nScreenHeight * .08);
		
		// Setting Background Layout
		bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		// Tour Heading TextView
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonRelativeLayout.topMargin = (int) (nTopViewHeight * .5);
		buttonRelativeLayout.leftMargin = 10;
		
		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText("TOUR PLAN ");
		txtCategoryName.setTextSize(17);
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		
		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setGravity(Gravity.LEFT);
		
		txtCategoryName.setBackgroundColor(0xFF00);
		
		bgLayout.addView(txtCategoryName);
		
		// bgLayout is attached to the LinearLayout from the category layout, which puts it in the
		// activity's view tree so that findViewById can later reach its children.
		LinearLayout rl = (LinearLayout) findViewById(R.id.LinearLayout11);
		rl.addView(bgLayout);
	}
	
    public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
    } 
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    { 
    	// Returning true for every key consumes all key-up events, including ones not handled
    	// below.
    	if (keyCode == KeyEvent.KEYCODE_MENU) 
    	{
			if (!DataStore.isMenuShow) 
			{
			 super.showMenu();
			} 
			else 
			{
				super.hideMenu();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{ 
			loadingBack();
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			Intent intent = new Intent();
			intent.setClass(TourPlanner_Step_2.this, SearchActivity.class);
	        startActivity(intent);
	        finish();
		}
		return true;
	} 
    
    
	public void onResume() 
	{
		super.onResume();
	}
	
	public void onPause() 
	{
		// The data is saved before the superclass pause runs, so whatever the list holds at this
		// moment is what loadDataValue gets back next time.
		saveDataValue();
		super.onPause();
		
	}
	
	private void createTourListView()
	{
		int nTopViewHeight;
		
		nTopViewHeight = (int) (m_nScreenHeight * .08);
		// A rebuild after a move or removal would otherwise stack a second list on top of the
		// first. The previous scroll view is found by FIRST_SCROLL_VIEW_ID and detached from
		// bgLayout.
		final ScrollView tempView = (ScrollView) findViewById(FIRST_SCROLL_VIEW_ID);
		if (tempView != null)  
    	{ 
			bgLayout.removeView(tempView); 
		}
		
		if(DataStore.m_pTourList.size()>0)
		{	
			int  nCount = 0;
			
			final TableLayout maintableView = new TableLayout(this);
			ScrollView mainScrollView =  new ScrollView(this);
			// Disable the over-scroll effect where the platform supports it
			try
			{	
				// The method is looked up by reflection so that the call is skipped, not failed,
				// where ScrollView has no setOverScrollMode. Every reflection exception is
				// ignored.
				Method method = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);

			    if (method != null) 
			    {
			        try 
			        {
			            method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
			        } 
			        catch (InvocationTargetException e) {}
			        catch (IllegalAccessException e) {}
		    	}
			} 
			catch (NoSuchMethodException e) {}
			
			// The list takes 82% of the screen height. Its top margin is the top 8% plus
			// Constant.TOP_MARGIN_VALUE; for an 800 px screen, nTopMargin is 800 - 736 = 64.
			RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int) (m_nScreenHeight * .82));
			int nTopMargin = (m_nScreenHeight) - (int) (m_nScreenHeight * .92);
			mainScrollViewParam.topMargin = nTopMargin+Constant.TOP_MARGIN_VALUE ;
			mainScrollViewParam.leftMargin = 7;
			mainScrollViewParam.rightMargin = 7;
			mainScrollView.setLayoutParams(mainScrollViewParam);
			
			mainScrollView.setBackgroundColor(0xFF);
			mainScrollView.setId(FIRST_SCROLL_VIEW_ID);
		
			// For each entry, a TextView capped at 3 px high is added as a spacer, followed by the
			// row itself.
			while(nCount<DataStore.m_pTourList.size())
			{	
				TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
				frameLayoutParam.topMargin = nTopViewHeight;	
				maintableView.setLayoutParams(frameLayoutParam);
    			maintableView.setStretchAllColumns(true);
    			
    			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    		
    			RelativeLayout.LayoutParams  Titlelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			Titlelayout.topMargin = nTopMargin;
    			Titlelayout.addRule(RelativeLayout.CENTER_VERTICAL);
    			
    			RelativeLayout.LayoutParams  DistLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			DistLayout.topMargin = nTopMargin;
    			DistLayout.addRule(RelativeLayout.CENTER_VERTICAL);
	 
    			RelativeLayout rlout = null;
    			
    			rlout = new RelativeLayout(this);
    		
    			final TableRow tableRow = new TableRow(this);
    			tableRow.setLayoutParams(tableRowLp);
			
    			TextView txtViewTitle = new TextView(this); 
        		
        		// Each entry must hold non-null "title", "days" and "hours" values, or toString
        		// throws. For example, title "Beach", days 2 and hours 5 give "Beach 2 Days, 5
        		// Hours".
        		String data = DataStore.m_pTourList.get(nCount).get("title").toString() + " "
        				+ DataStore.m_pTourList.get(nCount).get("days").toString() +" Days, "
        				+ DataStore.m_pTourList.get(nCount).get("hours").toString()+" Hours";
        		
        		txtViewTitle.setText(data);
        		txtViewTitle.setMaxWidth((int)(m_nScreenWidth * .8));
        		
        		// Both the title and the row get the list index as their id.
        		txtViewTitle.setId(nCount);
        		txtViewTitle.setTextSize(15);
        		
        		rlout.addView(txtViewTitle,Titlelayout);
        		tableRow.addView(rlout);
        		
        		// The click listener reads this id back to know which entry was tapped. Because
        		// each reorder rebuilds the list, the ids always match the current positions.
        		tableRow.setId(nCount);
        		tableRow.setBackgroundResource(R.drawable.cell);
        		tableRow.setOnClickListener(new View.OnClickListener() 
        		{	
					public void onClick(View v) 
					{	
						int index = tableRow.getId();
						showEditAlert(index);
					}
				});
        		
        		TextView objTextView = new TextView(this);
				objTextView.setMaxHeight(3);
			
				maintableView.addView(objTextView);
				maintableView.addView(tableRow);
				nCount ++;
			}
			
			mainScrollView.addView(maintableView);
			bgLayout.addView(mainScrollView);
		}	
	}
	
	
	private void AddButtons()
	{
		// Setting Buttons Layout
		RelativeLayout BottomLayout = new RelativeLayout(this);
		// The footer is 10% of the screen height and pinned to the bottom of bgLayout.
		RelativeLayout.LayoutParams adLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(m_nScreenHeight *0.1));
		adLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		BottomLayout.setLayoutParams(adLayoutParam);
		BottomLayout.setBackgroundResource(R.drawable.footer);
		BottomLayout.setId(BOTTOM_LAYOUT_ID);
		
		// Create Tour Button
		ImageButton createTourBtn = new ImageButton(this);
		StateListDrawable statescreateTourBtn = new StateListDrawable();
		createTourBtn.setBackgroundResource(R.drawable.btn_create_tour_nrml);
		statescreateTourBtn.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.btn_create_tour_ovr));
		createTourBtn.setImageDrawable(statescreateTourBtn);
		createTourBtn.setPadding(0, 0, 0, 0);
		

		createTourBtn.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{	
				// Creating a tour needs the server, so without a connection only an alert is
				// shown.
				if (isInternetOn()) 
				{
					onCreateTourButtonClick();
				}
				else
				{	
					showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
				}
			}

		});
		// The button is disabled for an empty list. performActionRemove and performActionRemoveAll
		// repeat this check after changing the list.
		if(DataStore.m_pTourList.size()<1)
		{	
			createTourBtn.setEnabled(false);
		}
		else
		{	
			createTourBtn.setEnabled(true);
		}
		createTourBtn.setId(CREATE_TOUR_BTN_ID);
		
		// Add Place Button
		ImageButton addPLaceBtn = new ImageButton(this);
		StateListDrawable statesaddPLaceBtn = new StateListDrawable();
		addPLaceBtn.setBackgroundResource(R.drawable.btn_add_place_nrml);
		statesaddPLaceBtn.addState(new int[] { android.R.attr.state_pressed },getResources().getDrawable(R.drawable.btn_add_place_ovr));
		addPLaceBtn.setImageDrawable(statesaddPLaceBtn);
		addPLaceBtn.setPadding(0, 0, 0, 0);
		
		addPLaceBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				onAddPlaceButtonClick();
			}
		});
		addPLaceBtn.setId(ADD_PLACE_BTN_ID);
		
		// Create Tour sits on the right and Add Place on the left, both centred vertically in the
		// footer.
		RelativeLayout.LayoutParams buttonLayout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayout1.addRule(RelativeLayout.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams buttonLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayout2.addRule(RelativeLayout.CENTER_VERTICAL);
		
		BottomLayout.addView(createTourBtn,buttonLayout1);
		BottomLayout.addView(addPLaceBtn,buttonLayout2);
		
		bgLayout.addView(BottomLayout);
	}
	
	private void onAddPlaceButtonClick() 
	{	
		// Step 3 also fetches data, so it is opened only when a connection is available.
		if (isInternetOn()) 
		{
			Intent intent = new Intent();
			intent.setClass(TourPlanner_Step_2.this, TourPlanner_Step_3.class);
	        startActivity(intent);
	        finish();
		}
		else
		{	
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
			
		}
	}
	
	private void onCreateTourButtonClick()
	{
		// The places must be stored in m_pTourDetailsInput before the route screen starts. The tag
		// tells that screen the route comes from a new plan.
		setInputDataForWebservice();
		showFlurryLog("Create-Tour");
		DataStore.m_nRoute_Deails_Tag = Constant.TOUR_PLANNER_ROUTE_FROM_NEW;
		Intent intent = new Intent();
		intent.setClass(TourPlanner_Step_2.this, TourPlannerRouteDetails.class);
		startActivity(intent);
		finish();
	}
	private void setInputDataForWebservice() 
	{	
		// Stores the DataStore.m_pTourList object itself under the key "place".
		DataStore.m_pTourDetailsInput.put("place",DataStore.m_pTourList);
	}
	

	private void showFlurryLog(String viewName)
	{	
		// Analytics events are only sent when online; offline clicks are not logged.
		if (isInternetOn()) 
		{
			FlurryAgent.logEvent(viewName);
			FlurryAgent.onPageView(); 
		}	
	}
	
	  private void showEditAlert(int index)
	    {
	    	final int nIndex = index;
	    	
	    	// The position of each item is the switch case it triggers below, so reordering this
	    	// array means changing the switch too.
	    	final CharSequence[] items = {"Edit","Up", "Down", "Remove", "Remove All"};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(TourPlanner_Step_2.this);
	    	builder.setTitle("Perform Action");
	    	builder.setItems(items, new DialogInterface.OnClickListener()  	
	    	{
	    	    public void onClick(DialogInterface dialog, int item) 
	    	    {
	    	    	switch (item) 
	    	    	{
					case 0:
						performActionEdit(nIndex);
						break;
					case 1:
						performActionUp(nIndex);
						break;
					case 2:
						performActionDown(nIndex);
						break;
					case 3:
						performActionRemove(nIndex);
						break;
					case 4:
						onRemoveAllCLick();
						break;
					default:
						break;
					}
	    	    }
	    	});
    	    
    	    AlertDialog alert = builder.create();
    	    alert.show();
	    } 
	    
	    private void performActionUp(int index)
	    {	
	    	// The first entry cannot move up. Otherwise it swaps with its neighbour; for example,
	    	// index 2 trades places with index 1, and the list is redrawn.
	    	if(index!=0)
	    	{	
	    		Collections.swap(DataStore.m_pTourList, index, index-1);
	    		createTourListView();
	    	}
	    }
	    
	    private void performActionDown(int index)
	    {	
	    	// The last entry cannot move down; any other index swaps with index + 1.
	    	if(index<DataStore.m_pTourList.size()-1)
	    	{	
	    	   Collections.swap(DataStore.m_pTourList, index, index+1);
	    	   createTourListView();
	    	}
	    }
	    
	    private void performActionEdit(int index)
	    {	
	    	// Edit mode and the selected index are set in DataStore for the place details screen
	    	// to read. Then this screen finishes.
	    	DataStore.m_nSelectedTourPlaceEditIndex = index;
	    	DataStore.isTourPlaceDetaisInEditmode = true;
	    	// The entry's "id" must parse as an int; a missing or non-numeric value throws here
	    	// before any navigation happens.
	    	DataStore.m_nSelectedTourPlaceId= Integer.parseInt(DataStore.m_pTourList.get(index).get("id").toString());
			Intent intent = new Intent();
			intent.setClass(TourPlanner_Step_2.this, TourPlannerPlaceDetails.class);
			startActivity(intent);
			finish();
	    }
	    
	    private void performActionRemove(int index)
	    {	
	    	// The entry is removed by position, and the list and the create button state are then
	    	// refreshed. Removing the last entry leaves only the heading and the footer.
	    	DataStore.m_pTourList.remove(index);
	    	createTourListView();
	    	ImageButton createTourBtn= (ImageButton)findViewById(CREATE_TOUR_BTN_ID);
	    	if(DataStore.m_pTourList.size()<1)
			{	
	    		createTourBtn.setEnabled(false);
			}
			else
			{	
				createTourBtn.setEnabled(true);
			}
	    }
	    
	    
	    private void onRemoveAllCLick() 
	    {

			final AlertDialog.Builder builder = new AlertDialog.Builder(TourPlanner_Step_2.this);
			// setCancelable(false) keeps the dialog open until Yes or No is pressed; only Yes
			// clears the list.
			builder.setMessage("Are you sure you want to remove all added place?").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					performActionRemoveAll();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		
	    
	    private void performActionRemoveAll()
	    {	
	    	// Clearing empties the shared list itself. The rebuild then removes the old scroll
	    	// view and adds no new one, and the create button is disabled.
	    	DataStore.m_pTourList.clear();
	    	createTourListView();
	    	ImageButton createTourBtn= (ImageButton)findViewById(CREATE_TOUR_BTN_ID);
	    	if(DataStore.m_pTourList.size()<1)
			{	
	    		createTourBtn.setEnabled(false);
			}
			else
			{	
				createTourBtn.setEnabled(true);
			}
	    }
	
	@Override
	protected void onDestroy() 
	{	
		// Any failure from hideToast is swallowed so that super.onDestroy still runs.
		try 
	    {
	      hideToast();
	    }
	    catch (Exception e) {}
		super.onDestroy();
	}
	
	public void loadingBack()
	{	
		hideToast();
		
		// While the menu is open, Back asks about exiting instead of returning to step 1.
		// Otherwise it goes to step 1 without animation and finishes this screen.
		if(DataStore.isMenuShow)
		{	
			showExitAlert();
		}
		else
		{	
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClass(TourPlanner_Step_2.this, TourPlanner_Step_1.class);
			startActivity(intent);
			finish();;
		}
	}
}
