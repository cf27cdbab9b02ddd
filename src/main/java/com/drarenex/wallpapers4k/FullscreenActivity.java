/*
 * Shows the wallpapers of one category, either as a grid or as a single zoomable image, and lets
 * the user download, share, favorite or apply the image on screen. Category, single mode, position
 * and the 4K preview flag come from the package's SharedPreferences. The image URLs, author names
 * and author sites come from TinyDB lists under category+"Link", "Auth" and "LinkAuth", held as
 * parallel arrays indexed by posizione. Share, favorite and apply save the bitmap from
 * ScreenshotUtils for imageZoom, with nascondi hiding the controls before the capture and
 * restoring them after. Above KitKat these actions first pass isStoragePermissionGranted, and
 * requestSource records which one onRequestPermissionsResult should resume. Favorites are three
 * index-aligned TinyDB lists that saveFavo and remFavo change together.
 */
package com.drarenex.wallpapers4k;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FullscreenActivity extends AppCompatActivity {

    GridView gvCategory;
    /**
     * Last file stored by the apply and favorite paths; reassigned on each capture.
     */
    File file;
    /**
     * Target of DownloadFileFromURL; apri reads it afterwards, so it stays null until a download
     * has run.
     */
    File imageFile;
    /**
     * Written by downloadBitmap on the background thread and read in
     * ApplyBmapFromUrl.onPostExecute on the UI thread.
     */
    Bitmap bmapImg;
    LinearLayout info;
    TextView tvAuthorName;
    String category;
    FloatingActionButton salva;
    FloatingActionButton share;
    FloatingActionButton favo;
    FloatingActionButton apply;
    WallpaperManager wallpaperManager;
    /**
     * True when the activity opens straight on one image; onBackPressed then leaves at once
     * instead of returning to the grid.
     */
    Boolean singola = false;
    /**
     * Whether the image on screen is in the favorites list. loadFavo, saveFavo and remFavo set it,
     * and the favo button uses it to choose between adding and removing.
     */
    Boolean duplicata = false;
    /**
     * Flips on every tap of the image, but nascondi decides what to do from info's visibility, not
     * from this flag.
     */
    Boolean hide = false;
    View vAttuale = null;
    SharedPreferences prefs;
    /**
     * Parallel arrays: entry i of imageUrls, authNames and authUrls describe the same wallpaper,
     * and posizione indexes all three.
     */
    String[] imageUrls;
    /**
     * Built by generarsz for non-favorite categories only; getHD reads it, so it stays null in the
     * Favorite category.
     */
    String[] rszHD;
    String[] authNames;
    String[] authUrls;
    ProgressDialog pd;
    ProgressDialog pBar;
    /**
     * Index of the selected wallpaper. It comes from the "posizione" preference in single mode and
     * from the tapped grid cell otherwise.
     */
    int posizione=0;
    /**
     * Which action to resume after a permission grant: 0 download, 1 apply, 2 share, 3 favorite.
     */
    int requestSource=0;

    ArrayList<String> arrayListLink = new ArrayList<>();
    ArrayList<String> arrayListAuth = new ArrayList<>();
    ArrayList<String> arrayListLinkAuth = new ArrayList<>();

    SubsamplingScaleImageView imageZoom;
    /**
     * The download file name joins nameImg, category and posizione, so for category "Nature" at
     * position 3 it ends in "Nature3.jpg".
     */
    String nameImg ="", url="";
    Toolbar tbFullScreen;
    String message = "";
    AdView adView;
    DisplayMetrics displayMetrics;
    /**
     * Display size in pixels, filled by GetScreenWidthHeight just before suggestDesiredDimensions
     * uses it.
     */
    int width , height;
    /**
     * Guard for the button handlers: each sets it false at the start and back to true at the end.
     */
    Boolean bWait= true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_c);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        tbFullScreen = findViewById(R.id.toolbarFullScreen);
        initToolbar();

        // This preferences file supplies the keys "categoria", "singola", "posizione" and
        // "preview4K"; the category falls back to "Nature".
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gvCategory = findViewById(R.id.gvCategory);
        vAttuale = findViewById(R.id.relImage);
        salva = findViewById(R.id.btnDownload);
        salva.setAlpha(0.7f);
        info = findViewById(R.id.info);
        share = findViewById(R.id.btnShare);
        share.setAlpha(0.7f);
        favo = findViewById(R.id.btnFavo);
        favo.setAlpha(0.7f);
        apply = findViewById(R.id.btnApply);
        apply.setAlpha(0.7f);
        imageZoom = findViewById(R.id.imageZoom);
        tvAuthorName = findViewById(R.id.tvAuthorName);
        imageZoom.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        category = prefs.getString("categoria","Nature");
        singola = prefs.getBoolean("singola",false);

        // For Favorite, no path in this class sets salva visible, so the download button keeps
        // whatever visibility the layout gives it.
        if(category.equals("Favorite")){
            if(singola)//IMG
            {
                gvCategory.setVisibility(View.INVISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);

                // posizione must be set before caricaSingola, which indexes all three arrays with
                // it.
                posizione = prefs.getInt("posizione",0);
                caricaSingola();
            }
            else
            {
                gvCategory.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                imageZoom.setVisibility(View.INVISIBLE);
                caricaGrid();
            }
        }
        else {
            if(singola)//IMG
            {
                gvCategory.setVisibility(View.INVISIBLE);
                salva.setVisibility(View.VISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);

                posizione = prefs.getInt("posizione",0);
                caricaSingola();
            }
            else
            {
                gvCategory.setVisibility(View.VISIBLE);

                salva.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                imageZoom.setVisibility(View.INVISIBLE);
                caricaGrid();
            }
        }



        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Favorite entries are the absolute file paths that saveFavo stored, so they load
                // straight into imageZoom. Other categories fetch a bitmap from the network first.
                if(category.equals("Favorite")){
                    posizione = pos;
                    message = getResources().getString(R.string.author)+": "+authNames[posizione]+"\n"+ getResources().getString(R.string.authorSite)+": "+authUrls[posizione];
                    tvAuthorName.setText(authNames[posizione]);
                    url = imageUrls[posizione];

                    if(!isOnline()) {
                        Toast.makeText(FullscreenActivity.this, "Connection Error.", Toast.LENGTH_SHORT).show();
                    }else{
                        imageZoom.setImage(ImageSource.uri(imageUrls[posizione]));

                        // In grid mode info is invisible, so visualizza switches from the grid to
                        // the single image view.
                        visualizza();
                        // Sets the heart icon and duplicata for the newly chosen image.
                        loadFavo(imageUrls[posizione]);
                    }
                }
                else {
                    posizione = pos;
                    message = getResources().getString(R.string.author)+": "+authNames[posizione]+"\n"+ getResources().getString(R.string.authorSite)+": "+authUrls[posizione];
                    tvAuthorName.setText(authNames[posizione]);
                    // getHD picks the original or the "/HD" variant according to the preview4K
                    // preference.
                    url = getHD();
                    url = url.replace(" ", "%20");

                    if(!isOnline()) {
                        Toast.makeText(FullscreenActivity.this, "Connection Error.", Toast.LENGTH_SHORT).show();
                    }else{
                        // The download runs in the background; visualizza shows the image view at
                        // once, and the bitmap appears in onPostExecute.
                        new ApplyBmapFromUrl().execute(url);
                        visualizza();
                        loadFavo(imageUrls[posizione]);
                    }

                }
            }
        });

        salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait){
                    bWait=false;
                    new AlertDialog.Builder(FullscreenActivity.this)
                            .setTitle("Quality: 4K UHD")
                            .setMessage(R.string.Download)
                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog	,int which) {
                                    // Set before the permission check so that
                                    // onRequestPermissionsResult can resume the download after a
                                    // grant.
                                    requestSource=0;
                                    // Up to KitKat no runtime permission is requested, so the
                                    // download starts as soon as the network check passes.
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                        if(!isOnline()) {
                                            Toast.makeText(FullscreenActivity.this, "Connection Error.", Toast.LENGTH_SHORT).show();
                                        }else{
                                            // Downloads the original URL, not the HD variant the
                                            // viewer may be showing.
                                            new DownloadFileFromURL().execute(imageUrls[posizione]);
                                        }
                                    }else{
                                        if(isStoragePermissionGranted()){
                                            downloadClick();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.No, null) // dismisses by default
                            .show();
                    bWait = true;
                }
            }
        });

        // authNames was loaded above by caricaSingola or caricaGrid; an empty list or a position
        // beyond it leaves the label as it is.
        if(posizione < authNames.length){
            tvAuthorName.setText(authNames[posizione]);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait){
                    bWait=false;
                    // Share goes to requestSource 2 before any permission request, so a later
                    // grant resumes shareClick.
                    requestSource=2;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    {
                        // nascondi toggles on info's visibility, so this call hides the controls
                        // and the one after the capture shows them again.
                        nascondi();

                        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Share"+File.separator);
                        // The file is named after the last URL segment: ".../walls/pic.jpg"
                        // becomes "pic.jpg". Any older copy is deleted before store writes the new
                        // one.
                        File file = new File(folder, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1));

                        if(file.exists()){
                            file.delete();
                        }

                        // Share receives the File that store returns and sends it through a
                        // chooser.
                        Share(ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)),imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1),folder));

                        nascondi();
                    }else{
                        if(isStoragePermissionGranted()){
                            shareClick();
                        }
                    }
                    bWait = true;
                }
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait){
                    // requestSource is set before the dialog, because applyWallpaper may ask for
                    // permission only after the user confirms.
                    requestSource=1;
                    bWait = false;
                    new AlertDialog.Builder(FullscreenActivity.this)
                            .setTitle(" ")
                            .setMessage(R.string.Apply)
                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog	,int which) {
                                    applyWallpaper();
                                }
                            })
                            .setNegativeButton(R.string.No, null) // dismisses by default
                            .show();
                    bWait = true;
                }
            }
        });

        imageZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches call nascondi; only hide's value differs.
                if(hide){
                    nascondi();
                    hide=false;
                }
                else{
                    nascondi();
                    hide=true;
                }
            }
        });

        favo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bWait){
                    bWait=false;
                    requestSource = 3;
                    // Removal builds the path the same way as loadFavo's check, so it matches the
                    // entry saved under Favorites.
                    if (duplicata){
                        File album = new File(Environment.getExternalStorageDirectory() + File.separator+"Wallpapers" + File.separator+"Favorites" + File.separator);
                        File fileFavo = new File(album, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/') + 1));
                        remFavo(fileFavo.getAbsolutePath());
                        Snackbar.make(v, getResources().getString(R.string.removFavo), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }else {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                            nascondi();

                            File albumFavo = new File(Environment.getExternalStorageDirectory() + File.separator+"Wallpapers" + File.separator+"Favorites" + File.separator);
                            File fileFavo = new File(albumFavo, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/') + 1));

                            if (fileFavo.exists()) {
                                fileFavo.delete();
                            }

                            // The capture is what gets saved as the favorite, so the stored file
                            // holds the image as shown at the current zoom.
                            file = ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)), imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/') + 1), albumFavo);

                            if (file.exists()) {
                                // The media scan makes the new file visible to gallery apps; its
                                // callback only logs.
                                MediaScannerConnection.scanFile(FullscreenActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                                // Adds path, author name and author site at the same index of the
                                // three lists.
                                saveFavo(file.getAbsolutePath(), authNames[posizione], authUrls[posizione]);
                                Snackbar.make(v, getResources().getString(R.string.addedFavo), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                            nascondi();
                        }else{
                            if (isStoragePermissionGranted()) {
                                favoClick();
                            }
                        }

                    }
                    bWait = true;
                }
            }
        });
    }

    /**
     * Shared by the dialog path and onRequestPermissionsResult; it checks the network itself
     * because the permission callback skips the dialog's check.
     */
    void downloadClick(){
        if(!isOnline()) {
            Toast.makeText(FullscreenActivity.this, "Connection Error.", Toast.LENGTH_SHORT).show();
        }else{
            new DownloadFileFromURL().execute(imageUrls[posizione]);
        }
    }

    /**
     * Same steps as the KitKat share branch, run once storage permission is held.
     */
    void shareClick(){
        nascondi();

        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Share"+File.separator);
        File file = new File(folder, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1));

        if(file.exists()){
            file.delete();
        }

        Share(ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)),imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1),folder));

        nascondi();
    }

    /**
     * Same steps as the KitKat branch of applyWallpaper, run once storage permission is held or
     * after a grant.
     */
    void applyClick(){
        nascondi();
        // Fills width and height before suggestDesiredDimensions reads them.
        GetScreenWidthHeight();

        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Apply"+File.separator);
        File file = new File(folder, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1));

        if(file.exists()){
            file.delete();
        }
        // The file is stored under "Apply" and scanned into the media store, while the wallpaper
        // itself is set from a second capture of imageZoom.
        this.file = ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)),imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1),folder);

        if (this.file.exists()) {
            MediaScannerConnection.scanFile(this, new String[]{this.file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });

            try {
                // Runs while the controls are still hidden, before nascondi restores them below.
                wallpaperManager.setBitmap(ScreenshotUtils.getScreenShot(imageZoom));
                wallpaperManager.suggestDesiredDimensions(width, height);
                Toast.makeText(getApplicationContext(), "Applied", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        nascondi();
    }

    /**
     * Same steps as the KitKat favorite branch, but it reports with a Toast because no clicked
     * view is at hand here.
     */
    void favoClick(){
        nascondi();

        File albumFavo = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Favorites" + File.separator);
        File fileFavo = new File(albumFavo, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1));

        if(fileFavo.exists()){
            fileFavo.delete();
        }

        File file = ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)),imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1),albumFavo);

        if (file.exists()) {
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });

            saveFavo(file.getAbsolutePath(),authNames[posizione],authUrls[posizione]);
            Toast.makeText(getApplicationContext(), getString(R.string.addedFavo), Toast.LENGTH_LONG).show();
        }
        nascondi();
    }

    /**
     * Up to KitKat the apply runs inline; otherwise it waits for storage permission and then runs
     * applyClick.
     */
    void applyWallpaper() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            nascondi();
            GetScreenWidthHeight();

            File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Apply"+File.separator);
            File file = new File(folder, imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1));

            if(file.exists()){
                file.delete();
            }
            this.file = ScreenshotUtils.store(ScreenshotUtils.getScreenShot(findViewById(R.id.imageZoom)),imageUrls[posizione].substring(imageUrls[posizione].lastIndexOf('/')+1),folder);

            if (this.file.exists()) {
                MediaScannerConnection.scanFile(this, new String[]{this.file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

                try {
                    wallpaperManager.setBitmap(ScreenshotUtils.getScreenShot(imageZoom));
                    wallpaperManager.suggestDesiredDimensions(width, height);
                    Toast.makeText(getApplicationContext(), "Applied", Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            nascondi();
        }else{
            if (isStoragePermissionGranted()) {
                applyClick();
            }
        }
    }

    /**
     * Marks the heart as full when the favorites list holds the path this image would be saved
     * under, for example "<external storage>/Wallpapers/Favorites/pic.jpg" for ".../pic.jpg". When
     * the list is empty, neither the icon nor duplicata changes.
     */
    void loadFavo(String link){
        File album = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator+"Favorites" + File.separator);

        TinyDB tinydb = new TinyDB(this);
        ArrayList<String> checkList = tinydb.getListString("FavoriteLink");
        if(checkList.size()>= 1){
            String check = album.toString()+File.separator+link.substring(link.lastIndexOf('/') + 1);
            if(checkList.contains(check)){
                favo.setImageResource(R.drawable.ic_favo_full);
                duplicata = true;
            }
            else{
                favo.setImageResource(R.drawable.ic_favo_empty);
                duplicata = false;
            }
        }
    }

    /**
     * Toggles the overlay controls, toolbar and ad from info's visibility: visible means hide all,
     * invisible means show all. It leaves imageZoom and the grid untouched. The Favorite branch
     * never shows salva.
     */
    void nascondi(){
        if (category.equals("Favorite")){
            if(info.getVisibility()== View.VISIBLE){
                tbFullScreen.setVisibility(View.INVISIBLE);
                salva.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.INVISIBLE);
            }
            else {
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                tbFullScreen.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(info.getVisibility()== View.VISIBLE){
                tbFullScreen.setVisibility(View.INVISIBLE);
                salva.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.INVISIBLE);
            }
            else {
                tbFullScreen.setVisibility(View.VISIBLE);
                salva.setVisibility(View.VISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Removes the entry at the index where link sits in the link list from all three lists, which
     * keeps them aligned. An absent link leaves the lists and icon alone but still clears
     * duplicata.
     */
    void remFavo(String link){
        TinyDB tinydb = new TinyDB(FullscreenActivity.this);

        ArrayList<String> checkListLink = tinydb.getListString("FavoriteLink");
        ArrayList<String> checkListAuth = tinydb.getListString("FavoriteAuth");
        ArrayList<String> checkListLinkAuth = tinydb.getListString("FavoriteLinkAuth");

        if(checkListLink.contains(link)){
            int pos = checkListLink.indexOf(link);

            // pos is an int, so these calls remove by index, not by value.
            checkListLink.remove(pos);
            checkListAuth.remove(pos);
            checkListLinkAuth.remove(pos);

            tinydb.putListString("FavoriteLink", checkListLink);
            tinydb.putListString("FavoriteAuth", checkListAuth);
            tinydb.putListString("FavoriteLinkAuth", checkListLinkAuth);
            favo.setImageResource(R.drawable.ic_favo_empty);
        }
        duplicata = false;
    }

    /**
     * An empty list always takes the new entry. Otherwise the entry is added only while duplicata
     * is false, so the duplicate check depends on loadFavo having set duplicata for this image.
     */
    void saveFavo(String link,String Auth,String LinkAuth){
        TinyDB tinydb = new TinyDB(FullscreenActivity.this);

        ArrayList<String> checkListLink = tinydb.getListString("FavoriteLink");
        ArrayList<String> checkListAuth = tinydb.getListString("FavoriteAuth");
        ArrayList<String> checkListLinkAuth = tinydb.getListString("FavoriteLinkAuth");

        if(checkListLink.isEmpty()){
            checkListLink.add(link);
            checkListAuth.add(Auth);
            checkListLinkAuth.add(LinkAuth);
            tinydb.putListString("FavoriteLink", checkListLink);
            tinydb.putListString("FavoriteAuth", checkListAuth);
            tinydb.putListString("FavoriteLinkAuth", checkListLinkAuth);
            duplicata = true;
            favo.setImageResource(R.drawable.ic_favo_full);

        }else{
            if(!duplicata){
                checkListLink.add(link);
                checkListAuth.add(Auth);
                checkListLinkAuth.add(LinkAuth);
                tinydb.putListString("FavoriteLink", checkListLink);
                tinydb.putListString("FavoriteAuth", checkListAuth);
                tinydb.putListString("FavoriteLinkAuth", checkListLinkAuth);
                favo.setImageResource(R.drawable.ic_favo_full);
                duplicata = true;
            }

        }
    }

    /**
     * Switches between the grid and the single image from info's visibility: invisible shows the
     * image and its controls, visible goes back to the grid. The grid click uses it to open an
     * image, and onBackPressed uses it to close one.
     */
    public void visualizza(){
        if (category.equals("Favorite")){
            if(info.getVisibility()== View.INVISIBLE){
                gvCategory.setVisibility(View.INVISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);

            }
            else {
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                imageZoom.setVisibility(View.INVISIBLE);

                gvCategory.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(info.getVisibility()== View.INVISIBLE){
                gvCategory.setVisibility(View.INVISIBLE);
                salva.setVisibility(View.VISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);
            }
            else {
                salva.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                share.setVisibility(View.INVISIBLE);
                favo.setVisibility(View.INVISIBLE);
                apply.setVisibility(View.INVISIBLE);
                tvAuthorName.setVisibility(View.INVISIBLE);
                imageZoom.setVisibility(View.INVISIBLE);

                gvCategory.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Loads the category's three lists and opens the image at posizione. An out-of-range posizione
     * throws at the first array access and the catch ends setup there, leaving the later views and
     * the heart icon as they were.
     */
    public void caricaSingola(){
        if(category.equals("Favorite")){
            try{
                TinyDB tinydb = new TinyDB(getApplicationContext());

                arrayListLink = tinydb.getListString(category+"Link");
                imageUrls = arrayListLink.toArray(new String[arrayListLink.size()]);
                arrayListAuth = tinydb.getListString(category+"Auth");
                authNames = arrayListAuth.toArray(new String[arrayListAuth.size()]);
                arrayListLinkAuth = tinydb.getListString(category+"LinkAuth");
                authUrls = arrayListLinkAuth.toArray(new String[arrayListLinkAuth.size()]);

                message = getResources().getString(R.string.author)+": "+authNames[posizione]+"\n"+ getResources().getString(R.string.authorSite)+": "+authUrls[posizione];

                // Favorite entries are local paths, so the image is set directly, without a
                // download task.
                imageZoom.setImage(ImageSource.uri(imageUrls[posizione]));

                gvCategory.setVisibility(View.INVISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);

                loadFavo(imageUrls[posizione]);
            }
            catch (ArrayIndexOutOfBoundsException e){
            }
        }
        else {
            try {
                TinyDB tinydb = new TinyDB(getApplicationContext());

                arrayListLink = tinydb.getListString(category + "Link");
                imageUrls = arrayListLink.toArray(new String[arrayListLink.size()]);
                // Must run before getHD: it URL-encodes imageUrls in place and builds rszHD.
                generarsz(imageUrls);
                arrayListAuth = tinydb.getListString(category + "Auth");
                authNames = arrayListAuth.toArray(new String[arrayListAuth.size()]);
                arrayListLinkAuth = tinydb.getListString(category + "LinkAuth");
                authUrls = arrayListLinkAuth.toArray(new String[arrayListLinkAuth.size()]);

                message = getResources().getString(R.string.author) + ": " + authNames[posizione] + "\n" + getResources().getString(R.string.authorSite) + ": " + authUrls[posizione];
                url = getHD();
                url = url.replace(" ", "%20");

                new ApplyBmapFromUrl().execute(url);
                gvCategory.setVisibility(View.INVISIBLE);
                salva.setVisibility(View.VISIBLE);
                info.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                favo.setVisibility(View.VISIBLE);
                apply.setVisibility(View.VISIBLE);
                tvAuthorName.setVisibility(View.VISIBLE);
                imageZoom.setVisibility(View.VISIBLE);

                loadFavo(imageUrls[posizione]);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

    }

    /**
     * Loads the same three arrays as caricaSingola, because the grid's click handler indexes them,
     * then attaches the adapter and scroll listener for the category.
     */
    public void caricaGrid(){

        if(category.equals("Favorite")){

            TinyDB tinydb = new TinyDB(getApplicationContext());

            arrayListLink = tinydb.getListString(category+"Link");
            imageUrls = arrayListLink.toArray(new String[arrayListLink.size()]);
            arrayListAuth = tinydb.getListString(category+"Auth");
            authNames = arrayListAuth.toArray(new String[arrayListAuth.size()]);
            arrayListLinkAuth = tinydb.getListString(category+"LinkAuth");
            authUrls = arrayListLinkAuth.toArray(new String[arrayListLinkAuth.size()]);

            gvCategory.setAdapter(new GridViewAdapter(FullscreenActivity.this, category));
            gvCategory.setOnScrollListener(new ScrollListner(FullscreenActivity.this));
        }
        else {

            TinyDB tinydb = new TinyDB(getApplicationContext());

            arrayListLink = tinydb.getListString(category + "Link");
            imageUrls = arrayListLink.toArray(new String[arrayListLink.size()]);
            generarsz(imageUrls);
            arrayListAuth = tinydb.getListString(category + "Auth");
            authNames = arrayListAuth.toArray(new String[arrayListAuth.size()]);
            arrayListLinkAuth = tinydb.getListString(category + "LinkAuth");
            authUrls = arrayListLinkAuth.toArray(new String[arrayListLinkAuth.size()]);

            gvCategory.setAdapter(new GridViewAdapter(FullscreenActivity.this, category));
            gvCategory.setOnScrollListener(new ScrollListner(FullscreenActivity.this));
        }

    }

    public void generarsz(String[] url) {

        for (int i = 0; i < url.length; i++) {
            imageUrls[i] = url[i].replaceAll(" ", "%20");
        }

        rszHD = new String[url.length];

        // HD variant lives in an "HD" subfolder next to the original file
        for (int i = 0; i < url.length; i++) {
            int posizioneSep = url[i].lastIndexOf("/");
            StringBuilder newLink = new StringBuilder(url[i]);
            newLink.insert(posizioneSep, "/HD");
            rszHD[i] = newLink.toString();
        }

    }

    /**
     * From Marshmallow on, returns false and starts an asynchronous request with code 1 when
     * permission is missing. The caller's action then resumes in onRequestPermissionsResult. Below
     * Marshmallow the permission is granted at install, so this returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * With preview4K on, returns the original URL; otherwise the "/HD" variant at the same index.
     */
    public String getHD() {
        if (prefs.getBoolean("preview4K", false)) {
            return imageUrls[posizione];
        } else {
            return rszHD[posizione];
        }
    }

    public void apri() {
        Intent apri = new Intent();
        apri.setAction(Intent.ACTION_VIEW);
        // imageFile is set only by DownloadFileFromURL, so nothing opens before a
        // download has run.
        if (imageFile != null) {
            File file = new File(imageFile.getAbsolutePath());
            if ((file != null) && (file.exists())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri imageUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext()
                                    .getPackageName() + ".provider", file);
                    apri.setDataAndType(imageUri, "image/*");
                    apri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    apri.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(apri);

                } else {
                    apri.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(apri);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the result arrays are empty when the request was interrupted
        if (grantResults.length == 0) {
            return;
        }
        // requestCode is not checked, since 1 is the only code requested here; the action is
        // chosen by requestSource instead.
        if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if(requestSource ==0)
            {
                downloadClick();
            }
            if(requestSource ==2)
            {
                shareClick();
            }
            if(requestSource ==1)
            {
                applyClick();
            }
            if(requestSource ==3)
            {
                favoClick();
            }
        }

        if (grantResults[0]== PackageManager.PERMISSION_DENIED){
            Toast.makeText(this, "Permession Denied!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from ApplyBmapFromUrl's background thread. It returns null on an IOException, and
     * also when BitmapFactory cannot decode the stream.
     */
    public Bitmap downloadBitmap(String urlX) {
        try {
            URL url = new URL(urlX);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmapImg = BitmapFactory.decodeStream(input);
            input.close();
            return bmapImg;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nougat and later get a FileProvider content URI, earlier versions a file URI. The MIME type
     * is always sent as image/png.
     */
    public void Share(File PicLink) {
        if (PicLink != null && PicLink.toString() != "") {
            Uri imageUri = null;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", PicLink);
            } else {
                imageUri = Uri.fromFile(PicLink);
            }
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    private void initToolbar() {
        setSupportActionBar(tbFullScreen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The back arrow calls onBackPressed, so it follows the same grid-or-leave rules as the
        // hardware back key.
        tbFullScreen.setNavigationIcon(R.drawable.ic_action_arrow_back);
        tbFullScreen.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void GetScreenWidthHeight() {

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

    }

    /**
     * getActiveNetworkInfo returns null with no network, which counts as offline; a connection
     * still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches a bitmap for imageZoom with a spinner dialog. The result string is unused, and
     * success is judged by bmapImg being non-null.
     */
    private class ApplyBmapFromUrl extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FullscreenActivity.this);
            pd.setMessage("Downloading file..");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                bmapImg = downloadBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... param) {
            pd.setProgress(Integer.parseInt(param[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. On a failed decode imageZoom keeps its previous image, and
            // the dialog is dismissed either way.
            try {
                if (bmapImg != null) {
                    imageZoom.setImage(ImageSource.bitmap(bmapImg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pd.dismiss();
        }

    }

    /**
     * Saves the original image under "Wallpapers" with a progress bar, then scans it and opens it.
     * A non-null result carries the error text.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar = new ProgressDialog(FullscreenActivity.this);
            pBar.setMessage("Downloading file..");
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setCancelable(true);
            pBar.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The first connection supplies only the length; the bytes are read through a
                // second stream from openStream.
                int lenghtOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                File folder = new File(Environment.getExternalStorageDirectory()+ File.separator+"Wallpapers" + File.separator);
                folder.mkdirs();
                imageFile = new File(folder,
                        nameImg + category + posizione+".jpg");

                OutputStream output = new FileOutputStream(imageFile.getAbsolutePath());

                byte data[] = new byte[1024];

                // total is a long, so total * 100 cannot overflow: with an int it would pass the
                // int limit for files over about 21 MB. For 500,000 of 2,000,000 bytes it reports
                // 25.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // An unknown length of -1 gives negative percentages. A length of 0 throws
                    // ArithmeticException, which the catch returns as the error result.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error:", " " + e.getMessage());
                return e.toString();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            pBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pBar.dismiss();
            // A failed download returns its error, and its file, whole or not, is not opened.
            if (file_url != null) {
                Toast.makeText(FullscreenActivity.this, "Download failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The scan adds the download to the media store so gallery apps list it.
                if (imageFile.exists()) {
                    MediaScannerConnection.scanFile(
                            FullscreenActivity.this,
                            new String[]{imageFile
                                    .toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path,
                                                            Uri uri) {
                                }
                            });
                }
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the viewer still opens when the scan throws.
                apri();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A single-image launch has no grid to return to, so back leaves the activity at once.
        if(singola){
            super.onBackPressed();
        }else{
            // An invisible grid means an image is open: back returns to the grid instead of
            // leaving.
            if(gvCategory.getVisibility()== View.INVISIBLE){
                // Controls hidden by a tap on the image are brought back first, as visualizza
                // keys on info's visibility.
                if(info.getVisibility()== View.INVISIBLE){
                    nascondi();
                }
                visualizza();
            }
            else{
                super.onBackPressed();
            }
        }
    }

}
