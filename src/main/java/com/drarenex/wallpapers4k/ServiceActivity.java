/*
 * Lets the user pick a wallpaper list (saved favorites, or a "BestOf" or "Season" list fetched as
 * JSON over HTTP) and hands it to WallpaperService. A fetch runs through GetJSON, extractJSON,
 * convertData and generarsz, which fill the full and thumbnail link lists before createDialog
 * shows the thumbnails with a stepper value. Confirming either uses the favorites directly or
 * fetches each image in turn, with downloadAll and DownloadFileFromURL passing posizione back and
 * forth until the list ends. startService then stores the file list in TinyDB under "ServiceLinks"
 * and starts the service. The bWait flag keeps a second list button from acting while a fetch is
 * pending.
 */
package com.drarenex.wallpapers4k;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity {

    static SharedPreferences prefs;
    /**
     * Stepper value from the dialog, kept static and sent to WallpaperService as the "valOre"
     * extra; it stays 4 until a confirm overwrites it.
     */
    static int valOre = 4;
    Dialog custDialog;
    ImageView imgFavo,imgSeasons,imgBest;
    /**
     * Raw body of the last GetJSON response, which extractJSON parses.
     */
    String myJsonString = "";

    private static final String JSON_ARRAY = "result";
    private JSONArray myJsonArray = new JSONArray();
    /**
     * Full image links from the JSON, in the order downloadAll fetches them; arrayListLinkRsz
     * holds the thumbnail form of each, and arrayListLinkService the local file paths handed to
     * the service.
     */
    ArrayList<String> arrayListLink = new ArrayList<>();
    ArrayList<String> arrayListLinkRsz = new ArrayList<>();
    ArrayList<String> arrayListLinkService = new ArrayList<>();

    ProgressBar progBar;
    TextView progressStatus;

    /**
     * Target file shared by downloadAll and DownloadFileFromURL; both derive it from category and
     * posizione, so they name the same image.
     */
    File imageFile;

    GetJSON gj;

    /**
     * Prefix of downloaded file names and the dialog title; GetJSON's background thread also
     * writes it from its second parameter.
     */
    String category = "UNKNOWN";
    Boolean isFavorite= false;

    /**
     * Index into arrayListLink of the image being handled; file names use it plus one, so index 0
     * in "Season" becomes Season1.jpg.
     */
    int posizione = 0;
    /**
     * A list button only acts while this is true and clears it until its work ends.
     */
    Boolean bWait = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        imgFavo = findViewById(R.id.imgFavorites);
        imgSeasons = findViewById(R.id.imgSeas);
        imgBest = findViewById(R.id.imgBestOf);

        custDialog = new Dialog(ServiceActivity.this);

        initToolbar();

        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

          // The stop button is shown only if the service is already running when the screen is
          // created.
          if (isMyServiceRunning(WallpaperService.class)) {
            final Button btn = findViewById(R.id.btnStopService);
            btn.setVisibility(View.VISIBLE);
              btn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      Intent serviceIntent = new Intent(ServiceActivity.this, WallpaperService.class);
                      stopService(serviceIntent);
                      btn.setVisibility(View.INVISIBLE);
                  }
              });
        }
        imgFavo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favorites need no network, so the guard is cleared and restored within the
                    // same tap.
                    if (bWait){
                        bWait = false;
                        TinyDB tinydb = new TinyDB(getApplicationContext());
                        // An empty favorites list opens no dialog and only shows a hint.
                        if (tinydb.getListString("FavoriteLink").size() > 0) {
                            isFavorite = true;
                            category = "Favorites";
                            createDialog("Favorites");
                        }else{
                            Toast.makeText(getApplicationContext(),"First add photos",Toast.LENGTH_LONG).show();
                        }
                        bWait = true;
                    }
                }

    });
        imgBest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait) {
                    // Cleared here and set back in GetJSON.onPostExecute, so taps on either list
                    // button are ignored until this fetch finishes.
                    bWait = false;
                    isFavorite = false;
                    gj = new GetJSON();
                    category = "BestOf";
                    // The second argument becomes category inside doInBackground and later the
                    // dialog title.
                    gj.execute("http://www.photo-host.example/php/screenSaver/reqBestof.php", "BestOf");
                }
            }
        });
        imgSeasons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait) {
                    bWait = false;
                    isFavorite = false;
                    gj = new GetJSON();
                    category = "Season";
                    gj.execute("http://www.photo-host.example/php/screenSaver/reqSeason.php", "Season");
                }
            }
        });

    }

    /**
     * Clears both link lists first so a new fetch replaces the previous list instead of appending
     * to it; the finally block hands over to convertData even when parsing fails.
     */
    private void extractJSON(final String title) {
        try {
            arrayListLink.clear();
            arrayListLinkRsz.clear();
            // A response that does not parse leaves no array, so no dialog opens.
            myJsonArray = null;
            JSONObject jsonObj = new JSONObject(myJsonString);
            myJsonArray = jsonObj.getJSONArray(JSON_ARRAY);

        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            convertData(title);
        }
    }

    /**
     * Collects each row's "link" value; a row without it stops the loop, but the links read so far
     * still go on to generarsz and the dialog.
     */
    private void convertData(String title) {
        if (myJsonArray != null) {
            try {
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject row = myJsonArray.getJSONObject(i);
                    arrayListLink.add(row.getString("link"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                generarsz( arrayListLink.toArray(new String[arrayListLink.size()]), title);
            }
        }
    }

      /**
       * Builds a new dialog on each call; clearing arrayListLinkService means a confirm hands the
       * service only files found or downloaded for this list.
       */
      void createDialog(final String title) {
        arrayListLinkService.clear();

        custDialog = new Dialog(ServiceActivity.this);
        custDialog.setContentView(R.layout.custom_service);
        custDialog.setCancelable(true);

        progBar = custDialog.findViewById(R.id.pbarCustom);
        progBar.setVisibility(View.INVISIBLE);

        TextView tvTit = custDialog.findViewById(R.id.tvServiceName);
        tvTit.setText(title);

        progressStatus = custDialog.findViewById(R.id.tvProgressCustom);
        progressStatus.setText("");
        progressStatus.setVisibility(View.INVISIBLE);

          final TextView dialMessage = custDialog.findViewById(R.id.tvValue);

        final  GridView grdImages = custDialog.findViewById(R.id.gridCustomService);
        // The grid shows the thumbnail links, not the full images that get downloaded.
        grdImages.setAdapter(new GridViewCustomAdapter(this, arrayListLinkRsz.toArray(new String[arrayListLinkRsz.size()]),isFavorite));
        grdImages.setOnScrollListener(new ScrollListner(ServiceActivity.this));

        final Button btnAdd = custDialog.findViewById(R.id.btnAddValue);
        final Button btnRem = custDialog.findViewById(R.id.btnRemValue);


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read back from the TextView, so the shown text is its only copy;
                // the add button stops at 24 and the remove button at 1.
                int val = Integer.parseInt( dialMessage.getText().toString());
                if (val < 24) {
                    val++;
                    dialMessage.setText(val + "");
                }
            }
        });

        btnRem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = Integer.parseInt( dialMessage.getText().toString());
                if (val > 1) {
                    val--;
                    dialMessage.setText(val + "");
                }
            }
        });
        final Button btnDownload = custDialog.findViewById(R.id.btnConfirmService);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the permission is missing it is requested and this tap does nothing; the
                // user has to tap again after granting it.
                if(isStoragePermissionGranted()) {
                    // Once confirmed the dialog cannot be cancelled, since the download chain
                    // still writes to its views and dismisses it at the end.
                    custDialog.setCancelable(false);
                    int val = Integer.parseInt( dialMessage.getText().toString());
                    valOre = val;

                    // Favorites are already local files, so they skip downloading and go straight
                    // to the service.
                    if(isFavorite){
                        if (isMyServiceRunning(WallpaperService.class)) {
                            Intent serviceIntent = new Intent(ServiceActivity.this, WallpaperService.class);
                            stopService(serviceIntent);
                            startService();
                        }
                        else {
                            startService();
                        }
                    }else {
                        progressStatus.setVisibility(View.VISIBLE);
                        progBar.setVisibility(View.VISIBLE);
                        downloadAll();
                    }
                }
            }
        });

        // Any exception from show() is only logged.
        try {
            custDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarService);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Not Context.startService(Intent), which it calls below. If the service is not running, it
     * saves the list for the service under "ServiceLinks" (the favorites, or the paths gathered by
     * downloadAll), starts WallpaperService with valOre, then relaunches this activity so onCreate
     * shows the stop button. If the service is still found running, it stops it, relaunches this
     * activity and ends the process with System.exit(0).
     */
    private void startService() {
        if (!isMyServiceRunning(WallpaperService.class)) {
            TinyDB tinydb = new TinyDB(getApplicationContext());
            if (isFavorite) {
                if (tinydb.getListString("FavoriteLink").size() > 0) {
                    // With no favorites, "ServiceLinks" keeps whatever list was stored before.
                    tinydb.putListString("ServiceLinks", tinydb.getListString("FavoriteLink"));
                }
            } else {
                tinydb.putListString("ServiceLinks", arrayListLinkService);
            }

            Intent serviceIntent = new Intent(this,
                    WallpaperService.class);
            serviceIntent.putExtra("valOre", valOre);
            serviceIntent.putExtra("fromActivity", false);
            startService(serviceIntent);
            startActivity(new Intent(ServiceActivity.this, ServiceActivity.class));
            finish();
        }
        else {
            stopService(new Intent(ServiceActivity.this, WallpaperService.class));
            startActivity(new Intent(ServiceActivity.this, ServiceActivity.class));
            finish();
            System.exit(0);
        }
    }

    class GetJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the whole response line by line, rejoined with newlines and trimmed; any exception
         * returns null, which onPostExecute reports as a connection error.
         */
        @Override
        protected String doInBackground(String... params) {
            String uri = params[0];
            // This write happens on the background thread, after the click handler already set the
            // same value.
            category = params[1];
            try {
                URL url = new URL(uri);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String json;
                while ((json = bufferedReader.readLine()) != null) {
                    sb.append(json + "\n");
                }
                bufferedReader.close();
                return sb.toString().trim();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The list's button takes taps again once its fetch has ended.
            bWait = true;
            if (result != null) {
                myJsonString = result;
                extractJSON(category);
            }
            else {
                Toast.makeText(getApplicationContext(), "Connection Error.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the active network is connected or connecting; no active network gives false.
     */
    public boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Handles the image at posizione: a file already on storage is reused and the next index is
     * handled by recursion, otherwise a DownloadFileFromURL task fetches it and its onPostExecute
     * calls back here. After the last index the dialog closes and the service starts.
     */
    private void downloadAll(){

        File directory = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + "Wallpapers"
                + File.separator
                + "Screensaver"
                + File.separator);

        directory.mkdirs();
        imageFile = new File(directory,category + (posizione+1)+ ".jpg");

        if (fileExist(imageFile.getAbsolutePath())){
            arrayListLinkService.add(imageFile.toString());
            Log.d("ESISTE",imageFile + category + (posizione+1));
            // With three links, posizione 2 gives 3 == 3, so this is the last image and the chain
            // ends here.
            if(arrayListLink.size() == (posizione+1)){
                custDialog.dismiss();
                if (isMyServiceRunning(WallpaperService.class)){
                    stopService(new Intent(ServiceActivity.this, WallpaperService.class));
                    startService();
                } else {
                    startService();
                }
            }else {
                posizione++;
                downloadAll();
            }
        }else{
            // Spaces are encoded as %20 because URL does not encode them itself.
            new DownloadFileFromURL().execute(arrayListLink.get(posizione).replace(" ", "%20"));
        }
    }

    private Boolean fileExist(String fname){
        Boolean flag = false;


        File file = new File(fname);
        if(file.exists())
            flag = true;

        return flag;
    }

    /**
     * Downloads one image to the path downloadAll checked, reports progress into the dialog, and
     * in onPostExecute advances posizione and continues the chain.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                File directory = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "Wallpapers"
                        + File.separator
                        + "Screensaver"
                        + File.separator);

                directory.mkdirs();
                // posizione only changes in onPostExecute, so this rebuilds the same path
                // downloadAll checked.
                imageFile = new File(directory,category + (posizione+1) + ".jpg");

                OutputStream output = new FileOutputStream(imageFile.getAbsolutePath());

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // Progress is total times 100 over the content length in long arithmetic, so
                    // 51200 of 102400 bytes gives 50; a content length of 0 throws in the division
                    // and lands in the catch.
                    total += count;
                    //Publish
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                // downloadAll fetches only files that are not there yet, so a partial file is this
                // download's own and goes.
                imageFile.delete();
            }
            // The result is unused; onPostExecute works from imageFile and posizione instead.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progBar.setProgress(Integer.parseInt(progress[0]));
            // With posizione 1 and five links this reads "Downloading.. 2/5".
            progressStatus.setText("Downloading.. " + (posizione+1) + "/" + arrayListLink.size() );
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                if(imageFile.exists()) {

                    // Registers the saved image with the media store so gallery apps can list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(ServiceActivity.this, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
                finally {
                // Only files present after the download go to the service list, so an image whose
                // download failed and was deleted is skipped while the chain goes on.
                if (imageFile.exists()) {
                    arrayListLinkService.add(imageFile.toString());
                }

                posizione++;

                if (posizione >= arrayListLink.size()) {
                    // Reset so a later download run starts again from the first image.
                    posizione = 0;
                    custDialog.dismiss();
                    if (isMyServiceRunning(WallpaperService.class)) {
                        stopService(new Intent(ServiceActivity.this, WallpaperService.class));
                        startService();

                    } else {
                        startService();
                    }
                } else {
                    downloadAll();
                }
            }
        }
    }

    /**
     * Compares the class name against each running service the ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public  boolean isStoragePermissionGranted() {
        // Below Android 6.0 storage permission is granted at install, so true is returned; newer
        // versions request it with code 1 when missing and return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }

   @Override
   public void onBackPressed() {
        super.onBackPressed();

    }

    // Builds thumbnail links by inserting "/RSZ" before the file name, then opens the dialog
    public void generarsz(String[] c,final String title) {
        try {
            for (int i = 0; i < c.length; i++) {

                // For "img/a b.jpg" the last "/" sits before "a", giving "img/RSZ/a%20b.jpg"; a
                // link with no "/" makes insert at -1 throw, which stops the loop and leaves only
                // the thumbnails built so far.
                int pos = c[i].lastIndexOf("/");
                StringBuilder s = new StringBuilder(c[i]);
                s.insert(pos,"/RSZ");
                String   links = s.toString().replaceAll(" ","%20");
                arrayListLinkRsz.add(links);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs in finally so the dialog opens even after a malformed link.
            createDialog(title);

        }
    }
}
