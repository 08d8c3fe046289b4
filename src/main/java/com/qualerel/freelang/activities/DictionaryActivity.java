package com.qualerel.freelang.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualerel.freelang.R;
import com.qualerel.freelang.adapters.CustomDrawerAdapter;
import com.qualerel.freelang.adapters.DrawerItem;
import com.qualerel.freelang.adapters.TabsPagerAdapter;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.evenbus.EventBusShowAboutDialog;
import com.qualerel.freelang.evenbus.EventBusShowCopyRightDialog;
import com.qualerel.freelang.fragments.AboutDialog;
import com.qualerel.freelang.fragments.PracticeListFragment;
import com.qualerel.freelang.newlist.ActiveDictionaryFragment;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.SoftKeyboardStateHelper;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class DictionaryActivity extends ActionBarActivity {
	
	private TabsPagerAdapter mAdapter;
	private AdView adView;

	private ActionBar actionBar;
	/**
	 * Shared tab titles; their length (2) also sets the page count, and they are refilled from
	 * resources on each onCreate so they follow the current locale.
	 */
	private static final String[] CONTENT = new String[2];
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	 private RelativeLayout layoutAdMobs;
	
	 private ViewPager viewPager ;
	 
	    /**
	     * Raw JSON from the intent; workingDictionary stays null when the extra is absent or
	     * parsing fails.
	     */
	    String workDictionary;
	    Dictionary workingDictionary;
	    
	    CustomDrawerAdapter adapter; 
	    List<DrawerItem> dataList;
	 
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_dictionary);
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        
	        // Must run before initComponents, because getPageTitle reads these entries.
	        CONTENT[0] = getResources().getString(R.string.dictionary); 
	        CONTENT[1] = getResources().getString(R.string.practice_list); 
	        
	        // Runs before initComponents, since DictionaryAdapter keeps the workingDictionary
	        // reference it is given at construction.
	        getWorkingDictionary();
	        
	        PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
	
	        initComponents();
	        initAdMobs();
	        // Lets the onEvent methods below receive posted events; paired with unregister in
	        // onDestroy.
	        EventBus.getDefault().register(this);
	 }

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Re-applies the stored "language" preference (default "en") through FreelangApplication
		// each time the screen returns to the foreground.
		String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
        ((FreelangApplication) getApplicationContext()).changeLang(lang);
		super.onResume();
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;
		
		// The drawer toggle claims Home clicks that open or close the drawer; anything else gets
		// the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)){
			eventHandled = true;
		}else{
			
			switch(item.getItemId()){
				default:
					eventHandled = super.onOptionsItemSelected(item);
					break;
			}				
		}
		return eventHandled;
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState );
          // Done after restore so the toggle icon matches whether the drawer was left open or
          // closed.
          mDrawerToggle.syncState();
    }	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            // The toggle must see configuration changes to keep its indicator consistent.
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   {
	        // Back always returns to StartActivity and ends this screen. Other keys get the default
	        // handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
				Intent dictionaryListIntent = new Intent(DictionaryActivity.this ,StartActivity.class);
	            startActivity(dictionaryListIntent);
	            finish();
	        }   
			// Returns true for Back so only the explicit StartActivity navigation happens.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Fills workDictionary and workingDictionary from the intent; Jackson errors are only printed
	 * and leave workingDictionary unset.
	 */
	private void getWorkingDictionary(){
		//Get JSON string
        Bundle bundle = getIntent().getExtras();
        
        if(bundle != null){
        	workDictionary = bundle.getString("Dictionary");
        	if(workDictionary != null){
             ObjectMapper mapper = new ObjectMapper();
             try {
                 workingDictionary = mapper.readValue(workDictionary, Dictionary.class);

             } catch (JsonParseException e) {
                 e.printStackTrace();
             } catch (JsonMappingException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
        }}
        
	}
		
	/**
	 * Requests a banner with a default AdRequest; the container is kept so showAdMobsContainer can
	 * hide it.
	 */
	private void initAdMobs(){
		
		layoutAdMobs = (RelativeLayout)findViewById(R.id.rl_ad_mob_container);
		adView = (AdView)this.findViewById(R.id.adView);
		  AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		
	}
	
	private void initComponents(){
		FragmentPagerAdapter adapter = new DictionaryAdapter(getSupportFragmentManager(), workingDictionary);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        initNavigationDrawer();
        
        // Watches the root content view; keyboard open sets the ad container INVISIBLE, which
        // keeps its space, and keyboard closed sets it VISIBLE again.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.contentm));
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
		@Override
		public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		Log.d("Tastatura", "Open tastatura");
		showAdMobsContainer(0);
		}
		
		@Override
		public void onSoftKeyboardClosed() {
		Log.d("Tastatura", "Close tastatura");
		showAdMobsContainer(2);
		}
		});
        
	}
	
	/**
	 * The order of dataList entries fixes the positions handled in DrawerItemClickListener, so
	 * reordering them changes what each row does.
	 */
	private void initNavigationDrawer(){
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    
	    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	    
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    
	    dataList = new ArrayList<DrawerItem>();
	    
        dataList.add(new DrawerItem(getResources().getString(R.string.nav_drawer_dictionary), R.drawable.ic_naw_drawer_dictionaries));
        dataList.add(new DrawerItem(getResources().getString(R.string.nav_drawer_settings), R.drawable.ic_naw_drawer_settings));
        dataList.add(new DrawerItem(getResources().getString(R.string.nav_drawer_copyright), R.drawable.ic_naw_drawer_copyright));
        dataList.add(new DrawerItem(getResources().getString(R.string.nav_drawer_help), R.drawable.ic_naw_drawer_help));
        dataList.add(new DrawerItem(getResources().getString(R.string.nav_drawer_about), R.drawable.ic_naw_drawer_about));

	    adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        
	    mDrawerList.setAdapter(adapter);
	    
	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	    
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
	            R.drawable.ic_navigation_drawer2,  /* nav drawer icon to replace 'Up' caret */
	            R.string.drawer_open,  /* "open drawer" description */
	            R.string.drawer_close  /* "close drawer" description */
	            ) {

	        /** Called when a drawer has settled in a completely closed state. */
	        @Override
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            // For example, source "English" and destination "French" give the title
	            // "English-French".
	            getSupportActionBar().setTitle(workingDictionary.getSourceLanguage() + "-" +workingDictionary.getDestinationLanguage());
	        }

	        /** Called when a drawer has settled in a completely open state. */
	        @Override
	        public void onDrawerOpened(View drawerView) {
	        	getSupportActionBar().setTitle("Freelang");
	            super.onDrawerOpened(drawerView);
	        }
	    };

	    // Set the drawer toggle as the DrawerListener
	    mDrawerLayout.setDrawerListener(mDrawerToggle);
		
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch(position){
				case 0:
					Intent dictionaryListIntent = new Intent(DictionaryActivity.this ,StartActivity.class);
					 startActivity(dictionaryListIntent);
					 finish();
					break;
				case 1:
					mDrawerLayout.closeDrawer(mDrawerList);
					 Intent settingsIntent = new Intent(DictionaryActivity.this ,LanguageSettingsActivity.class);	
					 
					    Bundle bundle = new Bundle();
						// The flag tells the settings screen to come back to the dictionary screen
						// when it closes.
						bundle.putInt("ParentActivityFlag", ConfigFreelang.PARENT_ACTIVITY_DICTIONARY);
						settingsIntent.putExtras(bundle);
						settingsIntent.setFlags(settingsIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(settingsIntent);
					    finish();
						
					
					finish();
					break;
				case 2:
					EventBus.getDefault().post(new EventBusShowCopyRightDialog());
					mDrawerLayout.closeDrawer(mDrawerList);
					break;
				case 3:
					 Intent help = new Intent(DictionaryActivity.this ,HelpActivity.class);
					    Bundle bundles = new Bundle();
						// Same flag as settings, so help can return to the dictionary screen.
						bundles.putInt("ParentActivityFlag", ConfigFreelang.PARENT_ACTIVITY_DICTIONARY);
						help.putExtras(bundles);
						help.setFlags(help.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(help);
					 
					 finish();
					break;
				case 4:
					EventBus.getDefault().post(new EventBusShowAboutDialog());
					mDrawerLayout.closeDrawer(mDrawerList);
					break;
			}
			
		}
		
	}
	
	/**
	 * FragmentPagerAdapter asks getItem only for positions whose fragment the FragmentManager does
	 * not hold yet, so each tab is built from freelangDictionary once and then reused.
	 */
	class DictionaryAdapter extends FragmentPagerAdapter {
		
	 	Dictionary freelangDictionary;
		
		public DictionaryAdapter(FragmentManager fm, Dictionary freelangDictionary) {
			super(fm);
			this.freelangDictionary = freelangDictionary;
		}

		@Override
		public Fragment getItem(int position) {
					 
			 Fragment fragment;
			
			 switch (position) {
				 case 0:
					 Log.d("ViewPager", "TabsPagerAdapter 1");
					 fragment = new ActiveDictionaryFragment(freelangDictionary);
					 break; 
				 case 1:
					 Log.d("ViewPager", "TabsPagerAdapter 2");
					 fragment = new PracticeListFragment(freelangDictionary);
					 break;               
				 default:
					 // Not reached through the pager, since getCount limits positions to 0 and 1.
					 fragment = null; 
					 break;
			 }
			 
			 return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; for example, position 3 maps to entry 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	/**
	 * Status codes: 0 makes the container INVISIBLE, 1 GONE and 2 VISIBLE; any other value leaves
	 * it unchanged.
	 */
	private void showAdMobsContainer(int status){
		switch(status){
		case 0: //open
			layoutAdMobs.setVisibility(View.INVISIBLE);
			break;
		case 1: //gone
			layoutAdMobs.setVisibility(View.GONE);
			break;
		case 2: //close
			layoutAdMobs.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	 /**
	  * greenrobot EventBus dispatches to public onEvent methods by parameter type, so this runs
	  * for each posted EventBusShowAboutDialog while the activity is registered.
	  */
	 public void onEvent(EventBusShowAboutDialog event){
	        
	        AboutDialog about = new AboutDialog(this);
			about.setTitle("about this app");
			// Window.requestFeature has to be called before the dialog's content is set up, so
			// this comes before show().
			about.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			about.show();
	    }
	

	 public void onEvent(EventBusShowCopyRightDialog event){
	        Intent copyRightActivity = new Intent(this, CopyRightActivity.class);
	        Bundle bundle = new Bundle();
			bundle.putInt("ParentActivityFlag", ConfigFreelang.PARENT_ACTIVITY_DICTIONARY);
			copyRightActivity.putExtras(bundle);
			copyRightActivity.setFlags(copyRightActivity.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
	        startActivity(copyRightActivity);
	        finish();
	    }
}
