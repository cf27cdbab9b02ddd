/*
 * Backs a grid of thumbnails with a list of image sources. The public constructor shows the
 * category's saved link list at once. For LatestPics and MostPopular it also starts a FetchList,
 * whose parsed result is saved under the category's keys and then replaces the shown list. getView
 * loads each source through Picasso, tagged with the context so that ScrollListner can pause and
 * resume those loads.
 */
package com.drarenex.wallpapers4k;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One thumbnail per entry of the TinyDB list category + "Link", in its order. Favorite entries are
 * local files; other entries are links, shown by their "/RSZ" copy. LatestPics and MostPopular are
 * fetched when their grid is built, and stored like a category's lists.
 */
public class GridViewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Fixed at construction: true only for "Favorite", whose entries are file paths. It decides
     * both how show maps entries and how getView loads them.
     */
    private final boolean local;
    private final ArrayList<String> thumbnails = new ArrayList<>();

    /**
     * The saved list is shown first, so a fetched category displays its last saved copy while the
     * fetch runs, and keeps it if the fetch fails. category must not be null.
     */
    public GridViewAdapter(Context context, String category) {
        this(context, category.equals("Favorite"));
        show(new TinyDB(context).getListString(category + "Link"));
        if (category.equals("LatestPics") || category.equals("MostPopular")) {
            // Every build of such an adapter starts a new fetch. AsyncTask.execute queues it on
            // the serial executor, and its onPostExecute runs back on the main thread.
            new FetchList(category).execute("https://wallpapers.example/php/req" + category + ".php");
        }
    }

    /** local: the thumbnails are file paths rather than links. */
    GridViewAdapter(Context context, boolean local) {
        this.context = context;
        this.local = local;
    }

    private void show(List<String> entries) {
        ArrayList<String> sources = new ArrayList<>();
        for (String entry : entries) {
            // Local paths are kept as they are; links are turned into their RSZ thumbnail links.
            sources.add(local ? entry : thumbnail(entry));
        }
        showThumbnails(sources);
    }

    void showThumbnails(List<String> sources) {
        // Clearing before adding means no entry of an earlier list survives. notifyDataSetChanged
        // makes the grid ask getCount and getView again.
        thumbnails.clear();
        thumbnails.addAll(sources);
        notifyDataSetChanged();
    }

    /** The thumbnail copy sits in an "RSZ" folder beside the file. */
    static String thumbnail(String link) {
        // Example: "x/Nature/a b.jpg" splits at its last '/' into "x/Nature" + "/RSZ" + "/a
        // b.jpg", then each space becomes "%20", giving "x/Nature/RSZ/a%20b.jpg". The link must
        // contain a '/', or substring throws.
        int sep = link.lastIndexOf('/');
        return (link.substring(0, sep) + "/RSZ" + link.substring(sep)).replace(" ", "%20");
    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public String getItem(int position) {
        return thumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, because this adapter only ever hands the grid
        // ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The cell height is 120 dp converted to pixels. For example, a density of 2.0 gives
            // 240 px.
            int size = (int) (120 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String source = getItem(position);
        // The tag is the same context that ScrollListner pauses on a fling.
        Picasso picasso = Picasso.with(context);
        (local ? picasso.load(new File(source)) : picasso.load(source))
                .placeholder(R.drawable.placeholder)
                .tag(context)
                .into(imageView);
        return imageView;
    }

    /** Fetches a served list ({"result":[{"link","autori","authlink"},...]}) and stores it. */
    private class FetchList extends AsyncTask<String, Void, String> {
        private final String category;

        FetchList(String category) {
            this.category = category;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The whole body is read line by line into one string. Any failure, from the URL
                // to the read, ends in null.
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                // null tells onPostExecute to change neither the store nor the grid.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            ArrayList<String> links = new ArrayList<>();
            ArrayList<String> authors = new ArrayList<>();
            ArrayList<String> authorLinks = new ArrayList<>();
            try {
                // Example: {"result":[{"link":"L","autori":"A","authlink":"U"}]} gives links [L],
                // authors [A] and authorLinks [U]. A missing key throws, and then nothing is
                // stored, so the three lists stay aligned index by index.
                JSONArray array = new JSONObject(result).getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    links.add(obj.getString("link"));
                    authors.add(obj.getString("autori"));
                    authorLinks.add(obj.getString("authlink"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            TinyDB tinydb = new TinyDB(context);
            // All three lists are saved before the grid changes, so a tap on a new thumbnail finds
            // its author entries at the same index.
            tinydb.putListString(category + "Link", links);
            tinydb.putListString(category + "Auth", authors);
            tinydb.putListString(category + "LinkAuth", authorLinks);
            // For these categories local is false, so the links are shown as RSZ thumbnails.
            show(links);
        }
    }
}
