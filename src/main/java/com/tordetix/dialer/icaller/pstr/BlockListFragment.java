/*
 * Shows the block list in a RecyclerView and routes item clicks to the hosting activity. onAttach
 * takes the activity as the click listener. onCreateView builds the adapter, which starts loading
 * at once, and registers a local broadcast receiver for the refresh action so other components can
 * trigger a reload. onDestroyView unregisters that receiver.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vma.icaller.screen.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link BlockContactListener}
 * interface.
 */
public class BlockListFragment extends Fragment {

    /**
     * A value of 1 gives a linear list; a larger value would switch to a grid with that many
     * columns.
     */
    private int spanCount = 1;
    BlockListAdapter adapter;
    RefreshReceiver receiver;
    private BlockContactListener listener;
    private String firstArgument;
    private String secondArgument;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement BlockContactListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof BlockContactListener) {
            listener = (BlockContactListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optional param1 and param2 arguments are stored exactly as given.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_block_list, container, false);
        RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.blocklist_recycler);
        Context context = layout.getContext();
        recycler.setLayoutManager(spanCount <= 1? new LinearLayoutManager(context) : new GridLayoutManager(context, spanCount));
        // The adapter captures the listener here, so the fragment must already be attached, which
        // the fragment lifecycle ensures before onCreateView.
        adapter = new BlockListAdapter(context, listener);
        receiver = new RefreshReceiver(adapter);
        // Refresh broadcasts reach the adapter's onRefresh through this receiver until
        // onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ServiceActions.ACTION_REFRESH_BLOCK_LIST));
        recycler.setAdapter(adapter);
        return layout;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is null if the view was never created, so there is nothing to unregister.
        if(receiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Only the fragment's own field is cleared; the adapter keeps the listener it was built
        // with.
        this.listener = null;
    }
    public void onResume() {
        super.onResume();
    }



     /**
     * Implemented by activities that contain this fragment to receive
     * clicks on list items.
     */
    public interface BlockContactListener {
        void onItemClick(View view, BlockedContactEntry item);
    }
}
