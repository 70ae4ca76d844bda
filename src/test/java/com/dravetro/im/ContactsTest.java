/*
 * Tests of the contacts under the messaging tab. They cover class groups that are loaded and
 * cached, members sorted by pinyin with a letter index and a switch between teachers and parents,
 * a contact's details, posts and chat, and forwarding a chat message. contacts moves the main
 * screen to the contacts fragment one step at a time. It waits at each step because fragments and
 * data arrive asynchronously.
 */
package com.dravetro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.LoginActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.bean.ContactInfo;
import com.dravetro.teacher.fragment.Fragment2;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsTest extends AppTest {

	static Fragment shown(Fragment2 tab) {
		// This is the child fragment shown at the moment in the tab's container, or null before
		// one is added.
		return tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The 即时通讯 tab's 通讯录, once its class groups are shown. */
	static ListView contacts(MainActivity main) {
		main.findViewById(R.id.rb_im).performClick();
		// A one-element array lets the lambda store the fragment it finds.
		Fragment2[] tab = new Fragment2[1];
		// Waits until the messaging tab is attached and has placed its first child fragment.
		waitFor(() -> (tab[0] = (Fragment2) main.getSupportFragmentManager().findFragmentById(R.id.content)) != null && shown(tab[0]) != null);
		((RadioButton) tab[0].view.findViewById(R.id.btn_2)).setChecked(true);
		// Checking the second radio button swaps the contacts fragment into the container, and the
		// wait lasts until that fragment has a view.
		waitFor(() -> shown(tab[0]) instanceof ContactFragment && shown(tab[0]).getView() != null);
		ListView groups = shown(tab[0]).getView().findViewById(R.id.fragment_contact_listview);
		// The test waits for the two class groups to appear in the list.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		return groups;
	}

	static SearchContactActivity firstClass(MainActivity main) {
		ListView groups = contacts(main);
		// The tap goes to the group's label view, not the list row, and that opens the member
		// search.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.item_contact_tv).performClick();
		return next(main, SearchContactActivity.class);
	}

	@Test
	public void contactGroupsAreCachedAndOpenTheirMembers() throws Exception {
		server.account("newteacher").put("name", ""); // a member with no name sorts under #
		MainActivity main = login("teacher");
		contacts(main);
		// Five ContactInfo rows in the local database show that the members of the groups were
		// cached.
		waitFor(() -> MyApplication.finalDb.findAll(ContactInfo.class).size() == 5);
		SearchContactActivity members = firstClass(main);
		assertEquals("一年级1班", text(members, R.id.tvTitle));
	}

	@Test
	public void membersSortByPinyinWithALetterIndex() throws Exception {
		SearchContactActivity members = firstClass(login("teacher"));
		ListView list = members.findViewById(R.id.activity_search_contact_listview);
		// Members are sorted by the pinyin of their names, so L comes before W.
		assertEquals("李强", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
		assertEquals("王芳", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		ListView letters = members.findViewById(R.id.activity_search_contact_sidrbarlistview);
		// Position 1 of the letter index is W, the second initial in use.
		assertEquals("W", letters.getAdapter().getItem(1));
		((RadioButton) members.findViewById(R.id.activity_search_contact_rb2)).setChecked(true);
		// The second radio button switches the list to the parents.
		assertEquals("小红家长", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
		assertEquals("小明家长", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		// Position 1 is the second parent, whose relation is shown as father.
		list.performItemClick(null, 1, 0);
		ContactInfoActivity info = next(members, ContactInfoActivity.class);
		assertEquals("父亲", text(info, R.id.tv_relation));
	}

	@Test
	public void contactDetailsTheirPostsAndChat() throws Exception {
		SearchContactActivity members = firstClass(login("teacher"));
		ListView list = members.findViewById(R.id.activity_search_contact_listview);
		((RadioButton) members.findViewById(R.id.activity_search_contact_rb2)).setChecked(true);
		list.performItemClick(null, 1, 0);
		ContactInfoActivity info = next(members, ContactInfoActivity.class);
		// The avatar loads asynchronously, so the test waits for its drawable before it clicks any
		// further.
		waitFor(() -> ((android.widget.ImageView) info.findViewById(R.id.iv_1)).getDrawable() != null);
		click(info, R.id.ll);
		// The posts link passes the contact's account id to the posts page.
		assertEquals("103", next(info, FriendPhotoActivity.class).getIntent().getStringExtra("accountId"));
		click(info, R.id.bt_chat);
		// Chat opens with the contact's messaging user id.
		assertEquals("parent", next(info, ChatActivity.class).getIntent().getStringExtra("userId"));

		// With the messaging login marked as lost, tapping chat asks to log in again instead of
		// opening the chat.
		MyApplication.getInstance().setHXLogined(false);
		click(info, R.id.bt_chat);
		confirm(); // 即时通讯登陆失败,是否重新登录?
		next(info, LoginActivity.class);
	}

	@Test
	public void forwardAMessageToAnotherContact() throws Exception {
		login("teacher");
		// Puts one message in the stored conversation so that the chat list has a row to forward.
		DemoHXSDKHelper.send("parent", "请带伞");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "parent")).setup().get();
		// The chat screen's root layout; its child at index 1 is the message list.
		android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) screen.getChildAt(1)).performItemClick(null, 0, 0); // 转发 the message
		MyForwardMessageActivity forward = next(chat, MyForwardMessageActivity.class);
		ExpandableListView groups = forward.findViewById(R.id.edlv);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
		groups.performItemClick(null, 4, 0); // 陈静, after the group row, the two teachers and 张伟
		AlertDialog confirm = next(forward, AlertDialog.class);
		assertEquals("确认发送给陈静?", ((android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
				confirm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
		// Delivers RESULT_OK as the confirm dialog would, which sends the message and opens the
		// chat with the chosen contact.
		forward.onActivityResult(1, Activity.RESULT_OK, null);
		ChatActivity to = next(forward, ChatActivity.class);
		assertEquals("chenmama", to.getIntent().getStringExtra("userId"));
		// The forwarded text is stored as element 1 of the first entry in that contact's
		// conversation.
		assertEquals("请带伞", DemoHXSDKHelper.CONVERSATIONS.get("chenmama").get(0)[1]);
	}
}
