/*
 * Hosts the whole exam app in one activity: it measures the screen, loads two AdMob interstitials
 * and the in-house ad platform, sets up analytics trackers, restores the saved locale, and hands
 * screen switching to a ViewStateController starting at the splash. Other screens reach it through
 * the static instance and call setState, which may first show a frequency ad on exam or
 * ticket-study screens. It owns the parsed tickets, the per-ticket statistics and a one-shot
 * key/value map for passing data between screens. Tickets and statistics stay null until
 * loadTickets and loadStatistic have run, so getTickets, createRandomTicket and getStatistic need
 * those calls first.
 */
package com.norbevan.ppdukraineexam;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norbevan.advertisingplatform.ADSPlatform;
import com.norbevan.advertisingplatform.AdsTypeEnum;
import com.norbevan.advertisingplatform.Settings;
import com.norbevan.ppdukraineexam.model.FileManager;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.TicketStatistic;
import com.norbevan.ppdukraineexam.model.TicketsDataParser;
import com.norbevan.ppdukraineexam.view.base.DialogFactory;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController.VIEW_STATE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends FragmentActivity{
		
	/**
	 * Filled in by initScreenSize during onCreate; QuestionData scales images to 75% of this
	 * width, so it reads 0 before then.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	/**
	 * Questions per exam: createRandomTicket draws this many, and TicketStatistic counts each
	 * attempt as this many answers.
	 */
	public static int EXAM_SIZE = 20;
	/**
	 * Size of the default statistics list built by loadStatistic, one entry for each ticket index
	 * from 0 to 79.
	 */
	public static int TICKETS_COUNT = 80;
	public static int PASSED_VALUE = 18;
	
	
	private ViewStateController viewStateController;
	private List<TicketData> tickets;
	/**
	 * Values put here are removed on their first read through getCommunicationValue.
	 */
	private HashMap<String, Object> communicationMap;	
	private boolean adsRemoved;	
	private Locale locale;
	private SharedPreferences sPref;
	/**
	 * The last ticket built by createRandomTicket; null until that has been called.
	 */
	private TicketData randomTicket;
	private List<TicketStatistic> statistic;
	private Tracker tracker;
	private Tracker adsTracker;
	
	/* Norbevan ADS Platform parameters */
	private ADSPlatform adsPlatform;
	
	/* AdMob parameters */
	private InterstitialAd interstitial;
	private InterstitialAd frequencyInterstitial;
	
	private Dialog dialog;
	
	/**
	 * Set in onCreate so model classes such as TicketStatistic can reach the locale without a
	 * Context; it points at the most recently created activity.
	 */
	private static MainActivity instance;
	
	public Locale getLocale() {
		return locale;
	}
	
	public static MainActivity getInstance(){
		return instance;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Every creation starts over at the splash with a new session, so no screen of an earlier
		// instance is restored: the data it reads went with that instance.
		super.onCreate( null );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The instance is set before anything else so static callers already see this activity,
		// and the screen size is read before any image scaling can use it.
		instance = this;
		initScreenSize();
		
		loadFrequencyInterstitialADS();
		loadInterstitialADS();
		
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		this.tracker = analytics.newTracker(R.xml.analytics);
		this.adsTracker = analytics.newTracker(R.xml.ads_analytics);
		this.adsPlatform = ADSPlatform.getInstance();
		this.adsPlatform.load(this, adsTracker);
		
		// loadLocale must run before updateResources, which applies the locale field to the
		// resource configuration.
		loadLocale();
		updateResources();
		
		this.viewStateController = new ViewStateController( this );
		this.viewStateController.setState( VIEW_STATE.SPLASH );
		
		communicationMap = new HashMap<String, Object>();
		setContentView(R.layout.activity_main);
		
	}
	
	/**
	 * Returns the available locale whose toString matches exactly, for example "uk_UA"; null when
	 * none matches, which loadLocale turns into the system locale.
	 */
	public Locale getLocale(String str){
		Locale result = null;
		for (Locale next : Locale.getAvailableLocales()) {
		    if (next.toString().equals(str)) {
		        result = next;
		        break;
		    }
		}
		return result;
		
	}
	
	private void initScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		SCREEN_WIDTH = size.x;
		SCREEN_HEIGHT = size.y;
	}
	
	private void loadInterstitialADS() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.screen_admob_id));
		
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("31913A0992D7286A993D2AA97F6043EB")
			.build();
		interstitial.loadAd(adRequest);	
	}
	
	private void loadFrequencyInterstitialADS(){
		frequencyInterstitial = new InterstitialAd(this);
		frequencyInterstitial.setAdUnitId(getResources().getString(R.string.frequency_admob_id));

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("31913A0992D7286A993D2AA97F6043EB")
				.build();
		frequencyInterstitial.loadAd(adRequest);	
	}
	 
	
	/**
	 * Shows only an ad that has already finished loading, otherwise does nothing; after showing,
	 * it requests a fresh ad so a later call may find one ready.
	 */
	public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		    loadInterstitialADS();
		  }
	}
	
	/**
	 * Same show-then-reload pattern as displayInterstitial, for the ad unit used by frequency ads.
	 */
	public void displayFrequencyInterstitial(){
		  if (frequencyInterstitial.isLoaded()) {
			  frequencyInterstitial.show();
		      loadFrequencyInterstitialADS();
		  }
	}	
	
	/**
	 * Exceptions from the platform's show are caught and dropped, so a failing ad does not stop
	 * the screen change that triggered it.
	 */
	private void displayNorbevanAds() {
		if (adsPlatform.isCanShowing()) {
			try {
				adsPlatform.show();
			} catch (Exception e) {

			}
		}
	}

	public boolean isADSRemoved(){
		return this.adsRemoved;
	}
	
	public void setState( VIEW_STATE newState ){
		setState( newState, null);
	}
	
	/**
	 * The frequency-ad check runs before the controller switches state.
	 */
	public void setState( VIEW_STATE newState, Bundle params ){
		tryShowFrequencyADS(newState);
		this.viewStateController.setState( newState, params );
	}
	
	/**
	 * Only exam and ticket-study screens count. The value of the "tests" preference is raised by
	 * one, and an ad is shown when the result divides evenly by the configured frequency: with a
	 * stored 2 and frequency 3, counter 3 shows the ad type chosen in the platform settings.
	 */
	private void tryShowFrequencyADS(VIEW_STATE newState){
		if (newState == VIEW_STATE.EXAM
				|| newState == VIEW_STATE.TICKET_EDUCATION) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ADSPlatform.getInstance());
			int counter = pref.getInt("tests", 0);
			counter++;

			Settings settings = adsPlatform.getSettings();
			if(settings.getAdsType() != AdsTypeEnum.NONE){
				if (counter % settings.getAdsFrequency() == 0) {
					switch (settings.getAdsType()) {
					case ADMOB:
						displayFrequencyInterstitial();
						break;
					case NORBEVAN:
						displayNorbevanAds();
						break;
					case NONE:
						break;
					default:
						break;	
					}					
				}
			}
		}
	}
	
	
	/**
	 * Back handling is left wholly to the view controller; super is not called, so the activity is
	 * not finished here by default.
	 */
	@Override
	public void onBackPressed() {
		this.viewStateController.onBackPressed();
	}	
	
	public List<TicketStatistic> getStatistic(){
		return statistic;
	}
	
	/**
	 * Indexes the list directly, which works because loadStatistic builds entry i for ticket i; an
	 * out-of-range number throws IndexOutOfBoundsException.
	 */
	public TicketStatistic getStatistic( int ticketNumber ){
		return statistic.get( ticketNumber );
	}
	
	public synchronized Tracker getTracker() {
		return tracker;
	}
	
	public TicketData getRandomTicket(){
		return randomTicket;
	}
	
	/**
	 * Draws EXAM_SIZE questions from the pooled questions of every ticket into a ticket numbered
	 * -1. Each chosen question is removed from the pool so it can't be drawn twice; the pool must
	 * hold at least EXAM_SIZE questions, since nextInt throws once its bound reaches zero.
	 */
	public TicketData createRandomTicket(){
		randomTicket = new TicketData( -1 );
		List<QuestionData> allQuestions = getAllQuestions();
		Random random = new Random();
		for( int i = 0; i < EXAM_SIZE; i++ ){
			int randomQuestionIndex = random.nextInt( allQuestions.size() );
			QuestionData randomQuestion = allQuestions.get( randomQuestionIndex );
			randomTicket.addQuestion(randomQuestion);
			allQuestions.remove( randomQuestionIndex );
		}
		return randomTicket;
	}
	
	/**
	 * Copies the questions into a new list so the removals in createRandomTicket leave each
	 * ticket's own list intact.
	 */
	private List<QuestionData> getAllQuestions(){
		List<QuestionData> allQuestions = new ArrayList<QuestionData>();
		for( TicketData ticket: tickets ){
			allQuestions.addAll( ticket.getQuestions() );
		}
		return allQuestions;
	}
	
	
	public void showDialogFragment( DialogFragment dialogFragment ){
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		dialogFragment.show( ft, null );
	}
		
	/**
	 * Reading removes the entry, so each value is delivered once; a second read, or a missing key,
	 * returns null.
	 */
	public Object getCommunicationValue( String key ){
		Object value = this.communicationMap.remove( key );
		return value;
	}
	
	public void setCommunicationValue( String key, Object value ){
		this.communicationMap.put( key, value );
	}
	
	public void removeADS(){
		this.adsRemoved = true;
	}
	
	public List<TicketData> getTickets(){
		return tickets;
	}
	
	/**
	 * A null locale is ignored. The new locale is saved, pushed into the resource configuration,
	 * and then the tickets are parsed again so the question texts follow the language.
	 */
	public void changeLocale(Locale newLocale){
		if(newLocale != null){
			this.locale = newLocale;
			saveLocale(newLocale);
			updateResources();
			loadTickets();
		}	
	}
	
	/**
	 * Writes the locale field into the shared Configuration and applies it, so later getString
	 * calls return strings for that locale.
	 */
	private void updateResources(){
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    
	    conf.locale = getLocale();
	    res.updateConfiguration(conf, dm);
	}
	
	public void loadTickets(){
		TicketsDataParser dataParser = new TicketsDataParser();
		this.tickets = dataParser.parse(this.locale, this);
	}
	
	/**
	 * Stored as Locale.toString under "Language" in CommonPrefs, the key loadLocale reads back;
	 * commit writes synchronously.
	 */
	public void saveLocale(Locale localeToSave){
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Language", localeToSave.toString());
		editor.commit();
	}
	
	/**
	 * Falls back to the current configuration locale both when nothing is stored and when the
	 * stored text matches no available locale.
	 */
	public void loadLocale(){		
	    SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
	    
	    Locale defaultLocale = getResources().getConfiguration().locale;
	    String userDefaultLocale = defaultLocale.toString();
	    String language = prefs.getString("Language", userDefaultLocale);
	    
	    this.locale = getLocale(language);
	    if( this.locale == null){
	    	this.locale = defaultLocale;
	    }
	}
	
	public boolean isUkranian(){
		return locale.toString().equals("uk_UA");
	}
	
	/**
	 * Dismisses any loader already showing first, so only one dialog is held in the field.
	 */
	public void showLoader(){
		hideLoader();
		dialog = DialogFactory.show(getString(R.string.loading), this);
	}
	
	public void hideLoader(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Entry i is built for ticket i with a best result of 0; that list is returned whenever the
	 * saved file is missing or can't be read, because FileManager falls back to the default on any
	 * exception.
	 */
	public void loadStatistic(){		
		List<TicketStatistic> defaultStatistic = new ArrayList<TicketStatistic>();
		for( int i = 0; i < TICKETS_COUNT; i++ ){
			defaultStatistic.add( new TicketStatistic(i, 0) );
		}
		this.statistic = (List<TicketStatistic>) FileManager.loadObject(this, FileManager.STATISTIC_DATA_SAVE_PATH, defaultStatistic);
	}
}
