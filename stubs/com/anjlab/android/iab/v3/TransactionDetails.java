// Stand-in for the in-app billing library (no store here): the details of a purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
