/*
 * Runnable whose mode picks the work: mode 0 runs DownloadManager.prepareData on the calling
 * thread and then posts a new task back to the activity's UI thread, and every other mode calls
 * SearchEngineManager.onDefaultsRestored.
 */
package app.download;


public final class DeferredTask implements Runnable
{
    public final int mode;
    public final SearchEngineManager argument0;
    public final SearchEngineAdapter argument1;

    public DeferredTask(SearchEngineManager i0, SearchEngineAdapter i1, int mode)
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
                Object host = argument0.activity;
                try
                {
                    // The result picks the posted mode: success posts 1, an Exception posts 2, and
                    // any other Throwable posts 3 and is rethrown. Modes 1, 2 and 3 all reach the
                    // default branch.
                    DownloadManager.prepareData();
                }
                catch (Exception ex)
                {
                    ((android.app.Activity) host).runOnUiThread(new DeferredTask(argument0, argument1, 2));
                    return;
                }
                catch (Throwable t)
                {
                    ((android.app.Activity) host).runOnUiThread(new DeferredTask(argument0, argument1, 3));
                    throw t;
                }
                ((android.app.Activity) host).runOnUiThread(new DeferredTask(argument0, argument1, 1));
                return;
            }
            default:
                SearchEngineManager.onDefaultsRestored(argument0, argument1);
                break;
        }
    }
}
