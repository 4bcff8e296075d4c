/*
 * Builds the first tour-planner screen. It fetches destination and interest lists through
 * WebCache, then lays out in code a table of four rows (arrival place, departure place, date,
 * time) and a checklist of interests, and hands the choices to the second step. Selections are
 * kept in the DataStore statics selectedArrivalId, selectedDestId and selectedPreferenceIdList,
 * and in this activity's date and time fields. The picker dialogs, the display updaters and
 * setArrivalDepartureDetails all share those fields. The activity registers as WebCache's
 * callback, so onDownloadComplete can re-run getDestinations; only a result whose error field is 0
 * builds the screen. View ids come from fixed offsets, so click handlers can find related views
 * with findViewById.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caltelix.mobile.utils.TourStore;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourPlanner_Step_1 extends BaseActivity implements WebCacheInterface{

    /**
     * Fixed view ids that RelativeLayout rules and findViewById calls use to find the scroll
     * views, the date and time labels, the next button and the preference heading.
     */
    public static final int FIRST_SCROLL_VIEW_ID = 5566;
    public static final int SECOND_SCROLL_VIEW_ID = 5567;
    /**
     * Base added to a row number to give a place value label its id: 8871 (1 + 8870) for arrival
     * and 8872 for departure. showArrivalList and showDestinationList add the same base to find
     * them.
     */
    public static final int SUB_TITLE_ID = 8870;
    public static final int SUB_DATE_TITLE_ID = 5570;
    public static final int SUB_TIME_TITLE_ID = 5571;
    public static final int CEATE_TOUR_BTN_ID = 5568;
    public static final int PREFRENCE_TEXT_ID = 5569;
    
    /**
     * Offsets added to an interest id: its checkbox gets id + 9999 and its row id + 9998, so a
     * row's id plus one is its checkbox's id. For interest id 5 the row is 10003 and the checkbox
     * 10004.
     */
    public static final int CHECK_BOX_ID = 9999;
    public static final int CHECK_BOX_ID_1 = 9998;
    
    /**
     * Cache key of the destination request, set in getDestinations and compared in
     * onDownloadComplete to recognise this screen's download.
     */
    public String WebApiString = "";
    /**
     * Set in onCreate when there is no connection. getDestinations clears it when it shows the
     * connection alert, so a later empty result does not show the alert again.
     */
    public boolean m_bIsOfflineMode = false;
    
    /**
     * Destination names and ids, in the same order as m_pObjJsonDestination, filled by
     * createDestinationDetailsList. The list dialogs use one item position to index both these
     * arrays and the JSON array.
     */
    String m_pPlaceOf_Arrival_Details_Array[];
    int m_pPlaceOf_Arrival_Id_Array[];
    JSONArray m_pObjJsonDestination; 
    /**
     * Row labels, picked by row id minus one in createResulListView.
     */
    String m_pStep_1_Details_Array[] = new String[]{"Place of arrival",
            "Place of departure",
            "Proposed date of visit",
            "Proposed time of visit"};

    /**
     * Chosen journey date and time, with mMonth zero-based as Calendar gives it. They start at the
     * current moment, change only when a picker value passes the listener checks, and are read by
     * the display updaters, onCreateDialog and setArrivalDepartureDetails.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    RelativeLayout bgLayout;
    /**
     * True when the date picker was the last one opened. showFailedAlert uses it to choose the
     * message and which picker to reopen.
     */
    public boolean m_bIsDateDialog = false;
    /**
     * Managed-dialog ids passed to showDialog, onCreateDialog and removeDialog.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);
		
		// Base-class menu setup and value loading come before the data request, because a cached
		// result can build the screen immediately inside getDestinations.
		super.createMenu();
        
        loadDataValue();
        
        // Date and time default to now. The picker listeners later reject picks earlier than the
        // moment they run.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
        try {
			// Stored tours are loaded before getDestinations because createResulListView adds the
			// storage button only when TourStore.getTourList() is non-null. Load failures are only
			// printed; if the list stays null, the button is not added.
			TourStore.loadStoredTours(this);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
        
      //Check whether is online mode or offline mode.
      	if(isInternetOn() == false)
      	{
      		m_bIsOfflineMode = true;
      	}
      	else
      	{
      		//Show loading.
      		showLoading();
      	}
      	
      	// Request or JSON failures are only printed, and the screen then stays unbuilt.
      	try {
          	getDestinations();
  		} catch (ParseException e) {
  			e.printStackTrace();
  		} catch (JSONException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
    }
    
    /*
     * On Pause
     */
    @Override
    public void onPause()
    {
    	// saveDataValue comes from the base class and runs before the base pause handling.
    	saveDataValue();
    	super.onPause();
    }
    
    /*
     * Get destinations from the server.
     */
    private void getDestinations() throws ParseException, JSONException, IOException
    {
		// Registers this activity so WebCache can report finished downloads through
		// onDownloadComplete.
		WebCache.callback = this;
		
		WebApiString = WebCache.GET_DESTINATION + "_getDestination";
		
		// On a non-null result the loading indicator is hidden, and the screen is built only when
		// error is 0. Any other error value leaves the screen empty with no message.
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null)
		{
			this.hideLoading();
			//check the server response.
			if(resultObj.getInt("error") == 0)
			{
				//Create result screen.
				createResulListView(resultObj);
			}
		}
		else
		{
			// With a null result the alert appears only in offline mode and only once, because the
			// flag is cleared first. Online, nothing happens here, leaving onDownloadComplete to
			// call this method again.
			if(m_bIsOfflineMode)
			{
				m_bIsOfflineMode = false;
				//Show alert for connection problem.
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
			}
		}
    }
    
    /*
     * Create destination details list.
     */
    private void createDestinationDetailsList(JSONArray objJsonDestination) throws JSONException
    {
    	// Both arrays are sized from the JSON array and filled by position, so index i in either
    	// matches item i of the JSON. A missing name or id throws JSONException to the caller
    	// before the screen is attached.
    	m_pPlaceOf_Arrival_Details_Array = new String[objJsonDestination.length()];
    	m_pPlaceOf_Arrival_Id_Array = new int[objJsonDestination.length()];
    	
    	for(int i=0; i<objJsonDestination.length(); i++)
    	{
    		JSONObject objJson = objJsonDestination.getJSONObject(i);
    		m_pPlaceOf_Arrival_Details_Array[i] = objJson.getString("name");
    		m_pPlaceOf_Arrival_Id_Array[i] = objJson.getInt("id");
    	}
    }
    
    /*
     * Create tour step 1 user interface
     */
    private void createResulListView(JSONObject resultObj) throws JSONException
    {
    	showToast("Select tour details and preference");
    	
    	//get title bar height
        int topBar = (int) (m_nScreenHeight*0.08);
        
        bgLayout = new RelativeLayout (this);
        RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        bgLayout.setLayoutParams(bgLayoutParam);
        
        //Create category name.
        RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        TextView txtCategoryName = new TextView(this);
        txtCategoryName.setText("TOUR PLAN ");
        txtCategoryName.setTextSize(17);
        buttonRelativeLayout.topMargin = (int) (topBar*0.5);
        buttonRelativeLayout.leftMargin = 10;
        txtCategoryName.setLayoutParams(buttonRelativeLayout);
        txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
        txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
        txtCategoryName.setPadding(0, 0, 0, 0);
        txtCategoryName.setGravity(Gravity.LEFT);
        bgLayout.addView(txtCategoryName);
        
        // Expects result.destination and result.interest arrays. A missing key throws
        // JSONException, and since bgLayout is attached only at the end, nothing appears on
        // screen.
        JSONObject objJsonResult = resultObj.getJSONObject("result");
		m_pObjJsonDestination = objJsonResult.getJSONArray("destination");
		JSONArray objJsonPreference = objJsonResult.getJSONArray("interest");
		
		createDestinationDetailsList(m_pObjJsonDestination);
		
        TableLayout maintableView = new TableLayout(this);
        ScrollView mainScrollView = new ScrollView(this);
        //For hide over scroll shadow.
        try 
        {
            // setOverScrollMode is looked up and called through reflection, so the code still runs
            // where the method does not exist. Any failure is swallowed and the default
            // over-scroll look stays.
            Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode",int.class);
            if (setOverScroll != null)
            {
            	try 
            	{
            		setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
    			} 
            	catch (InvocationTargetException e) 
    			{
    			} 
    			catch (IllegalAccessException e) 
    			{
    			}
            }
        } 
        catch (NoSuchMethodException e) 
        {
        }
        
        //Define main scroll view.
        RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*0.34));
        // Height is 34% of the screen. The top margin is the 8% left above 92% plus
        // Constant.TOP_MARGIN_VALUE; on an 800 px screen, 800 - 736 = 64 px plus that constant.
        mainScrollViewParam.topMargin = (m_nScreenHeight - (int) (m_nScreenHeight*0.92)) + Constant.TOP_MARGIN_VALUE;
        mainScrollViewParam.leftMargin = 7;
        mainScrollViewParam.rightMargin = 7;
        mainScrollView.setLayoutParams(mainScrollViewParam);
        // The preference heading is placed BELOW this id, so the id must be set before that rule
        // is resolved at layout.
        mainScrollView.setId(FIRST_SCROLL_VIEW_ID);
        mainScrollView.setBackgroundColor(0xF0F0);
        
        // Builds rows 1 to 4. The row id nIndex is what showView switches on, and nIndex - 1 picks
        // the label.
        for(int nIndex = 1; nIndex < 5; nIndex++)
        {
	        TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			frameLayoutParam.topMargin = topBar;
		    
			maintableView.setLayoutParams(frameLayoutParam);
			maintableView.setStretchAllColumns(true);
			
			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			RelativeLayout rlout = new RelativeLayout(this);
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(tableRowLp);
			
			TextView txtViewTitle = new TextView(this);
			TextView txtViewValue = new TextView(this);
			
			txtViewTitle.setText(m_pStep_1_Details_Array[nIndex-1]);
			txtViewTitle.setWidth((int) ((m_nScreenWidth)*0.9));
			txtViewTitle.setSingleLine();
			// The title's id is the row number, so the value label can be placed BELOW and
			// ALIGN_LEFT of it inside the same RelativeLayout.
			txtViewTitle.setId(nIndex);
			txtViewTitle.setTextSize(15);
			
			txtViewValue.setTextColor(Color.GRAY);
			txtViewValue.setTextSize(13);
			
			if(nIndex == 3) //Set journey date
			{
				txtViewValue.setId(SUB_DATE_TITLE_ID);
				// Month is shown one-based, in month-day-year order without padding; for example
				// mMonth 0 and mDay 5 show as 1-5-<year>.
				txtViewValue.setText((mMonth+1)+"-"+mDay+"-"+mYear+ " ");
			}
			else if(nIndex == 4) //Set journey time
			{
				txtViewValue.setId(SUB_TIME_TITLE_ID);
				// Converts 24-hour time to 12-hour: hour 0 shows 12 AM, 12 shows 12 PM and 15
				// shows 03 PM. With minute 7 the text is 03:07 PM.
				int displayHour = mHour;
        		String Abbreviation = "AM";
        		if(mHour >= 12) 
        			Abbreviation = "PM";
        		if(mHour > 12) 
        			displayHour = displayHour-12;
        		if(displayHour == 0) 
        			displayHour = 12;
				txtViewValue.setText(pad(displayHour)+":"+pad(mMinute) + (" "+Abbreviation));
			}
			else if(nIndex == 1) //Set arrival point.
			{
				// Shows the first name by default, then the name whose id equals the stored
				// selection; an empty destination array makes index 0 throw. A stored id of 0 is
				// replaced by the first destination's id, so an unset selection ends up matching
				// the default text.
				txtViewValue.setText(m_pPlaceOf_Arrival_Details_Array[0]);
				for(int i=0; i<m_pObjJsonDestination.length(); i++)
				{
					JSONObject objJson = m_pObjJsonDestination.getJSONObject(i);
					if(DataStore.selectedArrivalId == objJson.getInt("id"))
					{
						txtViewValue.setText(objJson.getString("name"));
					}
					
					if(DataStore.selectedArrivalId == 0)
					{
						DataStore.selectedArrivalId = m_pObjJsonDestination.getJSONObject(0).getInt("id");
					}
				}
				
				// Gives 8871, which showArrivalList finds again through the same offset.
				txtViewValue.setId(nIndex + SUB_TITLE_ID);
			}
			else if(nIndex == 2) //Set departure point.
			{
				// Same defaulting as the arrival row, but for selectedDestId; the label id becomes
				// 8872.
				txtViewValue.setText(m_pPlaceOf_Arrival_Details_Array[0]);
				for(int i=0; i<m_pObjJsonDestination.length(); i++)
				{
					JSONObject objJson = m_pObjJsonDestination.getJSONObject(i);
					if(DataStore.selectedDestId == objJson.getInt("id"))
					{
						txtViewValue.setText(objJson.getString("name"));
					}
					
					if(DataStore.selectedDestId == 0)
					{
						DataStore.selectedDestId = m_pObjJsonDestination.getJSONObject(0).getInt("id");
					}
				}
				
				txtViewValue.setId(nIndex + SUB_TITLE_ID);
			}
			
			txtViewValue.setWidth((int) ((m_nScreenWidth)*0.85));
			txtViewValue.setMaxLines(2);
			
			// The value label sits under the row title with its left edge aligned to it.
			valueLayoutParams.addRule(RelativeLayout.BELOW, nIndex);
			valueLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, nIndex);
			
			rlout.addView(txtViewTitle, titleLayoutParams);
			rlout.addView(txtViewValue, valueLayoutParams);
			tableRow.addView(rlout);
			// Row id equals nIndex for showView. The "No" tag is set, but showView does not read
			// it.
			tableRow.setId(nIndex);
			tableRow.setTag("No");
			tableRow.setBackgroundResource(R.drawable.tourcell_1);
			tableRow.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showView(v);
			    }
		    });
			maintableView.addView(tableRow);
				
			// Thin spacer view between rows, capped at 3 px.
			TextView objTextView = new TextView(this);
			objTextView.setMaxHeight(3);
			maintableView.addView(objTextView);
        }
        
		mainScrollView.addView(maintableView);
		bgLayout.addView(mainScrollView);
		
    	//Create list title.
		TextView txtPrfrnceTitle = new TextView(this);
        // Heading for the interest list, 6% of screen height, placed directly under the first
        // scroll view. Its text is empty; the background drawable gives its look.
        RelativeLayout.LayoutParams txtPrfLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*0.06));
        txtPrfLayout.addRule(RelativeLayout.BELOW, FIRST_SCROLL_VIEW_ID);
		txtPrfLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtPrfLayout.topMargin = 0;
		txtPrfrnceTitle.setText("");
		txtPrfrnceTitle.setId(PREFRENCE_TEXT_ID);
		txtPrfrnceTitle.setBackgroundResource(R.drawable.select_your_preference);
		txtPrfrnceTitle.setTextColor(0xFFD0D0D0);
		
		bgLayout.addView(txtPrfrnceTitle, txtPrfLayout);
		
        //List view for middle part.
		
		TableLayout maintableView2 = new TableLayout(this);
        ScrollView mainScrollView2 = new ScrollView(this);
        //For hide over scroll shadow.
        try 
        {
            Method setOverScroll = mainScrollView2.getClass().getMethod("setOverScrollMode",int.class);
            if (setOverScroll != null)
            {
            	try 
            	{
            		setOverScroll.invoke(mainScrollView2, View.OVER_SCROLL_NEVER);
    			} 
            	catch (InvocationTargetException e) 
    			{
    			} 
    			catch (IllegalAccessException e) 
    			{
    			}
            }
        } 
        catch (NoSuchMethodException e) 
        {
        }
        
        //Define main scroll view.
        RelativeLayout.LayoutParams mainScrollViewParam2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*0.42));
        // The second scroll view takes 42% of screen height and sits under the preference heading
        // through PREFRENCE_TEXT_ID.
        mainScrollViewParam2.leftMargin = 7;
        mainScrollViewParam2.rightMargin = 7;
        mainScrollViewParam2.addRule(RelativeLayout.BELOW, PREFRENCE_TEXT_ID);
        
        mainScrollView2.setLayoutParams(mainScrollViewParam2);
        mainScrollView2.setId(SECOND_SCROLL_VIEW_ID);
        mainScrollView2.setBackgroundColor(0xFFF0);
        
        // One row per interest, each with a title and a checkbox. A checkbox starts checked when
        // its interest id is already in selectedPreferenceIdList, so choices already held in
        // DataStore reappear.
        for (int mIndex = 0; mIndex < objJsonPreference.length(); mIndex++) 
        {
    		JSONObject objJson = objJsonPreference.getJSONObject(mIndex);
	        TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			frameLayoutParam.topMargin = topBar;
		    
			maintableView2.setLayoutParams(frameLayoutParam);
			maintableView2.setStretchAllColumns(true);
			
			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			RelativeLayout rlout = new RelativeLayout(this);
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(tableRowLp);
			
			TextView txtViewTitle = new TextView(this);
			
			txtViewTitle.setText(objJson.getString("name"));
			txtViewTitle.setWidth((int) ((m_nScreenWidth)*0.9));
			txtViewTitle.setSingleLine();
			txtViewTitle.setId(objJson.getInt("id"));
			txtViewTitle.setTextSize(15);
			
			rlout.addView(txtViewTitle, titleLayoutParams);
			
			RelativeLayout.LayoutParams chkBoxLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			chkBoxLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			chkBoxLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chkBoxLayout.rightMargin = 10;
			CheckBox checkBox =  new CheckBox(this);
			// Checkbox id and row id come from the offsets above. showPrefView relies on the row
			// id plus one being the checkbox id.
			checkBox.setId(objJson.getInt("id") + CHECK_BOX_ID);
			
			if(DataStore.selectedPreferenceIdList.contains(objJson.getInt("id")))
			{
				checkBox.setChecked(true);
			}
			else
			{
				checkBox.setChecked(false);
			}
			
			// The empty tag marks a checkbox click and rows carry "No". showPrefView branches on
			// that tag to know whether the checkbox has already toggled itself.
			checkBox.setTag("");
			checkBox.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	showPrefView(v);
		        }
		    });
			
			rlout.addView(checkBox, chkBoxLayout);
			tableRow.addView(rlout);
			tableRow.setId(objJson.getInt("id") + CHECK_BOX_ID_1);
			tableRow.setTag("No");
			tableRow.setBackgroundResource(R.drawable.tourcell_1);
			tableRow.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	showPrefView(v);
		        }
		    });
			
			TextView objTextView = new TextView(this);
			objTextView.setMaxHeight(3);
			
			// Here the spacer is added before each row, unlike the first table.
			maintableView2.addView(objTextView);
			maintableView2.addView(tableRow);
		}
        
        RelativeLayout.LayoutParams bottomShadowLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomShadowLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageButton shadowImage = new ImageButton(this);
		shadowImage.setBackgroundResource(R.drawable.footer_shadow);
		
		mainScrollView2.addView(maintableView2);
		bgLayout.addView(mainScrollView2);
        
		//Create bottom image.
        RelativeLayout BottomLayout = new RelativeLayout (this);
        // Footer bar, 10% of screen height, under the second list; it holds the storage and next
        // buttons.
        RelativeLayout.LayoutParams BottomLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*0.1));
        BottomLayoutParam.addRule(RelativeLayout.BELOW, SECOND_SCROLL_VIEW_ID);
        BottomLayout.setLayoutParams(BottomLayoutParam);
        BottomLayout.setBackgroundResource(R.drawable.footer);
        
        RelativeLayout.LayoutParams storageButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        storageButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        storageButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        
        RelativeLayout.LayoutParams nextButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        
        //Create storage button.
        ImageButton storageTourBtn = new ImageButton(this);
        // The state list has only a pressed entry. The normal background shows except while the
        // button is pressed, when the pressed image covers it.
        StateListDrawable statesStorage = new StateListDrawable();
    	storageTourBtn.setBackgroundResource(R.drawable.btn_storage_nrml);
    	statesStorage.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_storage_ovr));
    	storageTourBtn.setImageDrawable(statesStorage);
    	storageTourBtn.setPadding(0, 0, 0, 0);
    	storageTourBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	onStorageButtonClick();
            }
        });
    	
    	// The storage button is added only when TourStore returned a tour list.
    	if(TourStore.getTourList() != null)
    	{
    		BottomLayout.addView(storageTourBtn, storageButtonLayout);
    	}
    	
    	//Create create tour button.
    	ImageButton creteTourBtn = new ImageButton(this);
    	creteTourBtn.setId(CEATE_TOUR_BTN_ID);
    	StateListDrawable statesCreate = new StateListDrawable();
    	creteTourBtn.setBackgroundResource(R.drawable.btn_next_nrml);
    	statesCreate.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_next_ovr));
    	creteTourBtn.setImageDrawable(statesCreate);
    	creteTourBtn.setPadding(0, 0, 0, 0);
    	creteTourBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	onNextButtonClick();
            }
        });
    	
    	BottomLayout.addView(creteTourBtn, nextButtonLayout);
		bgLayout.addView(BottomLayout);
        
		// The whole screen is attached to the Around_layout container only here, after every part
		// was built.
		LinearLayout rl = (LinearLayout)findViewById(R.id.Around_layout);
		rl.addView(bgLayout);
    }
    
    // updates the date we display in the TextView
    private void updateDisplay() {
    	TextView dateText;
    	// The label is null when the screen was never built, and then nothing changes.
    	dateText = (TextView)findViewById(SUB_DATE_TITLE_ID);
    	if(dateText != null)
    	{
    		dateText.setText( (mMonth+1)+"-"+mDay+"-"+mYear+ " " );
    	}
    }
    
    // updates the time we display in the TextView
    private void updateTimeDisplay() {
    	TextView timeText;
    	timeText = (TextView)findViewById(SUB_TIME_TITLE_ID);
    	if(timeText != null)
    	{
    		// Same 12-hour conversion as in createResulListView; for example hour 0 minute 5 gives
    		// 12:05 AM.
    		int displayHour = mHour;
    		String Abbreviation = "AM";
    		if(mHour >= 12) Abbreviation = "PM";
    		if(mHour > 12) displayHour = displayHour-12;
    		if(displayHour == 0) displayHour = 12;
    		timeText.setText(pad(displayHour)+":"+pad(mMinute) + (" "+Abbreviation));
    	}
    }
    
    // the callback received when the user "sets" the Time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// A time is accepted unless the chosen date is today and the time is earlier than
            	// now; the current minute itself is accepted. At 14:30 today, 14:30 and 15:00
            	// pass, but 14:29 and 13:45 fail. On any date other than today, every time passes.
            	boolean bFalseDate = false;
            	//Check whether user select today's date.
            	final Calendar c = Calendar.getInstance();
                int curYear = c.get(Calendar.YEAR);
                int curMonth = c.get(Calendar.MONTH);
                int curDay = c.get(Calendar.DAY_OF_MONTH);
                int curHour = c.get(Calendar.HOUR_OF_DAY);
                int curMinitue = c.get(Calendar.MINUTE);
                
				if(curYear == mYear && curMonth == mMonth && curDay == mDay)
				{
					if(curHour == hourOfDay)
					{
						if(curMinitue == minute)
						{
							mHour = hourOfDay;
							mMinute = minute;
						}
						else if(curMinitue < minute)
						{
							mHour = hourOfDay;
							mMinute = minute;
						}
						else
						{
							bFalseDate = true;
						}
					}
					else if(curHour < hourOfDay)
					{
						mHour = hourOfDay;
						mMinute = minute;
					}
					else
					{
						bFalseDate = true;
					}
				}
				else
				{
					mHour = hourOfDay;
					mMinute = minute;
				}
				
                // On rejection, mHour and mMinute keep their old values and the label is left
                // unchanged.
                if(bFalseDate == false)
                {
                	updateTimeDisplay();
                }
                // Removing the managed dialog makes onCreateDialog build a fresh one next time,
                // seeded from the current fields instead of the rejected pick.
                removeDialog(TIME_DIALOG_ID);
                
                if(bFalseDate == true)
                {
                	// The alert's OK button reopens the time picker.
                	showFailedAlert();
                }
            }
        };
        
     // the callback received when the user "sets" the Date in the dialog
     	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	// Accepts today or later by comparing year, then month, then day. A later year
            	// passes; the current year needs a later month or, within the current month, a day
            	// not before today. If today is the 10th, the 10th and 11th pass and the 9th
            	// fails.
            	boolean bFalseDate = false;
            	//Check whether user selected a past date.
            	final Calendar c = Calendar.getInstance();
                int curYear = c.get(Calendar.YEAR);
                int curMonth = c.get(Calendar.MONTH);
                int curDay = c.get(Calendar.DAY_OF_MONTH);
                
				if(curYear == year)
				{
					if(curMonth == monthOfYear)
					{
						if(curDay <= dayOfMonth)
						{
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
						}
						else
						{
							bFalseDate = true;
						}
					}
					else if(curMonth < monthOfYear)
					{
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
					}
					else
					{
						bFalseDate = true;
					}
				}
				else if(curYear < year)
				{
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
				}
				else
				{
					bFalseDate = true;
				}
				
                if(bFalseDate == false)
                {
                	updateDisplay();
                }
                // Removed for the same reason as the time picker: the next showDialog rebuilds it
                // from mYear, mMonth and mDay.
                removeDialog(DATE_DIALOG_ID);
                
                if(bFalseDate == true)
                {
                	showFailedAlert();
                }
            }
        };
      
     // used to pad digits that only have one to include a 0 in front
     private static String pad(int c) {
         // Values under 10 get one leading zero, so 7 gives 07 while 12 stays 12.
         if (c >= 10)
             return String.valueOf(c);
         else
             return "0" + String.valueOf(c);
     }
     
     /*
      * Next button click.
      */
     private void onNextButtonClick()
     {
    	 // Selections are written to DataStore before step 2 starts. The origin flag tells step 2
    	 // it was reached from this screen, and finish ends this activity.
    	 setArrivalDepartureDetails();
    	 DataStore.m_nTourPlannerStep2From = Constant.TOUR_PLANNER_STEP2_FROM_STEP_1;
    	 Intent intent = new Intent();
    	 intent.setClass(this, TourPlanner_Step_2.class);
    	 startActivity(intent);
    	 finish();
     }
     
     /*
      * Set arrival and departure details.
      */
     private void setArrivalDepartureDetails()
     {
    	 // Each list gets one map per destination whose id matches the stored selection, then is
    	 // put under "arrival" or "departure" in DataStore.m_pTourDetailsInput. With no match, the
    	 // key is not written and any earlier value stays.
    	 ArrayList<HashMap<String, Object>> m_pArrivalDetails = new ArrayList<HashMap<String,Object>>();
    	 ArrayList<HashMap<String, Object>> m_pDepartureDetails = new ArrayList<HashMap<String,Object>>();
    	 
    	 for(int nIndex=0; nIndex < m_pPlaceOf_Arrival_Id_Array.length; nIndex++)
    	 {
    		 if(m_pPlaceOf_Arrival_Id_Array[nIndex] == DataStore.selectedArrivalId)
    		 {
    			 HashMap<String, Object> arrivalDet = new HashMap<String, Object>();
    			 arrivalDet.put("id", DataStore.selectedArrivalId);
    			 arrivalDet.put("name", m_pPlaceOf_Arrival_Details_Array[nIndex]);
    			 int mnth = mMonth + 1;
    			 // Time text is year-month-day, then hour and minute joined by '+', with the month
    			 // made one-based and nothing padded. Month index 0, day 5 and 9:05 give
    			 // <year>-1-5 9+5.
    			 arrivalDet.put("time", mYear+"-"+mnth+"-"+mDay+" "+mHour+"+"+mMinute);
    			 m_pArrivalDetails.add(arrivalDet);
    			 DataStore.m_pTourDetailsInput.put("arrival", m_pArrivalDetails);
    		 }
    	 }
    	 
    	 for(int nIndex=0; nIndex < m_pPlaceOf_Arrival_Id_Array.length; nIndex++)
    	 {
    		 if(m_pPlaceOf_Arrival_Id_Array[nIndex] == DataStore.selectedDestId)
    		 {
    			 HashMap<String, Object> arrivalDet = new HashMap<String, Object>();
    			 // The departure map carries only id and name, with no time.
    			 arrivalDet.put("id", DataStore.selectedDestId);
    			 arrivalDet.put("name", m_pPlaceOf_Arrival_Details_Array[nIndex]);
    			 m_pDepartureDetails.add(arrivalDet);
    			 DataStore.m_pTourDetailsInput.put("departure", m_pDepartureDetails);
    		 }
    	 }
     }
     
     /*
      * show preference view
      */
     private void showPrefView(View selectedRow)
     {
    	 // Row click: the checkbox (row id + 1) has not changed yet, so the list is updated for
    	 // the opposite of its current state and the box is then flipped. For example, row 10003
    	 // finds checkbox 10004 and interest id 5.
    	 if (selectedRow.getTag().equals("No") == true)
 		{
    		 
    		 CheckBox checkBox = (CheckBox) findViewById(selectedRow.getId() + 1);
 	         if(checkBox != null){
 	        	Integer chckId = selectedRow.getId() + 1 - CHECK_BOX_ID;
 	        	if(checkBox.isChecked() == false)
 	        	{
 	        		if(DataStore.selectedPreferenceIdList.contains(chckId) == false)
 	        		{
 	        			// The contains checks keep each interest id in the list at most once.
 	        			DataStore.selectedPreferenceIdList.add(chckId);
 	        		}
 	        	}
 	        	else
 	        	{
 	        		if(DataStore.selectedPreferenceIdList.contains(chckId) == true)
 	        		{
 	        			// chckId is an Integer, so on a List this removes that value, not the
 	        			// element at that index.
 	        			DataStore.selectedPreferenceIdList.remove(chckId);
 	        		}
 	        	}
 	        	
 	        	checkBox.setChecked(!checkBox.isChecked());
 	         }
 		}
 		else
 		{
 			// Checkbox click: Android has already toggled the box, so its new state decides
 			// whether the id (checkbox id minus 9999) is added or removed.
 			CheckBox checkBox = (CheckBox) findViewById(selectedRow.getId());
 	         if(checkBox != null)
 	         {
 	        	Integer chckId = selectedRow.getId() - CHECK_BOX_ID;
 	        	if(checkBox.isChecked() == true)
	        	{
 	        		if(DataStore.selectedPreferenceIdList.contains(chckId) == false)
 	        		{
 	        			DataStore.selectedPreferenceIdList.add(chckId);
 	        		}
	        	}
	        	else
	        	{
	        		if(DataStore.selectedPreferenceIdList.contains(chckId) == true)
 	        		{
	        			DataStore.selectedPreferenceIdList.remove(chckId);
 	        		}
	        	}
 	         }
 		}
     }
     
 	 /*
 	  * Show the selected view (arrival, departure, date and time)
 	  */
     private void showView(View selectedRow) {
    	 // Rows 1 and 2 open the place lists with the row id. Rows 3 and 4 record which picker is
    	 // open before showing it, so a rejected value reopens the same picker.
    	 if(selectedRow.getId() == 1)
    	 {
    		 int nSelectedIndex = selectedRow.getId();
    		 showArrivalList(nSelectedIndex);
    	 }
    	 else if(selectedRow.getId() == 2)
    	 {
    		 int nSelectedIndex = selectedRow.getId();
    		 showDestinationList(nSelectedIndex);
    	 }
    	 else if(selectedRow.getId() == 3) {
    		 m_bIsDateDialog = true;
             showDialog(DATE_DIALOG_ID);
    	 }
    	 else if(selectedRow.getId() == 4) {
    		 m_bIsDateDialog = false;
             showDialog(TIME_DIALOG_ID);
    	 }
     }
     
     private void showFailedAlert()
     {
    	 // Non-cancellable alert. OK dismisses it and reopens the picker named by m_bIsDateDialog,
    	 // giving the user another try.
    	 String msg = "Please Check The Journey Time.";
    	 if(m_bIsDateDialog)
    	 {
    		 msg = "Please Check The Journey Date.";
    	 }
    	 
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setMessage(msg)
         .setCancelable(false)
         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	 dialog.cancel();
                 if(m_bIsDateDialog)
                 {
                	 showDialog(DATE_DIALOG_ID);
                 }
                 else
                 {
                	 showDialog(TIME_DIALOG_ID);
                 }
             }
         });
    	 AlertDialog alert = builder.create();
         alert.show();
     }
     
     @Override
     protected Dialog onCreateDialog(int id) {
    	 // Pickers are built from the current fields; the time picker uses 12-hour mode, given by
    	 // the final false. Unknown ids return null.
    	 Dialog dialog = null;
    	 
    	 switch (id) 
    	 {
    	 	case TIME_DIALOG_ID:
    	 	{
    	 		dialog = new TimePickerDialog(this,
    	 									  mTimeSetListener, mHour, mMinute, false);
    	 		break;
    	 	}
     		case DATE_DIALOG_ID:
     		{
     			dialog = new DatePickerDialog(this,
     										  	mDateSetListener,
     										  	mYear, mMonth, mDay);
     			break;
     		}
    	 }
    	 
    	 return dialog;
     }
    
    /*
     * Show arrival list details.
     */
    private void showArrivalList(int id) {
		// id is the row number, so id + 8870 finds the arrival value label.
		final TextView subText = (TextView) findViewById(id + SUB_TITLE_ID);
		// The list dialog opens when the shown text equals a name, with that name preselected. If
		// no name matches, nothing opens.
		for(int i=0; i<m_pPlaceOf_Arrival_Details_Array.length; i++)
		{
			if(m_pPlaceOf_Arrival_Details_Array[i].equals(subText.getText()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select place of arrival");
				builder.setSingleChoiceItems(m_pPlaceOf_Arrival_Details_Array, i, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// item indexes both the name array and the JSON array, which share order.
				    	// The dialog closes only after the id was read successfully.
				    	subText.setText(m_pPlaceOf_Arrival_Details_Array[item]);
				    	try 
				    	{
							DataStore.selectedArrivalId = m_pObjJsonDestination.getJSONObject(item).getInt("id");
							dialog.cancel();
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
    }
    
    /*
     * Show destination list details.
     */
    public void showDestinationList(int id) {
		// Works like showArrivalList, but writes selectedDestId and updates the departure label,
		// id 8872.
		final TextView subText = (TextView) findViewById(id + SUB_TITLE_ID);
		for(int i=0; i<m_pPlaceOf_Arrival_Details_Array.length; i++)
		{
			if(m_pPlaceOf_Arrival_Details_Array[i].equals(subText.getText()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select place of departure");
				builder.setSingleChoiceItems(m_pPlaceOf_Arrival_Details_Array, i, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	subText.setText(m_pPlaceOf_Arrival_Details_Array[item]);
				    	try 
				    	{
							DataStore.selectedDestId = m_pObjJsonDestination.getJSONObject(item).getInt("id");
							dialog.cancel();
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
    }
    
    /*
     * Storage button click.
     */
    private void onStorageButtonClick()
    {
   	 	// Opens the stored-tours list and ends this screen.
   	 	Intent intent = new Intent();
   	 	intent.setClass(this, TourListActivity.class);
   	 	startActivity(intent);
   	 	finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       // Only delegates to the base class; the screen is not rebuilt here on a configuration
       // change.
       super.onConfigurationChanged(newConfig);
    }
    
    /*
     * On key up
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
           // Returns true for every key, so all key-ups are consumed here. Menu toggles the
           // base-class menu, back runs loadingBack, and search runs onSearchButtonClicked.
           if(keyCode == KeyEvent.KEYCODE_MENU){
        		 if(DataStore.isMenuShow == false)
    	    	 {
    	    		 super.showMenu();
    	    	 }
    	    	 else
    	    	 {
    	    		 super.hideMenu();
    	    	 } 
           }
           else if(keyCode == KeyEvent.KEYCODE_BACK){
        	   loadingBack();
           }
           else if(keyCode == KeyEvent.KEYCODE_SEARCH){
        	   onSearchButtonClicked();
           }

           return true;
     }

    /*
     * Downloading complete. Update UI
     */
	@Override
	public void onDownloadComplete(String webAPI) {
		// Re-runs getDestinations only when the reported key is this screen's WebApiString, so the
		// request is tried again and the screen can then be built.
		if(webAPI == WebApiString)
		{
			try {
				getDestinations();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Activity destroy.
	 */
	@Override
	protected void onDestroy() {
		try
		{
			// Any failure while hiding the toast is ignored, so super.onDestroy still runs.
			hideToast();
		}
		catch(Exception e) {
			
		}
		super.onDestroy();
	}
    
	@Override
    public void loadingBack()
    {
    	// Back first hides the toast. A shown menu leads to the exit alert, otherwise back opens
    	// the menu, and an active loading indicator is hidden in either case.
    	hideToast();
    	if(DataStore.isMenuShow)
   	 	{
    		showExitAlert();
   	 	}
    	else
    	{
    		super.showMenu();
    	} 

    	if(isLoading())
    	{
    		super.hideLoading();
    	}
    }
}
