/*
 * Shows the call record list in a RecyclerView and passes row actions to the hosting activity,
 * which must implement BlockLogListener. onCreateView creates the adapter, which starts loading
 * immediately. It also registers a local broadcast receiver for the block-log refresh action, so
 * other components can trigger a reload. The receiver stays registered until onDestroyView.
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
 * Activities containing this fragment MUST implement the {@link BlockLogListener}
 * interface.
 */
public class BlockLogFragment extends Fragment {

    /**
     * 1 selects a linear list; values above 1 would lay rows out in a grid with that many columns.
     */
    private int spanCount = 1;
    BlockLogAdapter adapter;
    RefreshReceiver receiver;
    private BlockLogListener listener;
    private String firstArgument;
    private String secondArgument;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener interface throws a RuntimeException
        // immediately.
        if (context instanceof BlockLogListener) {
            listener = (BlockLogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_block_log, container, false);
        RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.list);
        Context context = layout.getContext();
        recycler.setLayoutManager(spanCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, spanCount));
        // Passes the listener obtained in onAttach, which has always run before onCreateView.
        adapter = new BlockLogAdapter(context, listener);
        receiver = new RefreshReceiver(adapter);
        // From now on, refresh broadcasts call the adapter's onRefresh, which reloads the records.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ServiceActions.ACTION_REFRESH_BLOCK_LOG));
       recycler.setAdapter(adapter);
        return layout;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Guards against a view that was never created, when no receiver was registered.
        if(receiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only this field; the adapter keeps its own reference to the listener.
        this.listener = null;
    }
    public void onResume() {
        super.onResume();
    }

    public interface BlockLogListener {
        /**
         * The returned value decides whether a long click counts as consumed.
         */
        boolean onItemAction(View view, BlockLogEntry item);
    }
}
