/*
 * Runs a four-page tabbed wallpaper browser with a banner ad, an interstitial ad, a first-run
 * consent dialog and a rate-us prompt on exit. Each page is a PlaceholderFragment chosen by its
 * section number. The latest, most popular and favorites grids save the tapped position and
 * category to shared preferences and open FullscreenActivity, sometimes behind an interstitial.
 * The category page calls fncLoad, whose GetJSON task downloads a JSON list; extractJSON,
 * convertData and fncSave then parse it into static lists, store them in TinyDB under
 * category-prefixed keys and start FullscreenActivity. Static fields carry the preferences, ad
 * state and launch context between the activity, its static fragment class and these static
 * methods.
 */
package com.drarenex.wallpapers4k;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static so that the static fragment class and the static JSON methods can reach it.
 * Each onCreate replaces prefs and mInterstitialAd, and each build of the category page replaces
 * tinydb, goCont and goActivity.
 */
public class TabActivity extends AppCompatActivity {
    //region Variables
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Holds the four fragments; onCreate also uses it to jump straight to the favorites page after
     * a restart.
     */
    private ViewPager mViewPager;

    /**
     * goCont and goActivity are assigned only when the category page builds its view. fncSave
     * starts goActivity from goCont, and GetJSON shows its error toast on goCont, so a category
     * download depends on that page having been built first.
     */
    static Context goCont;
    static Intent goActivity;

    static ActivityManager manager;

    //STRING LOCAL
    static String category = "";

    //JSON EXTRACTOR
    static ArrayList<String> arrayListLink = new ArrayList<>();
    /**
     * These lists and arrayListLink are filled in step by convertData, one entry per JSON object
     * in array order, so index i in each list comes from the same object.
     */
    static ArrayList<String> arrayListAuth = new ArrayList<>();
    static ArrayList<String> arrayListLinkAuth = new ArrayList<>();
    static ArrayList<Integer> arrayListRank = new ArrayList<>();
    /**
     * Key of the array inside the downloaded object: a body shaped like {"result":[{...},{...}]}
     * yields a two-element array.
     */
    private static final String JSON_ARRAY ="result";
    private static JSONArray myJsonArray = new JSONArray();

    //GetJSON
    static String myJsonString = "";

    //PREFERENCE PER CONTARE LE VISITE E BLOCCARE
    static SharedPreferences prefs;

    /**
     * visitCount and stopRateUs mirror the "contavisite" and "rateusStop" preferences, and
     * onBackPressed reloads both before it decides whether to show the rate-us dialog.
     */
    int visitCount =0;
    boolean stopRateUs = false;

    //DB
    static TinyDB tinydb;

    //VARIABLES
    static int valOre = 6;
    /**
     * True only between a successful interstitial load and the next close or failed load. While
     * false, grid taps open FullscreenActivity directly and countAd does not advance.
     */
    static boolean adOk = false;


    //ADD SYSTEM
    public static InterstitialAd mInterstitialAd;
    /**
     * Counts grid taps made while an ad is ready. It starts at 0, is reset to 0 only when a load
     * fails, and is passed to FullscreenActivity after an interstitial closes.
     */
    static int countAd;
    /**
     * Set once the rate-us dialog has been shown, after which the back key leaves the activity
     * without asking again.
     */
    boolean RateUsOpen = false;

    AdView adView;


