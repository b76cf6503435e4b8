package com.fendevia.GingerBread;

import com.fendevia.Login;

/**
 * GingerBread twin of Login: the sign-in screen that MainActivity23's drawer opens.
 */
public class Login23 extends Login {
}
