package app.download;

import androidx.appcompat.widget.p4_2;

import app.storage.documents.ItemCallback;

/**
 * Mode 0 prepares the database and reports the outcome back on the UI thread as a new task.
 */
public final class DeferredTask implements Runnable
{
    public final int mode;
    public final p4_2 argument0;
    public final SearchEngineHelper argument1;

    public DeferredTask(p4_2 i0, SearchEngineHelper i1, int mode)
    {
        this.mode = mode;
        argument0 = i0;
        argument1 = i1;
    }

    @Override
    public void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                Object host = argument0.g;
                try
                {
                    // Success posts mode 1 and an Exception posts mode 2. Any other Throwable
                    // posts mode 3 and is then rethrown.
                    DatabaseHelper.prepareData();
                }
                catch (Exception ex)
                {
                    ((ItemCallback) host).runOnUiThread(new DeferredTask(argument0, argument1, 2));
                    return;
                }
                catch (Throwable t)
                {
                    ((ItemCallback) host).runOnUiThread(new DeferredTask(argument0, argument1, 3));
                    throw t;
                }
                ((ItemCallback) host).runOnUiThread(new DeferredTask(argument0, argument1, 1));
                return;
            }
            // Modes 1 to 3 all end here; the outcome code itself is not passed on.
            default:
                p4_2.a(argument0, argument1);
                break;
        }
    }
}
