/*
 * The Recorded tab: lists every saved recording in a RecyclerView (id list) and passes row clicks
 * and the selection to the hosting activity, which must implement RecordedListener. The list
 * reloads on each RecordingActions broadcast, through a RefreshReceiver registered until
 * onDestroyView.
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

public class RecordingListFragment extends Fragment {

    RecordedAdapter adapter;
    RefreshReceiver receiver;
    private RecordedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (RecordedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_recording_list, container, false);
        RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        adapter = new RecordedAdapter(layout.getContext(), listener);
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

    public interface RecordedListener {
        /** The row's play button. */
        void onRecordingSelected(BlockLogEntry recording);

        /** A tap on a row selects or deselects it. */
        void onSelectionChanged(BlockLogEntry[] recordings);

        /** The row's expand button; recordings is the selection, which includes the row. */
        boolean onItemClicked(View view, BlockLogEntry recording, BlockLogEntry[] recordings);

        /** A long press on a row; recordings is the selection, which includes the row. */
        boolean onItemLongClicked(View view, BlockLogEntry recording, BlockLogEntry[] recordings);
    }
}
