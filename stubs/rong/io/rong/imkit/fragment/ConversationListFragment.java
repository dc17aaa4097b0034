// Stand-in for the chat kit's ConversationListFragment: the conversations, refreshed as messages arrive.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private ListView list;
    private final Runnable refresh = () -> adapter.notifyDataSetChanged();

    public ConversationListFragment() {
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) list.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) adapter = new ConversationListAdapter(getActivity());
        list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            // The listener's result is ignored, so a click opens nothing by itself; in the chat
            // kit a false return lets the kit open the conversation.
            if (listener != null) listener.onConversationClick(getActivity(), view, adapter.getItem(position));
        });
        RongIMClient.getInstance().addChangeListener(refresh);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().removeChangeListener(refresh);
    }
}
