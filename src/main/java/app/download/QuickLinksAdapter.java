package app.download;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import graphics.LetterIconDrawable;
import model.ContentInfo;
import util.StringUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter over quick-link ids. The links field holds the ids in visible order, and each row is
 * read from DownloadRegistry by id when it is bound.
 */
public final class QuickLinksAdapter extends a1.t0_2 {

    public final Context context;
    public final BrowserController tabManager;
    public final LayoutInflater inflater;
    public final DownloadRegistry linkDatabase;
    public final MainActivity activity;
    public final ArrayList links;
    public final BrowserFragment browser;
    public final String faviconPlaceholderPath;

    @Override
    public final int a() {
        return links.size();
    }

    @Override
    public final a1.v1_2 i(RecyclerView recyclerView, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.quick_link_item_row_hp, recyclerView, false);
        return new QuickLinkViewHolder(this, v);
    }

    @Override
    public final void h(a1.v1_2 recyclerViewHolderBase, int position) {
        final QuickLinkViewHolder holder = (QuickLinkViewHolder) recyclerViewHolderBase;

        int index = (int) links.get(position);
        ContentInfo cursorData = DownloadRegistry.getQuickLink(index);
        // A recycled holder may still carry the previous row's icon, so both background and bitmap
        // are cleared first.
        holder.iconView.setBackground(null);
        holder.iconView.setImageBitmap(null);

        // The "R.drawable" marker means the icon is a bundled drawable named after the lowercased
        // title. A lookup result of 0 is turned into an exception so the fallback below handles
        // it.
        if (cursorData.iconPath != null && cursorData.iconPath.equals("R.drawable")) {
            try {
                int drawableResId = StringUtils.getResourceId(context, ((String) cursorData.title).toLowerCase(), "drawable", context.getPackageName());
                if (drawableResId != 0) {
                    holder.iconView.setBackgroundResource(drawableResId);
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // Titles other than "No title" get an icon built from their first character; "No
                // title" gets the earth background.
                if (!cursorData.title.equals("No title")) {
                    holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.earth_background);
                }
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving favicon memory at the cost
                // of the alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // A null icon path throws here and ends in the same fallback as a missing file.
                File favFile = new File((String) cursorData.iconPath);
                // A path equal to the placeholder path is treated like a missing favicon.
                if (!favFile.exists() || ((String) cursorData.iconPath).equals(faviconPlaceholderPath)) {
                    if (!cursorData.title.equals("No title")) {
                        holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                    } else {
                        holder.iconView.setBackgroundResource(R.drawable.earth_background);
                    }
                } else {
                    holder.iconView.setImageBitmap(BitmapFactory.decodeFile((String) cursorData.iconPath, options));
                }
            } catch (Exception e) {
                if (!cursorData.title.equals("No title")) {
                    holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.earth_background);
                }
            }
        }
        holder.titleView.setText((String) cursorData.title);
    }

    public final void reloadLinks() {
        ArrayList newIds = new ArrayList<>();
        // Only the ids are read, ordered by qLVisiblePosition so the list order matches the
        // visible order.
        Cursor c = DownloadRegistry.db.query(
                "quickLinksTBL",
                new String[]{"qLId"},
                null, //WHERE
                null, //Values for WHERE
                null,
                null,
                "qLVisiblePosition ASC",
                null
        );
        while (c.moveToNext()) {
            newIds.add(c.getInt(c.getColumnIndexOrThrow("qLId")));
        }
        c.close();

        // Myers diff between the shown ids and the freshly loaded ones
        IntListDiffCallback diffcb = new IntListDiffCallback(newIds, links);

        int oldSize = diffcb.getNewListSize();
        int newSize = diffcb.getOldListSize();

        ArrayList diagonals = new ArrayList<>();
        ArrayList stack = new ArrayList<>();
        stack.add(new a1.p_2(oldSize, newSize));
        int max = oldSize + newSize;
        // Rounds the total up to even and adds one. Example: 3 shown and 4 loaded give max 7, 9
        // slots and center 4, covering diagonals -4 to 4.
        int arraySize = (max + 1) / 2 * 2 + 1;
        int[] forward = new int[arraySize];
        int center = arraySize / 2;
        int[] backward = new int[arraySize];
        ArrayList pool = new ArrayList<>();

        while (!stack.isEmpty()) {
            // Each range spans shown positions a to b and loaded positions c to d. A found snake
            // splits the range in two, and both halves are pushed back onto the stack.
            a1.p_2 range = (a1.p_2) stack.remove(stack.size() - 1);
            a1.q snake = null;
            snakesearch:
            {
                // If either side is empty there is no snake to find, and the range goes to the
                // pool.
                if (range.b - range.a >= 1 && range.d - range.c >= 1) {

                    // Half the combined length, rounded up, bounds d, because the forward and
                    // backward searches must meet by then.
                    int oMax = (range.d - range.c + range.b - range.a + 1) / 2;
                    // Seeding slot k=+1 lets d=0 start from range.a (and from range.b backward)
                    // through the k == -d branch.
                    forward[center + 1] = range.a;
                    backward[center + 1] = range.b;
                    for (int d = 0; d < oMax; ++d) {
                        int delta = range.b - range.a - (range.d - range.c);
                        // With an odd size difference the two paths can only overlap after a
                        // forward step; with an even difference, only after a backward step. Each
                        // search therefore checks for overlap only in its own case.
                        boolean checkInFwd = Math.abs(delta) % 2 == 1;

                        // Forward search
                        for (int k = -d; k <= d; k += 2) {
                            int x;
                            int cur_x;
                            if (k != -d && (k == d || forward[center + k + 1] <= forward[center + k - 1])) {
                                x = forward[center + k - 1];
                                cur_x = x + 1;
                            } else {
                                x = forward[center + k + 1];
                                cur_x = x;
                            }

                            int cur_y = cur_x - range.a + range.c - k;
                            int y = d != 0 && cur_x == x ? cur_y - 1 : cur_y;

                            // Follows matching ids diagonally as far as they go.
                            while (cur_x < range.b && cur_y < range.d && diffcb.d(cur_x, cur_y)) {
                                ++cur_x;
                                ++cur_y;
                            }

                            forward[center + k] = cur_x;
                            if (checkInFwd && delta - k >= -d + 1 && delta - k <= d - 1 && backward[center + (delta - k)] <= cur_x) {
                                snake = new a1.q();
                                snake.a = x;
                                snake.b = y;
                                snake.c = cur_x;
                                snake.d = cur_y;
                                snake.e = false;
                                break snakesearch;
                            }
                        }

                        // Backward search
                        boolean checkInBwd = delta % 2 == 0;
                        for (int kk = -d; kk <= d; kk += 2) {
                            int x;
                            int cur_x;
                            if (kk != -d && (kk == d || backward[center + kk + 1] >= backward[center + kk - 1])) {
                                x = backward[center + kk - 1];
                                cur_x = x - 1;
                            } else {
                                x = backward[center + kk + 1];
                                cur_x = x;
                            }

                            int cur_y = range.d - (range.b - cur_x - kk);
                            int y = d != 0 && cur_x == x ? cur_y + 1 : cur_y;

                            while (cur_x > range.a && cur_y > range.c && diffcb.d(cur_x - 1, cur_y - 1)) {
                                --cur_x;
                                --cur_y;
                            }

                            backward[center + kk] = cur_x;
                            if (checkInBwd && delta - kk >= -d && delta - kk <= d && forward[center + (delta - kk)] >= cur_x) {
                                snake = new a1.q();
                                snake.a = cur_x;
                                snake.b = cur_y;
                                snake.c = x;
                                snake.d = y;
                                snake.e = true;
                                break snakesearch;
                            }
                        }
                    }
                }
            }
            if (snake != null) {
                // Only snakes with a diagonal part add a diagonal. When the x and y extents differ
                // by one, the diagonal takes the shorter extent, and a forward snake's diagonal is
                // moved past its leading step.
                if (Math.min(snake.c - snake.a, snake.d - snake.b) > 0) {
                    diagonals.add(!(snake.d - snake.b != snake.c - snake.a) ? new a1.m_2(snake.a, snake.b, snake.c - snake.a) : (!snake.e ? new a1.m_2(snake.a + (snake.d - snake.b > snake.c - snake.a ? 0 : 1), snake.b + (snake.d - snake.b > snake.c - snake.a ? 1 : 0), Math.min(snake.c - snake.a, snake.d - snake.b)) : new a1.m_2(snake.a, snake.b, Math.min(snake.c - snake.a, snake.d - snake.b))));
                }

                // A pooled range becomes the left half. The current range object is reused as the
                // right half, starting where the snake ends.
                a1.p_2 left;
                if (pool.isEmpty()) {
                    left = new a1.p_2();
                } else {
                    left = (a1.p_2) pool.remove(pool.size() - 1);
                }

                left.a = range.a;
                left.c = range.c;
                left.b = snake.a;
                left.d = snake.b;
                stack.add(left);
                range.b = range.b;
                range.d = range.d;
                range.a = snake.c;
                range.c = snake.d;
                stack.add(range);
            } else {
                // Empty ranges are kept for reuse instead of being dropped.
                pool.add(range);
            }
        }
        Collections.sort(diagonals, x4.d_2.a);
        a1.n_2 mResult = new a1.n_2(diffcb, diagonals, forward, backward);
        // The links field holds the new ids before any update is dispatched to the adapter.
        if (links.size() > 0) {
            links.clear();
        }
        links.addAll(newIds);

        // dispatch the changes to the adapter in batches
        a1.m0_2 updateCallback = new a1.m0_2(this);
        a1.c_2 batchingCallback;
        if ((Object) updateCallback instanceof a1.c_2) {
            batchingCallback = (a1.c_2) (Object) updateCallback;
        } else {
            batchingCallback = new a1.c_2(updateCallback);
        }
        final ArrayDeque postponedUpdates = new ArrayDeque<>();
        int currentListSize = mResult.d;
        int posNew = mResult.e;
        int posOld = currentListSize;

        // Walking the diagonals from the end means each removal or insertion only shifts positions
        // that have already been handled.
        for (int snakeIndex = diagonals.size() - 1; snakeIndex >= 0; --snakeIndex) {
            final a1.m_2 snake = (a1.m_2) diagonals.get(snakeIndex);
            final int snakeSize = snake.c;
            final int endX = snake.a + snakeSize;
            final int endY = snake.b + snakeSize;

            while (posOld > endX) {
                --posOld;
                final int status = mResult.a[posOld];
                // A status with bit 4 or 8 set has a partner in the other list at status >> 4. The
                // first side seen is parked in postponedUpdates, and the pair is reported when the
                // other side turns up; bit 4 also reports a change.
                if ((status & 12) != 0) {
                    a1.o_2 postponedUpdate = a1.n_2.a(postponedUpdates, status >> 4, false);
                    if (postponedUpdate != null) {
                        int i = currentListSize - postponedUpdate.b - 1;
                        batchingCallback.c(posOld, i);
                        if ((status & 4) != 0) {
                            batchingCallback.d(i, 1, null);
                        }
                    } else {
                        // The parked position is counted from the end of the current list, so it
                        // stays valid as earlier positions shift.
                        postponedUpdates.add(new a1.o_2(posOld, currentListSize - posOld - 1, true));
                    }
                } else {
                    // removal
                    batchingCallback.a(posOld, 1);
                    --currentListSize;
                }
            }

            while (posNew > endY) {
                --posNew;
                final int status = mResult.b[posNew];
                if ((status & 12) != 0) {
                    a1.o_2 postponedUpdate = a1.n_2.a(postponedUpdates, status >> 4, true);
                    if (postponedUpdate == null) {
                        postponedUpdates.add(new a1.o_2(posNew, currentListSize - posOld, false));
                        continue;
                    }
                    batchingCallback.c(currentListSize - postponedUpdate.b - 1, posOld);
                    if ((status & 4) != 0) {
                        batchingCallback.d(posOld, 1, null);
                    }
                    continue;
                }
                // insertion
                batchingCallback.b(posOld, 1);
                ++currentListSize;
            }

            // Inside the matched run itself, only entries whose low four status bits equal 2 are
            // reported.
            posOld = snake.a;
            int x = posOld;
            for (int y = 0; y < snakeSize; ++y) {
                if ((mResult.a[x] & 15) == 2) {
                    // change
                    batchingCallback.d(x, 1, null);
                }
                ++x;
            }
            posNew = snake.b;
        }

        batchingCallback.e();
    }

    public QuickLinksAdapter(DownloadRegistry linkDatabase, Context context, BrowserController tabManager, BrowserFragment browser, MainActivity activity, LayoutInflater layoutInflater) {
        super();
        this.linkDatabase = linkDatabase;
        this.context = context;
        this.tabManager = tabManager;
        this.browser = browser;
        this.activity = activity;
        this.inflater = layoutInflater;
        links = new ArrayList();
        faviconPlaceholderPath = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";
    }
}
