/*
 * Extends the kit's conversation list adapter so that rows whose target id is in the local
 * do-not-disturb table get a label appended to their title. getView lets the superclass build the
 * row, then checks the target id through a PersonDBManager created once in the constructor.
 */
package com.dormeza.rongyun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormeza.db.PersonDBManager;

import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

/**
 * 会话列表：本地免打扰表里的会话在名字后标出“免打扰”。
 */
public class ConversationListAdapterEx extends ConversationListAdapter {
    private PersonDBManager manager;

    public ConversationListAdapterEx(Context context) {
        super(context);
        manager = new PersonDBManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Conversation conversation = getItem(position);
        // The lookup runs on every bind, including while scrolling.
        if (manager.findDontDistrub(conversation.getTargetId())) {
            TextView title = (TextView) view.findViewById(io.rong.imkit.R.id.rc_conversation_title);
            title.append(" (免打扰)");
        }
        return view;
    }
}
