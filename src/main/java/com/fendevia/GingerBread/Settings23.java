package com.fendevia.GingerBread;

import com.fendevia.Settings;

/**
 * GingerBread twin of Settings: the signed-in user's language and nickname, in MainActivity23's content frame.
 */
public class Settings23 extends Settings {
}
