/*
 * The Favourite tab: lists the favourite recordings through FavouritesAdapter and passes row
 * actions to the hosting activity, which must implement FavouriteListener. The list reloads on
 * each RecordingActions broadcast, through a RefreshReceiver registered until onDestroyView.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vma.icaller.screen.R;

public class FavouritesFragment extends Fragment {

    FavouritesAdapter adapter;
    RefreshReceiver receiver;
    private FavouriteListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (FavouriteListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_favourites, container, false);
        RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.favourite_list);
        recycler.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        adapter = new FavouritesAdapter(layout.getContext(), listener);
        recycler.setAdapter(adapter);

        receiver = new RefreshReceiver(adapter);
        IntentFilter filter = new IntentFilter(RecordingActions.REFRESH_ACTION);
        filter.addAction(RecordingActions.DELETE_ACTION);
        filter.addAction(RecordingActions.RECORDING_FINISHED);
        filter.addAction(RecordingActions.RECORDINGS_CHANGED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface FavouriteListener {
        /** The row's play button. */
        void onPlayClicked(BlockLogEntry recording);

        /** The row's expand button. */
        boolean showFavouritePopup(View view, BlockLogEntry recording);

        /** A long press on a row; recordings is the selection, which includes the row. */
        boolean showFavouritePopupForSelection(View view, BlockLogEntry recording, BlockLogEntry[] recordings);
    }
}
