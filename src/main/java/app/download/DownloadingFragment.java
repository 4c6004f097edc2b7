package app.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import talnotro.gbwdm.pro.R;

/**
 * Tab 0 of the downloads screen: the list of tasks that are not completed yet. The host activity
 * binds the list (see FragmentCallbacks).
 */
public class DownloadingFragment extends Fragment {
    public FragmentCallbacks listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement FragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listener.showDFFragment(view);
    }
}
