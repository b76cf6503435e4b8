package com.fendevia.GingerBread;

import com.fendevia.MyFriendsList;

/**
 * GingerBread twin of MyFriendsList: the friends a GingerBread shopping list is shared with.
 */
public class MyFriendsList23 extends MyFriendsList {
}
