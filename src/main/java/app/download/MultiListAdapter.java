/*
 * Binds rows from the DownloadManager database into a RecyclerView. reloadItems, loadHomePages,
 * loadSearchHistory and searchItems each clear items, add ids and call notifyDataSetChanged.
 * onCreateViewHolder and onBindViewHolder then switch on the same type to pick the layout, the
 * holder class and the bind logic. Bookmark and home-page binds share one icon rule: decode the
 * stored icon file, or else use a globe background for "No title" or a letter drawable from the
 * title's first character.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BookmarkEntry;
import app.drawable.LetterIconDrawable;
import app.model.HomePageEntry;
import androidx.appcompat.app.AppCompatActivity;
import talnotro.gbwdm.pro.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for four kinds of list, chosen once by type: 0 bookmarks, 1 home pages, 2 search
 * history, anything else bookmarks tied to a BookmarksScreen. items holds only row ids, and every bind
 * looks the row up again through dbHelper, so an edit to the database shows on the next bind.
 */
public final class MultiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as KeyEvent.Callback so that both an activity and a CoordinatorLayout can be stored
     * here.
     */
    public final KeyEvent.Callback callback;
    public final Context context;
    /**
     * Binds and bookmark loads go through this instance, while loadHomePages and loadSearchHistory
     * query the static database directly.
     */
    public final DownloadManager dbHelper;
    /**
     * Raw list of Integer row ids. Binds cast each element back to int, so only ints may be added.
     */
    public final ArrayList items;
    /**
     * Meaning depends on type. For the int constructor with type 0, 1 or other it is a favicon
     * path that stands for "no icon". For type 2 it is the text to bold, and null means none. For
     * the BookmarksScreen constructor it is that BookmarksScreen.
     */
    public Object query;
    public final LayoutInflater inflater;
    public final int type;

    /**
     * Each final field is assigned in every branch, as Java's definite-assignment rule requires;
     * the branches differ only in query.
     */
    public MultiListAdapter(Context context, AppCompatActivity callback, int type) {
        this.type=type;
        switch (type){
            case 0:
                this.context = context;
                this.callback = callback;
                this.dbHelper = DownloadManager.getInstance(context);
                this.items = new ArrayList();
                inflater = LayoutInflater.from(context);
                // The path sits in a favicon folder under the app's files dir. An icon path equal
                // to it is drawn with the fallback even if such a file exists.
                query = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";
                break;
            case 2:
                this.context = context;
                this.callback = callback;
                this.dbHelper = DownloadManager.getInstance(context);
                this.items = new ArrayList();
                inflater = LayoutInflater.from(context);
                query = null;
                break;
            case 1:
                this.context = context;
                this.callback = callback;
                this.dbHelper = DownloadManager.getInstance(context);
                this.items = new ArrayList();
                inflater = LayoutInflater.from(context);
                query = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";
                break;
            default:
                this.context = context;
                this.callback = callback;
                this.dbHelper = DownloadManager.getInstance(context);
                this.items = new ArrayList();
                inflater = LayoutInflater.from(context);
                query = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";
                break;
        }
    }

    /**
     * Builds the type 3 adapter. query holds the BookmarksScreen, and the bookmark bind below casts it
     * back, so that branch only works with this constructor. The CoordinatorLayout is kept in the
     * callback field.
     */
    public MultiListAdapter(BookmarksScreen contentInfo, Context context, CoordinatorLayout coordinatorLayout) {
        this.type=3;
        this.query=contentInfo;
        this.context=context;
        this.callback=coordinatorLayout;
        this.dbHelper=DownloadManager.getInstance(context);
        this.items=new ArrayList();
        inflater = LayoutInflater.from(context);
    }

    // Return the size of the dataset
    @Override
    public int getItemCount() {
        // Every type returns the size of items, so the count is the number of loaded ids.
        switch (type){
            case 0:return items.size();
            case 2: return items.size();
            case 1:return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (type){
            // The cast holds because onCreateViewHolder builds a BookmarkViewHolder for the same
            // type.
            case 0: BookmarkViewHolder viewHolder=(BookmarkViewHolder)holder;
                int bookmarkId=(int)items.get(position);
                BookmarkEntry bookmarkEntry = dbHelper.getBookmark(bookmarkId);
                ImageView faviconView = viewHolder.faviconView;
                // These three resets clear what a recycled holder showed before, because each path
                // below sets only an image or only a background.
                faviconView.setBackground(null);
                faviconView.setImageBitmap(null);
                faviconView.setBackgroundResource(0);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four, which halves favicon
                    // memory but drops alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The file must exist and its path must differ from query. If either check
                    // fails, or an exception is thrown (for example new File on a null path), the
                    // fallback is used.
                    if (new File((String) bookmarkEntry.iconPath).exists()&&!((String) bookmarkEntry.iconPath).equals(query)) {
                        faviconView.setImageBitmap(BitmapFactory.decodeFile((String) bookmarkEntry.iconPath, options));
                    }
                    else {
                        // Fallback: "No title" gets the globe background, and any other title gets
                        // a letter drawable of its first character, e.g. title Example gives E.
                        if(((String) bookmarkEntry.title).equals("No title"))
                            faviconView.setBackgroundResource(R.drawable.earth_background);
                        else {
                            String title=((String) bookmarkEntry.title).substring(0, 1);
                            faviconView.setBackground(new LetterIconDrawable(context, title));
                        }
                    }
                }catch (Exception e){
                    // The catch repeats the same fallback, so a failed decode or file check still
                    // leaves an icon.
                    if(((String) bookmarkEntry.title).equals("No title"))
                        faviconView.setBackgroundResource(R.drawable.earth_background);
                    else {
                        String title=((String) bookmarkEntry.title).substring(0, 1);
                        faviconView.setBackground(new LetterIconDrawable(context, title));
                    }
                }
                String title=(String)bookmarkEntry.title;
                // Title and URL are set after the icon step, so they show whichever icon path was
                // taken.
                viewHolder.titleView.setText(title);
                String url=(String)bookmarkEntry.url;
                viewHolder.urlView.setText(url);
                break;

            case 2:
                ItemViewHolder viewHolder1=(ItemViewHolder)holder;
                int textId=(int)items.get(position);
                // The row text is loaded by id, then each occurrence of query in it is made bold.
                String text=dbHelper.getSearchItemTitle(textId);
                TextView textView=viewHolder1.titleView;
                textView.setText(text);
                // query is null after the constructor and after loadSearchHistory, so bolding
                // happens only once a caller assigns a term.
                String searchQuery=(String)query;
                if(searchQuery!=null){
                    StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
                    String subtitle = textView.getText().toString();
                    // indexOf is case-sensitive, so only exact-case matches are bolded.
                    int start = subtitle.indexOf(searchQuery);

                    Spannable span = new SpannableString(textView.getText());
                    // Each pass finds the next match, bolds it and resumes one past its start, so
                    // overlapping matches count. For example, text aaa with query aa bolds 0 to 2
                    // and then 1 to 3, and the search from 2 returns -1.
                    for (int i=0; i<subtitle.length() && start !=-1; i=start+1) {
                        start = subtitle.indexOf(searchQuery, i);

                        if (start == -1)
                            break;
                        else {
                            span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start+ searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(span, TextView.BufferType.SPANNABLE);
                        }
                    }
                    // The second pass reuses the single span b. A Spannable moves a span that is
                    // already attached, so after this loop b covers only the last match, while the
                    // first pass's spans still bold every match.
                    int start1 = subtitle.indexOf(searchQuery);
                    for (int i=0; i<subtitle.length() && start1 !=-1; i=start1+1) {
                        start1 = subtitle.indexOf(searchQuery, i);

                        if (start1 == -1)
                            break;
                        else {
                            span.setSpan(b, start1, start1+ searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(span, TextView.BufferType.SPANNABLE);
                        }
                    }
                }
                break;

            case 1:
                HistoryViewHolder viewHolder0=(HistoryViewHolder)holder;
                int historyId=(int)items.get(position);
                HomePageEntry homePageEntry=dbHelper.getHomePageEntry(historyId);
                ImageView faviconView0=viewHolder0.faviconView;
                faviconView0.setBackground(null);
                faviconView0.setImageBitmap(null);
                faviconView0.setBackgroundResource(0);
                // The literal "R.drawable" as icon path selects the bundled splash logo instead of
                // a file. A null path skips this test and fails inside the try, which leads to the
                // fallback.
                if(homePageEntry.iconPath!=null&&homePageEntry.iconPath.equals("R.drawable")){
                    faviconView0.setBackgroundResource(R.drawable.splash_logo_light);
                }
                else{
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        if (new File(homePageEntry.iconPath).exists()&&!homePageEntry.iconPath.equals(query))
                            faviconView0.setImageBitmap(BitmapFactory.decodeFile(homePageEntry.iconPath, options));
                        else {
                            if(homePageEntry.title.equals("No title"))
                                faviconView0.setBackgroundResource(R.drawable.earth_background);
                            else {
                                String initial=homePageEntry.title.substring(0, 1);
                                faviconView0.setBackground(new LetterIconDrawable(context, initial));
                            }
                        }
                    }catch (Exception e){
                        if(homePageEntry.title.equals("No title"))
                            faviconView0.setBackgroundResource(R.drawable.earth_background);
                        else {
                            String initial=homePageEntry.title.substring(0, 1);
                            faviconView0.setBackground(new LetterIconDrawable(context, initial));
                        }
                    }
                }
                // The radio button is checked only when this entry's URL equals the stored home
                // page URL.
                String hl=DownloadManager.getHomePageUrl();
                boolean checked= hl.equals(homePageEntry.url);
                viewHolder0.radioButton.setChecked(checked);
                // The NewTab entry cannot be deleted from the row. INVISIBLE keeps the button's
                // space in the layout.
                if(homePageEntry.url.equals("NewTab"))
                    viewHolder0.deleteButton.setVisibility(View.INVISIBLE);
                else
                    viewHolder0.deleteButton.setVisibility(View.VISIBLE);
                String hlt=homePageEntry.title;
                viewHolder0.titleView.setText(hlt);
                String hlv=homePageEntry.url;
                viewHolder0.urlView.setText(hlv);
                break;

            default:
                // Same bind as type 0, but on a BookmarkHolder. If query is not a BookmarksScreen,
                // the cast below throws inside the try and the row gets the letter or globe
                // fallback.
                BookmarkHolder viewHolder2=(BookmarkHolder) holder;
                int bookmarkId2=(int)items.get(position);
                BookmarkEntry bookmarkEntry2 = dbHelper.getBookmark(bookmarkId2);
                ImageView faviconView2 = viewHolder2.faviconView;
                faviconView2.setBackground(null);
                faviconView2.setImageBitmap(null);
                faviconView2.setBackgroundResource(0);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Here the icon path is compared with the BookmarksScreen's noIconPath, so query
                    // must be a BookmarksScreen.
                    if (new File((String) bookmarkEntry2.iconPath).exists()&&!((String) bookmarkEntry2.iconPath).equals(((BookmarksScreen) query).noIconPath))
                        faviconView2.setImageBitmap(BitmapFactory.decodeFile((String) bookmarkEntry2.iconPath, options));
                    else {
                        if(((String) bookmarkEntry2.title).equals("No title"))
                            faviconView2.setBackgroundResource(R.drawable.earth_background);
                        else {
                            String title0=((String) bookmarkEntry2.title).substring(0, 1);
                            faviconView2.setBackground(new LetterIconDrawable(context, title0));
                        }
                    }
                }catch (Exception e){
                    if(((String) bookmarkEntry2.title).equals("No title"))
                        faviconView2.setBackgroundResource(R.drawable.earth_background);
                    else {
                        String title0=((String) bookmarkEntry2.title).substring(0, 1);
                        faviconView2.setBackground(new LetterIconDrawable(context, title0));
                    }
                }
                String title0=(String)bookmarkEntry2.title;
                viewHolder2.titleView.setText(title0);
                String url0=(String)bookmarkEntry2.url;
                viewHolder2.urlView.setText(url0);
                break;
        }
    }

    // Create new views
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class must match the cast in onBindViewHolder for the same type. viewType is
        // not used because all rows of one adapter share a layout.
        View v;
        switch (type){
            case 0://bookmark
                v = inflater.inflate(R.layout.bookmark_item_row,parent,false);
                return new BookmarkViewHolder(this, v);

            case 2: //search history
                v= inflater.inflate(R.layout.manage_sh_item_row,parent,false);
                return new ItemViewHolder(this,v);

            case 1: //home page
                v=inflater.inflate(R.layout.home_page_item_row,parent,false);
                return new HistoryViewHolder(this,v);

            default://bookmark rows tied to a BookmarksScreen
                v = inflater.inflate(R.layout.bookmark_item_row,parent,false);
                return new BookmarkHolder(this,v);
        }
    }

    //for bookmark
    public void reloadItems(){
        // Both branches do the same thing: clear, load every bookmark id from dbHelper, and redraw
        // the whole list.
        switch (type){
            case 0:
                if(items.size()>0)
                    items.clear();
                ArrayList reloadItems = dbHelper.getBookmarkIds();
                items.addAll(reloadItems);
                notifyDataSetChanged();
                break;
            default:
                if(items.size()>0)
                    items.clear();
                ArrayList bookmarks = dbHelper.getBookmarkIds();
                items.addAll(bookmarks);
                notifyDataSetChanged();
                break;
        }
    }


    public void loadHomePages(){
        if(items.size()>0)
            items.clear();
        ArrayList loasHomePages = new ArrayList();
        // No selection or order is given, so every hPId is read in the order SQLite returns. The
        // cursor is closed before items change.
        Cursor cursor = DownloadManager.database.query("homePagesTBL", new String[]{"hPId"}, null, null, null, null, null, null);
        while (cursor.moveToNext())
            loasHomePages.add(cursor.getInt(cursor.getColumnIndexOrThrow("hPId")));
        cursor.close();
        items.addAll(loasHomePages);
        notifyDataSetChanged();
    }

    public void loadSearchHistory() {
        if(items.size()>0)
            items.clear();
        // Resetting query means the reloaded history shows no bold text until a caller sets a new
        // term.
        query = null;
        ArrayList searchHistoryItemIds = new ArrayList();
        Cursor cursor = DownloadManager.database.query("searchItemTBL", new String[]{"sId"}, null, null, null, null, null, null);
        while (cursor.moveToNext())
            searchHistoryItemIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("sId")));
        cursor.close();
        items.addAll(searchHistoryItemIds);
        notifyDataSetChanged();
    }

    public void searchItems(String key){
        // Both branches fill items with the bookmark ids that searchBookmarks returns for key,
        // then redraw.
        switch (type){
            case 0:
                if(items.size()>0)
                    items.clear();
                ArrayList bookmarkIds = dbHelper.searchBookmarks(key);
                items.addAll(bookmarkIds);
                notifyDataSetChanged();
                break;
            default:
                if(items.size()>0)
                    items.clear();
                ArrayList loadAppropriate = dbHelper.searchBookmarks(key);
                items.addAll(loadAppropriate);
                notifyDataSetChanged();
                break;
        }
    }
}
