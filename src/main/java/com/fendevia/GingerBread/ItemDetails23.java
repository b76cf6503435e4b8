package com.fendevia.GingerBread;

import com.fendevia.ItemDetails;

/**
 * GingerBread twin of ItemDetails: the bargain details that the GingerBread offer lists open.
 */
public class ItemDetails23 extends ItemDetails {
}