    /**
     * Read from the "reloaded" extra, which the favorites grid sets when it restarts this
     * activity.
     */
    boolean reloaded = false;
    //ENDREGION
    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_c);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE); //CONTEGGIO DELLE VOLTE IN CUI ENTRO DENTRO ALL'APP


        // getItem turns each 0-based page position into a 1-based section number for a new
        // PlaceholderFragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The adapter is set on the pager first, so setupWithViewPager can build one tab per page
        // from getPageTitle.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        //AD ENGINE
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here, but adOk stays false until onAdLoaded runs, so grid taps made
        // before then skip ads entirely.
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d("AD", "AD LOADED");
                // From now on grid taps advance countAd and can show this ad.
                adOk = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
                Log.e("AD", "AD NOT LOADED: " + errorCode);
                // With adOk false and countAd back at 0, every tap opens the picture directly.
                countAd = 0;
                adOk = false;
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication(){

            }
            @Override
            public void onAdClosed() {
                // A fresh ad is requested before leaving, so a later show() has a new ad to
                // display. The user reaches FullscreenActivity only from here whenever an
                // interstitial was shown. Until that ad loads, taps open the wallpaper directly.
                adOk = false;
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                gotoNext();
            }
        });

        // The banner loads its own request and does not depend on the interstitial state.
        adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);




        // These extras come from this activity restarting itself: "reloaded" comes from the
        // favorites grid, and "Refreshed" comes from its refresh and delete-all buttons.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reloaded = extras.getBoolean("reloaded", false);
            if(reloaded){
                // Position 3 is the favorites page, so a restart that page triggered brings the
                // user back to it.
                mViewPager.setCurrentItem(3);
            }
            boolean refreshed = extras.getBoolean("Refreshed", false);
            if(refreshed){
                mViewPager.setCurrentItem(4);
            }

        }
    }
    //endregion
    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tab, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each id is tested separately and the item is then passed to the superclass in every
        // case.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), Setting.class));
        }
        if(id == R.id.action_support_us){
            // Opens the store listing of another package through ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarenex.wallpapers4kpro")));

        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
    //region JSONGEN

    private static void extractJSON(){
        // Runs on the UI thread from onPostExecute. Clearing the four lists first means a new
        // category never keeps entries from the previous download, and convertData runs in finally
        // whether or not parsing succeeded.
        JSONObject jsonObject = null;
        try {
            arrayListLink.clear();
            arrayListLinkAuth.clear();
            arrayListAuth.clear();
            arrayListRank.clear();
            // A response that does not parse leaves no array, so nothing is saved or opened.
            myJsonArray = null;
            jsonObject = new JSONObject(myJsonString);
            myJsonArray = jsonObject.getJSONArray(JSON_ARRAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // If parsing threw, myJsonArray is still null at this point, so convertData neither
            // saves nor starts anything.
            convertData();
        }
    }
    /**
     * Appends link, autori, authlink and rank from each element in array order. fncSave runs in
     * finally, so a JSONException part way through still saves and opens the entries added before
     * it; a null array skips both steps.
     */
    private static void convertData(){
        JSONObject obj;
        if (myJsonArray != null){
            try{
                for (int i=0; i < myJsonArray.length(); i++){
                    // getJSONObject, getString and getInt throw for a missing key or wrong type,
                    // which ends the loop at that element.
                    obj = myJsonArray.getJSONObject(i);
                    arrayListLink.add(obj.getString("link"));
                    arrayListAuth.add(obj.getString("autori"));
                    arrayListLinkAuth.add(obj.getString("authlink"));
                    arrayListRank.add(obj.getInt("rank"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            finally {
                fncSave();
            }
        }
    }
    /**
     * Fetches the text at the URL given as its first parameter on a background thread and hands it
     * to extractJSON on the UI thread. Being a static class, it holds no reference to an activity
     * and reaches shared state only through the static fields.
     */
    static class GetJSON extends AsyncTask<String, Void, String> {
        public GetJSON(){}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            // Only params[0] is read, so execute needs at least one URL.
            String uri = params[0];
            BufferedReader bufferedReader;
            try{
                URL url = new URL(uri);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                StringBuilder sb = new StringBuilder();
                // getInputStream throws for network errors and HTTP error statuses, and the catch
                // below turns that into null.
                bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String json;

                while ((json = bufferedReader.readLine())!= null){
                    // Each line gets its newline back and trim drops the last one, so a two-line
                    // body "{" and "}" comes back as "{\n}".
                    sb.append(json+"\n");
                }
                bufferedReader.close();
                return sb.toString().trim();
            }catch(Exception e){
                return null;
            }

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request or read threw. In that case nothing is parsed, saved
            // or opened, and the user is told.
            if (result != null){
                myJsonString = result;
                extractJSON();
            }
            else{
                Toast.makeText(goCont, "Connection Error.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static void fncLoad(String cat){
        // Stored before the request starts because fncSave reads it later, when the response
        // arrives, to name the TinyDB keys.
        category = cat;
        GetJSON fetchdatas = new GetJSON();
        if(category.equals("3D") || category.equals("Universe")){
            // replace binds to the literal before the concatenation, so only " 4K.php" is encoded.
            // For "3D" the path ends in All/req3D%204K.php.
            fetchdatas.execute("https://wallpapers.example/php/All/req"+category+" 4K.php".replace(" ", "%20"));
        }
        else{
            // Every other category maps straight to a file name, for example "Sky" requests
            // php/reqSky.php.
            fetchdatas.execute("https://wallpapers.example/php/req"+category+".php");
        }

    }
    /**
     * Keys are the category plus a suffix. For "Sky" the lists go under SkyLink, SkyAuth and
     * SkyLinkAuth, replacing whatever was stored there before. It then starts goActivity from
     * goCont, so it relies on the category page having set tinydb, goCont and goActivity.
     */
    static void fncSave(){

            tinydb.putListString(category + "Link", arrayListLink);
            tinydb.putListString(category + "Auth", arrayListAuth);
            tinydb.putListString(category + "LinkAuth", arrayListLinkAuth);

        // goCont is the hosting activity, so a plain startActivity call opens FullscreenActivity
        // in the current task.
        goCont.startActivity(goActivity);
    }
    //endregion

    //region RateUs
    private void rateus(){
        RateUsOpen = true;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.rateus_gump);
        // Because the dialog is cancelable, back or an outside tap closes it without changing the
        // saved count or the stop flag.
        dialog.setCancelable(true);
        Button btnGoRate = dialog.findViewById(R.id.btnGoRate);
        btnGoRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Persisting rateusStop as true stops the dialog on every later exit, because
                // onBackPressed reads it before deciding.
                stopRateUs = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rateusStop", stopRateUs);
                editor.commit();
                // The store page is built from this app's own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
                dialog.dismiss();
            }
        });
        Button btnCloseApp = dialog.findViewById(R.id.btnCloseApp);
        btnCloseApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                stopRateUs = prefs.getBoolean("rateusStop", false);
                // visitCount holds the value just loaded in onBackPressed, so this stores one more
                // than the persisted count.
                visitCount +=1;
                editor.putInt("contavisite", visitCount);
                editor.commit();
                // finish closes the activity directly rather than through onBackPressed, so the
                // dialog is not offered again on the way out.
                finish();
            }
        });

        Button btnGoPro = dialog.findViewById(R.id.btnGoPro);
        btnGoPro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same listing as the menu's support item; the dialog closes but the activity
                // stays open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarenex.wallpapers4kpro")));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Endregion
    //region adman

    private void gotoNext(){
        // Called only from onAdClosed. It passes countAd as an extra, which the direct launches
        // from the grids do not include.
        Intent intent = new Intent(this, FullscreenActivity.class);
        intent.putExtra("countAd", countAd);
        this.startActivity(intent);
    }
    //endregion



    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the consent dialog reappears each time the activity becomes
        // visible until its OK button has been tapped.
        apriCookies();
    }
    public void apriCookies(){
        // getPreferences uses a file private to this activity, separate from the package-named
        // prefs file, so firstrun is kept apart from the other keys.
        boolean firstRun = getPreferences(MODE_PRIVATE).getBoolean("firstrun", true);
        if (firstRun){
            // The topic subscription is repeated on each start while firstrun is still true.
            FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.topic_notification));

            new AlertDialog.Builder(this)
                    .setTitle("Cookies")
                    .setMessage("We use the identifiers of devices to personalize content and ads, provide the functions of social media and analyze our traffic. In addition, we provide such identification and other information about the devices you use to advertising agencies, institutions running web analytics and social media our partners.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the OK button clears firstrun; dismissing the dialog any other
                            // way leaves it true for the next start.
                            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                            editor.putBoolean("firstrun", false);
                            editor.commit();
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
    @Override
    public void onBackPressed() {
        // RateUsOpen means the dialog has already been shown by this activity instance, so back
        // exits normally.
        if (RateUsOpen){

            super.onBackPressed();
        }
        else {
            // Worked example: with contavisite at 0, 1 or 2 and rateusStop false, the dialog
            // opens. Each Close tap stores one more, so after three closes the stored 3 fails the
            // test and back exits directly.
            visitCount = prefs.getInt("contavisite", 0);
            stopRateUs = prefs.getBoolean("rateusStop", false);
            if (stopRateUs == false && visitCount <3) {
                rateus();
            } else {

                super.onBackPressed();
            }
        }

    }

    //region PLACEHOLDERFRAGMENT

    public static class PlaceholderFragment extends Fragment {

        /**
         * Argument key for the 1-based section number. Keeping it in the arguments bundle lets the
         * framework rebuild the fragment with the no-argument constructor and still know its page.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Public no-argument constructor that the framework needs when it recreates the fragment.
         */
        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Sections 1 to 4 come from SectionsPagerAdapter.getItem; for any other number
            // rootView stays null.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = null;


            if(sectionNumber == 1) {

                rootView = inflater.inflate(R.layout.frag_latest, container, false);
                GridView gridView = rootView.findViewById(R.id.grid_view);
                gridView.setAdapter(new GridViewAdapter(rootView.getContext(), "LatestPics"));
                gridView.setOnScrollListener(new ScrollListner(getActivity()));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // Position, single-picture mode and category are all committed before any
                        // launch below, so they are already stored whichever path the tap takes.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("posizione", position);
                        editor.commit();
                        editor.putBoolean("singola", true);
                        editor.commit();
                        editor.putString("categoria", "LatestPics");
                        editor.commit();

                        // Worked example with an ad ready: taps 1 and 5 show the interstitial, and
                        // taps 2 to 4 open the picture directly. Once an ad is shown, the picture
                        // opens from onAdClosed instead. After tap 19 no listed value can match,
                        // so while no load fails every later tap opens directly.
                        if(adOk){
                            countAd++;
                            if(countAd == 1 || countAd == 5 || countAd == 8 || countAd == 12 || countAd == 19){
                                mInterstitialAd.show();
                            }
                            else{
                                Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                                startActivity(intent);
                            }
                        }
                        else{
                            Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            // Same flow as section 1 with MostPopular as the category. Both grids share countAd,
            // so their taps advance a single sequence.
            if(sectionNumber ==2) {
                rootView = inflater.inflate(R.layout.frag_most, container, false);
                GridView mostView = rootView.findViewById(R.id.grid_view2);
                mostView.setAdapter(new GridViewAdapter(rootView.getContext(), "MostPopular"));
                mostView.setOnScrollListener(new ScrollListner(getActivity()));

                mostView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("posizione", position);
                        editor.commit();
                        editor.putBoolean("singola", true);
                        editor.commit();
                        editor.putString("categoria", "MostPopular");
                        editor.commit();

                        if(adOk){
                            Log.d("pos1Click-->", "countAD:" + countAd);
                            countAd++;
                            if(countAd == 1|| countAd == 5|| countAd == 8 || countAd == 12 ||countAd == 19){
                                mInterstitialAd.show();
                            }
                            else{
                                Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                                startActivity(intent);
                            }
                            Log.d("pos1Click-->", "countAD:" + countAd);

                        }
                        else{
                            Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                            startActivity(intent);
                        }
                        }
                });
            }
            // Only this page assigns tinydb, goCont and goActivity, which ties the download flow
            // to the activity that hosts this fragment.
            if(sectionNumber == 3){
                tinydb = new TinyDB(getContext());
                goCont = getActivity();
                goActivity = new Intent(getActivity(), FullscreenActivity.class);
                rootView = inflater.inflate(R.layout.frag_cat, container, false);
                final ImageView catmat = rootView.findViewById(R.id.catmat);
                final ImageView catuniverse = rootView.findViewById(R.id.catuniverse);
                final ImageView cat3d = rootView.findViewById(R.id.cat3d);
                final ImageView catfant = rootView.findViewById(R.id.catfant);
                final ImageView catmoto = rootView.findViewById(R.id.catmoto);
                final ImageView catother = rootView.findViewById(R.id.catother);
                final ImageView catplane = rootView.findViewById(R.id.catplane);
                final ImageView catwoman = rootView.findViewById(R.id.catwoman);
                final ImageView catsport = rootView.findViewById(R.id.catsport);
                final ImageView catseabed = rootView.findViewById(R.id.catseabed);
                final ImageView catabs = rootView.findViewById(R.id.catabs);
                final ImageView catanime = rootView.findViewById(R.id.catanime);
                final ImageView catchristmas = rootView.findViewById(R.id.catchristmas);
                final ImageView catnat = rootView.findViewById(R.id.catnat);
                final ImageView catanim = rootView.findViewById(R.id.catanim);
                final ImageView catphone = rootView.findViewById(R.id.catphone);
                final ImageView catcars = rootView.findViewById(R.id.catcars);
                final ImageView catcity = rootView.findViewById(R.id.catcity);
                final ImageView catflow = rootView.findViewById(R.id.catflow);
                final ImageView cathdr = rootView.findViewById(R.id.cathdr);
                final ImageView catsky = rootView.findViewById(R.id.catsky);
                final ImageView catmacro = rootView.findViewById(R.id.catmacro);
                final ImageView catquotes = rootView.findViewById(R.id.catquotes);
                final ImageView catmusic = rootView.findViewById(R.id.catmusic);



                // Each tile stores its category name with singola false, then starts the download.
                // The same string picks the request file in fncLoad and the key prefix in fncSave.
                catmat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Material");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Material");

                    }

                });

                catmusic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Music");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Music");

                    }

                });

                // Universe, like 3D, takes the All-folder URL in fncLoad.
                catuniverse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Universe");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Universe");
                    }

                });



                    cat3d.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View rootView) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("categoria", "3D");
                            editor.commit();
                            editor.putBoolean("singola", false);
                            editor.commit();
                            fncLoad("3D");

                        }

                    });


                catfant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Fantasy");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Fantasy");
                    }

                });
                catmoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Motorcycle");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Motorcycle");

                    }

                });
                catother.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Others");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Others");

                    }

                });
                catplane.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Planes");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Planes");

                    }

                });
                catwoman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Woman");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Woman");

                    }

                });
                catsport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Sport");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Sport");

                    }

                });
                catseabed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Seabed");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Seabed");

                    }

                });
                catabs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Abstract");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Abstract");

                    }

                });
                catanime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Anime");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Anime");

                    }

                });
                catchristmas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Christmas");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Christmas");

                    }

                });
                catnat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Nature");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Nature");

                    }

                });

                catanim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Animals");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Animals");

                    }

                });

                // The phone tile loads the Portrait category.
                catphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Portrait");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Portrait");

                    }

                });
                catcars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Cars");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Cars");

                    }

                });
                catcity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "City");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("City");

                    }

                });
                catabs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Abstract");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();
                        fncLoad("Abstract");

                    }

                });
                catflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Flowers");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();

                        fncLoad("Flowers");

                    }

                });
                cathdr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "HDR");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();

                        fncLoad("HDR");

                    }

                });

                catsky.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Sky");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();

                        fncLoad("Sky");

                    }

                });

                catmacro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Macro");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();

                        fncLoad("Macro");

                    }

                });

                catquotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rootView) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("categoria", "Quotes");
                        editor.commit();
                        editor.putBoolean("singola", false);
                        editor.commit();

                        fncLoad("Quotes");

                    }

                });




            }

            if(sectionNumber==4){
                rootView = inflater.inflate(R.layout.frag_favo, container, false);
                GridView favoriteView = rootView.findViewById(R.id.grid_view3);
                favoriteView.setAdapter(new GridViewAdapter(rootView.getContext(), "Favorite"));

                // This local TinyDB hides the static field on this page. favoriteCount is the size
                // of FavoriteLink at the moment the grid was built.
                final TinyDB tinydb = new TinyDB(getActivity());
                final int favoriteCount = tinydb.getListString("FavoriteLink").size();
                favoriteView.setOnScrollListener(new ScrollListner(getActivity()));

                favoriteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // If favorites were added or removed since the grid was built, its
                        // positions may not match the stored list. The activity then restarts with
                        // reloaded set, and onCreate reopens this page instead of opening a
                        // picture.
                        if(tinydb.getListString("FavoriteLink").size() != favoriteCount) {
                            getActivity().finish();
                            startActivity(getActivity().getIntent().putExtra("reloaded", true));
                        }
                        else{
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("posizione", position);
                            editor.commit();
                            editor.putBoolean("singola", true);
                            editor.commit();
                            editor.putString("categoria", "Favorite");
                            editor.commit();
                            Intent mainIntent = new Intent(getActivity(), FullscreenActivity.class);
                            startActivity(mainIntent);
                        }
                    }
                    });
                FloatingActionButton btnRefresh = rootView.findViewById(R.id.btnRefresh);
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarting the activity with Refreshed rebuilds this page, so its grid
                        // and favoriteCount are set up again from current storage.
                        Intent refresh = new Intent(getActivity(), TabActivity.class);
                        refresh.putExtra("Refreshed", true);
                        getActivity().startActivity(refresh);
                        getActivity().finish();
                    }
                });
                Button btnService = rootView.findViewById(R.id.btnService);
                btnService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent serviceIntent = new Intent(getActivity(), ServiceActivity.class);
                        getActivity().startActivity(serviceIntent);
                    }
                });
                FloatingActionButton btnDeleteAll = rootView.findViewById(R.id.btnDeleteAll);
                btnDeleteAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button is handled, so No just closes the
                                // dialog. The three Favorite lists are removed together before the
                                // restart so that none is left behind without the others.
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        tinydb.remove("FavoriteLink");
                                        tinydb.remove("FavoriteAuth");
                                        tinydb.remove("FavoriteLinkAuth");
                                        Intent refresh = new Intent(getActivity(), TabActivity.class);
                                        refresh.putExtra("Refreshed", true);
                                        getActivity().startActivity(refresh);
                                        getActivity().finish();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getResources().getString(R.string.AreYouSure)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                                .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
                    }
                });
            }
            // Null only for a section number outside 1 to 4.
            return rootView;
        }
    }
    //endregion
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Positions are 0-based and section numbers start at 1, so position 2 builds section
            // 3, the category page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // This count must stay in step with the cases in getPageTitle and the sectionNumber
            // branches in onCreateView.
            return 4;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The class is an inner class, so it can call the activity's getResources here;
            // positions 0 to 3 map in order to the four tab titles, and any other position has no
            // title.
            switch(position){
                case 0:
                    return getResources().getString(R.string.latestPics);
                case 1:
                    return getResources().getString(R.string.mostPopular);
                case 2:
                    return getResources().getString(R.string.category);
                case 3:
                    return getResources().getString(R.string.Favorites);
            }
            return null;
        }
    }
}
