/*
 * Shows a two-tab messaging screen in which a radio group switches R.id.fragment_container between
 * a conversation list and a contact list. currentTabIndex records the chosen tab, and
 * replaceChildFragment reads it to swap in a child fragment that is created on first use and
 * reused after that. initData shows the conversation tab first.
 */
package com.dravetro.teacher.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.dravetro.im.ContactFragment;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.R;

public class Fragment2 extends BaseFragment
{
    // 用于展示消息的Fragment
    private ChatAllHistoryFragment chatAllHistoryFragment;
    // 用于展示联系人的Fragment
    private ContactFragment contactFragment;
    
    private FragmentManager childFragmentManager;
    
    /**
     * 1 selects conversations and 2 selects contacts; it starts at 1, so the first replace shows
     * conversations.
     */
    private int currentTabIndex = 1;

    @Override
    public int initData()
    {
        // Must be assigned before replaceChildFragment, which begins its transaction on it.
        childFragmentManager = getChildFragmentManager();
        
        replaceChildFragment();
        
        return R.layout.fragment2;
    }
    

    /**
     * Returns null until the conversation tab has been shown once.
     */
    public ChatAllHistoryFragment getChatAllHistoryFragment()
    {
        return chatAllHistoryFragment;
    }

    @Override
    public void initLayout()
    {
        initTitle("即时通讯");
        tvBack.setVisibility(View.GONE);
        
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId)
            {
                // Reads the checked button again and chooses the tab by its visible text, so the
                // labels must match these strings exactly.
                checkedId = arg0.getCheckedRadioButtonId();
                RadioButton checkRadioButton = (RadioButton) view.findViewById(checkedId);

                if ("会话".equals(checkRadioButton.getText()))
                {
                    currentTabIndex = 1;
                    replaceChildFragment();
                }
                else if ("通讯录".equals(checkRadioButton.getText()))
                {
                    currentTabIndex = 2;
                    replaceChildFragment();
                }
            }
        });
    }

    private void replaceChildFragment()
    {
        // Replaces whatever is in the container with the tab chosen by currentTabIndex.
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        
        switch (currentTabIndex)
        {
            case 1: // 会话
            {
                if (chatAllHistoryFragment == null)
                {
                    chatAllHistoryFragment = new ChatAllHistoryFragment();
                }
                else
                {
                    // A reused conversation list is refreshed when its tab is shown again; the
                    // contact list is reused as is.
                    chatAllHistoryFragment.refresh();
                }
                
                transaction.replace(R.id.fragment_container, chatAllHistoryFragment);
            }
            break;
            case 2: // 通讯录
            {
                if (contactFragment == null)
                {
                    contactFragment = new ContactFragment();
                }
                
                transaction.replace(R.id.fragment_container, contactFragment);
            }
            break;
        }
        
        // Every switch, including the first, adds a back-stack entry before the commit.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
