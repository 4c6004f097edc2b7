/*
 * A fragment that inflates the downloader layout and hands the finished view to its host activity,
 * which must implement CFFragmentHost. onAttach stores the host before onViewCreated uses it,
 * because Android attaches a fragment before creating its view.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import talnotro.gbwdm.pro.R;

public class DownloaderFragment extends Fragment {
    public CFFragmentHost listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of any other type fails here with a ClassCastException whose message includes
            // the context.
            listener = (CFFragmentHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement BottomSheetListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listener.showCFFragment(view);
    }
}
